/*
 * Wraps the SDK's HTTP task classes into static account operations: guest registration, login,
 * phone and plain-account registration, password reset, guest and normal binding, pay-result query
 * and IP query. Most methods create a fresh task, often show a progress dialog, pass an endpoint
 * from SdkUtil and handle the task's callback. On a non-null result the callback saves credentials
 * through DataUtil (and sometimes bind state through USerUtil), then calls the UserActionListener.
 * A null or empty result is reported as ParseUtil.getResponseError(). Phone, reset and bind flows
 * come in pairs: one method returns an SMS-related string, and a second takes registerVerify and
 * verify strings.
 */
package com.dorrivan.gamecenter.sdk.action;

import android.content.Context;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.httptask.DybFindPwdInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybNormalRegisterInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybNormalUserBindTask;
import com.dorrivan.gamecenter.sdk.httptask.DybQueryIpAdrrTask;
import com.dorrivan.gamecenter.sdk.httptask.DybQueryPayResultTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserBindInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserLoginInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserPhoneRegisterTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

/**
 * Class  UserAction.java
 * 后台通讯接口类
 */
public class UserAction {
    // 游客注册接口
    public static void onGuestRegisterServer(final Context context, final UserActionListener actionListener) {
    	
        // A new task is created for each call, and no progress dialog is shown for guest
        // registration.
        DybUserLoginInfoTask infoTask = DybUserLoginInfoTask.newInstance();
        
        infoTask.doGuestRegister(context, SdkUtil.registerWeb, new DybUserLoginInfoTask.DybUserLoginInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                // A null info means the request produced no user, so the listener gets the parsed
                // response error instead.
                if (info != null) {
                    String name = info.getName();
                    String pwd = info.getPwd();
                    // Guest credentials are saved before the automatic login below, so they stay
                    // stored even if that login fails. The login's success or failure is forwarded
                    // unchanged to actionListener.
                    SdkUtil.log("onGuestRegisterServer", "name is :" + name);
                    // 首先保存游客信息,
                    DataUtil.saveGuestData(name, pwd);
                    // 注册成功后, 自动登录
                    onLoginServer(context, name, pwd, new UserActionListener() {
                        @Override
                        public void onSuccess(Object info) {
                            actionListener.onSuccess(info);
                        }

                        @Override
                        public void onFailed(Object info) {
                            actionListener.onFailed(info);
                        }
                    });
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });

    }

    // 登录接口
    public static void onLoginServer(final Context context,
                                     final String name,
                                     final String pwd,
                                     final UserActionListener actionListener) {
        
        // Unlike most methods here, login shows no progress dialog, so callers that want one must
        // manage it themselves.
        DybUserLoginInfoTask infoTask = DybUserLoginInfoTask.newInstance();
        
        infoTask.doUserLogin(context, SdkUtil.loginWeb, name, pwd, new DybUserLoginInfoTask.DybUserLoginInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                // On success the credentials are saved with the true flag. The name passed in
                // overwrites info's name, so the listener always sees the name that was sent. The
                // binding flag and user type from the response are then stored per name through
                // USerUtil.
                if (info != null) {
                    // 登录成功后, 保存登录信息,
                    DataUtil.saveUserData(name, pwd, true);
                    info.setName(name);
                    //保存绑定状态信息
                    USerUtil.saveUserBind(context, name, info.getIsBinding(), info.getUserType());
                    actionListener.onSuccess(info);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }

    // 游客注册手机验证接口
    public static void onVerifyServer(Context context, String phone,
                                      final UserActionListener actionListener) {
        // The dialog shown next is dismissed only in onGotSmsVerify. actionListener must be
        // non-null, because the empty-result branch calls it without a check.
        DybUserPhoneRegisterTask infoTask = DybUserPhoneRegisterTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(context);
        infoTask.doRegisterMobile(context, SdkUtil.registerMobileWeb, phone, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            // This request reports only through onGotSmsVerify, so this callback is left empty.
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                // nothing
            }

            @Override
            public void onGotSmsVerify(String verify) {
                DybProgressDialogUtil.dismissDialog();
                // TextUtils.isEmpty treats both null and "" as failure.
                if (TextUtils.isEmpty(verify)) {
                    actionListener.onFailed(ParseUtil.getResponseError());
                } else {
                    if (actionListener != null) {
                        actionListener.onSuccess(verify);
                    }
                }
            }
        });
    }

