/*
 * handle reads the form body and runs dispatch while holding the server's lock, so the in-memory
 * maps change one call at a time, and it turns an ApiError or JSONException into a 400 error
 * answer. dispatch refuses any call that lacks ua or appID before routing by path. Calls tied to a
 * user resolve their token through session, which drops tokens older than tokenLifetimeMillis. New
 * accounts enter accountsById and accountsByName together, while phones and Facebook/Google ids
 * are found by scanning every account. sentCode lets a test read the SMS code that a phone flow
 * needs.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's account and payment server. It listens on this machine's loopback and
 * answers the form-encoded POSTs that the SDK sends under /sdk, keeping accounts, tokens, SMS
 * codes, phone and Facebook/Google links and orders in memory. Each answer is computed from what
 * the call sends; a failure answers {"error":{"code":N,"message":"..."}} with the codes that
 * BaseAPI.parseError knows. No phone receives the SMS codes it makes: they are printed to its log.
 */
public class GameServer {

    private static final String MOBILE_PATTERN = "1[3-9]\\d{9}";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> guestsByMid = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> googleOrders = new HashSet<>();
    private long tokenLifetimeMillis = 7L * 24 * 3600 * 1000;
    private int nextUserId = 10001;

    private static class Account {
        String userId;
        String name;
        String passwd;
        int type;
        String mobile = "";
        String facebookId;
        String googleId;
        long createTime = System.currentTimeMillis() / 1000;
    }

    private static class Session {
        Account account;
        long issued = System.currentTimeMillis();
    }

