/*
 * Robolectric tests of the floating window that MsgManager shows. They cover where the window
 * appears after a guest login, how touches are told apart as taps or drags, and snapping to an
 * edge. They also cover folding and hiding when idle, opening the personal centre, and keeping
 * side and position across background and foreground. Rotation and the welcome tip are covered
 * too. Time is advanced by idling the main looper, so delayed animations run without real waiting.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.SDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.widget.FlowView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The floating window (FlowView) that MsgManager shows after a login. */
public class FloatingWindowTest extends SdkTestBase {

    /**
     * Resource names of the window's parts, resolved at run time through MResource.
     */
    private static final String ICON = "mdk_drop_imageView1";
    private static final String LEFT_PANEL = "mdk_drop_left";
    private static final String RIGHT_PANEL = "mdk_drop_right";
    private static final String LEFT_STRIP = "mdk_dropzone_hide_left_layout";
    private static final String RIGHT_STRIP = "mdk_dropzone_hide_right_layout";

    /**
     * The window currently shown; it is re-fetched after any step that may build a new one, since
     * returning from the background replaces it.
     */
    private FlowView flow;

    private MsgManager msg() {
        return MsgManager.getDefaultMsgManager(game);
    }

    // The game's start: a guest login through the SDK, registered with ispenMsg on (SdkTestBase).
    private void loginAsGuest() {
        Recorder<SDKPersional> login = new Recorder<>();
        SDKApi.defaultMDKMomo().createWithGuest(login, game);
        waitFor(login::answered);
        // The assertion message carries the recorded error, so a failed login shows why.
        assertTrue("guest login failed: " + login.error, login.succeeded);
        // Runs queued main-thread work so the window exists before it is fetched.
        idle();
        flow = msg().getFlowView();
    }

    private void showWindow() {
        // Adds the window without any login, for tests that only exercise touches.
        msg().showDropzone(game);
        idle();
        flow = msg().getFlowView();
    }

    /** Down, move and up on the window, then past the double-tap timeout so a tap is confirmed. */
    private void touch(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // These events go straight to onTouchEvent with the given coordinates, not shifted by the
        // window's position as in send.
        flow.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        flow.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        flow.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        after(400);
    }

