/*
 * Holds one shared set of app, channel, payment and ad settings for the whole SDK. getCommonInfo
 * creates the single instance on first use, so values written through its setters are seen by
 * every later caller. Fields hold exactly what their setters were given, with no checks, and stay
 * null or 0 until set. The exception is time: its getter always returns the current time instead
 * of a stored value.
 */
package com.dorrivan.gamecenter.sdk.userment;

public class DybCommonInfo {
	private String app_id;
	private String app_key;
	private String device_id;
	private String channel;
	private String sub_channel;
	private String reyunSdkAppKey;
	private String reyunSdkChannelId;
	/**
	 * Every read goes through getTime, which overwrites this field first.
	 */
	private int time;
	/**
	 * The payment fields are stored as given. No code here ties pay_way to the three per-method
	 * fields.
	 */
	private int pay_way;
	private int platform;
	private int pay_way_wx_pay;
	private int pay_way_ali_pay;
	private int pay_way_iap_pay;
	private String wx_pay_app_id;
	private String adGameId;
	private String adAppKey;
	private String adId;
	private String urlScheme;
	
	/**
	 * The constructor is private, so getCommonInfo is the only way to obtain an instance.
	 */
	private DybCommonInfo() {}
    private static DybCommonInfo single = null;

    /**
     * The instance is created on the first call and returned unchanged afterwards.
     */
    public static DybCommonInfo getCommonInfo() {
        if (single == null) {
            single = new DybCommonInfo();
        }
        return single;
    }

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String appId) {
		this.app_id = appId;
	}

	public String getAppKey() {
		return app_key;
	}

	public void setAppKey(String appKey) {
		this.app_key = appKey;
	}

	public String getDeviceId() {
		return device_id;
	}

	public void setDeviceId(String deviceId) {
		this.device_id = deviceId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public String getSubChannel() {
		return sub_channel;
	}

	public void setSubChannel(String subChannel) {
		this.sub_channel = subChannel;
	}
	
	/**
	 * Converts the current epoch milliseconds to whole seconds, dropping the remainder. For
	 * example, 5,999 ms becomes 5, and that value is also written to the field.
	 */
	public int getTime() {
		time = (int)(System.currentTimeMillis()/1000);
		return time;
	}

	/**
	 * A value set here is replaced on the next getTime call, so it is never returned.
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
	public int getPay_way() {
		return pay_way;
	}

	public void setPay_way(int pay_way) {
		this.pay_way = pay_way;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getPay_way_wx_pay() {
		return pay_way_wx_pay;
	}

	public void setPay_way_wx_pay(int pay_way_wx_pay) {
		this.pay_way_wx_pay = pay_way_wx_pay;
	}

	public int getPay_way_ali_pay() {
		return pay_way_ali_pay;
	}

	public void setPay_way_ali_pay(int pay_way_ali_pay) {
		this.pay_way_ali_pay = pay_way_ali_pay;
	}

	public String getWx_pay_app_id() {
		return wx_pay_app_id;
	}

	public void setWx_pay_app_id(String wx_pay_app_id) {
		this.wx_pay_app_id = wx_pay_app_id;
	}

	public String getReyunSdkAppKey() {
		return reyunSdkAppKey;
	}

	public void setReyunSdkAppKey(String reyunSdkAppKey) {
		this.reyunSdkAppKey = reyunSdkAppKey;
	}

	public String getReyunSdkChannelId() {
		return reyunSdkChannelId;
	}

	public void setReyunSdkChannelId(String reyunSdkChannelId) {
		this.reyunSdkChannelId = reyunSdkChannelId;
	}

	public String getAdGameId() {
		return adGameId;
	}

	public void setAdGameId(String adGameId) {
		this.adGameId = adGameId;
	}

	public String getAdAppKey() {
		return adAppKey;
	}

	public void setAdAppKey(String adAppKey) {
		this.adAppKey = adAppKey;
	}

	public String getUrlScheme() {
		return urlScheme;
	}

	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
	
	public int getPay_way_iap_pay() {
		return pay_way_iap_pay;
	}

	public void setPay_way_iap_pay(int pay_way_iap_pay) {
		this.pay_way_iap_pay = pay_way_iap_pay;
	}
}
