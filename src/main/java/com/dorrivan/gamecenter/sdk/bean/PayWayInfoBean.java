/*
 * Stores one int flag per payment channel and hands each back as decimal text through
 * String.valueOf, so a field never set reads as "0" and a field set to 1 reads as "1". Each setter
 * and getter pair touches only its own field, and no value is checked or limited.
 */
package com.dorrivan.gamecenter.sdk.bean;

public class PayWayInfoBean {
    private int iPay;
    private int aliPay;
    private int wxPay;
    private int yeePay;
    private int aliH5Pay;
    private int wxH5Pay;

    /**
     * Unlike the other getters, the "i" after "get" stays lowercase, and callers must use this
     * exact name.
     */
    public String getiPay() {
        return String.valueOf(iPay);
    }

    public void setiPay(int iPay) {
        this.iPay = iPay;
    }

    public String getAliPay() {
        return String.valueOf(aliPay);
    }

    public void setAliPay(int aliPay) {
        this.aliPay = aliPay;
    }

    public String getWxPay() {
        return String.valueOf(wxPay);
    }

    public void setWxPay(int wxPay) {
        this.wxPay = wxPay;
    }

    public String getYeePay() {
        return String.valueOf(yeePay);
    }

    public void setYeePay(int yeePay) {
        this.yeePay = yeePay;
    }

    public String getAliH5Pay() {
        return String.valueOf(aliH5Pay);
    }

    public void setAliH5Pay(int aliH5Pay) {
        this.aliH5Pay = aliH5Pay;
    }

    public String getWxH5Pay() {
        return String.valueOf(wxH5Pay);
    }

    public void setWxH5Pay(int wxH5Pay) {
        this.wxH5Pay = wxH5Pay;
    }
}
