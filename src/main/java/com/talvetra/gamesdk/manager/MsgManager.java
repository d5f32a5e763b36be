/*
 * Shows a floating overlay view and a short welcome popup as windows, and routes the public show
 * and hide requests through one Handler bound to the main looper. The public methods only post a
 * message, and the handler builds or removes the window later on the main thread. The floating
 * view, its cached WindowManager and the pending removal Runnable are shared state. A show adds
 * the cached view, and a hide posts a 50 ms delayed removal that saves the view's position and
 * side to shared preferences and then clears both fields. One instance is kept for the whole
 * process.
 */
package com.talvetra.gamesdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.FlowView;
import com.talvetra.gamesdk.widget.TipsPopupWindow;

/**
 * MDK SDK Msg manager.
 */

public class MsgManager {

    /**
     * Message codes that the handler's switch dispatches on: welcome popup, show floating view and
     * hide floating view.
     */
    private static final int MESSAGE_DISPLAY = 12714096;// 显示消息
    /**
     * Lazily created singleton; the context passed on the first call is the one kept.
     */
    private static MsgManager instance = null;
    private static final int DIALOG_REMOVE = 12714099;// 消除dialog
    private static final int SHOW_DROPZONE = 131189; // 显示悬浮窗
    private static final int HIDE_DROPZONE = 131190; // 隐藏悬浮窗
    private String TAG = "MOMOSDK";
    /**
     * preStr, lastStr and caseNo frame the debug log entry written by onConfigrationChange.
     */
    private String preStr = "\n=================MDKCheckLog==================\n";
    private String lastStr = "\n=============================================";
    private int caseNo = 1;//可能的Case起始值
    private Handler mHandler = null;
    private Context mContext = null;
    /**
     * Activity last passed to showDropzone; the handler reads it for both show and hide, so a hide
     * does nothing until some show has set it.
     */
    private Activity mActivity = null;
    private boolean isShowCenter = false;

    /**
     * Floating view currently added to mWindowManager; it becomes null once the delayed removal in
     * hideDropzoneView has run.
     */
    private FlowView view = null;
    TipsPopupWindow mTipsPopWindowView = null;
    /**
     * Cached window manager shared by show and hide; the removal resets it to null, so the next
     * show fetches it again.
     */
    WindowManager mWindowManager = null;
    /**
     * Buffer for getLocationOnScreen, allocated on the first removal and reused after that.
     */
    private int[] location = null;
    /** The delayed removal that hideDropzoneView posted last; a show before it runs cancels it. */
    private Runnable removeDropzone = null;

