/*
 * Shows a draggable floating icon in its own window, opens a left or right side panel when tapped,
 * and slides the icon partly off-screen when hideToEdge is called. Touch events change the
 * WindowManager.LayoutParams shared with the caller. For each anchor type (left or right; upper,
 * lower or centre) there is an updateViewPosition/setType pair: the first moves the window, and on
 * release the second snaps lp.x to the nearer side. That snap sets mType and isLeftShow, which
 * later choose the panel to open, the slide direction and the edge tab. A GestureDetector confirms
 * single taps, and FlowViewPresenter's idle timer is cancelled on touch and restarted on release,
 * click or show. The flags isShow, isHide and isAnimationing gate each other: an open panel blocks
 * dragging, and window updates are skipped while the icon is hidden or animating.
 */
package com.talvetra.gamesdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.SDKLaunch;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * 悬浮窗
 */
public class FlowView extends LinearLayout implements View.OnClickListener, IFlowView {
    /**
     * Cast to Activity wherever the screen size is read through SDKKit, so the context given to
     * the constructor must be an Activity or those casts throw ClassCastException.
     */
    private Context mContext = null;
    private ImageView icon = null;
    private ImageView ivLleft = null;
    private ImageView ivLcenter = null;
    private RelativeLayout ivLrl = null;

    private ImageView ivRright = null;
    private ImageView ivRcenter = null;
    private RelativeLayout ivRrl = null;
    private View dropzone = null;
    private OnKeyListener mOnKeyListener = null;
    /**
     * Drag flag. ACTION_MOVE sets it from in-view offsets of 3 px or more, and ACTION_UP
     * recomputes it from raw screen points; the tap listener reads the value the release left.
     */
    private boolean isMove = false;
    /**
     * True only between a release and the next down or move, so changeDropzoneState acts only once
     * the finger has lifted.
     */
    private boolean isUp = false;
    /**
     * True while a side panel is open (setViewVisible with 1 or 2); onTouchEvent then ignores
     * every touch, so the window cannot be dragged until the panel is folded.
     */
    private boolean isShow = false;
    /**
     * Set when a tap unfolds the panel and cleared by any click on the panel's buttons; read
     * through isClickUnfold().
     */
    private boolean isClickUnfold = false;
    /**
     * Which panel an unfold opens: 0 until a release runs a setType method, then 1 for the left
     * panel and 2 for the right one. Unlike isLeftShow, it is not restored from preferences.
     */
    private int mType = 0;
    /**
     * The same LayoutParams object the caller passed in; every position method changes it in
     * place, and changeMove and changeFloatViewSize push it with updateViewLayout.
     */
    private WindowManager.LayoutParams lp = null;
    private WindowManager mWindowManager = null;
    /**
     * Touch-down point inside the view. It is subtracted from raw coordinates so the window keeps
     * its offset under the finger, and it is zeroed after each release.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchDownRawX;
    private float mTouchDownRawY;
    /**
     * Raw screen coordinates of the latest touch event, read by all the updateViewPosition
     * methods.
     */
    private float x;
    private float y;
    /**
     * Screen side the icon sits on. It is loaded from preferences, rewritten by each setType snap,
     * and it picks the slide direction and which edge tab shows while hidden.
     */
    private boolean isLeftShow = true;
    /**
     * Set true only when the hide animation ends and false only when the show animation ends;
     * while true, setViewVisible and changeMove do nothing.
     */
    private boolean isHide = false;
    /**
     * True from the start to the end of either slide animation; it blocks taps and window updates
     * meanwhile.
     */
    private boolean isAnimationing = false;

    private MDKLogoPlaceType type;
    private RelativeLayout dropzoneHideLeftLayout;
    private RelativeLayout dropzoneHideRightLayout;
    private FlowViewPresenter flowPresenter;

