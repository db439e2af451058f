/*
 * Drives the account login dialog: showLoginDlg inflates the layout, wires its buttons and fills
 * the name and password fields from the first stored account, after which each button hands off to
 * a handler. Typed or guest credentials go through onLoginServer, which runs a
 * DybUserLoginInfoTask and, on a non-null result, saves the credentials, reports the user to
 * DybSdkMatrix and closes the dialog. Guest login first registers a guest on the server when none
 * is stored, then runs again. All widgets and the open dialog live in static fields shared by
 * every handler, so another showLoginDlg call rebinds them to its newer view, and handlers call
 * destroy before another dialog takes over.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.httptask.DybUserLoginInfoTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.OptionsAdapter;
import com.dorrivan.gamecenter.sdk.utils.OptionsListener;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserLoginDlg {
	private static final String TAG = "UserLoginDlg";
    private static EditText _name_eidt = null;
    private static EditText _pwd_eidt = null;
    private static Button _delete_name_btn = null;
    private static Button _delete_pwd_btn = null;
    private static TextView _errorTip_text = null;
    private static RelativeLayout _select_linear = null;
    /**
     * Created on the first popup click and reused after that; destroy clears it so the next dialog
     * builds one against its own name row.
     */
    private static PopupWindow _select_popupview = null;
    private static AlertDialog _myDlg = null;
    /**
     * Set by onLoginServer and read back in its callback, so the saved and reported credentials
     * are those of the most recent login request.
     */
    private static String loginUsername;
    private static String loginPwd;
    /**
     * Passed to DataUtil.saveUserData after a successful login; nothing in this class changes it.
     */
    private static boolean isRemember = true;

	
	public  static AlertDialog showLoginDlg() {
		AlertDialog myDlg = null;

        // Any exception from here through setUserStatue is printed, and null is returned instead
        // of the dialog.
        try {
            View myView = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_login"), null);
            myDlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
            myDlg.setView(myView, 0, 0, 0, 0);

            _errorTip_text = (TextView) myView.findViewById(ResourceUtil.getid("dyb_tv_error"));
            _select_linear = (RelativeLayout) myView.findViewById(ResourceUtil.getid("dyb_login_unrl"));

            initEditText(myView);

            myView.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBtnLogin();
                }
            });

            myView.findViewById(ResourceUtil.getid("dyb_guest_login")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBtnGuestLogin();
                }
            });


            myView.findViewById(ResourceUtil.getid("dyb_find_password")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBtnFindPwd();
                }
            });

            myView.findViewById(ResourceUtil.getid("dyb_user_register")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBtnPhoneRegister();
                }
            });

            myView.findViewById(ResourceUtil.getid("dyb_normal_register")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBtnNormalRegister();
                }
            });

            // The back key cannot close this dialog; it goes away only through destroy.
            myDlg.setCancelable(false);
            myDlg.show();
            _myDlg = myDlg;

            // Runs before setUserStatue(0), which reads the stored name and password at index 0
            // through DataUtil.
            DataUtil.init();
            setUserStatue(0);

        } catch (Exception e) {
            e.printStackTrace();
            myDlg = null;
        }

        return myDlg;
	}
	
	/**
	 * Dismisses both the dialog and the account popup and nulls them, so a later showLoginDlg
	 * starts with no popup and builds a fresh one.
	 */
	private static void destroy() {
		if (_myDlg != null) {
			_myDlg.dismiss();
			_myDlg = null;
		}
		
		if (_select_popupview != null) {
			_select_popupview.dismiss();
			_select_popupview = null;
		}	
	}
	
	/**
	 * Copies the stored account at position into the two fields; for a non-empty name, a stored
	 * password that fails SdkUtil.isPassWord is shown as empty so the user has to retype it.
	 */
	private static void setUserStatue(final int position) {
		String name = DataUtil.getUserName(position);
		String pwd = DataUtil.getUserPwd(position);
		
		if (!name.isEmpty()) {
			if (!SdkUtil.isPassWord(pwd)) {
				pwd = "";	
			}
		}
		_name_eidt.setText(name);
		_pwd_eidt.setText(pwd);
	}
	
	/**
	 * With no stored accounts a tip is shown instead of an empty list.
	 */
	private static void onBtnPopupView() {
		if (DataUtil.getAllUserNumber() < 1 ) {		
			SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_user_logined_emptey")));
			return;
		}
		if (_select_popupview == null) {
			initPopuView();
		}
		_select_popupview.showAsDropDown(_select_linear, 5, -1);
	}	
	
	/**
	 * Checks run in order, empty name and then password format, and the first failure is shown in
	 * the error text and stops the login. Credentials equal to the stored guest name and password
	 * take the guest path, so typing them by hand behaves like the guest button.
	 */
	private static void onBtnLogin() {
		String username = "" + _name_eidt.getText();
		String password = "" +  _pwd_eidt.getText();
		
		
		if (username.isEmpty()) {
			_errorTip_text.setText("用户名不能为空");
			return;
		}
		
		if (!SdkUtil.isPassWord(password)) {
			_errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error")));
			return;
		}
		_errorTip_text.setText("");	
		// Null when no guest is stored, in which case the guest comparison is skipped and the
		// normal login path runs.
		String guestName = DataUtil.getGuestName();

		if (guestName != null && guestName.compareTo(username) == 0 &&
				DataUtil.getGuestPwd().compareTo(password) == 0) {
			// When DataUtil flags the guest tip, the login dialog closes and the bind tip dialog
			// opens instead of logging in.
			if (DataUtil.isGuestTip()) {
				destroy();
				UserBindTipDlg.showTipDlg();
				return;
			} else {
				onLoginServer(username, password, true);
			}
		} else {
			onLoginServer(username, password, false);
		}
	}
	
	/**
	 * Without a stored guest, a guest account is registered first; its callback stores it and
	 * calls this method again, which then takes the else branch.
	 */
	private static void onBtnGuestLogin() {
		String userName = DataUtil.getGuestName();
		if (userName == null) {
			onGuestRegisterServer();
		} else {
			if (DataUtil.isGuestTip()) {
				destroy();
				UserBindTipDlg.showTipDlg();
				return;
			} else {
				onLoginServer(userName, DataUtil.getGuestPwd(), true);
			}
		}
	}
		
	/**
	 * Each of these handlers closes the login dialog before opening the next one, since the static
	 * fields still point at this dialog's views.
	 */
	private static void onBtnFindPwd() {
		destroy();
		UserFindPwdDlg.showRegisterDlg();	
	}
	
	private static void onBtnPhoneRegister() {
		destroy();
		UserRegisterDlg.showRegisterDlg();
	}
	
	private static void onBtnNormalRegister() {
		destroy();
		UserNormalRegisterDlg.showRegisterDlg();
	}	
	
	/**
	 * Binds the two fields and their clear buttons. A clear button is hidden before every edit and
	 * shown again afterwards only if the field is non-empty, so deleting the last character leaves
	 * it hidden.
	 */
	private static void initEditText(View view) {
		
		_name_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_name"));
		_pwd_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_password"));
		
		_delete_name_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
		_delete_pwd_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
		
		_name_eidt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				_delete_name_btn.setVisibility(View.INVISIBLE);	
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!("" + _name_eidt.getText()).isEmpty()) {
					_delete_name_btn.setVisibility(View.VISIBLE);
				}	
			}
		});
		
		_pwd_eidt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				_delete_pwd_btn.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!("" + _pwd_eidt.getText()).isEmpty()) {
					_delete_pwd_btn.setVisibility(View.VISIBLE);
				}	
			}
		});
			
		_delete_name_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				_name_eidt.setText("");
				_delete_name_btn.setVisibility(View.INVISIBLE);	
			}
		});

		
		_delete_pwd_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_pwd_eidt.setText("");
				_delete_pwd_btn.setVisibility(View.INVISIBLE);
			}
		});
		
		 // Opens the stored-account list below the name row.
		 view.findViewById(ResourceUtil.getid("btn_dyb_popup_user")).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	               onBtnPopupView();
	            }
	        });
		
	}
	
	/**
	 * Builds the account popup on the first click, when the name row already has its width. The
	 * popup is that width minus 10 (a 400 pixel row gives 390) and 260 high; being focusable with
	 * outside touch enabled, a tap outside dismisses it.
	 */
	private static void initPopuView() {
		View popView = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_option"), null);
		ListView listView = (ListView) popView.findViewById(ResourceUtil.getid("list_items"));
		listView .setFocusableInTouchMode(true);
		
		 OptionsAdapter adapter = new OptionsAdapter(
				 DybSdkMatrix.getActivty(),
				 new OptionsListener() {
			 // Closes the popup once the last stored account is deleted.
			 public void onDeleteItem(int position) {
				 if (DataUtil.getAllUserNumber() < 1) {
					 _select_popupview.dismiss();
				 }
			 }
			 
			 // Fills the fields with the chosen account.
			 public void onClickItem(int position) {
				 _select_popupview.dismiss(); 
				 setUserStatue(position); 
				
			}
		 });
		 listView.setAdapter(adapter);
		 
		_select_popupview = new PopupWindow(popView, _select_linear.getWidth() - 10, 260, true);
		_select_popupview .setOutsideTouchable(true);
		_select_popupview .setBackgroundDrawable(new ColorDrawable(0xff));
	}


	
	
	/**
	 * Shows a cancellable progress dialog whose cancel stops the task, then sends the credentials
	 * to SdkUtil.loginWeb.
	 */
	private static void onLoginServer(final String username, final String password, boolean isguest) {
		loginUsername = username;
		loginPwd = password;
		final DybUserLoginInfoTask infoTask = DybUserLoginInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),
				ResourceUtil.getstring("login_sdk_title"), ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (infoTask != null) {
					infoTask.doCancel();
				}
			}
		});
		 
		infoTask.doUserLogin(DybSdkMatrix.getActivty(), SdkUtil.loginWeb, username, password,
				 new DybUserLoginInfoTask.DybUserLoginInfoListener() {
			@Override
			public void onGotUserInfo(DybUserInfo userInfo) {
				// A null userInfo means failure; the dialog stays open and shows the parsed server
				// error.
				ProgressUtil.dismiss(progress);
				if (userInfo != null) {
					// Credentials are saved before success is reported; the reported name is the
					// typed one, and the dialog closes last.
					DataUtil.saveUserData(loginUsername, loginPwd, isRemember);
					
					userInfo.setName(loginUsername);
					DybSdkMatrix.onUserLoginSuccess(userInfo);
					destroy();
				} else {
					_errorTip_text.setText(ParseUtil.getResponseError());
				}				
			}
		});
	}
	
	/**
	 * Registers a new guest at SdkUtil.registerWeb behind a progress dialog whose cancel stops the
	 * task.
	 */
	private static void onGuestRegisterServer() {
		final DybUserLoginInfoTask infoTask = DybUserLoginInfoTask.newInstance();
		
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),
				ResourceUtil.getstring("login_sdk_guest_title"), ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (infoTask != null) {
					infoTask.doCancel();
				}
			}
		});
		
		infoTask.doGuestRegister(DybSdkMatrix.getActivty(), SdkUtil.registerWeb,
					 new DybUserLoginInfoTask.DybUserLoginInfoListener() {
				@Override
				public void onGotUserInfo(DybUserInfo userInfo) {
					ProgressUtil.dismiss(progress);
					if (userInfo != null) {
						String name = userInfo.getName();
						String pwd = userInfo.getPwd();
						SdkUtil.log(TAG, "name is :" + name);
						// Stores the returned guest so that onBtnGuestLogin, called next, reads it
						// back through DataUtil.getGuestName and logs in with it.
						DataUtil.saveGuestData(name, pwd);
						onBtnGuestLogin();
					} else {
						_errorTip_text.setText(ParseUtil.getResponseError());
					}		
				}
			});
	}	
}
