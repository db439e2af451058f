/*
 * Shared SDK helpers: server endpoint paths, debug logging, phone, account and password checks, a
 * byte-level XOR codec, a folder for saved images, installed-app checks and request signing. init
 * has to run before the file and signing helpers. It fixes DOWNLOAD_DIR from the storage root and
 * the activity's package name. It also copies app id, key and channels from DybCommonInfo into the
 * sign fields that getSignInfo reads.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SdkUtil {

	private static final String TAG = "SdkUtil";

	/**
	 * Paths relative to a server base; most end in ? so query parameters can be appended directly.
	 */
	public static String loginWeb = "login.php?";// 账号登录
	public static String registerMobileWeb = "register_mobile.php?";// 手机注册
	public static String registerVerifyWeb = "register_verify.php?";// 提交注册信息
	public static String normalRegisterMobileWeb = "register_name.php?";// 正常渠道的账号密码注册
	public static String registerWeb = "register.php?";// 初始化注册
	public static String bindWeb = "bind.php?";// 初始化绑定
	public static String bindConfirmWeb = "bind_confirm.php?";// 试玩号绑定
	public static String normalBindWeb = "bind_name.php?";// 正常渠道账号密码初始化绑定
	public static String normalBindConfirmWeb = "bind_name_confirm.php?";// 正常渠道账号密码绑定
	public static String findPwdWeb = "find_pwd.php?";// 找回密码
	public static String findPwdConfirmWeb = "find_pwd_confirm.php?";// 绑定手机找回密码
	public static String configInfosWeb = "config_infos.php?";// 获取配置信息
	public static String sdkOrdersWeb = "sdk_orders.php?";// 生成订单号接口
	public static String regNoticeWeb = "reg_notice2.php";
	public static String checkPayWayWeb = "check_payway.php?";// 获取支付渠道信息
	public static String queryPayResultWeb = "query_pay.php?";// 查询支付结果
	public static String queryIpWeb = "http://ip.chinaz.com/getip.aspx";

	/**
	 * log writes only when this is 1 or 2, and init overwrites it with the mode it is given.
	 */
	public static int debugMode = 0;

	private static String LANDLORD_DIR = "";
	private static final String dataChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Null until init runs; deleteFile, saveDataToFile and getFullFilePath all build their paths
	 * on it.
	 */
	private static String DOWNLOAD_DIR = null;

	public static void init(int mode) {
		debugMode = mode;
		// Creates the storage root plus LANDLORD_DIR, then a subfolder named after the activity's
		// package, so each app using the SDK keeps its own files.
		String downDir = getDownLoadDir();
		File downFile = new File(downDir + LANDLORD_DIR);
		if (!downFile.exists()) {
			downFile.mkdirs();
		}
		DOWNLOAD_DIR = downDir + LANDLORD_DIR + File.separator + DybSdkMatrix.getActivty().getPackageName();

		File pkgFile = new File(DOWNLOAD_DIR);
		if (!pkgFile.exists()) {
			pkgFile.mkdirs();
		}
		signInit(DybCommonInfo.getCommonInfo().getAppId(),DybCommonInfo.getCommonInfo().getAppKey(),DybCommonInfo.getCommonInfo().getChannel(),
				DybCommonInfo.getCommonInfo().getSubChannel());
	}

	public static void log(String tag, String msg) {
		if (debugMode == 2 || debugMode == 1) {
			Log.e(tag, msg);
		}
	}

	public static void tip(Activity activity, String tip) {
		Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * Accepts exactly 11 characters that are all digits, so "1380013800" fails with only 10. A
	 * null phone throws, and Character.isDigit also accepts non-ASCII digits.
	 */
	public static boolean isPhoneNumber(String phone) {
		boolean phoneNumberMatch = false;
		int len = phone.length();
		if (len == 11) {
			for (int i = 0; i < len; i++) {
				if (!Character.isDigit(phone.charAt(i))) {
					phoneNumberMatch = false;
					return phoneNumberMatch;
				}
			}
			phoneNumberMatch = true;
		}
		return phoneNumberMatch;
	}

	/**
	 * Needs 6 to 20 letters, digits or underscores, starting with a letter. "_abc123" fails on its
	 * first character and "abc12" fails on length.
	 */
	public static boolean isAccount(String UserName) {
		int len = UserName.length();
		return len >= 6 && len <= 20 && UserName.matches("[a-zA-Z0-9_]+") && Character.isLetter(UserName.charAt(0));
	}

	/**
	 * Needs 6 to 32 ASCII letters or digits, so any underscore or symbol fails.
	 */
	public static boolean isPassWord(String UserPassword) {
		int len = UserPassword.length();
		return len >= 6 && len <= 32 && UserPassword.matches("[a-zA-Z0-9]+");
	}

	/**
	 * Needs init to have run, since signInfo reads the sign fields that init fills.
	 */
	public static String getSignInfo(String key, String signParams) {
		return signInfo(key, signParams);
	}

	/**
	 * Each byte of the UTF-8 data is XORed with every byte of dataChars in turn. XOR undoes
	 * itself, so decodeData runs the same steps to reverse this one.
	 */
	public static String encodeData(String jsonData) {
		byte[] b = jsonData.getBytes(Charset.forName("UTF-8"));
		byte[] t = dataChars.getBytes(Charset.forName("UTF-8"));

		for (int i = 0, size = b.length; i < size; ++i) {
			for (byte key : t) {
				b[i] ^= key;
			}
		}

		return new String(b);
	}

	public static String decodeData(String jsonData) {
		byte[] e = jsonData.getBytes(Charset.forName("UTF-8"));
		byte[] t = dataChars.getBytes(Charset.forName("UTF-8"));
		for (int i = 0, size = e.length; i < size; ++i) {
			for (byte key : t) {
				e[i] ^= key;
			}
		}

		return new String(e);
	}

	/**
	 * A null name is ignored, and a missing file is left alone.
	 */
	public static void deleteFile(String fileName) {
		if (fileName == null) {
			return;
		}

		File file = new File(DOWNLOAD_DIR + File.separator + fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The bytes must decode to a bitmap, otherwise false is returned before any file is written.
	 * Whatever the input format, the file is written as JPEG at quality 80 under DOWNLOAD_DIR. An
	 * IOException also yields false.
	 */
	public static boolean saveDataToFile(byte[] bytes, String filePath) {
		boolean retCode = false;
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null) {
				return false;
			}
			File myCaptureFile = new File(DOWNLOAD_DIR + File.separator + filePath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			retCode = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retCode;
	}

	public static String getFullFilePath(String fileName) {
		return DOWNLOAD_DIR + File.separator + fileName;
	}

	/**
	 * Returns whether the path already existed and creates an empty file when it did not, so a
	 * second call for the same path returns true.
	 */
	private static boolean isFileExit(String str) {
		boolean isFileExit = true;
		File file = new File(str);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isFileExit = false;
		}
		return isFileExit;
	}

	/**
	 * Prefers the mounted external storage root and otherwise falls back to the current activity's
	 * cache directory.
	 */
	private static String getDownLoadDir() {
		String str = "";
		if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			str = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			str = DybSdkMatrix.getActivty().getCacheDir().getAbsolutePath();
		}
		return str;
	}

	// 生成指定长度的随机字符串
	public static String getRandomString(int length) {
		// Draws each character uniformly from 36 lower-case letters and digits; a length of 0 or
		// less returns an empty string.
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer ranName = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(str.length());
			ranName.append(str.charAt(number));
		}
		return ranName.toString();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dip at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}

	public static boolean isScreenOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Scans every installed package for one fixed package name and returns true on the first
	 * match.
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when some installed activity can handle a VIEW intent for the fixed URI.
	 */
	public static boolean isAlipayAvaliable(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	/**
	 * Joins the values in the map's own iteration order, so the signature depends on that order,
	 * and null or empty values add nothing. The app key from DybCommonInfo is appended, and the
	 * whole string is hashed with DybAdUtils.encodeByMD5.
	 */
	public static String signKeySort(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			sb.append(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
		}
		String keySort = sb.toString() + DybCommonInfo.getCommonInfo().getAppKey();
		// Logged through Log.d whatever debugMode is, and without the appended app key.
		Log.d("signKeySort", "keySort=" + sb.toString());
		return DybAdUtils.encodeByMD5(keySort);
	}

	/**
	 * Filled only by signInit, which init calls; signInfo reads them.
	 */
	private static String signAppId;
	private static String signAppKey;
	private static String signChannel;
	private static String signSubChannel;

	private static void signInit(String appId, String appKey, String channel, String subChannel) {
		signAppId = appId;
		signAppKey = appKey;
		signChannel = channel;
		signSubChannel = subChannel;
	}

	// The request sign: MD5 of app id + key (the request time) + the signed values + app key.
	private static String signInfo(String key, String params) {
		return DybAdUtils.encodeByMD5(signAppId + key + params + signAppKey);
	}
}
