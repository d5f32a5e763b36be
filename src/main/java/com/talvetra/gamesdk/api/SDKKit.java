/*
 * Keeps the context given to init in a lazily built singleton and offers helpers around it: a
 * network check, the user-agent string, cookie clearing, screen size, assets text and a foreground
 * check. Only getContext and isNetworkAvailable read the stored context. The static helpers take
 * their own Activity or Context, so they do not depend on init.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * SDK运行环境：保存初始化时的上下文，并提供网络、屏幕、资源等公共方法。
 */
public class SDKKit {

    private Context context;

    private SDKKit() {
    }

    /**
     * The holder class is loaded only on the first call to defaultkit, so the JVM builds the
     * single instance once, lazily, without explicit locking.
     */
    private static class HolderClass {
        private static final SDKKit sInstance = new SDKKit();
    }

    public static SDKKit defaultkit() {
        return HolderClass.sInstance;
    }

    /**
     * 保存游戏传入的Activity，之后的消息文字和存储都通过它取得。
     */
    public void init(Activity activity) {
        this.context = activity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 是否有可用的网络，未初始化时视为没有
     */
    public boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; a missing service and a
        // null info both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 每个请求携带的ua：SDK版本与设备信息
     */
    public String getUserAgentStr() {
        return "momogame-sdk/" + SDKApi.defaultMDKMomo().getSDKVersion()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static int getWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Filled from the default display as the window manager reports it, so width and height
        // follow the current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 读取assets中的文本文件，读不到时返回null
     */
    public static String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The whole file is decoded as UTF-8 and trimmed of surrounding whitespace.
            return new String(IOUtils.toByteArray(in), "UTF-8").trim();
        } catch (IOException e) {
            // A missing asset or a read failure is logged and turned into null, so callers must
            // check for null.
            MoMoLog.e(e);
            return null;
        } finally {
            // closeQuietly accepts the null left in in when open itself threw.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppOnForeground(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package, at IMPORTANCE_FOREGROUND, counts; any
            // other importance gives false.
            if (process.processName.equals(activity.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