    /**
     * Order matters: initView must run before initEvent, which attaches listeners to the views it
     * finds. The presenter is created last and its idle timer is started at once.
     */
    public FlowView(Context context, WindowManager.LayoutParams lp, WindowManager mWindowManager, MDKLogoPlaceType mdkLogoPlaceType) {
        super(context);
        mContext = context;
        this.lp = lp;
        type = mdkLogoPlaceType;
        this.mWindowManager = mWindowManager;
        initView();
        initEvent();
        setDataForDropzone();
        flowPresenter = new FlowViewPresenter(this, context);
        flowPresenter.startIdleTimer();
    }


    private void setDataForDropzone() {
        // Restores the side and offsets into lp only; nothing is pushed to the window manager
        // here.
        isLeftShow = SharedPreferencesUtil.getBooleanValue(mContext, "dropzone_left_show", true);
        lp.x = SharedPreferencesUtil.getIntValue(mContext, "dropzone_locationX", 0);
        lp.y = SharedPreferencesUtil.getIntValue(mContext, "dropzone_locationY", 0);
        // For the centre-left anchor, whose lp.y counts from mid-screen, a saved y is shifted up by
        // half the screen height. For example, with a height of 1920, a stored 1200 becomes 240. A
        // stored 0 is kept as 0, so a saved 0 and "nothing saved" load the same way.
        if(lp.y != 0 && type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
            lp.y -= SDKKit.getHeight((Activity) mContext)/2;
        }
    }


