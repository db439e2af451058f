/*
 * Shows the exit-game dialog with a server-configured forum link, ad link and background image.
 * initConfInfo loads the saved image name and starts a config request; until that callback
 * arrives, the default URLs held in the fields are used. When the config names a different image,
 * the callback downloads it on a worker thread, deletes the old file and records the new name.
 * showExitGameDlg builds the dialog only while no cached one exists, using the saved image as its
 * background. The exit button tears down the SDK through DybSdkMatrix and hides the float window
 * before it notifies the caller's listener.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.FloatWindowManager;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 退出游戏提示对话框。
 */
public class UserExitGameDlg {
	private final static String TAG = "UserExitGameDlg";

	private static AlertDialog _myDlg = null;
	private static String _bbsUrl = "http://www.gamesite.example/";
	private static String _adlink = "http://www.gamesite.example/";

	/**
	 * File name, not a path, of the downloaded background image; it is resolved through
	 * SdkUtil.getFullFilePath and is null when none has been saved.
	 */
	private static String _lastImg = null;

	public static void initConfInfo() {
		_lastImg = DataUtil.getLastImg();
		getConfInfo();
	}

	@SuppressLint("NewApi")
	public static void showExitGameDlg(final DybSdkExitListener listener) {
		// An exit dialog that is already built is not shown again here; only destroy clears it so
		// that a later call rebuilds it.
		if (_myDlg == null) {
			try {
				View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_exit"), null);
				final AlertDialog dlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
				dlg.setView(view, 0, 0, 0, 0);

				if (_lastImg != null) {
					// The drawable is loaded from the saved file each time the dialog is built.
					view.findViewById(ResourceUtil.getid("dyb_exit_layout")).setBackground(Drawable.createFromPath(SdkUtil.getFullFilePath(_lastImg)));
				}

				dlg.setCanceledOnTouchOutside(false);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						destroy();
					}
				});
				dlg.show();

				view.findViewById(ResourceUtil.getid("dyb_game_bbs")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBtnGameBBS();
					}
				});
				view.findViewById(ResourceUtil.getid("dyb_exit_game")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBtnExitGame();
						// The listener is notified only after the SDK has been torn down and the
						// float window hidden.
						if (listener != null) {
							listener.exit();
						}
					}
				});

				// The whole background layout acts as the ad link only when an ad link is
				// configured.
				if (_adlink.length() != 0) {
					view.findViewById(ResourceUtil.getid("dyb_exit_layout")).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBtnAdClick();
						}
					});
				}
				
				view.findViewById(ResourceUtil.getid("btn_close_dlg")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						destroy();
					}
				});

				_myDlg = dlg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void destroy() {
		SdkUtil.log(TAG, "对话框 destroy()");
		if (_myDlg != null) {
			_myDlg.dismiss();
			_myDlg = null;
		}
	}

	private static void onBtnGameBBS() {
		try {
			Intent inet = new Intent("android.intent.action.VIEW");
			inet.setData(Uri.parse(_bbsUrl));
			DybSdkMatrix.getActivty().startActivity(inet);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(DybSdkMatrix.getActivty(), "论坛地址配置有误", Toast.LENGTH_SHORT).show();
		}
	}

	private static void onBtnAdClick() {
		try {
			Intent inet = new Intent("android.intent.action.VIEW");
			inet.setData(Uri.parse(_adlink));
			DybSdkMatrix.getActivty().startActivity(inet);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(DybSdkMatrix.getActivty(), "图片地址配置有误", Toast.LENGTH_SHORT).show();
		}
	}

	private static void onBtnExitGame() {
		// The context is read from the dialog before destroy sets _myDlg to null; swapping these
		// two lines would dereference null.
		AdAction.onFeedbackExit(_myDlg.getContext());
		destroy();
		DybSdkMatrix.destroy();
		FloatWindowManager.hideFloatWindow(DybSdkMatrix.getActivty());
	}

	private static void getConfInfo() {
		final ConfInfoTask infoTask = ConfInfoTask.newInstance();
		infoTask.doGetConfInfo(DybSdkMatrix.getActivty(), SdkUtil.configInfosWeb, new ConfInfoListener() {
			@Override
			public void onConfInfoBack(String bbs, String imgUrl, String ad_link) {
				// A null forum URL makes the callback ignore the whole config, keeping the
				// previous URLs and image.
				if (bbs != null) {
					_bbsUrl = bbs;
					_adlink = ad_link;
					downLogoImg(imgUrl);
				}
			}
		});
	}

	private static void downLogoImg(final String imgUrl) {
		if (imgUrl != null) {
			// Skips the download when the URL already ends with the saved name. For example, a URL
			// ending in /pic/a.png with _lastImg "a.png" downloads nothing.
			if (_lastImg == null || !imgUrl.endsWith(_lastImg)) {
				int iBegin = imgUrl.lastIndexOf("/");
				// The last path segment becomes the local file name and must be a plain name. A
				// URL ending in "/" gives an empty segment, so nothing is downloaded.
				if (iBegin != -1 && isPlainFileName(imgUrl.substring(iBegin + 1))) {
					final String newFile = imgUrl.substring(iBegin + 1);
					SdkUtil.log(TAG, "downLogoImg = " + newFile);
					// Network I/O runs on a new thread because Android rejects it on the main
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The old file is deleted and the new name saved only after the
								// new image is written, so a failed download keeps the previous
								// background.
								if (getImage(imgUrl, newFile)) {
									SdkUtil.deleteFile(_lastImg);
									_lastImg = newFile;
									DataUtil.saveNewImg(_lastImg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	private static boolean isPlainFileName(String name) {
		// Rejects empty names, "." and "..", and any name containing a slash or backslash. The
		// File.getName comparison also catches any remaining path part, so "logo.png" passes and
		// "..\\x" fails.
		return name.length() != 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') == -1 && name.indexOf('\\') == -1
				&& name.equals(new File(name).getName());
	}

	private static boolean getImage(String path,String file) throws Exception{
		URL url=new URL(path);
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		// Connect timeout of 5000 ms.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream=conn.getInputStream();
		// Only a 200 response is saved; any other code returns false and nothing is written.
		if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// The whole body is buffered in memory, 1024 bytes per read, before a single write to
			// the file.
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			return SdkUtil.saveDataToFile(outStream.toByteArray(), file);
		}
		return false;
	}

}