    // 手机注册接口
    public static void onRegisterServer(final String phone,
                                        final String pwd,
                                        String registerVerify,
                                        String verify,
                                        final UserActionListener actionListener) {
        DybUserPhoneRegisterTask infoTask = DybUserPhoneRegisterTask.newInstance();
        // The activity from DybSdkMatrix.getActivty() serves as the context for the dialog, the
        // request and the bind-state save, since no context is passed in.
        DybProgressDialogUtil.showProgressDialogUtil(DybSdkMatrix.getActivty());

        infoTask.doRegisterVerify(DybSdkMatrix.getActivty(), SdkUtil.registerVerifyWeb, phone, pwd, registerVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String verify) {
                // nothing
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
                DybProgressDialogUtil.dismissDialog();
                // On success the phone number becomes the stored account name, both in DataUtil
                // and in the returned userInfo.
                if (userInfo != null) {
                    // 注册成功后, 保存登录信息,
                    DataUtil.saveUserData(phone, pwd, true);
                    userInfo.setName(phone);
                    //保存绑定状态信息
                    USerUtil.saveUserBind(DybSdkMatrix.getActivty(), phone, userInfo.getIsBinding(), userInfo.getUserType());
                    actionListener.onSuccess(userInfo);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }

    // 找回密码发短信接口
    public static void onFindPwdVerifyServer(Context context, String phone,
                                      final UserActionListener actionListener) {
        // This is the first step of password recovery, with the same callback shape as
        // onVerifyServer.
        DybFindPwdInfoTask infoTask = DybFindPwdInfoTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(context);

        // The phone-register listener type is reused, and only its onGotSmsVerify is used here.
        infoTask.doFindPwdVerify(context, SdkUtil.findPwdWeb, phone, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                // nothing
            }

            @Override
            public void onGotSmsVerify(String verify) {
                DybProgressDialogUtil.dismissDialog();
                // A non-empty string counts as success and is handed to the listener as it is.
                if (!TextUtils.isEmpty(verify)) {
                	actionListener.onSuccess(verify);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }

    // 找回密码接口
    public static void onFindPwdRegisterServer(final String phone,
                                        final String pwd,
                                        String registerVerify,
                                        String verify,
                                        final UserActionListener actionListener) {
        DybFindPwdInfoTask infoTask = DybFindPwdInfoTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(DybSdkMatrix.getActivty());

        // phone is not sent to doResetPwd; it is used only as the name under which the new
        // password is saved.
        infoTask.doResetPwd(DybSdkMatrix.getActivty(), SdkUtil.findPwdConfirmWeb, pwd, registerVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String verify) {
                // nothing
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
                DybProgressDialogUtil.dismissDialog();
                // Unlike registration, a reset saves only the credentials and does not save the
                // bind state.
                if (userInfo != null) {
                    // 保存信息,
                    DataUtil.saveUserData(phone, pwd, true);
                    userInfo.setName(phone);
                    actionListener.onSuccess(userInfo);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }
    
    // 游客绑定手机接口
    public static void onBindVerifyServer(Context context, String name, String pwd, String phone,
                                          final UserActionListener actionListener) {
        // The SMS step of guest binding sends the guest's name and pwd together with the phone.
        DybUserBindInfoTask infoTask = DybUserBindInfoTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(context);

        infoTask.doGuestVerify(context, SdkUtil.bindWeb, name, pwd, phone, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String sms) {
                DybProgressDialogUtil.dismissDialog();
                if (TextUtils.isEmpty(sms)) {
                    actionListener.onFailed(ParseUtil.getResponseError());
                } else {
                    actionListener.onSuccess(sms);
                }
            }

            // Binding's SMS step reports only through onGotSmsVerify.
            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
               
            }
        });
    }
    
    // 游客绑定接口
    public static void onBindLoginServer(final String phone,
                                        final String pwd,
                                        String registerVerify,
                                        String verify,
                                        final UserActionListener actionListener) {
        DybUserBindInfoTask infoTask = DybUserBindInfoTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(DybSdkMatrix.getActivty());

        // Only pwd, registerVerify and verify go to the server; phone is used locally as the new
        // account name.
        infoTask.doGuestBind(DybSdkMatrix.getActivty(), SdkUtil.bindConfirmWeb, pwd, registerVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String verify) {
                // nothing
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
                DybProgressDialogUtil.dismissDialog();
                if (userInfo != null) {
                    // 绑定成功后, 保存用户信息,删除游客信息
                    DataUtil.saveUserData(phone, pwd, true);
                    // The phone account is saved before the guest data is cleared, so stored
                    // credentials exist at every point in between.
                    DataUtil.clearGuestData();
                    userInfo.setName(phone);
                    actionListener.onSuccess(userInfo);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }
    
    // 普通帐号注册
    public static void onRegisterServer(Context context,
            final String name,
            final String pwd,
            String pwdConfirm,
            final UserActionListener actionListener) {
//校验
if (!SdkUtil.isAccount(name)) {
   // Checks run in order: account format, the format of both passwords, equality, then no leading
   // zero. The first one that fails reports a localized message, and no request is sent. For
   // example, pwd and pwdConfirm both "0abc12" pass the first three checks if SdkUtil accepts the
   // format, then fail at the leading-zero check.
   actionListener.onFailed(context.getString(ResourceUtil.getstring("dyb_web_account_error")));
   
} else {
    // The confirmation is format-checked too, so a bad confirm fails here with the format message
    // rather than the mismatch message.
    if (!SdkUtil.isPassWord(pwd) || !SdkUtil.isPassWord(pwdConfirm)) {
        actionListener.onFailed(context.getString(ResourceUtil.getstring("dyb_web_passform_error")));
        
    } else {
        // equals is case-sensitive, so "Abc123" and "abc123" are reported as not matching.
        if (!pwd.equals(pwdConfirm)) {
        	 actionListener.onFailed(context.getString(ResourceUtil.getstring("dyb_web_passform_not_same")));
        	 
        } else {
            // The leading-zero rule is tested only after the format checks have passed.
            if (pwd.startsWith("0")) {
            	 actionListener.onFailed(context.getString(ResourceUtil.getstring("dyb_do_not_start_with_zero")));
            } else {
            	
            	DybNormalRegisterInfoTask infoTask = DybNormalRegisterInfoTask.newInstance();
            	DybProgressDialogUtil.showProgressDialogUtil(context);
            	// Only name and pwd are sent; pwdConfirm is used for local checks only.
            	infoTask.doRegisterVerify(context, SdkUtil.normalRegisterMobileWeb, name, pwd,
            			new DybNormalRegisterInfoTask.DybNormalUserInfoListener() {
            		
            		@Override
            		public void onGotUserInfo(DybUserInfo userInfo) {
            			
            			DybProgressDialogUtil.dismissDialog();
            			// A successful registration saves the same state as a login: credentials,
            			// the name in userInfo and the bind state.
            			if (userInfo != null) {
            				// 注册成功后, 保存登录信息,
            				DataUtil.saveUserData(name, pwd, true);
            				userInfo.setName(name);
            				//保存绑定状态信息
            				USerUtil.saveUserBind(context, name, userInfo.getIsBinding(), userInfo.getUserType());
            				actionListener.onSuccess(userInfo);
            			} else {
            				actionListener.onFailed(ParseUtil.getResponseError());
            			}
            		}
            	});
            	 
            }
            
              
        }
        
         
    }
    
     
}
    }
    
    // 绑定完帐号后进入游戏接口
    public static void onBindEnterGame(Context context,
            final String name,
            final String pwd,
            final UserActionListener actionListener) {
        // Uses DybUserInfoTask against the same loginWeb endpoint as onLoginServer, but shows a
        // progress dialog and does not save the bind state.
        DybUserInfoTask infoTask = DybUserInfoTask.newInstance();
		DybProgressDialogUtil.showProgressDialogUtil(context);
        infoTask.doUserlogin(context, SdkUtil.loginWeb, name, pwd, new DybUserInfoTask.DybUserTipInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
            	DybProgressDialogUtil.dismissDialog();
            	if (info != null) {
            		DataUtil.saveUserData(name, pwd, true);
            		info.setName(name);
            		actionListener.onSuccess(info);
            	}else{
            		// Failure reports a fixed string here, not ParseUtil.getResponseError().
            		actionListener.onFailed("出错了");
            	}
            }
        });
    }
    
    // 普通用户游客绑定手机接口
    public static void onNormalBindVerifyServer(Context context, String name, String pwd, String phone,
                                          final UserActionListener actionListener) {
        DybNormalUserBindTask infoTask = DybNormalUserBindTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(context);

        // Same as onBindVerifyServer, but uses the normal-user task and the normalBindWeb
        // endpoint.
        infoTask.doGuestVerify(context, SdkUtil.normalBindWeb, name, pwd, phone, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String sms) {
                DybProgressDialogUtil.dismissDialog();
                if (TextUtils.isEmpty(sms)) {
                    actionListener.onFailed(ParseUtil.getResponseError());
                } else {
                    actionListener.onSuccess(sms);
                }
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
               
            }
        });
    }
    
    // 普通用户绑定接口
    public static void onNormalBindLoginServer(final String phone,
                                        final String pwd,
                                        String registerVerify,
                                        String verify,
                                        final UserActionListener actionListener) {
        DybNormalUserBindTask infoTask = DybNormalUserBindTask.newInstance();
        DybProgressDialogUtil.showProgressDialogUtil(DybSdkMatrix.getActivty());

        // Sends to the normalBindConfirmWeb endpoint; on success it saves and clears data exactly
        // as onBindLoginServer does.
        infoTask.doGuestBind(DybSdkMatrix.getActivty(), SdkUtil.normalBindConfirmWeb, pwd, registerVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
            @Override
            public void onGotSmsVerify(String verify) {
                // nothing
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo) {
                DybProgressDialogUtil.dismissDialog();
                if (userInfo != null) {
                    // 绑定成功后, 保存用户信息,删除游客信息
                    DataUtil.saveUserData(phone, pwd, true);
                    DataUtil.clearGuestData();
                    userInfo.setName(phone);
                    actionListener.onSuccess(userInfo);
                } else {
                    actionListener.onFailed(ParseUtil.getResponseError());
                }
            }
        });
    }

