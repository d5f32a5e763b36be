/*
 * Provides the shared HTTP layer for SDK API classes. Subclasses call doPost, doGet and their
 * token or user-agent variants, which hand the request to NewHttpRequester, turn transport
 * failures into SDKException codes, and pass each response body through parseError before
 * returning it as a string. The token variant first requires an authorized AuthManager and then
 * adds ua, token and appID to the parameters; the ua variant adds only ua and appID. The
 * two-argument doPost, doPostWithToken and doPostWithUa wrappers catch SDKException, run
 * clearTokenWithBroadcast so that an expired or invalid token signs the user out, and rethrow.
 * User-visible messages are looked up as string resources by name through getMsg.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {
    /**
     * Built per instance from Configs.BASEAPIHOST, so the host is fixed when the object is
     * constructed and is followed by the /sdk path.
     */
    protected String GAMEAPIURL = Configs.BASEAPIHOST + "/sdk";

    /**
     * 普通POST请求
     */
    protected String doPost(String urlString, Map<String, String> params)
            throws SDKException {
        String returnStr = null;

        try {
            // Delegates with no files and no headers; any SDKException from the transport or from
            // parseError reaches the catch below.
            returnStr = doPost(urlString, params, null,
                    null);
        } catch (SDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            // Runs before the rethrow so that a token-expired or token-invalid error signs the
            // user out whatever the caller then does with the exception.
            clearTokenWithBroadcast(e);
            throw e;
        }
        return returnStr;
    }

    /**
     * POST 请求
     */
    protected String doPost(String urlString, Map<String, String> params,
                            FormFile[] files, Map<String, String> header)
            throws SDKException {
        byte[] result = null;
        try {
            MoMoLog.i("urlString: " + urlString
                    + " " + params);
            // Returns the raw response bytes; exceptions from the request are translated by the
            // catch blocks below.
            result = NewHttpRequester.post(urlString,
                    params, files, header);
        } catch (InterruptedIOException e) {
            // InterruptedIOException also covers socket timeouts, so these become CLIENT_TIMEOUT,
            // with the original exception kept as the cause.
            throw new SDKException(
                    MDKError.CLIENT_TIMEOUT,
                    getMsg("sdk_emsg_unkwon"), e);
        } catch (SSLException e) {
            MoMoLog.i("SSLException e is instance of " + e.getClass() + ", message = " + e.getMessage());
            throw new SDKException(
                    MDKError.CLIENT_SSL,
                    getMsg("sdk_emsg_ssl"), e);
        } catch (SDKException e) {
            // Caught ahead of the generic Exception branch so that an SDKException raised inside
            // the requester keeps its own error code instead of being wrapped again.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure is wrapped so callers receive an SDKException rather than the raw
            // exception.
            throw new SDKException(e);
        }
        // Decoded with the platform default charset.
        String resultStr = new String(result);
        MoMoLog.i("[urlString] Result : " + resultStr);
        // A body that carries an error key, or that is not a JSON object, throws here; only an
        // error-free JSON object is returned.
        parseError(resultStr);
        return resultStr;
    }

    /**
     * 装捕之前的api，不必做异常装捕
     */
    protected String doPostWithToken(String urlString,
                                     Map<String, String> params) throws SDKException {
        String returnStr = null;
        try {
            // Passing null files routes through the token-adding overload below; the token cleanup
            // happens once here, not in the inner call.
            returnStr = doPostWithToken(urlString, params, null);
        } catch (SDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            clearTokenWithBroadcast(e);
            throw e;
        }
        return returnStr;
    }

    /**
     * 带token
     */
    protected String doPostWithToken(String urlString,
                                     Map<String, String> params, FormFile[] files)
            throws SDKException {
        String returnStr = null;
        // Throws before any parameter is touched when the user is not authorized, so no request is
        // sent.
        checkAuthToken(urlString);
        // The caller's map is modified in place: ua, token and appID overwrite any existing
        // entries with those keys.
        if (params != null) {
            params.put("ua",
                    SDKKit.defaultkit().getUserAgentStr());
            params.put("token", AuthManager
                    .getInstance().getToken());
            params.put("appID", AuthManager
                    .getInstance().getAppid());
            // Goes straight to the file-upload doPost, which does not run clearTokenWithBroadcast;
            // only the two-argument wrapper above does.
            returnStr = doPost(urlString, params, files);
        } else {
            // A null map is replaced by a fresh one that holds only the three added fields.
            Map<String, String> map = new HashMap<String, String>();
            map.put("ua",
                    SDKKit.defaultkit().getUserAgentStr());
            map.put("token", AuthManager
                    .getInstance().getToken());
            map.put("appID", AuthManager
                    .getInstance().getAppid());
            returnStr = doPost(urlString, map, files);
        }
        return returnStr;
    }

    /**
     * 装捕之前的api，不必做异常装捕
     */
    protected String doPostWithUa(String urlString,
                                  Map<String, String> params) throws SDKException {
        String returnStr;
        try {
            MoMoLog.i(
                    "urlString ua:" + urlString);
            // Null files select the ua-adding overload; token cleanup runs here once, on any
            // SDKException it throws.
            returnStr = doPostWithUa(urlString, params, null);
        } catch (SDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            clearTokenWithBroadcast(e);
            throw e;
        }
        return returnStr;
    }

    /**
     * 带ua
     */
    protected String doPostWithUa(String urlString,
                                  Map<String, String> params, FormFile[] files)
            throws SDKException {
        String returnStr;
        // Works like the token variant but has no authorization check and adds no token; the
        // caller's map is also changed in place here.
        if (params != null) {
            params.put("ua",
                    SDKKit.defaultkit().getUserAgentStr());
            params.put("appID", AuthManager
                    .getInstance().getAppid());
            returnStr = doPost(urlString, params, files);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ua",
                    SDKKit.defaultkit().getUserAgentStr());
            map.put("appID", AuthManager
                    .getInstance().getAppid());
            returnStr = doPost(urlString, map, files);
        }
        return returnStr;
    }

    /**
     * 文件上传
     */
    protected String doPost(String urlString, Map<String, String> params,
                            FormFile[] files) throws SDKException {
        // Passes null headers; failures propagate without token cleanup.
        return doPost(urlString, params, files, null);
    }

    /**
     * 普通GET请求
     */
    protected String doGet(String urlString, Map<String, String> params)
            throws SDKException {
        // A GET without extra headers, and without the token cleanup that the POST wrappers
        // perform.
        return doGet(urlString, params, null);
    }

    /**
     * 普通GET请求
     */
    protected String doGet(String urlString, Map<String, String> params, Map<String, String> header)
            throws SDKException {
        byte[] result = null;
        try {
            result = NewHttpRequester.get(
                    urlString, params, header);
        } catch (InterruptedIOException e) {
            // Unlike doPost, these GET translations drop the original exception as the cause and
            // use their own message keys for timeout and SSL failures.
            throw new SDKException(
                    MDKError.CLIENT_TIMEOUT,
                    getMsg("sdk_emsg_request_timeout"));
        } catch (SSLHandshakeException|CertificateException cer) {
            // Must come before the SSLException catch because SSLHandshakeException is its
            // subclass; handshake and certificate failures get one message, and other SSL errors
            // get another.
            throw new SDKException(
                    MDKError.CLIENT_SSL,
                    getMsg("sdk_emsg_ssl"));
        } catch (SSLException sslEx) {
            throw new SDKException(
                    MDKError.CLIENT_SSL,
                    getMsg("sdk_emsg_ssl_security"));
        } catch (Exception e) {
            // Any other exception is wrapped into an SDKException.
            throw new SDKException(e);
        }
        String resultStr = new String(result);
        MoMoLog.i("[urlString] Result : " + resultStr);
        // Applies the same response check as doPost.
        parseError(resultStr);
        return resultStr;
    }

    /**
     * 根据错误Code生产错误消息
     *
     * @throws com.talvetra.gamesdk.exception.SDKException
     */
    protected void parseError(String result) throws SDKException {
        int errcode;
        String errmsg;

        try {
            // A body that is not a JSON object makes this throw JSONException, which becomes
            // CLIENT_JSONFORMAT below.
            JSONObject json = new JSONObject(result);
            // A response without an error key is accepted, and the method returns normally.
            if (json.has("error")) {
                JSONObject error = json.optJSONObject("error");
                // A missing code or message defaults to 0 or an empty string through optInt and
                // optString.
                errcode = error.optInt("code");
                errmsg = error.optString("message");
                // Known codes replace the server message with a localized string resource looked
                // up by key, and the code itself is kept on the exception; for example, code 21003
                // produces an SDKException with code 21003 and the sdk_server_emsg_param_error
                // text.
                switch (errcode) {
                    case 20000:
                        errmsg = getMsg("sdk_server_emsg_error");
                        break;
                    case 21001:
                        errmsg = getMsg("sdk_server_emsg_over_limit");
                        break;
                    case 21002:
                        errmsg = getMsg("sdk_server_emsg_sms_code_error");
                        break;
                    case 21003:
                        errmsg = getMsg("sdk_server_emsg_param_error");
                        break;
                    case 21004:
                        errmsg = getMsg("sdk_server_emsg_app_secret_error");
                        break;
                    case 21005:
                        errmsg = getMsg("sdk_server_emsg_app_not_found");
                        break;
                    case 21006:
                        errmsg = getMsg("sdk_server_emsg_sms_service_error");
                        break;
                    case 22001:
                        errmsg = getMsg("sdk_server_emsg_regist_has_exit");
                        break;
                    case 22002:
                        errmsg = getMsg("sdk_server_emsg_passpwd_invalis");
                        break;
                    case 22003:
                        errmsg = getMsg("sdk_server_emsg_passpwd_mobile_unregist");
                        break;
                    case 22004:
                        errmsg = getMsg("sdk_server_emsg_login_error");
                        break;
                    case MDKError.SERVER_TOKEN_EXPIRED:
                        errmsg = getMsg("sdk_server_emsg_sign_error");
                        break;
                    case MDKError.SERVER_TOKEN_INVALIDATE:
                        errmsg = getMsg("sdk_server_emsg_verify_token_invalid");
                        break;
                    case 22007:
                        errmsg = getMsg("sdk_server_emsg_account_not_found");
                        break;
                    case MDKError.SERVER_PHONE_BINDED:
                        errmsg = getMsg("sdk_server_emsg_bind_phone_exist");
                        break;
                    case 22009:
                        errmsg = getMsg("sdk_server_emsg_mobile_error");
                        break;
                    case 22010:
                        errmsg = getMsg("sdk_server_emsg_verify_vtoken_invalid");
                        break;
                    case 22012:
                        errmsg = getMsg("sdk_server_emsg_modify_passpwd_oldpasspwd_error");
                        break;
                    case 22013:
                        errmsg = getMsg("sdk_server_emsg_modify_passpwd_newpasspwd_error");
                        break;
                    case 22014:
                        errmsg = getMsg("sdk_server_emsg_username_invalid");
                        break;
                    case 22015:
                        errmsg = getMsg("sdk_server_emsgfacebook_verify_error");
                        break;
                    case 22016:
                        errmsg = getMsg("sdk_server_emsg_bind_facebook_exist");
                        break;
                    case 22017:
                        errmsg = getMsg("sdk_server_emsg_bind_has_facebook");
                        break;
                    case 22020:
                        errmsg = getMsg("sdk_server_emsg_verify_error");
                        break;
                    case 22021:
                        errmsg = getMsg("sdk_server_emsg_bind_has_google");
                        break;
                    case 22022:
                        errmsg = getMsg("sdk_server_emsg_bind_google_exit");
                        break;

                    /**
                     * 此处是支付相关的错误码
                     */
                    case 23001:
                        errmsg = getMsg("sdk_server_emsg_trade_create_error");
                        break;
                    case 23002:
                        errmsg = getMsg("sdk_server_emsg_trade_iapp_create_error");
                        break;
                    case 23003:
                        errmsg = getMsg("sdk_server_emsg_trade_product_not_found");
                        break;
                    case 23004:
                        errmsg = getMsg("sdk_server_emsg_trade_process_fail");
                        break;
                    case 23005:
                        errmsg = getMsg("sdk_server_emsg_trade_param_incalid");
                        break;
                    case 23006:
                        errmsg = getMsg("sdk_server_emsg_trade_not_found");
                        break;

                    // An unlisted code keeps the message sent by the server.
                    default:
                        break;
                }
                // Reached for every response that has an error key, including codes the switch
                // does not list.
                throw new SDKException(errcode, errmsg);
            }
        } catch (JSONException e) {
            // Only JSON syntax errors land here; the SDKException thrown from the error branch is
            // not a JSONException and passes through untouched.
            throw new SDKException(
                    MDKError.CLIENT_JSONFORMAT,
                    getMsg("sdk_emsg_json"), e);
        }
    }

    /**
     * 文件下载相关参数在父类里面已设置好，子类直接调用即可
     */
    protected void downloadFile(String url, File targetDir) throws SDKException {
        OutputStream os = null;
        HttpURLConnection postConnection = null;
        try {
            // Opens a GET connection with no parameters or headers, then reads it with a 60-second
            // read timeout.
            postConnection = NewHttpRequester.requestGet(
                    url, null, null);
            postConnection.setReadTimeout(60000);
            InputStream is = postConnection.getInputStream();
            try {
                // targetDir is opened directly by FileOutputStream, so it is the destination file
                // path, and an existing file there is overwritten.
                os = new FileOutputStream(targetDir);
                // Copies in 4096-byte chunks until read returns -1 at end of stream; a 10000-byte
                // body is written as 4096, 4096 and 1808 bytes.
                byte[] buff = new byte[4096];
                for (; ; ) {
                    int len = is.read(buff);
                    if (len == -1) {
                        break;
                    }
                    os.write(buff, 0, len);
                }
                // The explicit closes let a close failure surface as an error; the quiet closes in
                // finally cover the exception path.
                os.close();
                is.close();
            } catch (Exception e) {
                throw e;
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }
        } catch (InterruptedIOException e) {
            // A read timeout becomes CLIENT_TIMEOUT; every other Throwable, Errors included, is
            // wrapped as a generic SDKException.
            throw new SDKException(
                    MDKError.CLIENT_TIMEOUT,
                    getMsg("sdk_emsg_request_timeout"), e);
        } catch (Throwable e) {
            throw new SDKException(e);
        } finally {
            // The connection is released on both success and failure.
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    /**
     * JSONArray 转 String [] 数组
     */
    protected static String[] toJavaArray(JSONArray array) {
        String[] returnArray;
        // Null input yields an empty array rather than null; non-string elements are converted by
        // optString, so ["a", 1] becomes {"a", "1"}.
        if (array != null) {
            returnArray = new String[array.length()];
            for (int i = 0; i < array.length(); i++)
                returnArray[i] = array.optString(i);
        } else {
            returnArray = new String[0];
        }
        return returnArray;
    }

    /**
     * 检查是否有授权
     */
    protected void checkAuthToken(String urlString) throws SDKException {
        MoMoLog.i(
                urlString + "检查是否有授权");
        // When the session is not authorized, this method always throws; it returns normally only
        // for an authorized session.
        if (!AuthManager.getInstance()
                .isAuth()) {
            // Read before the clearValue call below so that the previous login type still selects
            // the error code.
            String type = SharedPreferencesUtil.getStringValue(
                    SDKKit.defaultkit().getContext(), "login", "");
            SharedPreferencesUtil.clearValue(
                    SDKKit.defaultkit().getContext(), "login", "ad_params_jianqu");
            // Each known login type maps to its own CLIENT_AUTH_UNKNOWN_* code, and an empty or
            // unrecognised type falls through to the default code; all branches share the same
            // message.
            switch (type) {
                case "facebook":
                    throw new SDKException(
                            MDKError.CLIENT_AUTH_UNKNOWN_FACEBOOK,
                            getMsg("sdk_emsg_auth"));
                case "google":
                    throw new SDKException(
                            MDKError.CLIENT_AUTH_UNKNOWN_GOOGLE,
                            getMsg("sdk_emsg_auth"));
                case "guest":
                    throw new SDKException(
                            MDKError.CLIENT_AUTH_UNKNOWN_GUEST,
                            getMsg("sdk_emsg_auth"));
                default:
                    throw new SDKException(
                            MDKError.CLIENT_AUTH_UNKNOWN,
                            getMsg("sdk_emsg_auth"));
            }

        }
    }

    /**
     * 如果验证处理错误 ，退出登陆
     */
    private void clearTokenWithBroadcast(SDKException e) {
        // Only the two server token error codes trigger sign-out; all other errors leave the
        // session as it is.
        if (e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED
                || e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
            // The guest token is deleted only for an unbound account; a bound account keeps it.
            if (!AuthManager.getInstance().getIsBinded()) {
                AuthManager.getInstance().deleteGuestToken();
            }
            AuthManager.getInstance().logout();
            AuthManager.getInstance().clearUserInfo();
            // After the session is ended locally, the registered logout listener is notified with
            // a null argument.
            SDKApi.defaultMDKMomo().getLougoutListener()
                    .doSucess(null);
        }
    }

    /**
     * Resolves a string resource by name at runtime through MResource; while the SDK has no
     * context it returns an empty string, so messages built before initialization are empty.
     */
    protected String getMsg(String key) {
        Context context = SDKKit.defaultkit()
                .getContext();
        String r = "";
        if (context != null) {
            r = context.getString(MResource.getIdByName(
                    context, "string", key));
        }
        return r;
    }
}
