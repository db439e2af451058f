/*
 * Carries one purchase order's fields and turns them into the strings the order requests need. One
 * is a plain concatenation fed to the signing helper, the other a matching query-string fragment.
 * There are two such pairs, and the IapH5 pair adds game_return between game_notify and
 * game_callback_info. The class is Serializable so the whole order can travel as an Intent extra
 * to the web payment screen.
 */
package com.dorrivan.gamecenter.sdk.payment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

import java.io.Serializable;

public class DybPayInfo implements Serializable {

    private String pay_way;            //支付渠道id
    private String name;
    private int waresid;            //道具
    private int order_rmb;            //订单金额
    private String game_order_id;       //渠道订单号/订单id
    private int game_create_time;
    private String game_notify;        //回调地址
    private String game_callback_info;  //支付回调参数

    private String server_id;
    private String device_id;
    private String channel;
    private String sub_channel;

    private String trans_id;     //交易订单号
    private String app_id;

    private String game_return;//支付完成后，跳回游戏中的地址

    /**
     * Success is decided only by ParseUtil.isPayResponseSuccend on the raw response. No field of
     * this object is filled from it.
     */
    public boolean parsePayInfoJson(String response) {
        return ParseUtil.isPayResponseSuccend(response);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayWay() {
        return pay_way;
    }

    public void setPayWay(String way) {
        pay_way = way;
    }

    public int getWaresId() {
        return waresid;
    }

    public void setWaresId(int ID) {
        waresid = ID;
    }

    public int getOrderRMB() {
        return order_rmb;
    }

    public void setOrderRMB(int rmb) {
        order_rmb = rmb;
    }

    public String getGameOrderID() {
        return game_order_id;
    }

    public void setGameOrderID(String goodid) {
        game_order_id = goodid;
    }

    public int getGameCreateTime() {
        return game_create_time;
    }

    public void setGameCreateTime(int time) {
        game_create_time = time;
    }

    public String getGameCallbackInfo() {
        return game_callback_info;
    }

    public void setGameCallbackInfo(String info) {
        game_callback_info = info;
    }

    /**
     * Field values are joined with no separators, in a fixed order that mirrors getPayInfoUrl, so
     * a field that is added or reordered must change in both. A null String field becomes the text
     * 'null' through string concatenation. Example: name 'amy', pay_way '3', waresid 7, order_rmb
     * 600, game_order_id 'A1' and game_create_time 1700 give a string that starts
     * 'amy37600A11700'.
     */
    public String getPayInfoSign() {
        return name + pay_way + waresid + order_rmb + game_order_id +
                game_create_time + game_notify + game_callback_info + server_id + device_id + channel + sub_channel;
    }

    /**
     * Values are appended without URL encoding, so each must already be fit for a query string;
     * the caller encodes game_callback_info before setting it. The name field goes out under the
     * key uname, and a null field appears as the text 'null'.
     */
    public String getPayInfoUrl() {
        return "&uname=" + name
                + "&pay_way=" + pay_way
                + "&waresid=" + waresid
                + "&order_rmb=" + order_rmb
                + "&game_order_id=" + game_order_id
                + "&game_create_time=" + game_create_time
                + "&game_notify=" + game_notify
                + "&game_callback_info=" + game_callback_info
                + "&server_id=" + server_id
                + "&device_id=" + device_id
                + "&channel=" + channel
                + "&sub_channel=" + sub_channel;
    }

    /**
     * Same as getPayInfoSign with game_return inserted after game_notify. When game_return is the
     * empty string, the result equals getPayInfoSign.
     */
    public String getPayInfoSignForIapH5() {
        return name + pay_way + waresid + order_rmb + game_order_id +
                game_create_time + game_notify + game_return + game_callback_info + server_id + device_id + channel + sub_channel;
    }

    /**
     * Query form of getPayInfoSignForIapH5. Unlike the signing string, an empty game_return still
     * adds the key as '&game_return='.
     */
    public String getPayInfoUrlForIapH5() {
        return "&uname=" + name
                + "&pay_way=" + pay_way
                + "&waresid=" + waresid
                + "&order_rmb=" + order_rmb
                + "&game_order_id=" + game_order_id
                + "&game_create_time=" + game_create_time
                + "&game_notify=" + game_notify
                + "&game_return=" + game_return
                + "&game_callback_info=" + game_callback_info
                + "&server_id=" + server_id
                + "&device_id=" + device_id
                + "&channel=" + channel
                + "&sub_channel=" + sub_channel;
    }

    public void setTransId(String trans) {
        trans_id = trans;
    }

    public String getTransId() {
        return trans_id;
    }

    public void setAppId(String app) {
        app_id = app;
    }

    public String getAppId() {
        return app_id;
    }

    public String getGame_notify() {
        return game_notify;
    }

    public void setGame_notify(String game_notify) {
        this.game_notify = game_notify;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSub_channel() {
        return sub_channel;
    }

    public void setSub_channel(String sub_channel) {
        this.sub_channel = sub_channel;
    }

    public String getGame_return() {
        return game_return;
    }

    public void setGame_return(String game_return) {
        this.game_return = game_return;
    }
}
