/*
 * Singleton holding login state: an in-memory token, vtoken and profile. The token is backed by
 * SharedPreferences and, for guest accounts, by a file under the app's files directory. Every
 * storage call goes through the stored activity, so init, setToken or setOther must run first.
 * setUserId and the guest-token methods call that activity directly and fail while it is null.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class AuthManager {

    private AuthManager() {

    }

    /**
     * Holder idiom: the single instance is created when getInstance first loads this nested class.
     */
    private static class HolderClass {
        private final static AuthManager instance = new AuthManager();
    }

    /**
     * Null until setToken runs and again after logout. While it is null, getToken reads the copy
     * saved in preferences.
     */
    private String token;
    private String vtoken;
    /**
     * Each call to init, setToken or setOther replaces this, so the most recent caller's activity
     * is the one used.
     */
    private Activity activity = null;
    private SDKPersional persional;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public static AuthManager getInstance() {
        return HolderClass.instance;
    }

    /**
     * 设置token值
     *
     * @param token
     * @param context
     */
    void setToken(String token, MDKUserType type, boolean isBinded, Activity context) {
        MoMoLog.i("设置token===");
        // Stored first because setGuestToken and setHistoryToken below use this.activity, not the
        // parameter.
        this.activity = context;
        this.token = token;
        SharedPreferencesUtil.saveValueTOFile(context, "token", token, SDKConstant.SHARE_PREFENCE_NAME);
        // The key "type" holds the bind flag, not the MDKUserType. getIsBinded reads it back and
        // logout clears it.
        SharedPreferencesUtil.saveValueTOFile(context, "type", isBinded, SDKConstant.SHARE_PREFENCE_NAME);

        if (type == MDKUserType.SDKGuest) {
            setGuestToken(token);
        }

        setHistoryToken(token);
    }

    /**
     * 设置userId
     *
     * @param userId
     */
    void setUserId(String userId) {
        // These setters and setHistoryToken write separate keys into one private file, user_info.
        // apply() writes to disk asynchronously.
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("key_userid", userId);
        editor.apply();
    }

    /**
     * 设置用户名
     *
     * @param userName
     */
    void setUserName(String userName) {
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("key_username", userName);
        editor.apply();
    }

    /**
     * 设置lastLoginTime
     *
     * @param lastLoginTime
     */
    void setLastLoginTime(String lastLoginTime) {
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("key_logintime", lastLoginTime);
        editor.apply();
    }

    /**
     * 设置subGameid
     *
     * @param subgameid
     */
    void setSubGameid(String subgameid) {
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("key_subgameid", subgameid);
        editor.apply();
    }

    void setHistoryToken(String token) {
        SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("key_token", token);
        editor.apply();
    }

    void clearUserInfo() {
        // Targets user_info, the file the setters above fill. The main preferences file and the
        // guest token file are separate from it.
        SharedPreferencesUtil.clearFile(activity, "user_info");
    }

    /**
     * Kept in its own file, so logout leaves it in place. getOther returns "" when nothing has
     * been saved.
     */
    public void setOther(String other, Activity activity) {
        this.activity = activity;
        MoMoLog.i("设置登录历史");
        SharedPreferencesUtil.saveValueTOFile(activity, "others", other, SDKConstant.SHARE_PREFENCE_OTHER_NAME);
    }

    public String getOther() {
        return SharedPreferencesUtil.getStringValueOfFile(activity, "others", "", SDKConstant.SHARE_PREFENCE_OTHER_NAME);
    }

    public String getToken() {
        String result;
        // Memory takes priority over storage. After a restart token is null, so the value setToken
        // saved is read back, with "" as the default.
        if (token != null) {
            result = token;
        } else {
            MoMoLog.i("内存没有token，需要从SP中获取");
            result = SharedPreferencesUtil.getStringValueOfFile(activity, "token", "", SDKConstant.SHARE_PREFENCE_NAME);
        }
        return result;
    }

    public void setVtoken(String vtoken) {
        // Held only in memory, unlike token, so it is lost when the process ends. The same applies
        // to persional.
        this.vtoken = vtoken;
    }

    public String getVtoken() {
        return vtoken;
    }


    public void setPersional(SDKPersional persional) {
        this.persional = persional;
    }

    public SDKPersional getPersional() {
        return persional;
    }


    public boolean isAuth() {
        // A token persisted in an earlier session can make this true even if setToken was never
        // called in this process.
        return !StringUtils.isEmpty(this.getToken());
    }

    public void logout() {
        // Only the token and the bind flag are cleared. vtoken, persional, user_info and the guest
        // file remain.
        token = null;
        SharedPreferencesUtil.clearValue(activity, "token", SDKConstant.SHARE_PREFENCE_NAME);
        SharedPreferencesUtil.clearValue(activity, "type", SDKConstant.SHARE_PREFENCE_NAME);

    }


    public String getAppid() {
        // Nothing in this class writes appID. Its value also names the guest-token directory.
        return SharedPreferencesUtil.getStringValueOfFile(activity, "appID", "", SDKConstant.SHARE_PREFENCE_NAME);
    }

    public String getRedirectUrl() {
        return SharedPreferencesUtil.getStringValueOfFile(activity, "redirect_url", "", SDKConstant.SHARE_PREFENCE_NAME);
    }

    public String getScheme() {
        return SharedPreferencesUtil.getStringValueOfFile(activity, "scheme", "", SDKConstant.SHARE_PREFENCE_NAME);
    }


    public boolean getIsBinded() {
        return SharedPreferencesUtil.getBooleanValueOfFile(activity, "type", false, SDKConstant.SHARE_PREFENCE_NAME);
    }


    private void setGuestToken(String token) {
        File f = activity.getFilesDir();
        if (f != null) {
            MoMoLog.i("保存游客token");
            String writePath;
            String absolutePath = f.getAbsolutePath();

            // Joins with a single slash: files dir "/a/files" and appID "42" give "/a/files/",
            // then the SDK folder, then "/42".
            if (absolutePath.endsWith("/")) {
                writePath = absolutePath + "jianqu.sdk/" + getAppid();
            } else {
                writePath = absolutePath + "/jianqu.sdk/" + getAppid();
            }
            MoMoLog.i("保存游客token writePath = " + writePath);

            File file = new File(writePath);
            // New directory: create it, then write the fixed-name file. An IOException is only
            // printed, which leaves the token just in preferences.
            if (!file.exists()) {
                try {
                    file.mkdirs();
                    File writeFile = new File(file, "xxxx");
                    MoMoLog.i("保存游客token path = " + file.getAbsolutePath());
                    FileUtils.writeStr(writeFile, token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Existing directory: overwrite the same file. Both branches end at the same path.
                File writeFile = new File(file, "xxxx");
                MoMoLog.i("保存游客token path = " + file.getAbsolutePath());
                try {
                    FileUtils.writeStr(writeFile, token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the path used by setGuestToken, so appID must be unchanged since the write. Returns
     * null when the files dir is unavailable or the read throws.
     */
    String getGuestToken() {
        File f = activity.getFilesDir();
        if (f == null) {
            return null;
        }
        String writePath;
        String absolutePath = f.getAbsolutePath();
        if (absolutePath.endsWith("/")) {
            writePath = absolutePath + "jianqu.sdk/" + getAppid();
        } else {
            writePath = absolutePath + "/jianqu.sdk/" + getAppid();
        }

        File file = new File(writePath, "xxxx");
        String token = null;
        try {
            token = FileUtils.readStr(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }


    void deleteGuestToken() {
        MoMoLog.i("删除游客token");
        File f = activity.getFilesDir();
        if (f != null) {
            String writePath;
            String absolutePath = f.getAbsolutePath();
            if (absolutePath.endsWith("/")) {
                writePath = absolutePath + "jianqu.sdk/" + getAppid();
            } else {
                writePath = absolutePath + "/jianqu.sdk/" + getAppid();
            }
            File file = new File(writePath, "xxxx");
            // Only the token file is removed; its appID directory stays.
            file.delete();
        }
    }

}