    /**
     * Inflates the layout into this view and finds each child by resource name through MResource.
     * The left panel starts visible and the right one gone, then setViewVisible(0) reduces the
     * view to the bare icon, since isHide is still false. The gesture detector is created here, so
     * onTouchEvent depends on initView having run.
     */
    private void initView() {
        MoMoLog.i("init------");
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(
                MResource.getIdByName(mContext, "layout", "sdk_dropzone_layout"), this);

        dropzone = popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_dropzone_layout"));

        ivLrl = (RelativeLayout) popView
                .findViewById(MResource.getIdByName(mContext, "id", "mdk_drop_left"));
        ivLrl.setVisibility(View.VISIBLE);
        icon = (ImageView) popView
                .findViewById(MResource.getIdByName(mContext, "id", "mdk_drop_imageView1"));
        ivLleft = (ImageView) popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_left_drop_left_arrow"));
        ivLcenter = (ImageView)popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_left_drop_persion_center"));

        ivRrl = (RelativeLayout) popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_drop_right"));
        ivRrl.setVisibility(View.GONE);
        ivRright = (ImageView) popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_right_drop_right_arrow"));
        ivRcenter = (ImageView) popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_right_drop_persion_center"));

        dropzoneHideLeftLayout = (RelativeLayout) popView
                .findViewById(MResource.getIdByName(mContext, "id", "mdk_dropzone_hide_left_layout"));
        dropzoneHideRightLayout = (RelativeLayout) popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_dropzone_hide_right_layout"));

        setViewVisible(0);
        mGestureDetector = new GestureDetector(mContext, new GestListener());
        MoMoLog.i("init------complete");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * An overload with no argument, not View's setter: it only re-attaches this view as click
     * handler of the two arrows and the two centre buttons.
     */
    public void setOnClickListener() {
        initEvent();
    }

    private void initEvent() {
        ivLleft.setOnClickListener(this);
        ivLcenter.setOnClickListener(this);
        ivRright.setOnClickListener(this);
        ivRcenter.setOnClickListener(this);

    }

    /**
     * Stored in a field rather than passed to View, so the base class's own key dispatch never
     * calls it; only the back key reaches it, through dispatchKeyEvent and onKeyDown.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        MoMoLog.i("setOnKeyListener-----");
        mOnKeyListener = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when a listener is set; otherwise it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MoMoLog.i("onKeyDown====");
            if (mOnKeyListener != null) {
                mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    GestureDetector mGestureDetector;

    /**
     * Drives dragging and snapping; returns the gesture detector's result, or false while a panel
     * is open.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Any touch stops the idle timer, and only ACTION_UP restarts it, so the icon does not
        // slide away in the middle of a drag.
        flowPresenter.cancelIdleTimer();
        // An open panel returns false before the gesture detector is fed, so no drag or tap is
        // seen until a click folds the panel.
        if (isShow) {
            Log.i("TAG", "isShow = " + isShow);
            return result;
        }
        // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        x = event.getRawX();
        y = event.getRawY();
        float tempX = event.getX();
        float tempY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                isMove = false;
                isUp = false;
                mTouchStartX = tempX;
                mTouchStartY = tempY;
                mTouchDownRawX = x;
                mTouchDownRawY = y;
                MoMoLog.i("x = " + x + ", y = " + y + ",mTouchStartX = " + mTouchStartX + mTouchStartX + ",mTouchStartY = " + mTouchStartY);
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动时，更新悬浮窗的位置
                Log.i("TAG", "move = " + isHide);
                int stopX = (int) event.getX();
                int stopY = (int) event.getY();
                // A 3 px threshold on either axis separates a drag from jitter. For example, a
                // down at (20, 20) inside the view and a move sample at (22, 24) counts as a drag,
                // because 4 >= 3.
                if (Math.abs(mTouchStartX - stopX) >= 3 || Math.abs(mTouchStartY - stopY) >= 3)
                    isMove = true;
                else {
                    isMove = false;
                }
                Log.i("TAG", "Math.abs(mTouchStartX - stopX) = " + Math.abs(mTouchStartX - stopX));
                Log.i("TAG", "Math.abs(mTouchStartX - stopX) = " + Math.abs(mTouchStartX - stopX));
                isUp = false;
                // While hidden, a drag does not move the window; the argument 0 repositions
                // without snapping to a side.
                if (!isHide) {
                    if (isMove) {
                        if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                            updateViewPositionLT(0);
                        } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                            updateViewPositionRT(0);
                        } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                            updateViewPositionRB(0);
                        } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                            updateViewPositionLB(0);
                        } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                            updateViewPositionLC(0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("TAG", "up = ");
                flowPresenter.startIdleTimer();
                isUp = true;
                int stopX1 = (int) x;
                int stopY1 = (int) y;
                // The drag test is repeated on release, on the raw screen points of the touch-down
                // and the release: the window follows the finger, so once the finger rests the
                // point inside the window is the touch-down point again. This decides whether the
                // window snaps to an edge (drag) or only re-runs the side choice for a tap.
                if (Math.abs(mTouchDownRawX - stopX1) >= 3 || Math.abs(mTouchDownRawY - stopY1) >= 3) {
                    isMove = true;
                } else {
                    isMove = false;
                }
                MoMoLog.i("isMove =-- " + isMove);
                Log.i("TAG", "Math.abs(mTouchDownRawX - stopX) = " + Math.abs(mTouchDownRawX - stopX1));
                Log.i("TAG", "Math.abs(mTouchDownRawX - stopX) = " + Math.abs(mTouchDownRawX - stopX1));
                // A drag snaps lp.x to the nearer edge (argument 1) and moves the window. A tap
                // only runs the setType side choice, which sets mType and isLeftShow for the panel
                // the tap listener then opens; it rewrites lp.x without calling updateViewLayout.
                if (isMove) {
                    if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                        updateViewPositionLT(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                        updateViewPositionRT(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                        updateViewPositionRB(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                        updateViewPositionLB(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                        updateViewPositionLC(1);
                    }
                } else {
                    if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                        setTypeLT(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                        setTypeRT(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                        setTypeRB(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                        setTypeLB(1);
                    } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                        setTypeLC(1);
                    }
                }
                // Zeroed after the release has used them, so a move that arrives without a down
                // measures from (0, 0).
                mTouchStartX = 0;
                mTouchStartY = 0;
                break;
        }
        // Every event that gets past the isShow check goes to the detector. It calls
        // onSingleTapConfirmed only after the double-tap timeout, by which time ACTION_UP has set
        // isUp and isMove.
        result = mGestureDetector.onTouchEvent(event);
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MoMoLog.i("dispatchKeyEvent======");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MoMoLog.i("dispatchKeyEvent----");
            if (mOnKeyListener != null) {
                mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 更新悬浮窗位置状态
     */
    private void updateViewPositionLT(int type) {
        // For a top-left anchored window, lp.x and lp.y are the window's left and top, and the raw
        // point minus the in-view offset keeps the finger on the same spot. Example: raw (500,
        // 300) with offset (20, 30) gives lp (480, 270).
        MoMoLog.i("updateViewPositionLT lp.x = " + lp.x + ",lp.y = " + lp.y + "   更新浮动窗口位置参数 ");
        int left = (int) (x - mTouchStartX);
        int top = (int) (y - mTouchStartY);
        lp.x = left;
        lp.y = top;
        MoMoLog.i("lp.x = " + lp.x + ",lp.y = " + lp.y + "   更新浮动窗口位置参数 ");
        setTypeLT(type);
        changeMove();
    }

    private void setTypeLT(int type) {
        if (type == 1) {
            float screenWith = SDKKit.getWidth((Activity) mContext);
            float scrrenHeight = SDKKit.getHeight((Activity) mContext);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + lp.x + ", lp.y = " + lp.y + ",harfW = " + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith + ",scrrenHeight=" + scrrenHeight);
            // The vertical half never changes the outcome. The four branches reduce to this: lp.x
            // below half the width snaps to the left edge (0, mType 1), otherwise to the right
            // edge (lp.x = width, mType 2). With a width of 1080, lp.x 480 is below 540, so it
            // snaps to 0.
            if (lp.x < harfW && lp.y < harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && lp.y < harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            } else if (lp.x < harfW && lp.y >= harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && lp.y >= harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            }
        }
    }

