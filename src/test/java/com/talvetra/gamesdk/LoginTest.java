/*
 * Drives the SDK's login flow end to end under Robolectric, starting most tests from SDKApi.login
 * and tapping through SDKLoginActivity by view resource name. Screen helpers such as click, type,
 * waitFor, next and quickAccount come from SdkTestBase, since this class does not declare them.
 * Each test checks guest login, account-and-password login, error toasts, the guest page for a
 * signed-in account, or cancelling with back. It judges each case by what the Recorder receives,
 * what the session holds afterwards and whether the screen finishes.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.talvetra.gamesdk.activity.SDKLoginActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The first login screen, guest login and account login. */
public class LoginTest extends SdkTestBase {

    private final SDKApi sdk = SDKApi.defaultMDKMomo();
    /**
     * Records the login outcome; JUnit builds a new test instance for each test method, so this
     * recorder starts empty every time.
     */
    private final Recorder<SDKPersional> listener = new Recorder<>();

    /**
     * Starts a login and takes the screen that next yields from the game, then checks it is the
     * first-login page by its KEY_FRAGMENT extra; the -1 default makes a missing extra fail the
     * assertion.
     */
    private SDKLoginActivity openFirstLogin() {
        sdk.login(game, listener);
        SDKLoginActivity screen = next(game, SDKLoginActivity.class);
        assertEquals(SDKConstant.TYPE_LOGIN_FIRST, screen.getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1));
        return screen;
    }

    @Test
    public void loginWithoutTokenShowsTheFirstLoginScreen() {
        SDKLoginActivity screen = openFirstLogin();
        assertEquals(string("sdk_guest_login"), text(screen, "btn_guest"));
        assertEquals(string("sdk_account_login"), text(screen, "btn_account"));
        assertEquals(string("sdk_regist"), text(screen, "btn_regist"));
    }

    @Test
    public void guestAgainLogsInAGuestAndStoresItsToken() throws Exception {
        SDKLoginActivity screen = openFirstLogin();
        // The guest button raises a dialog; the test dismisses it with its cancel button and only
        // then waits for the listener.
        click(screen, "btn_guest");
        clickInDialog("id_dialog_cancel_btn");
        waitFor(listener::answered);

        assertEquals(MDKUserType.SDKGuest, listener.success.getUserType());
        assertTrue(sdk.isAuthorized());
        assertTrue(screen.isFinishing());
        // The guest token stays in the app's own storage, out of reach of other apps.
        File guestToken = new File(screen.getFilesDir(), "jianqu.sdk/test-app/xxxx");
        assertEquals(sdk.getToken(), FileUtils.readStr(guestToken));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jianqu.sdk").exists());

        // The same device is the same guest: a second guest login verifies the stored guest token.
        String userId = listener.success.getUserId();
        String token = sdk.getToken();
        // Logging out ends the session, and the second guest login must then come back with the
        // same user id and the same token.
        AuthManager.getInstance().logout();
        // A separate recorder, so the first login's answer cannot satisfy the wait below.
        Recorder<SDKPersional> again = new Recorder<>();
        sdk.login(game, again);
        SDKLoginActivity second = next(game, SDKLoginActivity.class);
        click(second, "btn_guest");
        clickInDialog("id_dialog_cancel_btn");
        waitFor(again::answered);
        assertEquals(userId, again.success.getUserId());
        assertEquals(token, sdk.getToken());
    }

    @Test
    public void guestCallsOfTheGame() {
        Recorder<SDKPersional> refused = new Recorder<>();
        // Before any guest exists, loginWithGuest is refused with 220061 at once: the code is read
        // without waiting.
        sdk.loginWithGuest(refused, game);
        assertEquals(220061, refused.errorCode);

        Recorder<SDKPersional> created = new Recorder<>();
        // createWithGuest makes the guest; the later loginWithGuest verifies it and must return
        // the same user id.
        sdk.createWithGuest(created, game);
        waitFor(created::answered);
        assertEquals(MDKUserType.SDKGuest, created.success.getUserType());

        Recorder<SDKPersional> verified = new Recorder<>();
        sdk.loginWithGuest(verified, game);
        waitFor(verified::answered);
        assertEquals(created.success.getUserId(), verified.success.getUserId());
    }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        SDKPersional account = quickAccount("player01", "secret1");
        // The account is created first and the session then dropped, so login starts from the
        // first page rather than with a signed-in user.
        AuthManager.getInstance().logout();
        SDKLoginActivity screen = openFirstLogin();
        click(screen, "btn_account");
        type(screen, "account", "player01");
        type(screen, "pwd", "secret1");
        click(screen, "btn_enter_game");
        waitFor(listener::answered);
        assertEquals(account.getUserId(), listener.success.getUserId());
        // The name in the answer is the account name typed on the screen.
        assertEquals("player01", listener.success.getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountLoginAnswersWrongPasswordAndEmptyFields() throws Exception {
        quickAccount("player02", "secret2");
        AuthManager.getInstance().logout();
        SDKLoginActivity screen = openFirstLogin();
        click(screen, "btn_account");

        // Only the account is filled: the empty password is caught with the sdk_input_text toast
        // and no dialog is shown.
        type(screen, "account", "player02");
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_input_text"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        // Wrong password: the toast is the server code 22004 followed by the login-failure string;
        // the listener gets nothing and the screen stays open.
        type(screen, "pwd", "wrong");
        click(screen, "btn_enter_game");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("22004"));
        assertEquals("22004" + string("sdk_login_fail"), ShadowToast.getTextOfLatestToast());
        assertFalse(listener.answered());
        assertFalse(screen.isFinishing());

        // The password field still holds the wrong password; an unknown account is answered with a
        // toast starting 22007.
        type(screen, "account", "nobody01");
        click(screen, "btn_enter_game");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("22007"));
    }

    @Test
    public void aLoginAnsweredAfterGoingBackStillReachesTheGame() throws Exception {
        SDKPersional account = quickAccount("player04", "secret4");
        AuthManager.getInstance().logout();
        SDKLoginActivity screen = openFirstLogin();
        click(screen, "btn_account");
        type(screen, "account", "player04");
        type(screen, "pwd", "secret4");
        // The server's answer waits until the user has closed the spinner and gone back.
        PausedExecutorService server = new PausedExecutorService();
        // overrideExecutor sends AsyncTask work to the paused executor, so the request is queued
        // and runs only at server.runAll().
        ShadowPausedAsyncTask.overrideExecutor(server);
        click(screen, "btn_enter_game");
        // Back first closes the wait dialog, then leaves the screen; the answer arriving after
        // both must still reach the listener.
        dialog().onBackPressed();
        screen.onBackPressed();
        idle();
        server.runAll();
        waitFor(listener::answered);
        assertEquals(account.getUserId(), listener.success.getUserId());
    }

    @Test
    public void guestPageShowsAccountLoginForASignedInUnboundAccount() throws Exception {
        // Opens the guest page directly through the KEY_FRAGMENT extra, without SDKApi.login.
        Intent intent = new Intent(game, SDKLoginActivity.class).putExtra(SDKConstant.KEY_FRAGMENT, SDKConstant.TYPE_LOGIN_GUEST);
        SDKLoginActivity first = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        assertNotNull(first.findViewById(idOf("btn_guest")));

        // Once an account is signed in, the same intent shows the account-login layout instead: no
        // guest button, but the forgot-password button.
        quickAccount("player03", "secret3");
        SDKLoginActivity signedIn = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        assertNull(signedIn.findViewById(idOf("btn_guest")));
        assertNotNull(signedIn.findViewById(idOf("btn_get_pwd")));
    }

    @Test
    public void backOnTheFirstScreenCancelsTheLogin() {
        SDKLoginActivity screen = openFirstLogin();
        // Back from the account page returns to the first page without cancelling; only back on
        // the first page cancels and finishes.
        click(screen, "btn_account");
        screen.onBackPressed();
        idle();
        assertFalse(listener.cancelled);
        assertNotNull(screen.findViewById(idOf("btn_guest")));
        screen.onBackPressed();
        assertTrue(listener.cancelled);
        assertTrue(screen.isFinishing());
    }

    /**
     * Resolves an id-type resource by its name through MResource, with game as the context.
     */
    private int idOf(String name) {
        return com.talvetra.gamesdk.activity.MResource.getIdByName(game, "id", name);
    }
}
