/*
 * Runs Facebook and Google sign-in without their apps. The SDK starts an activity for result, and
 * the test answers by passing a built result intent to sdk.onActivityResult for Facebook or to
 * sdk.loginWithAuthGoogle for Google. Logins, binds and unbinds report through a Recorder. Binds
 * are checked by logging in with the third-party id and comparing user ids, and refusals by the
 * error code that the bind listener got. Most Google tests call sdk.onCreate(game) first.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Facebook and Google sign-in, bind to the current account and unbind. */
public class ThirdPartySignInTest extends SdkTestBase {

    /**
     * The request code of Facebook's LoginManager; the SDK must start its sign-in under it and
     * accept results under it.
     */
    private static final int FB = LoginManager.LOGIN_REQUEST_CODE;
    private final SDKApi sdk = SDKApi.defaultMDKMomo();

    @Test
    public void facebookAccountLogsInBindsToAGuestAndUnbinds() throws Exception {
        // A new Facebook id logs in as an account of its own and becomes the current user.
        SDKPersional fbUser = facebookLogin("fb-job");
        assertEquals(fbUser.getUserId(), sdk.getCurrentUserId());

        SDKPersional guest = guest();
        Recorder<Boolean> bind = new Recorder<>();
        sdk.bindFacebook(bind, game);
        assertEquals(FB, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The answer carries the id "fb-guest"; binding it to the guest means a later login with
        // that id lands on the guest's user id.
        sdk.onActivityResult(FB, Activity.RESULT_OK, facebookAnswer("fb-guest"));
        waitFor(bind::answered);
        assertTrue("bind failed: " + bind.error, bind.success);
        assertEquals(guest.getUserId(), facebookLogin("fb-guest").getUserId());

        Recorder<Boolean> unbind = new Recorder<>();
        sdk.unBindFacebook(unbind);
        waitFor(unbind::answered);
        assertTrue("unbind failed: " + unbind.error, unbind.success);
        // After the unbind, the same Facebook id no longer maps to the guest.
        assertNotEquals(guest.getUserId(), facebookLogin("fb-guest").getUserId());
    }

    @Test
    public void facebookCancelEndsInDoCancelAndBindNeedsAToken() throws Exception {
        Recorder<SDKPersional> login = new Recorder<>();
        sdk.setFacebookRegisterCallback(login, game);
        sdk.loginWithFacebook(game);
        assertEquals(FB, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // A cancelled Facebook result reaches the register callback as doCancel, with no error.
        sdk.onActivityResult(FB, Activity.RESULT_CANCELED, null);
        assertTrue(login.cancelled);

        Recorder<Boolean> bind = new Recorder<>();
        sdk.bindFacebook(bind, game);
        // Binding with no one logged in fails at once with 40300 and starts no sign-in.
        assertEquals(40300, bind.errorCode);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        quickAccount("tpcancel1", "secret1");
        Recorder<Boolean> cancelledBind = new Recorder<>();
        sdk.bindFacebook(cancelledBind, game);
        // With a quick account logged in the bind does start, and a cancel then reaches the bind
        // listener as doCancel.
        sdk.onActivityResult(FB, Activity.RESULT_CANCELED, null);
        assertTrue(cancelledBind.cancelled);
    }

    @Test
    public void googleAccountLogsInBindsToAGuestAndUnbinds() throws Exception {
        // onStart here and onStop at the end bracket the Google flows.
        sdk.onCreate(game);
        sdk.onStart();
        SDKPersional googleUser = googleLogin("gg-job");
        assertEquals(googleUser.getUserId(), sdk.getCurrentUserId());

        SDKPersional guest = guest();
        Recorder<Boolean> bind = new Recorder<>();
        sdk.bindGoogle(bind, game);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The bind starts Google's sign-in action; its request code is read from the started
        // intent and handed back with the result.
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.getAction());
        sdk.loginWithAuthGoogle(started.requestCode, Activity.RESULT_OK, googleAnswer("gg-guest"));
        waitFor(bind::answered);
        assertTrue("bind failed: " + bind.error, bind.success);
        assertEquals(guest.getUserId(), googleLogin("gg-guest").getUserId());

        Recorder<Boolean> unbind = new Recorder<>();
        sdk.unBindGoogle(unbind);
        waitFor(unbind::answered);
        assertTrue("unbind failed: " + unbind.error, unbind.success);
        assertNotEquals(guest.getUserId(), googleLogin("gg-guest").getUserId());
        sdk.onStop();
    }

    @Test
    public void googleFailedSignInAndBindFailOnTheirOwnListeners() throws Exception {
        sdk.onCreate(game);
        Recorder<SDKPersional> login = new Recorder<>();
        sdk.loginWithGoogle(login, game);
        Recorder<Boolean> bind = new Recorder<>();
        sdk.bindGoogle(bind, game);
        // Binding Google without a login fails with 40301 on the bind listener and leaves the
        // pending login listener unanswered.
        assertEquals(40301, bind.errorCode);
        assertFalse(login.answered());

        Recorder<SDKPersional> cancelled = new Recorder<>();
        sdk.loginWithGoogle(cancelled, game);
        sdk.loginWithAuthGoogle(shadowOf(game).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in fails the login with 40201 instead of calling doCancel.
        assertEquals(40201, cancelled.errorCode);

        quickAccount("ggcancel1", "secret1");
        Recorder<Boolean> cancelledBind = new Recorder<>();
        sdk.bindGoogle(cancelledBind, game);
        sdk.loginWithAuthGoogle(shadowOf(game).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        // With a quick account logged in, a cancelled bind fails the bind listener with 40301, and
        // the earlier login listener keeps its 40201.
        assertEquals(40301, cancelledBind.errorCode);
        assertEquals(40201, cancelled.errorCode);
    }

    @Test
    public void accountsAlreadyBoundAreRefusedWithTheServersCode() throws Exception {
        sdk.onCreate(game);
        quickAccount("tpbound1", "secret1");
        // On one account the first Facebook bind and the first Google bind succeed; a second id of
        // the same kind is refused, with 22017 for Facebook and 22021 for Google.
        assertEquals(0, bindFacebook("fb-a"));
        assertEquals(22017, bindFacebook("fb-b"));
        assertEquals(0, bindGoogle("gg-a"));
        assertEquals(22021, bindGoogle("gg-b"));

        quickAccount("tpbound2", "secret2");
        // A second account that tries ids already bound to the first gets 22016 and 22022.
        assertEquals(22016, bindFacebook("fb-a"));
        assertEquals(22022, bindGoogle("gg-a"));
    }

    private SDKPersional guest() {
        Recorder<SDKPersional> guest = new Recorder<>();
        sdk.createWithGuest(guest, game);
        waitFor(guest::answered);
        assertTrue("guest login failed: " + guest.error, guest.succeeded);
        return guest.success;
    }

    /**
     * Installs a fresh register callback each time, so answers from earlier logins don't count;
     * the OK result is fed without checking what was started.
     */
    private SDKPersional facebookLogin(String uid) {
        Recorder<SDKPersional> login = new Recorder<>();
        sdk.setFacebookRegisterCallback(login, game);
        sdk.loginWithFacebook(game);
        sdk.onActivityResult(FB, Activity.RESULT_OK, facebookAnswer(uid));
        waitFor(login::answered);
        assertTrue("facebook login failed: " + login.error, login.succeeded);
        return login.success;
    }

    private SDKPersional googleLogin(String id) {
        Recorder<SDKPersional> login = new Recorder<>();
        sdk.loginWithGoogle(login, game);
        sdk.loginWithAuthGoogle(shadowOf(game).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, googleAnswer(id));
        waitFor(login::answered);
        assertTrue("google login failed: " + login.error, login.succeeded);
        return login.success;
    }

    /** Binds through the SDK; 0 when bound, else the error code the bind listener got. */
    private int bindFacebook(String uid) {
        Recorder<Boolean> bind = new Recorder<>();
        // The register callback is replaced with a recorder that nobody reads; only the bind
        // listener counts.
        sdk.setFacebookRegisterCallback(new Recorder<>(), game);
        sdk.bindFacebook(bind, game);
        sdk.onActivityResult(FB, Activity.RESULT_OK, facebookAnswer(uid));
        waitFor(bind::answered);
        // errorCode keeps its default 0 unless doFailure ran, which is how a successful bind reads
        // as 0.
        return bind.errorCode;
    }

    private int bindGoogle(String id) {
        Recorder<Boolean> bind = new Recorder<>();
        sdk.bindGoogle(bind, game);
        // The request code comes from the sign-in that the bind just started, so a bind that
        // starts nothing makes this line fail with an exception.
        sdk.loginWithAuthGoogle(shadowOf(game).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, googleAnswer(id));
        waitFor(bind::answered);
        return bind.errorCode;
    }

    /**
     * For "fb-a" the result carries access token "fbtoken-fb-a" and user id "fb-a".
     */
    private static Intent facebookAnswer(String uid) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fbtoken-" + uid)
                .putExtra(LoginManager.EXTRA_USER_ID, uid);
    }

    private static Intent googleAnswer(String id) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "idtoken-" + id)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Player " + id)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, id + "@mail.example");
    }
}
