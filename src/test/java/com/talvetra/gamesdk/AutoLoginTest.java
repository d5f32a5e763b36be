/*
 * Robolectric tests of login when a saved account already exists. Each test creates accounts with
 * quickAccount and calls SDKApi.login with a Recorder listener. It then checks which SDK screen
 * opens, what the listener receives, the latest toast and whether the activity finishes. The first
 * three tests cover the automatic-login screen; the rest drive the login history screen, its
 * drop-down list and its password entry.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.SDKActivtyLogined;
import com.talvetra.gamesdk.activity.SDKLoginActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Automatic login with a stored token, and switching account from the history. */
public class AutoLoginTest extends SdkTestBase {

    /**
     * Captures the login callback; tests wait on answered and then read success or errorCode.
     */
    private final Recorder<SDKPersional> listener = new Recorder<>();

    @Test
    public void storedTokenLogsInAutomaticallyAfterTwoSeconds() throws Exception {
        SDKPersional account = quickAccount("auto01", "secret1");
        SDKApi.defaultMDKMomo().login(game, listener);
        // Logging in with a stored account opens SDKActivtyLogined, whose user-id label shows the
        // sdk_user string followed by the account name.
        SDKActivtyLogined logined = next(game, SDKActivtyLogined.class);
        assertEquals(string("sdk_user") + "auto01", text(logined, "tv_userid"));
        long start = System.currentTimeMillis();
        waitFor(listener::answered);
        // At least 1500 ms must pass before the report, a margin under the two seconds in the test
        // name to absorb timing slack.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(account.getUserId(), listener.success.getUserId());
        assertTrue(logined.isFinishing());
    }

    @Test
    public void invalidStoredTokenFailsAfterTwoSeconds() throws Exception {
        quickAccount("auto02", "secret2");
        // With a token lifetime of zero the stored token is not accepted: the listener gets 22005
        // and AuthManager no longer reports being authenticated.
        SERVER.setTokenLifetimeMillis(0);
        SDKApi.defaultMDKMomo().login(game, listener);
        next(game, SDKActivtyLogined.class);
        waitFor(listener::answered);
        assertEquals(22005, listener.errorCode);
        assertFalse(AuthManager.getInstance().isAuth());
    }

    @Test
    public void switchAccountOpensTheHistoryInsteadOfReporting() throws Exception {
        quickAccount("auto03", "secret3");
        // The server's answer to /login/verify waits until the switch button has been tapped.
        PausedExecutorService server = new PausedExecutorService();
        // Anything queued on the paused executor runs only at server.runAll(), so the tap happens
        // before any answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(server);
        SDKApi.defaultMDKMomo().login(game, listener);
        SDKActivtyLogined logined = next(game, SDKActivtyLogined.class);
        click(logined, "btn_switch");
        assertTrue(logined.isFinishing());
        SDKLoginActivity history = next(logined, SDKLoginActivity.class);
        // The history screen is chosen by the KEY_FRAGMENT extra, and its account field is
        // prefilled with the stored name.
        assertEquals(SDKConstant.TYPE_LOGIN_HISTORY, history.getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1));
        assertEquals("auto03", text(history, "account"));
        server.runAll();
        idle();
        Thread.sleep(2500);
        idle();
        // Even after the held answer is released and more than two seconds have passed, the
        // listener must stay silent: switching replaces the automatic report.
        assertFalse(listener.answered());
    }

    /**
     * Opens the history screen directly with the extra the switch button sends, after calling
     * login so the SDK has a listener to report to.
     */
    private SDKLoginActivity openHistory() {
        SDKApi.defaultMDKMomo().login(game, listener);
        Intent intent = new Intent(game, SDKLoginActivity.class).putExtra(SDKConstant.KEY_FRAGMENT, SDKConstant.TYPE_LOGIN_HISTORY);
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private ListAdapter openDropDown(SDKLoginActivity history) {
        // Tapping the arrow shows a PopupWindow whose content is a ListView with one row per
        // remembered account.
        click(history, "dropdown_button_rl");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((ListView) popup.getContentView()).getAdapter();
    }

    private static View row(ListAdapter adapter, int position, String id) {
        // Inflates the row without a parent and finds the child by resource name, the same way
        // MResource resolves ids at run time.
        View row = adapter.getView(position, null, null);
        return row.findViewById(MResource.getIdByName(row.getContext(), "id", id));
    }

    @Test
    public void switchToAnAccountPickedFromTheHistory() throws Exception {
        SDKPersional first = quickAccount("auto04", "secret4");
        quickAccount("auto05", "secret5");
        SDKLoginActivity history = openHistory();
        // The field starts with the newest account, auto05, while row 0 of the list is the older
        // auto04.
        assertEquals("auto05", text(history, "account"));

        ListAdapter adapter = openDropDown(history);
        assertEquals(2, adapter.getCount());
        row(adapter, 0, "textview").performClick();
        assertEquals("auto04", text(history, "account"));

        type(history, "pwd", "secret4");
        click(history, "btn_enter_game");
        waitFor(listener::answered);
        assertEquals(first.getUserId(), listener.success.getUserId());
        // A switch from the history reports the chosen account to the game and shows the
        // switch-success toast.
        assertEquals(string("sdk_success_switch_account"), ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
    }

    @Test
    public void deleteFromTheHistoryForgetsTheName() throws Exception {
        quickAccount("auto06", "secret6");
        quickAccount("auto07", "secret7");
        SDKLoginActivity history = openHistory();
        ListAdapter adapter = openDropDown(history);
        // Deleting row 0 removes auto06, leaving auto07 as AuthManager's other name; the test then
        // re-reads the adapter from the latest popup, which holds one row.
        row(adapter, 0, "delete").performClick();
        assertEquals("auto07", AuthManager.getInstance().getOther());
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        adapter = ((ListView) shown.getContentView()).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("auto07", ((android.widget.TextView) row(adapter, 0, "textview")).getText().toString());
        row(adapter, 0, "delete").performClick();
        // Deleting the last name leaves getOther empty and closes the drop-down.
        assertEquals("", AuthManager.getInstance().getOther());
        assertFalse(shown.isShowing());
    }

    @Test
    public void wrongPasswordInTheHistoryFailsToTheGame() throws Exception {
        quickAccount("auto08", "secret8");
        SDKLoginActivity history = openHistory();
        click(history, "btn_enter_game");
        // With no password typed, the button only shows the sdk_input_text toast and opens no
        // dialog.
        assertEquals(string("sdk_input_text"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());
        type(history, "pwd", "wrong");
        click(history, "btn_enter_game");
        waitFor(listener::answered);
        // A wrong password ends the flow: the game gets the error code, the toast puts that code
        // in front of the failure text, and the screen finishes.
        assertEquals(22004, listener.errorCode);
        assertEquals("22004" + string("sdk_fail_switch_account"), ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
    }
}