    // 判断是否应该显示浮点
    public static void onShouldShowFloatWindowView(UserActionListener actionListener) {
        // Answers at once with "show", without any request.
        actionListener.onSuccess("show");
    }

    /**
     * 查询充值结果
     * @param orderInfo
     */
    public static void onQueryPayResult(String orderInfo, UserActionListener actionListener) {
        // With no listener the result could not be delivered, so the call logs and returns before
        // building a task.
        if (actionListener == null) {
            SdkUtil.log("onQueryPayResult", "actionListener is null");
            return;
        }

        // The task gets the activity from DybSdkMatrix, the order info and the endpoint at
        // construction, and queryPayResult only takes the callback.
        DybQueryPayResultTask queryPayResultTask = new DybQueryPayResultTask(DybSdkMatrix.getActivty(), orderInfo, SdkUtil.queryPayResultWeb);
        queryPayResultTask.queryPayResult(new DybQueryPayResultTask.DybQueryPayResultListener() {
            @Override
            public void onSuccess() {
                // Success carries no payload, so the listener receives null.
                actionListener.onSuccess(null);
            }

            @Override
            public void onFailed(final String resp) {
                // The server's response string is forwarded unchanged as the failure object.
                actionListener.onFailed(resp);
            }
        });
    }

    /**
     * 查询IP地址
     * @param actionListener
     */
    public static void onQueryIpAddr(UserActionListener actionListener) {
        // Same guard as onQueryPayResult: no request is made without a listener.
        if (actionListener == null) {
            SdkUtil.log("onQueryIpAddr", "actionListener is null");
            return;
        }

        DybQueryIpAdrrTask queryIpAdrrTask = new DybQueryIpAdrrTask(DybSdkMatrix.getActivty(), SdkUtil.queryIpWeb);
        queryIpAdrrTask.queryIpAdrr(new DybQueryIpAdrrTask.DybQueryIpAdrrListener() {
            @Override
            public void success(String resp) {
                // The response string itself is the success value.
                actionListener.onSuccess(resp);
            }

            @Override
            public void failed() {
                // Failure carries no detail, so the listener receives null.
                actionListener.onFailed(null);
            }
        });
    }

}