    /**
     * Down, a move, the finger at rest, then up, each event as Android hands it to the window: the
     * raw screen point, and the point inside the window where the window manager has laid it out.
     */
    private void dragAndRest(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        send(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // A second move at the same point 100 ms later stands for the finger resting before it
        // lifts.
        send(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_MOVE, toX, toY, 0));
        send(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        after(400);
    }

    private void send(MotionEvent event) {
        // Shifts the event by the window's laid-out origin, read fresh for each event because the
        // window may have moved since the previous one.
        event.offsetLocation(-laidOut().x, -laidOut().y);
        flow.onTouchEvent(event);
    }

    /** The window's layout as the window manager holds it (a copy, set by addView and updateViewLayout). */
    private WindowManager.LayoutParams laidOut() {
        // Kept apart from getLayoutParams, so it shows what the window manager last received
        // rather than edits not yet applied.
        return flow.getViewRootImpl().mWindowAttributes;
    }

    private static void after(int millis) {
        // Moves the main looper's clock forward and runs every task and animation frame that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View part(String id) {
        return flow.findViewById(MResource.getIdByName(game, "id", id));
    }

    private boolean shown(String id) {
        return part(id).getVisibility() == View.VISIBLE;
    }

    private WindowManager.LayoutParams lp() {
        return (WindowManager.LayoutParams) flow.getLayoutParams();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager, so a removed window drops out
        // of this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void afterAGuestLoginTheWindowShowsAndItsIdleIconSlidesToItsEdge() {
        loginAsGuest();
        assertTrue(windows().contains(flow));
        after(1900);
        assertEquals(0f, part(ICON).getTranslationX(), 0f);
        after(600);
        // At 1.9 s the icon is still in place; by 2.5 s it has slid its full width past the left
        // edge and the left strip is showing.
        assertEquals(-part(ICON).getWidth(), part(ICON).getTranslationX(), 0f);
        assertTrue(shown(LEFT_STRIP));
    }

    @Test
    public void releaseSnapsToTheNearerEdgeAndATapUnfoldsThatSidesPanel() {
        showWindow();
        int width = SDKKit.getWidth(game);
        // Dropping at three quarters of the width is nearer the right edge, so x snaps to the
        // width (a width of 480 drops at 360 and snaps to 480) and isLeftShow turns false.
        touch(10, 10, width * 3 / 4, 100);
        assertEquals(width, lp().x);
        assertFalse(flow.isLeftShow());
        // A touch without movement is a tap, which unfolds the panel on the side where the window
        // sits.
        touch(10, 10, 10, 10);
        assertTrue(shown(RIGHT_PANEL));
        assertFalse(shown(LEFT_PANEL));

        part("mdk_right_drop_right_arrow").performClick();
        // A quarter of the width is nearer the left edge, so x snaps to 0.
        touch(10, 10, width / 4, 100);
        assertEquals(0, lp().x);
        assertTrue(flow.isLeftShow());
        touch(10, 10, 10, 10);
        assertTrue(shown(LEFT_PANEL));
        assertFalse(shown(RIGHT_PANEL));
    }

    @Test
    public void aDragWhoseFingerRestsBeforeLiftingStillSnapsAndATapStillUnfolds() {
        showWindow();
        int width = SDKKit.getWidth(game);
        dragAndRest(24, 24, width * 3 / 4, 211);
        assertEquals(width, laidOut().x);
        // 187 is 211 − 24: the offset of the grab point below the window's top is kept as the
        // window follows the finger.
        assertEquals(187, laidOut().y);
        assertFalse(flow.isLeftShow());
        // The tap lands at width + 10 and 197 (187 + 10), a point inside the window at its new
        // place, because send subtracts that origin.
        dragAndRest(width + 10, 197, width + 10, 197);
        assertTrue(shown(RIGHT_PANEL));
        assertFalse(shown(LEFT_PANEL));
    }

    @Test
    public void aMoveUnderThreePixelsIsATapThatUnfoldsAndThreePixelsIsADrag() {
        showWindow();
        // A 3 px move counts as a drag and leaves the icon folded; moving to (22, 22) stays under
        // 3 px, so it is a tap and unfolds the left panel.
        touch(20, 20, 20, 23);
        assertTrue(shown(ICON));
        assertFalse(shown(LEFT_PANEL));
        touch(20, 20, 22, 22);
        assertFalse(shown(ICON));
        assertTrue(shown(LEFT_PANEL));
    }

    @Test
    public void anIdleUnfoldedWindowFoldsAndHidesAtItsEdgeAndATapBringsItBack() {
        showWindow();
        touch(10, 10, SDKKit.getWidth(game) - 10, 100);
        touch(10, 10, 10, 10);
        assertTrue(shown(RIGHT_PANEL));
        // After 2.5 s idle the panel folds and the icon slides its width right, into the edge,
        // with only the right strip showing.
        after(2500);
        assertFalse(shown(RIGHT_PANEL));
        assertEquals(part(ICON).getWidth(), part(ICON).getTranslationX(), 0f);
        assertTrue(shown(RIGHT_STRIP));
        assertFalse(shown(LEFT_STRIP));

        // A tap on the hidden window slides the icon back within 600 ms and unfolds the same
        // side's panel.
        touch(10, 10, 10, 10);
        after(600);
        assertEquals(0f, part(ICON).getTranslationX(), 0f);
        assertFalse(shown(RIGHT_STRIP));
        assertTrue(shown(RIGHT_PANEL));
    }

    @Test
    public void theCentreIconOpensThePersonalCenterOnce() {
        showWindow();
        touch(10, 10, 10, 10);
        // The centre item starts the personal centre and the window returns to its icon; a second
        // click on it starts nothing more.
        part("mdk_left_drop_persion_center").performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(SDKNewPersionalCenterActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shown(ICON));
        part("mdk_left_drop_persion_center").performClick();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void goingToTheBackgroundSavesSideAndPositionAndTheWindowComesBackThere() {
        loginAsGuest();
        FlowView first = flow;
        int width = SDKKit.getWidth(game);
        // Releasing at y 310 after pressing at 10 leaves the window at y 300 near the right edge,
        // the values checked after it comes back.
        touch(10, 10, width - 10, 310);
        // While the process still reports being in the foreground, the background call keeps the
        // window.
        SDKApi.defaultMDKMomo().appBecomeBackgroud(game);
        after(100);
        assertTrue("still in the foreground", windows().contains(first));

        // An empty process list no longer counts as foreground, so the window is removed and its
        // side and position are written to preferences.
        shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        SDKApi.defaultMDKMomo().appBecomeBackgroud(game);
        after(100);
        assertFalse(windows().contains(first));
        SharedPreferences saved = game.getSharedPreferences("ad_params_jianqu", Context.MODE_PRIVATE);
        assertFalse(saved.getBoolean("dropzone_left_show", true));
        assertEquals(width, saved.getInt("dropzone_locationX", 0));
        assertEquals(300, saved.getInt("dropzone_locationY", 0));

        // Becoming active builds a new FlowView at the saved right side, at x equal to the width
        // and y 300.
        SDKApi.defaultMDKMomo().appBecomeActive();
        idle();
        flow = msg().getFlowView();
        assertNotSame(first, flow);
        assertTrue(windows().contains(flow));
        assertFalse(flow.isLeftShow());
        assertEquals(width, lp().x);
        assertEquals(300, lp().y);

        // Landscape changes the screen width, and onConfigrationChange moves the right-side window
        // to the new width.
        RuntimeEnvironment.setQualifiers("+land");
        msg().onConfigrationChange();
        assertTrue(SDKKit.getWidth(game) != width);
        assertEquals(SDKKit.getWidth(game), lp().x);
    }

    @Test
    public void showMsgShowsTheWelcomeTipWithTheNameCutToSixCharacters() {
        // Six characters are shown whole; a seventh cuts the name to six followed by an ellipsis.
        msg().showMsg("abcdef");
        msg().showMsg("abcdefg");
        idle();
        List<String> tips = new ArrayList<>();
        // Each tip sits in its own window, so texts are collected from every window that has a
        // welcome view.
        for (View window : windows()) {
            TextView text = window.findViewById(MResource.getIdByName(game, "id", "txt_welcome"));
            if (text != null) {
                tips.add(text.getText().toString());
            }
        }
        assertEquals(List.of("abcdef,欢迎回来", "abcdef...,欢迎回来"), tips);
    }
}