    private void updateViewPositionRT(int type) {
        MoMoLog.i("updateViewPositionRT");
        float screenWith = SDKKit.getWidth((Activity) mContext);
        // lp.x counts from the right edge for this anchor, so it is taken from the width. Example:
        // width 1080, x 900 and offset 20 give lp.x 160.
        int right = (int) (screenWith - x - mTouchStartX);
        int top = (int) (y - mTouchStartY);
        lp.x = right;
        lp.y = top;
        MoMoLog.i("lp.x = " + lp.x + ",lp.y = " + lp.y + "   更新浮动窗口位置参数 " + "right=" + right + "  ,x =" + x);
        setTypeRT(type);
        changeMove();
    }

    private void setTypeRT(int type) {
        if (type == 1) { //移动结束
            float scrrenHeight = SDKKit.getHeight((Activity) mContext);
            float screenWith = SDKKit.getWidth((Activity) mContext);

            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // Width minus lp.x is how far the window sits from the left edge. Below half the width
            // the window is on the left, so lp.x becomes the full width (the left edge for this
            // anchor) with mType 1. Example: width 1080 and lp.x 800 give 280 < 540, so lp.x =
            // 1080. Otherwise lp.x = 0 puts the window on the right, with mType 2.
            if ((screenWith - lp.x) < harfW && lp.y < harfH) {
                lp.x = (int) screenWith;
                mType = 1;
                isLeftShow = true;
            } else if ((screenWith - lp.x) >= harfW && lp.y < harfH) {
                lp.x = 0;
                mType = 2;
                isLeftShow = false;
            } else if ((screenWith - lp.x) < harfW && lp.y >= harfH) {
                lp.x = (int) screenWith;
                mType = 1;
                isLeftShow = true;
            } else if ((screenWith - lp.x) >= harfW && lp.y >= harfH) {
                lp.x = 0;
                mType = 2;
                isLeftShow = false;
            }
        }
    }

