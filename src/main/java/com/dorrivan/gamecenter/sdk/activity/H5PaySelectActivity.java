/*
 * Lets the user pick a payment option, then passes the pay info to H5WebActivity with isFromGame
 * set to true. Both options send the same pay-way string, built from the two configured codes with
 * the ali code first. The only difference is that the wx path first checks that the app is
 * installed. When the user comes back to this screen, onRestart asks them to confirm the result,
 * and either answer closes it.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.payment.DybPayInfo;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.test.sdk.R;

public class H5PaySelectActivity extends Activity {
	private DybPayInfo payInfo;
	private int wxPayWay;
	private int aliPayWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_pay_select_activty);
		// The same payInfo object is reused for every launch, and startActivity overwrites its pay
		// way each time.
		payInfo = (DybPayInfo) getIntent().getSerializableExtra("payInfo");
		wxPayWay = DybCommonInfo.getCommonInfo().getPay_way_wx_pay();
		aliPayWay = DybCommonInfo.getCommonInfo().getPay_way_ali_pay();
	}

	public void onWxPayH5(View v) {
		// 判断设备是否安装微信客户端
		if (SdkUtil.isWeixinAvilible(getBaseContext())) {
			// Example: with an ali code of 2 and a wx code of 3 the pay way is "2,3", whichever
			// button was pressed.
			startActivity(aliPayWay + "," + wxPayWay);
		} else {
			// Without the app installed, only a toast is shown and nothing is launched.
			Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	public void onAliPayH5(View v) {
		startActivity(aliPayWay + "," + wxPayWay);
	}

	/**
	 * This overload of startActivity takes a String, so calls with a String resolve here, while
	 * the call inside passes an Intent to the framework version.
	 */
	private void startActivity(String payWay) {
		payInfo.setPayWay(payWay);
		Intent intent = new Intent(this, H5WebActivity.class);
		intent.putExtra("payInfo", payInfo);
		intent.putExtra("orderId", payInfo.getGameOrderID());
		// Passing true stops H5WebActivity's onResume from prompting until an external app has
		// been launched from the page.
		intent.putExtra("isFromGame", true);
		startActivity(intent);
	}

	public void onDialogCancelH5(View v) {
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		new AlertDialog.Builder(this).setMessage("请确认支付结果")
				.setPositiveButton("支付成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("支付取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

}