    private MsgManager(final Context context) {
        mContext = context;
        // Binding to the main looper makes every posted message run on the UI thread, whichever
        // thread posted it.
        mHandler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_DROPZONE:
                        MoMoLog.i("显示悬浮窗======");
                        com.talvetra.gamesdk.util.MDKLogoPlaceType type = com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftUpper;
                        // Always uses the upper-left placement with no blur, so the other
                        // placement branches of showDropzoneView are not reached from here.
                        showDropzoneView(mActivity, type, false);
                        break;

                    case HIDE_DROPZONE:
                        if (mActivity != null)
                            hideDropzoneView(mActivity);
                        break;

                    // Names longer than six characters are cut to six plus "...", so an
                    // eight-character name shows its first six followed by "..."; an empty result
                    // falls back to a fixed greeting.
                    case MESSAGE_DISPLAY:
                        String uName = (String) msg.obj;
                        // The length checks and the popup use the text returned by
                        // StringUtils.getCommonString, not the raw name from the message.
                        String newName = StringUtils.getCommonString(uName);
                        MoMoLog.d("newName=" + newName);
                        if (!StringUtils.isEmpty(newName) && newName.length() > 6) {
                            showWelcomeWindow(newName.substring(0, 6) + "...", context);

                        } else if (!StringUtils.isEmpty(newName) && newName.length() <= 6) {
                            showWelcomeWindow(newName, context);
                        } else if (StringUtils.isEmpty(newName)) {
                            showWelcomeWindow("你好", context);
                        }
                        break;
                }

            }

        };

    }

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static MsgManager getDefaultMsgManager(Context context) {
        if (instance == null) {
            instance = new MsgManager(context);
        }
        return instance;
    }

    /**
     * Only posts the name; the popup itself is built when the handler processes the message on the
     * main thread.
     */
    public void showMsg(String name) {
        sendShowMsg(name);
    }

    /**
     * Pins an overlay window to the top centre; FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL keep
     * key input and outside touches going to the windows behind it. Each call replaces
     * mTipsPopWindowView with a new popup.
     */
    private void showWelcomeWindow(String name, Context context) {
        LayoutParams mPopupWindowLayoutParams = new LayoutParams();
        mPopupWindowLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mPopupWindowLayoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mPopupWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mPopupWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mPopupWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mPopupWindowLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        mPopupWindowLayoutParams.token = null;

        mTipsPopWindowView = new TipsPopupWindow(mContext, name, mPopupWindowLayoutParams);

        mTipsPopWindowView.startEnterAnimation();
    }

    private void sendShowMsg(String name) {
        Message msg = mHandler.obtainMessage(MESSAGE_DISPLAY);
        msg.obj = name;
        mHandler.sendMessage(msg);
    }

    // 显示悬浮窗
    public void showDropzone(Activity mActivity) {

        // The activity is stored before posting, because the handler reads it only when the
        // message runs.
        this.mActivity = mActivity;
        Message msg = mHandler.obtainMessage(SHOW_DROPZONE);
        msg.obj = android.R.attr.type;
        mHandler.sendMessage(msg);

    }

    // 隐藏悬浮窗
    public void hideDropzone() {

        // The hide is queued on the same handler, so it runs after any show posted before it.
        Message msg = mHandler.obtainMessage(HIDE_DROPZONE);
        mHandler.sendMessage(msg);

    }

    /**
     * @param isBlur  背景是否模糊化
     */
    @SuppressLint("NewApi")
    protected final void showDropzoneView(final Activity context, com.talvetra.gamesdk.util.MDKLogoPlaceType type, boolean isBlur) {
        // Both branches build the same toast-type params and the same gravity mapping, and only
        // the non-blur branch adds FLAG_NOT_FOCUSABLE. A type other than the five listed leaves
        // gravity at its default.
        try {
            // A hide whose delayed removal has not run yet is called off, so its view stays shown.
            mHandler.removeCallbacks(removeDropzone);
            LayoutParams lp;
            if (isBlur) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT
                        , LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_TOAST
                        , LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON
                        , PixelFormat.TRANSLUCENT);

                if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lp.gravity = Gravity.START | Gravity.TOP;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lp.gravity = Gravity.START | Gravity.BOTTOM;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lp.gravity = Gravity.END | Gravity.TOP;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lp.gravity = Gravity.END | Gravity.BOTTOM;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                    lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }

            } else {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT
                        , LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_TOAST
                        , LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON
                        | LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT);

                if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lp.gravity = Gravity.START | Gravity.TOP;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lp.gravity = Gravity.START | Gravity.BOTTOM;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lp.gravity = Gravity.END | Gravity.TOP;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lp.gravity = Gravity.END | Gravity.BOTTOM;
                } else if (type == com.talvetra.gamesdk.util.MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                    lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }

            }

            // The window manager comes from the application context and is cached until
            // hideDropzoneView clears it.
            if (context != null && mWindowManager == null)
                mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            if (mWindowManager != null) {

                // The FlowView is reused across calls, so a second show without a hide (or with a
                // called-off one) adds the same view again and fails inside the catch.
                if (view == null) {
                    // Created on the first show, so the view keeps the params, window manager and
                    // type of that call even if a later show passes another type.
                    view = new FlowView(context, lp, mWindowManager, type);
                }
                mWindowManager.addView(view, lp);
            }

        } catch (Throwable e) {

            MoMoLog.i("[showDropzoneView]");
            // Any failure while building the params or adding the view is logged here and not
            // rethrown to the caller.
            e.printStackTrace();
        }

    }

    /**
     * Returns the current floating view, or null before the first show and after a removal has
     * run.
     */
    public FlowView getFlowView() {
        return view;
    }

    protected final void hideDropzoneView(final Activity context) {
        try {
            // Does nothing unless a show has already created the view and cached the window
            // manager.
            if (view != null && mWindowManager != null) {
                // When the view reports isClickUnfold, its visibility is set back to VISIBLE
                // before the removal is scheduled.
                if (view.isClickUnfold()) {
                    view.setViewVisible(View.VISIBLE);
                }
                // At most one removal is pending at a time, because an earlier one that has not
                // run yet is replaced.
                mHandler.removeCallbacks(removeDropzone);
                removeDropzone = new Runnable() {
                    public void run() {
                        if (location == null) {
                            location = new int[2];
                        }
                        if (view != null) {

                            // The screen position and left/right side are saved under the three
                            // keys below before the view is removed.
                            view.getLocationOnScreen(location);
                            SharedPreferencesUtil.saveValue(context, "dropzone_left_show", view.isLeftShow());
                            SharedPreferencesUtil.saveValue(context, "dropzone_locationX", location[0]);
                            SharedPreferencesUtil.saveValue(context, "dropzone_locationY", location[1]);
                            mWindowManager.removeView(view);
                            // Clearing both fields makes the next show create a new FlowView and
                            // fetch the window manager again.
                            mWindowManager = null;
                            view = null;
                        }
                    }
                };
                // The removal runs 50 ms later on the main looper, and a showDropzoneView that
                // runs first cancels it.
                mHandler.postDelayed(removeDropzone, 50);
            }

        } catch (Throwable e) {
            MoMoLog.e("[showDropzoneView]", e);
        }
    }

    /**
     * Rescales the floating view after a rotation. When MoMoLog.DEBUG is set, it also logs case 7,
     * framed by preStr and lastStr.
     */
    public void onConfigrationChange() {
        if (view != null) {
            view.changeFloatViewSize();
        }
        if (MoMoLog.DEBUG) {
            caseNo = 7;
            Log.i(TAG, preStr + "CaseNo:" + caseNo + "\nDescription: 游戏界面发生旋转" + lastStr);
        }
    }

    /**
     * isShowCenter is only stored and read back here.
     */
    public void setIsShowCenter(boolean isShowCenter) {
        this.isShowCenter = isShowCenter;
    }

    public boolean getIsShowCenter() {
        return this.isShowCenter;
    }
}