    /** A refused call: its code and message become the error answer. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * @param port the loopback port, or 0 for any free one
     */
    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/", this::handle);
    }

    public void start() {
        server.start();
        log("listening on " + getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the SDK's gamesdk.api.host setting. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Tokens older than this are refused as expired (22005). */
    public synchronized void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** The last SMS code sent to this phone, as its log shows it; null when none is pending. */
    public synchronized String sentCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sdk".length());
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                answer = dispatch(path, form);
            }
        } catch (ApiError e) {
            status = 400;
            answer = error(e.code, e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(21003, "bad parameter: " + e.getMessage());
        }
        log(path + " -> " + status + " " + answer);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject dispatch(String path, Map<String, String> form) throws ApiError, JSONException {
        require(form, "ua");
        if (empty(form.get("appID"))) {
            throw new ApiError(21005, "app not found");
        }
        switch (path) {
            case "/login/smscode":
                return sendSmsCode(require(form, "mobile"));
            case "/login/guest":
                return loginGuest(require(form, "mid"));
            case "/register/phone":
                return registerPhone(form);
            case "/login/auth":
                return loginAuth(form);
            case "/register/quick":
                return registerQuick(form);
            case "/login/verify":
                return accountAnswer(session(form), form.get("token"));
            case "/checkIsRegister":
                checkCode(form);
                return result(accountsByMobile(form.get("mobile")) != null);
            case "/resetpwd":
            case "/passwd/reset":
                return resetPassword(form);
            case "/phone/bind":
                return bindPhone(session(form), form);
            case "/phone/unbind":
                return unbindPhone(session(form), form);
            case "/passwd/query-phone":
                return new JSONObject().put("mobile", named(require(form, "username")).mobile);
            case "/passwd/modify":
                return modifyPassword(session(form), form);
            case "/login/facebook":
                return loginThirdParty(form, true);
            case "/login/google":
                return loginThirdParty(form, false);
            case "/bind/facebook":
                return bindThirdParty(session(form), form, true);
            case "/bind/google":
                return bindThirdParty(session(form), form, false);
            case "/bind/cancel-fb":
                return cancelThirdParty(session(form), true);
            case "/bind/cancel-google":
                return cancelThirdParty(session(form), false);
            case "/trade-sign/iapp":
                return signIappTrade(session(form), form);
            case "/trade-submit/google":
                return submitGoogleTrade(session(form), form);
            default:
                throw new ApiError(20000, "unknown call " + path);
        }
    }

    private JSONObject sendSmsCode(String mobile) throws ApiError, JSONException {
        checkMobile(mobile);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        log("SMS code for " + mobile + ": " + code);
        return result(true);
    }

    private JSONObject loginGuest(String mid) throws ApiError, JSONException {
        Account account = guestsByMid.get(mid);
        if (account == null) {
            account = newAccount("guest" + nextUserId, null, 1);
            guestsByMid.put(mid, account);
        }
        return accountAnswer(account, newToken(account));
    }

    private JSONObject registerPhone(Map<String, String> form) throws ApiError, JSONException {
        String mobile = require(form, "mobile");
        checkMobile(mobile);
        checkCode(form);
        if (accountsByName.containsKey(mobile) || accountsByMobile(mobile) != null) {
            throw new ApiError(22001, "already registered");
        }
        Account account = newAccount(mobile, password(form.get("passwd")), 2);
        account.mobile = mobile;
        smsCodes.remove(mobile);
        return accountAnswer(account, newToken(account));
    }

    private JSONObject loginAuth(Map<String, String> form) throws ApiError, JSONException {
        String username = require(form, "username");
        Account account = accountsByName.get(username);
        if (account == null) {
            account = accountsByMobile(username);
        }
        if (account == null) {
            throw new ApiError(22007, "account not found");
        }
        if (account.passwd == null || !account.passwd.equals(form.get("passwd"))) {
            throw new ApiError(22004, "wrong password");
        }
        return accountAnswer(account, newToken(account));
    }

    private JSONObject registerQuick(Map<String, String> form) throws ApiError, JSONException {
        String username = form.get("username");
        if (empty(username) || !username.matches("[A-Za-z0-9_]{4,20}")) {
            throw new ApiError(22014, "invalid username");
        }
        if (accountsByName.containsKey(username)) {
            throw new ApiError(22001, "already registered");
        }
        Account account = newAccount(username, password(form.get("passwd")), 3);
        return accountAnswer(account, newToken(account));
    }

    private JSONObject resetPassword(Map<String, String> form) throws ApiError, JSONException {
        checkCode(form);
        Account account = accountsByMobile(form.get("mobile"));
        if (account == null) {
            throw new ApiError(22003, "mobile not registered");
        }
        account.passwd = password(form.get("passwd"));
        smsCodes.remove(form.get("mobile"));
        return result(true);
    }

    private JSONObject bindPhone(Account account, Map<String, String> form) throws ApiError, JSONException {
        String mobile = require(form, "mobile");
        checkMobile(mobile);
        checkCode(form);
        if (!empty(account.mobile) || accountsByMobile(mobile) != null) {
            throw new ApiError(22008, "phone already bound");
        }
        if (form.containsKey("passwd")) {
            account.passwd = password(form.get("passwd"));
        }
        account.mobile = mobile;
        account.type = 2;
        smsCodes.remove(mobile);
        return result(true);
    }

    private JSONObject unbindPhone(Account account, Map<String, String> form) throws ApiError, JSONException {
        String mobile = require(form, "mobile");
        if (!mobile.equals(account.mobile)) {
            throw new ApiError(22009, "not the bound phone");
        }
        checkCode(form);
        account.mobile = "";
        smsCodes.remove(mobile);
        return result(true);
    }

    private JSONObject modifyPassword(Account account, Map<String, String> form) throws ApiError, JSONException {
        if (account.passwd == null || !account.passwd.equals(form.get("oldPasswd"))) {
            throw new ApiError(22012, "wrong old password");
        }
        String newPasswd = form.get("newPasswd");
        if (empty(newPasswd)) {
            throw new ApiError(22013, "invalid new password");
        }
        account.passwd = newPasswd;
        return result(true);
    }

    private JSONObject loginThirdParty(Map<String, String> form, boolean facebook) throws ApiError, JSONException {
        String openId = thirdPartyId(form, facebook);
        Account account = null;
        for (Account each : accountsById.values()) {
            if (openId.equals(facebook ? each.facebookId : each.googleId)) {
                account = each;
            }
        }
        if (account == null) {
            account = newAccount((facebook ? "fb" : "gg") + nextUserId, null, 0);
            setThirdPartyId(account, facebook, openId);
        }
        return accountAnswer(account, newToken(account));
    }

    private JSONObject bindThirdParty(Account account, Map<String, String> form, boolean facebook)
            throws ApiError, JSONException {
        String openId = thirdPartyId(form, facebook);
        if ((facebook ? account.facebookId : account.googleId) != null) {
            throw new ApiError(facebook ? 22017 : 22021, "account already bound");
        }
        for (Account each : accountsById.values()) {
            if (openId.equals(facebook ? each.facebookId : each.googleId)) {
                throw new ApiError(facebook ? 22016 : 22022, "bound to another account");
            }
        }
        setThirdPartyId(account, facebook, openId);
        return accountAnswer(account, newToken(account));
    }

    private JSONObject cancelThirdParty(Account account, boolean facebook) throws JSONException {
        boolean bound = (facebook ? account.facebookId : account.googleId) != null;
        setThirdPartyId(account, facebook, null);
        return result(bound);
    }

    private JSONObject signIappTrade(Account account, Map<String, String> form) throws ApiError, JSONException {
        String productId = form.get("productID");
        if (empty(productId)) {
            throw new ApiError(23005, "invalid trade parameter");
        }
        JSONObject answer = new JSONObject()
                .put("transid", "IAPP" + account.userId + Long.toHexString(random.nextLong() & Long.MAX_VALUE))
                .put("tradeNo", newTradeNo());
        if (!empty(form.get("appTradeNo"))) {
            answer.put("appTradeNo", form.get("appTradeNo"));
        }
        log("order " + answer + " for " + productId + " of user " + account.userId);
        return answer;
    }

    private JSONObject submitGoogleTrade(Account account, Map<String, String> form) throws ApiError, JSONException {
        String data = require(form, "inapp_purchase_data");
        String signature = form.get("inapp_data_signature");
        // Google Play signs purchase data with RSA under the app's key, but this stub accepts only
        // the Base64 SHA-256 digest of the data as its signature, so a real Play signature is
        // refused here.
        if (!sha256Base64(data).equals(signature)) {
            throw new ApiError(23004, "purchase signature does not verify");
        }
        JSONObject purchase = new JSONObject(data);
        String orderId = purchase.getString("orderId");
        if (purchase.optInt("purchaseState", -1) != 0 || !googleOrders.add(orderId)) {
            throw new ApiError(23004, "purchase not payable");
        }
        log("google order " + orderId + " of " + purchase.optString("productId") + " paid by " + account.userId);
        return new JSONObject()
                .put("tradeNo", newTradeNo())
                .put("appTradeNo", purchase.optString("developerPayload"))
                .put("transid", orderId);
    }

    private Account newAccount(String name, String passwd, int type) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.name = name;
        account.passwd = passwd;
        account.type = type;
        accountsById.put(account.userId, account);
        accountsByName.put(name, account);
        return account;
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        session.account = account;
        sessions.put(token, session);
        return token;
    }

    private String newTradeNo() {
        return String.valueOf(System.currentTimeMillis()) + String.format("%04d", random.nextInt(10000));
    }

    private Account session(Map<String, String> form) throws ApiError {
        Session session = sessions.get(form.get("token"));
        if (session == null) {
            throw new ApiError(22006, "invalid token");
        }
        if (System.currentTimeMillis() - session.issued > tokenLifetimeMillis) {
            sessions.remove(form.get("token"));
            throw new ApiError(22005, "token expired");
        }
        return session.account;
    }

    private Account named(String username) throws ApiError {
        Account account = accountsByName.get(username);
        if (account == null) {
            throw new ApiError(22007, "account not found");
        }
        return account;
    }

    private Account accountsByMobile(String mobile) {
        for (Account account : accountsById.values()) {
            if (!empty(mobile) && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject accountAnswer(Account account, String token) throws JSONException {
        return new JSONObject()
                .put("userid", account.userId)
                .put("name", account.name)
                .put("type", account.type)
                .put("is_bind", !empty(account.mobile))
                .put("token", token)
                .put("vtoken", sha256Base64(token + account.userId))
                .put("create_time", account.createTime)
                .put("bind_status", new JSONObject()
                        .put("facebook", account.facebookId != null ? 1 : 0)
                        .put("google", account.googleId != null ? 1 : 0));
    }

    private void setThirdPartyId(Account account, boolean facebook, String openId) {
        if (facebook) {
            account.facebookId = openId;
        } else {
            account.googleId = openId;
        }
    }

    private String thirdPartyId(Map<String, String> form, boolean facebook) throws ApiError {
        if (empty(form.get("accessToken")) || empty(form.get("openID"))) {
            throw new ApiError(facebook ? 22015 : 22020, "sign-in does not verify");
        }
        return form.get("openID");
    }

    private void checkMobile(String mobile) throws ApiError {
        if (!mobile.matches(MOBILE_PATTERN)) {
            throw new ApiError(22009, "invalid mobile");
        }
    }

    private void checkCode(Map<String, String> form) throws ApiError {
        String code = smsCodes.get(form.get("mobile"));
        if (code == null || !code.equals(form.get("code"))) {
            throw new ApiError(21002, "wrong sms code");
        }
    }

    private static String password(String passwd) throws ApiError {
        if (empty(passwd)) {
            throw new ApiError(22002, "invalid password");
        }
        return passwd;
    }

    private static String require(Map<String, String> form, String key) throws ApiError {
        String value = form.get(key);
        if (empty(value)) {
            throw new ApiError(21003, "missing " + key);
        }
        return value;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject result(boolean result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rule by which the billing stand-in signs a purchase, checked here. */
    static String sha256Base64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[game server] " + line);
    }
}