    private void updateViewPositionRB(int type) {
        MoMoLog.i("updateViewPositionRB");
        float screenWith = SDKKit.getWidth((Activity) mContext);
        float scrrenHeight = SDKKit.getHeight((Activity) mContext);
        // Both axes count from the far edges, lp.x from the right and lp.y from the bottom.
        // Example: a 1080x1920 screen, raw (900, 1500) and offset (20, 30) give lp (160, 390).
        int right = (int) (screenWith - x - mTouchStartX);
        int bootom = (int) (scrrenHeight - y - mTouchStartY);
        lp.x = right;
        lp.y = bootom;
        setTypeRB(type);
        MoMoLog.i("lp.x = " + lp.x + ",lp.y = " + lp.y + "   更新浮动窗口位置参数 ");
        changeMove();
    }

    private void setTypeRB(int type) {
        float screenWith = SDKKit.getWidth((Activity) mContext);
        float scrrenHeight = SDKKit.getHeight((Activity) mContext);
        if (type == 1) {
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + lp.x + ", lp.y = " + lp.y + ",harfW = " + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith + ",scrrenHeight=" + scrrenHeight);
            // As in setTypeRT, only the horizontal test decides. lp.x above half the width snaps
            // to the full width (left edge, mType 1), otherwise to 0 (right edge, mType 2).
            if ((screenWith - lp.x) < harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = (int) screenWith;
                mType = 1;
                isLeftShow = true;
            } else if ((screenWith - lp.x) >= harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = 0;
                mType = 2;
                isLeftShow = false;
            } else if ((screenWith - lp.x) < harfW && (scrrenHeight - lp.y) >= harfH) {
                lp.x = (int) screenWith;
                mType = 1;
                isLeftShow = true;
            } else if ((screenWith - lp.x) >= harfW && (scrrenHeight - lp.y) >= harfH) {
                lp.x = 0;
                mType = 2;
                isLeftShow = false;
            }
        }
    }

    private void updateViewPositionLB(int type) {
        MoMoLog.i("updateViewPositionLB");
        float scrrenHeight = SDKKit.getHeight((Activity) mContext);
        int left = (int) (x - mTouchStartX);
        // lp.y counts up from the bottom edge. With a screen height of 1920, raw y 1500 and offset
        // 30 give 390.
        int bttom = (int) (scrrenHeight - y - mTouchStartY);
        lp.x = left;
        lp.y = bttom;
        MoMoLog.i("lp.x = " + lp.x + ",lp.y = " + lp.y + "   更新浮动窗口位置参数 ");
        setTypeLB(type);
        changeMove();
    }

    private void setTypeLB(int type) {
        if (type == 1) {
            float screenWith = SDKKit.getWidth((Activity) mContext);
            float scrrenHeight = SDKKit.getHeight((Activity) mContext);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + lp.x + ", lp.y = " + lp.y + ",harfW = " + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith + ",scrrenHeight=" + scrrenHeight);
            // As in setTypeLT, the side depends only on lp.x against half the width: left edge 0
            // with mType 1, otherwise the full width with mType 2.
            if (lp.x < harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            } else if (lp.x < harfW && (scrrenHeight - lp.y) >= harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && (scrrenHeight - lp.y) >= harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            }
        }
    }

    private void updateViewPositionLC(int type) {
        float scrrenHeight = SDKKit.getHeight((Activity) mContext);
        int left = (int) (x - mTouchStartX);
        // lp.y is measured from mid-screen, so half the height is taken from the raw y and the
        // in-view vertical offset is not subtracted. Example: height 1920 and y 1200 give 240.
        int center = (int) (y - scrrenHeight / 2);
        lp.x = left;
        lp.y = center;
        setTypeLC(type);
        changeMove();
    }

    private void setTypeLC(int type) {
        if (type == 1) {
            MoMoLog.i("updateViewPositionLC");
            float screenWith = SDKKit.getWidth((Activity) mContext);
            float scrrenHeight = SDKKit.getHeight((Activity) mContext);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // The side again follows lp.x against half the width, with one exception. When height
            // minus lp.y equals exactly half the height and lp.x is left of centre, no branch
            // matches, and lp.x, mType and isLeftShow keep their values.
            if (lp.x < harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && (scrrenHeight - lp.y) < harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            } else if (lp.x < harfW && (scrrenHeight - lp.y) > harfH) {
                lp.x = 0;
                mType = 1;
                isLeftShow = true;
            } else if (lp.x >= harfW && (scrrenHeight - lp.y) >= harfH) {
                lp.x = (int) screenWith;
                mType = 2;
                isLeftShow = false;
            }
        }
    }

    /**
     * Acts only on a completed tap outside any animation. A visible icon opens the panel picked by
     * mType; a hidden one first slides back through animatorToShow, which opens the panel when it
     * ends.
     */
    private void changeDropzoneState() {
        if (isUp && !isMove) {
            Log.i("TAG", "点击 isAnimationing = " + isAnimationing + ", isHide = " + isHide);
            MoMoLog.i("点击");
            if (!isAnimationing) {
                if (!isHide) {
                    showFlowViewUnfold();
                } else {
                    animatorToShow(isLeftShow);
                }
            }
        }
    }

    /**
     * Single taps confirmed by the detector reach changeDropzoneState only when the last release
     * was not a drag.
     */
    class GestListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!isMove) {
                changeDropzoneState();
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Folds any panel back to the bare icon, then pushes lp to the window manager. It is skipped
     * while hidden or animating, so lp can change then without the window moving.
     */
    void changeMove() {
        if (!isHide && !isAnimationing) {
            Log.i("TAG", "移动");
            MoMoLog.i("移动");
            setViewVisible(0);
            mWindowManager.updateViewLayout(this, lp);
        }
    }

    /**
     * 以动画方式展开已隐藏的悬浮窗
     */
    private void animatorToShow(boolean isLeftSide) {
        // Runs only on API 11 and above; on older versions nothing happens and isHide stays true.
        // It hides both edge tabs, stops the idle timer, and slides the icon back to 0 from one
        // dropzone width off the chosen side, over 500 ms. The end listener clears isHide before
        // calling showFlowViewUnfold, because setViewVisible does nothing while isHide is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dropzoneHideLeftLayout.setVisibility(View.GONE);
            dropzoneHideRightLayout.setVisibility(View.GONE);
            flowPresenter.cancelIdleTimer();

            ObjectAnimator showAnimator;
            if (isLeftSide) {
                showAnimator = ObjectAnimator.ofFloat(icon, "translationX", -dropzone.getWidth(), 0);
            } else {
                showAnimator = ObjectAnimator.ofFloat(icon, "translationX", dropzone.getWidth(), 0);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(showAnimator);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isAnimationing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isHide = false;
                    isAnimationing = false;
                    flowPresenter.startIdleTimer();
                    showFlowViewUnfold();
                }
            });
            animatorSet.start();
        }
    }


    /**
     * Opens the panel chosen by the last side snap; if mType is still 0 it shows only the bare
     * icon.
     */
    private void showFlowViewUnfold() {
        MoMoLog.e("展开悬浮窗");
        setViewVisible(mType);
        isClickUnfold = true;
    }


    /**
     * The arrows fold the panel. A centre button opens the personal-centre activity only when
     * MsgManager reports it is not already shown, and then records it as shown, so repeated clicks
     * start no second copy. Every click clears isClickUnfold and calls resetIdleTimer.
     */
    @Override
    public void onClick(View v) {
        if (v == ivLleft || v == ivRright) {
            MoMoLog.i("点击了箭头");
            Log.i("TAG", "点击了箭头");
            setViewVisible(0);
        }
        if (v == ivLcenter || v == ivRcenter) {
            MoMoLog.i("点击了个人中心");
            Log.i("TAG", "点击了个人中心");
            if (!MsgManager.getDefaultMsgManager(getContext()).getIsShowCenter()) {
                setViewVisible(0);
                Intent it = new SDKLaunch().getPersionalCenterActivityIntet(mContext);
                mContext.startActivity(it);
                MsgManager.getDefaultMsgManager(getContext()).setIsShowCenter(true);
            }
        }
        isClickUnfold = false;
        flowPresenter.resetIdleTimer();
    }

    /**
     * Mode 0 shows the bare icon (isShow false), and modes 1 and 2 show the left or right panel
     * (isShow true). No other value changes anything, and the whole call is ignored while hidden.
     * Mode 2 places the right panel to the left of the icon through a layout rule that is added on
     * each call.
     */
    public void setViewVisible(int type) {
        MoMoLog.i("type = " + type);
        if (!isHide) {
            if (type == 0) {
                isShow = false;
                icon.setVisibility(View.VISIBLE);
                ivLrl.setVisibility(View.GONE);
                ivRrl.setVisibility(View.GONE);
            } else if (type == 1) {
                isShow = true;
                icon.setVisibility(View.GONE);
                ivLrl.setVisibility(View.VISIBLE);
                ivRrl.setVisibility(View.GONE);
            } else if (type == 2) {
                isShow = true;
                icon.setVisibility(View.GONE);
                ivLrl.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRrl.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, icon.getId());
                ivRrl.setLayoutParams(params);
                ivRrl.setVisibility(View.VISIBLE);
            }
        }
    }

    public void changeFloatViewSize() {
        // This snaps the window to the saved side without animating. It uses the current width,
        // for example after a resize. A right-anchored window counts lp.x from the right edge, so
        // there 0 is the right side.
        boolean rightAnchored = type == MDKLogoPlaceType.MDKLogoPlaceRightUpper || type == MDKLogoPlaceType.MDKLogoPlaceRightLower;
        // Example: a left-lower anchor with isLeftShow true gives true != false, so lp.x = 0. A
        // right-upper anchor with isLeftShow true gives true == true, so lp.x is the full width,
        // which is the left edge for that anchor.
        if(isLeftShow != rightAnchored) {
        lp.x = 0;
        mWindowManager.updateViewLayout(this, lp);
        }else{
            lp.x = SDKKit.getWidth((Activity) mContext);
            mWindowManager.updateViewLayout(this, lp);
        }
    }

    @Override
    public void hideToEdge() {
        // Called when the presenter's idle timer runs out. An open panel is folded first, because
        // setViewVisible does nothing once the icon is hidden.
        setViewVisible(0);
        // The slide distance is the icon's own width, while animatorToShow slides back from the
        // dropzone's width.
        animatorToHide(icon.getWidth());
    }

    /**
     * API 11 and above only. It moves the icon by targetViewWidth toward isLeftShow's side over
     * 500 ms. isHide is set only in onAnimatorEnd, so until then isAnimationing is what holds
     * changeMove and taps back.
     */
    private void animatorToHide(float targetViewWidth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator;
            if (isLeftShow) {
                animator = ObjectAnimator.ofFloat(icon, "translationX", 0, -targetViewWidth);
            } else {
                animator = ObjectAnimator.ofFloat(icon, "translationX", 0, targetViewWidth);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isAnimationing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onAnimatorEnd();
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Marks the icon hidden and shows the edge tab of the side it slid to; animatorToShow hides
     * both tabs again.
     */
    private void onAnimatorEnd() {
        isHide = true;
        isAnimationing = false;
        if (isLeftShow) {
            dropzoneHideLeftLayout.setVisibility(View.VISIBLE);
            dropzoneHideRightLayout.setVisibility(View.GONE);
        } else {
            dropzoneHideLeftLayout.setVisibility(View.GONE);
            dropzoneHideRightLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLeftShow() {
        return isLeftShow;
    }

    public boolean isClickUnfold() {
        return isClickUnfold;
    }

    /**
     * True only when the icon is hidden on the right side; it stays false during the hide
     * animation, since isHide is set at its end.
     */
    public boolean isRightSideHide() {
        return !isLeftShow && isHide;
    }

    /**
     * Width of the right-side edge tab. It is 0 before that tab has been laid out, and also 0 if
     * the layout has no view with that id.
     */
    public int getHideIconWidth() {
        return dropzoneHideRightLayout != null ? dropzoneHideRightLayout.getWidth() : 0;
    }
}
