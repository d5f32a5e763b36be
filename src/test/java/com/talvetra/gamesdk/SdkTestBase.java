package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.widget.TimerButton;
import com.talvetra.nemomosdk.pay.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Runs each test the way a game runs the SDK: a game activity registers the SDK, and the SDK's
 * screens are driven through their views, against the game-server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Started once per JVM; port 0 takes a free port, which reaches the SDK through the
     * gamesdk.api.host property.
     */
    protected static final GameServer SERVER = startServer();

    protected Activity game;
    protected final Recorder<Object> logout = new Recorder<>();

    private static GameServer startServer() {
        try {
            GameServer server = new GameServer(0);
            server.start();
            System.setProperty("gamesdk.api.host", server.getBaseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpGame() throws Exception {
        // The SDK keeps process-wide singletons; a game process starts with them fresh.
        setStatic(MsgManager.class, "instance", null);
        setField(SDKApi.defaultMDKMomo(), "isChangeAccount", false);
        IabHelper.resetStoreForTest();
        // Tokens never expire unless a test shortens this, so a slow test cannot fail on an
        // expired session.
        SERVER.setTokenLifetimeMillis(Long.MAX_VALUE);
        // setup() runs the activity through create, start and resume, so it can host the SDK's
        // screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test plays on a device of its own, so its guest is a new one.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        SDKApi.defaultMDKMomo().registerWithAppinfo("test-app", "https://redirect.example", "game", true, game);
        SDKApi.defaultMDKMomo().setLogoutListener(logout);
        // Ends any session an earlier test left in the singleton, so every test starts logged out.
        AuthManager.getInstance().logout();
    }

    /**
     * Ends the code buttons' countdowns: their ticking threads would otherwise post into the
     * next test's main looper, which runs them before that test's application exists.
     */
    @After
    public void stopCountdowns() {
        // Walks every window root, dialogs included, since a code button may sit in any of them.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            stopCountdowns(root);
        }
    }

    private static void stopCountdowns(View view) {
        if (view instanceof TimerButton) {
            ((TimerButton) view).clearTimer();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopCountdowns(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A callback that records what the SDK answered. */
    public static class Recorder<T> implements HttpCallBack<T> {
        public T success;
        public boolean succeeded;
        public Exception error;
        /**
         * Stays 0 unless doFailure ran; the bind helpers read 0 as bound.
         */
        public int errorCode;
        public boolean cancelled;

        @Override
        public void doSucess(T t, String... args) {
            success = t;
            succeeded = true;
        }

        @Override
        public void doFailure(Exception e, int code) {
            error = e;
            errorCode = code;
        }

        @Override
        public void doCancel() {
            cancelled = true;
        }

        /**
         * A failure counts only with an exception: doFailure with a null exception leaves this
         * false.
         */
        public boolean answered() {
            return succeeded || error != null || cancelled;
        }
    }

    /** Runs the main looper until the condition holds; background tasks and the server run meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline; each round idles the main looper, checks, then sleeps 10 ms so
        // background threads and the server can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the intent removes it, so each started activity is built once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the intent, so the screen receives the extras the SDK sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static View view(Activity activity, String id) {
        // Ids are found by name; a missing view fails with its name rather than a
        // NullPointerException.
        View view = activity.findViewById(MResource.getIdByName(activity, "id", id));
        assertNotNull("no view " + id, view);
        return view;
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        idle();
    }

    /**
     * No idle(): the text is set at once, and only a click runs the looper.
     */
    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static String string(String name) {
        // Only built, not set up: that is enough to resolve a string by name.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        return any.getString(MResource.getIdByName(any, "string", name));
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The message of the SDK's latest alert dialog, "" while another dialog is the latest. */
    protected static String dialogText() {
        Dialog dialog = dialog();
        ViewGroup content = (ViewGroup) dialog.findViewById(
                MResource.getIdByName(dialog.getContext(), "id", "id_content_layout"));
        // The SDK's alert keeps its message as the first child of id_content_layout; other dialogs
        // lack it, hence "".
        return content == null ? "" : ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** Whether the latest dialog, such as the SDK's progress dialog, is still open. */
    protected static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    protected static void clickInDialog(String id) {
        Dialog dialog = dialog();
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id)).performClick();
        idle();
    }

    /** Registers a quick account through the SDK's own call and waits until it is logged in. */
    protected SDKPersional quickAccount(String name, String pwd) throws Exception {
        Recorder<SDKPersional> done = new Recorder<>();
        // The empty third argument and TYPE_QUCIK_REGIST make this call a quick registration; a
        // failure shows its error.
        new LoginHttpManager().loginWithPhone(name, pwd, "", SDKConstant.TYPE_QUCIK_REGIST, done, game);
        waitFor(done::answered);
        assertNotNull("quick registration failed: " + done.error, done.success);
        return done.success;
    }

    /**
     * The field must be declared on that exact class; setField uses the target's runtime class.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
