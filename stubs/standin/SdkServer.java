/*
 * Stand-in for the SDK's web server (a sign-in and billing service that can't be had here): a
 * small in-process HTTP server on a free loopback port. Its answers are computed from the
 * requests: accounts, SMS codes (kept here for a test to read, never sent), orders and the pay way
 * live in memory, each request's sign is checked, and failures carry the codes ParseUtil maps. It
 * takes the ad feedback too, and answers as an HTTP proxy for the fixed hosts the app names (the
 * IP query, image downloads), so that nothing leaves the machine.
 */
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SdkServer implements HttpHandler {
    private static final String TAG = "SdkServer";
    public static final String GAME_SITE = "http://www.gamesite.example/";
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_GUEST = 2;

    private final String appId;
    private final String appKey;
    private final String adAppKey;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Pending> pendings = new HashMap<String, Pending>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private int nextId = 10001;
    private int payWay = 1;
    private int ipayId = 11;
    private volatile boolean ipQueryDown;
    private String payWayCloseReason;

    static class User {
        long id;
        String name;
        String pwd;
        int type;
        String mobile;
        String tokens;
    }

    static class Pending {
        String purpose;
        String mobile;
        User user;
    }

    public static class Order {
        public String transId;
        public String gameOrderId;
        public String uname;
        public int rmb;
        public String payWay;
        public boolean paid;
    }

    public SdkServer(String appId, String appKey, String adAppKey) throws Exception {
        this.appId = appId;
        this.appKey = appKey;
        this.adAppKey = adAppKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        Log.d(TAG, "listening at " + url());
    }

    /**
     * Starts a server and points the app at it: the SDK's web host and ad feedback settings and the
     * HTTP proxy, so that the fixed hosts the app names are answered here too.
     */
    public static SdkServer startForApp(String appId, String appKey, String adAppKey) throws Exception {
        SdkServer s = new SdkServer(appId, appKey, adAppKey);
        System.setProperty("dyb.sdk.host", s.url());
        System.setProperty("dyb.ad.host", s.url() + "game_feedback_v3.php?");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code kept for a phone, as a player would read it from the message. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The pay way check_payway answers: 1 unless set. */
    public synchronized void setPayWay(int way) {
        payWay = way;
    }

    /** The iApppay pay way id check_payway lists: 11 unless set; 0 is unset. */
    public synchronized void setIpayId(int id) {
        ipayId = id;
    }

    /** Makes the IP query answer 503 instead of the caller's address. */
    public void setIpQueryDown(boolean down) {
        ipQueryDown = down;
    }

    /** Makes the H5 order page answer PAY_WAY_CLOSE with this reason; null opens it again. */
    public synchronized void setPayWayClosed(String reason) {
        payWayCloseReason = reason;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** Adds a user as if registered earlier; returns its id. */
    public synchronized long addUser(String name, String pwd, int type, String mobile) {
        return newUser(name, pwd, type, mobile).id;
    }

    /** Every request received, as its URI. */
    public List<String> requests() {
        return requests;
    }

    /** The ad feedback POSTs received with a good sign, each with its fields. */
    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestURI().getHost();
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestURI().toString());
            String body;
            String type = "application/json; charset=utf-8";
            if (path.endsWith(".png")) {
                send(ex, "image/png", image());
                return;
            }
            if ("ip.chinaz.com".equals(host) && ipQueryDown) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            } else if ("ip.chinaz.com".equals(host)) {
                body = "{\"ip\": \"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\", \"address\": \"loopback\"}";
            } else if (path.endsWith("/game_feedback_v3.php")) {
                body = feedback(form(read(ex.getRequestBody()), true));
            } else {
                String raw = ex.getRequestURI().getRawQuery();
                Map<String, String> q = form(raw == null ? "" : raw, true);
                Map<String, String> rawQ = form(raw == null ? "" : raw, false);
                String page = path.substring(path.lastIndexOf('/') + 1);
                if (page.equals("reg_notice2.php") || page.equals("sdk_h5_orders.php") || page.equals("pay_page.php")) {
                    type = "text/html; charset=utf-8";
                }
                synchronized (this) {
                    body = route(page, q, rawQ);
                }
            }
            Log.d(TAG, ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + body);
            send(ex, type, body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "failed: " + ex.getRequestURI(), e);
            try {
                send(ex, "text/plain", new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    private String route(String page, Map<String, String> q, Map<String, String> rawQ) throws Exception {
        if (page.equals("reg_notice2.php")) {
            return "<h3>用户协议</h3><p>本协议是您与游戏平台之间关于账号注册和使用的约定。</p>";
        }
        if (page.equals("pay_page.php")) {
            Order o = orders.get(q.get("trans_id"));
            return o == null ? "<p>订单不存在</p>" : "<p>订单 " + o.gameOrderId + "，金额 " + o.rmb + " 元</p>";
        }
        if (!appId.equals(q.get("app_id"))) {
            return fail("APP_ID_ERROR");
        }
        String signed;
        switch (page) {
            case "register.php":
                signed = q.get("device_id") + q.get("channel") + q.get("sub_channel");
                break;
            case "login.php":
            case "register_name.php":
                signed = q.get("uname") + q.get("pwd") + q.get("device_id") + q.get("channel") + q.get("sub_channel");
                break;
            case "register_mobile.php":
                signed = q.get("mobile");
                break;
            case "register_verify.php":
                signed = q.get("uname") + q.get("pwd") + q.get("verify_tokens") + q.get("verify_code")
                        + q.get("device_id") + q.get("channel") + q.get("sub_channel");
                break;
            case "bind.php":
                signed = q.get("uname") + q.get("pwd") + q.get("bind_name");
                break;
            case "bind_name.php":
                signed = q.get("uname") + q.get("pwd") + q.get("bind_mobile");
                break;
            case "bind_confirm.php":
            case "bind_name_confirm.php":
            case "find_pwd_confirm.php":
                signed = q.get("pwd") + q.get("verify_tokens") + q.get("verify_code");
                break;
            case "find_pwd.php":
                signed = q.get("uname");
                break;
            case "config_infos.php":
                signed = q.get("channel");
                break;
            case "check_payway.php":
                signed = q.get("channel") + q.get("sub_channel");
                break;
            case "query_pay.php":
                signed = q.get("order_id");
                break;
            case "sdk_orders.php":
            case "sdk_h5_orders.php":
                signed = payFields(q, rawQ, false);
                break;
            case "sdk_iap_h5_orders.php":
                signed = payFields(q, rawQ, true);
                break;
            default:
                return fail("ARGS_ERROR");
        }
        if (!md5(appId + q.get("time") + signed + appKey).equals(q.get("sign"))) {
            return page.equals("check_payway.php") ? new JSONObject().put("info", "SIGN_ERROR").toString() : fail("SIGN_ERROR");
        }
        switch (page) {
            case "register.php": {
                User u = newUser(null, token(8), TYPE_GUEST, null);
                return userJson(u).put("name", u.name).put("pwd", u.pwd).toString();
            }
            case "login.php": {
                User u = find(q.get("uname"));
                if (u == null) {
                    return fail("USER_NOT_EXISTS");
                }
                if (!u.pwd.equals(q.get("pwd"))) {
                    return fail("USER_PASS_ERROR");
                }
                return userJson(u).toString();
            }
            case "register_mobile.php": {
                String mobile = q.get("mobile");
                if (!mobile.matches("\\d{11}")) {
                    return fail("MOBILE_FORMAT_ERROR");
                }
                if (find(mobile) != null) {
                    return fail("MOBILE_EXITS");
                }
                return verify("register", mobile, null);
            }
            case "register_verify.php": {
                Pending p = check(q, "register");
                if (p == null) {
                    return fail("VERIFY_CODE_ERROR");
                }
                if (!p.mobile.equals(q.get("uname"))) {
                    return fail("ARGS_ERROR");
                }
                if (!q.get("pwd").matches("[a-zA-Z0-9]{6,32}")) {
                    return fail("PWD_ARGS_FORMAT_ERROR");
                }
                pendings.remove(q.get("verify_tokens"));
                return userJson(newUser(p.mobile, q.get("pwd"), TYPE_NORMAL, p.mobile)).toString();
            }
            case "register_name.php": {
                String uname = q.get("uname");
                if (!uname.matches("[a-zA-Z][a-zA-Z0-9_]{5,19}")) {
                    return fail("UNAME_ARGS_FORMAT_ERROR");
                }
                if (find(uname) != null) {
                    return fail("USER_EXISTS");
                }
                return userJson(newUser(uname, q.get("pwd"), TYPE_NORMAL, null)).toString();
            }
            case "bind.php":
            case "bind_name.php": {
                String mobile = q.get(page.equals("bind.php") ? "bind_name" : "bind_mobile");
                User u = find(q.get("uname"));
                if (u == null) {
                    return fail("USER_NOT_EXISTS");
                }
                if (!u.pwd.equals(q.get("pwd"))) {
                    return fail("USER_PASS_ERROR");
                }
                if (u.mobile != null) {
                    return fail("BIND_MOBILE");
                }
                if (!mobile.matches("\\d{11}")) {
                    return fail("MOBILE_FORMAT_ERROR");
                }
                if (find(mobile) != null) {
                    return fail("MOBILE_EXITS");
                }
                return verify("bind", mobile, u);
            }
            case "bind_confirm.php":
            case "bind_name_confirm.php": {
                Pending p = check(q, "bind");
                if (p == null) {
                    return fail("VERIFY_CODE_ERROR");
                }
                pendings.remove(q.get("verify_tokens"));
                p.user.mobile = p.mobile;
                p.user.pwd = q.get("pwd");
                return userJson(p.user).toString();
            }
            case "find_pwd.php": {
                User u = find(q.get("uname"));
                if (u == null || u.mobile == null) {
                    return fail("UNAME_NOT_BIND_MOBILE");
                }
                return verify("find", u.mobile, u);
            }
            case "find_pwd_confirm.php": {
                Pending p = check(q, "find");
                if (p == null) {
                    return fail("VERIFY_CODE_ERROR");
                }
                if (!q.get("pwd").matches("[a-zA-Z0-9]{6,32}")) {
                    return fail("PWD_ARGS_FORMAT_ERROR");
                }
                pendings.remove(q.get("verify_tokens"));
                p.user.pwd = q.get("pwd");
                return userJson(p.user).toString();
            }
            case "config_infos.php":
                return ok().put("data", new JSONObject().put("ad_bbs", GAME_SITE + "bbs")
                        .put("ad_img", GAME_SITE + "ad/exit_ad.png").put("ad_link", GAME_SITE + "ad")).toString();
            case "check_payway.php":
                return new JSONObject().put("status", 1).put("info", "SUCCESS").put("payway", payWay)
                        .put("payway_info", new JSONArray()
                                .put(new JSONObject().put("pay_way_class", "ipay").put("pay_way_id", ipayId))
                                .put(new JSONObject().put("pay_way_class", "alipay").put("pay_way_id", 12))
                                .put(new JSONObject().put("pay_way_class", "wxpay").put("pay_way_id", 13))
                                .put(new JSONObject().put("pay_way_class", "sdkalipay").put("pay_way_id", 14))
                                .put(new JSONObject().put("pay_way_class", "sdkwxpay").put("pay_way_id", 15)))
                        .toString();
            case "sdk_orders.php": {
                String error = orderError(q);
                if (error != null) {
                    return new JSONObject().put("status", 0).put("info", error)
                            .put("errocode", 100 + Arrays.asList(PAY_ERRORS).indexOf(error)).toString();
                }
                Order o = newOrder(q);
                return ok().put("trans_id", o.transId).put("app_id", "ipay_" + appId).put("platpkey", md5(o.transId + appKey)).toString();
            }
            case "sdk_iap_h5_orders.php": {
                if (payWayCloseReason != null) {
                    return new JSONObject().put("status", 0).put("info", "PAY_WAY_CLOSE").put("close_reason", payWayCloseReason).toString();
                }
                String error = orderError(q);
                if (error != null) {
                    return fail(error);
                }
                Order o = newOrder(q);
                return ok().put("info", "SDK_ORDER_SUCCESS").put("pay_url", url() + "pay_page.php?trans_id=" + o.transId).toString();
            }
            case "sdk_h5_orders.php": {
                String error = orderError(q);
                if (error != null) {
                    return "<p>" + error + "</p>";
                }
                Order o = newOrder(q);
                return "<p>订单 " + o.gameOrderId + "，金额 " + o.rmb + " 元，支付方式 " + o.payWay + "</p>";
            }
            case "query_pay.php": {
                Order o = orders.get(q.get("order_id"));
                if (o == null) {
                    return fail("ORDER_NOT_EXISTS");
                }
                return o.paid ? ok().toString() : fail("ORDER_NOT_PAID");
            }
            default:
                return fail("ARGS_ERROR");
        }
    }

    private static final String[] PAY_ERRORS = {"ORDER_RMB_ARGS_FORMAT_ERROR", "GAME_ORDER_ID_ARGS_FORMAT_ERROR",
            "USER_NOT_EXISTS", "PAY_WAY_ID_ERROR", "GAME_ORDER_ORDER_ALREADY"};

    private String orderError(Map<String, String> q) {
        if (!q.get("order_rmb").matches("[1-9]\\d*")) {
            return PAY_ERRORS[0];
        }
        if (q.get("game_order_id").isEmpty() || q.get("game_order_id").equals("null")) {
            return PAY_ERRORS[1];
        }
        if (find(q.get("uname")) == null) {
            return PAY_ERRORS[2];
        }
        if (!q.get("pay_way").matches("1[1-5](,1[1-5])?")) {
            return PAY_ERRORS[3];
        }
        if (orders.containsKey(q.get("game_order_id"))) {
            return PAY_ERRORS[4];
        }
        return null;
    }

    private Order newOrder(Map<String, String> q) {
        Order o = new Order();
        o.transId = "T" + (nextId++);
        o.gameOrderId = q.get("game_order_id");
        o.uname = q.get("uname");
        o.rmb = Integer.parseInt(q.get("order_rmb"));
        o.payWay = q.get("pay_way");
        orders.put(o.transId, o);
        orders.put(o.gameOrderId, o);
        return o;
    }

    // The order fields in the sign's order; game_callback_info is signed as the app encoded it.
    private static String payFields(Map<String, String> q, Map<String, String> rawQ, boolean withReturn) {
        return q.get("uname") + q.get("pay_way") + q.get("waresid") + q.get("order_rmb") + q.get("game_order_id")
                + q.get("game_create_time") + q.get("game_notify") + (withReturn ? q.get("game_return") : "")
                + rawQ.get("game_callback_info") + q.get("server_id") + q.get("device_id") + q.get("channel") + q.get("sub_channel");
    }

    private String feedback(Map<String, String> fields) {
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!e.getKey().equals("sign")) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder key = new StringBuilder();
        for (String v : values) {
            key.append(v);
        }
        if (!md5(key + adAppKey).equals(fields.get("sign"))) {
            return "{\"status\":0,\"info\":\"SIGN_ERROR\"}";
        }
        feedbacks.add(fields);
        return "{\"status\":1}";
    }

    private User newUser(String name, String pwd, int type, String mobile) {
        User u = new User();
        u.id = nextId++;
        u.name = name == null ? "guest" + u.id : name;
        u.pwd = pwd;
        u.type = type;
        u.mobile = mobile;
        users.put(u.name, u);
        return u;
    }

    private User find(String nameOrMobile) {
        for (User u : users.values()) {
            if (u.name.equals(nameOrMobile) || nameOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private String verify(String purpose, String mobile, User user) throws Exception {
        Pending p = new Pending();
        p.purpose = purpose;
        p.mobile = mobile;
        p.user = user;
        String tokens = token(16);
        pendings.put(tokens, p);
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok().put("verify_tokens", tokens).toString();
    }

    private Pending check(Map<String, String> q, String purpose) {
        Pending p = pendings.get(q.get("verify_tokens"));
        if (p == null || !p.purpose.equals(purpose) || !q.get("verify_code").equals(smsCodes.get(p.mobile))) {
            return null;
        }
        return p;
    }

    private JSONObject userJson(User u) throws Exception {
        u.tokens = token(32);
        return ok().put("id", u.id).put("tokens", u.tokens).put("user_type", u.type)
                .put("user_is_binding", u.mobile == null ? 0 : 1);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1).put("info", "SUCCESS");
    }

    private static String fail(String info) throws Exception {
        return new JSONObject().put("status", 0).put("info", info).toString();
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text, boolean decode) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return map;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    // The exit dialog's ad picture: one orange block.
    private static byte[] image() throws Exception {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(0xF0, 0x8A, 0x24));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
