/*
 * Covers SDKNewPersionalCenterActivity: the name and phone row for the current account, binding
 * and unbinding a phone, changing a password, the customer-service row, logging out, and server
 * answers that end the session. Each test first makes an account, usually a guest through
 * createWithGuest, then opens the center with the intent SDKLaunch builds. Rows open their pages
 * as fragments on top of the center, which pageText reads. Codes sent to phones are read from
 * SERVER.sentCode and typed in by sendCode. Several tests hold server answers in a
 * PausedExecutorService to check what happens when the user backs out before an answer arrives.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.SDKLoginActivity;
import com.talvetra.gamesdk.activity.SDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.api.SDKLaunch;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The personal center, its rows, logging out, and server log-outs. */
public class PersonalCenterTest extends SdkTestBase {

    private SDKNewPersionalCenterActivity openCenter() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // that queued.
        SDKNewPersionalCenterActivity center = Robolectric.buildActivity(SDKNewPersionalCenterActivity.class,
                new SDKLaunch().getPersionalCenterActivityIntet(game)).setup().get();
        idle();
        return center;
    }

    private SDKPersional guest() {
        // Creates a guest and returns it once createWithGuest answers; the center opened
        // afterwards shows this account.
        Recorder<SDKPersional> done = new Recorder<>();
        SDKApi.defaultMDKMomo().createWithGuest(done, game);
        waitFor(done::answered);
        return done.success;
    }

    /** The text of a view on the page opened last over the center (the rows add their pages on top). */
    private static String pageText(SDKNewPersionalCenterActivity center, String id) {
        // The last fragment in the manager's list is taken as the page on top; an empty list would
        // throw.
        java.util.List<android.support.v4.app.Fragment> pages = center.getSupportFragmentManager().getFragments();
        View page = pages.get(pages.size() - 1).getView();
        return ((TextView) page.findViewById(MResource.getIdByName(center, "id", id))).getText().toString();
    }

    /**
     * Asks for a code on the current page, waits until SERVER records one for the phone, then
     * types it into the code field.
     */
    private void sendCode(SDKNewPersionalCenterActivity center, String phone) {
        click(center, "tv_get_code");
        waitFor(() -> SERVER.sentCode(phone) != null);
        type(center, "code", SERVER.sentCode(phone));
    }


    /** Binds a phone to the current account through the center's bind row. */
    private void bindPhone(SDKNewPersionalCenterActivity center, String phone, String pwd) {
        click(center, "user_info_phone");
        assertEquals(string("sdk_phone_bind"), pageText(center, "title_name_tv"));
        type(center, "phone", phone);
        // For the guests these tests bind from, the password field is visible and is filled along
        // with the phone.
        assertEquals(View.VISIBLE, view(center, "pwd").getVisibility());
        type(center, "pwd", pwd);
        sendCode(center, phone);
        click(center, "btn_enter_game");
        // Binding ends in the mdk_bind_success_str dialog, which is left open for the caller.
        waitFor(() -> string("mdk_bind_success_str").equals(dialogText()));
    }

    @Test
    public void centerShowsTheNameAndThePhoneState() {
        SDKPersional account = guest();
        SDKNewPersionalCenterActivity center = openCenter();
        assertEquals(string("sdk_user_cener"), text(center, "title_name_tv"));
        assertEquals(account.getName(), text(center, "user_info_sweety_name_tv"));
        // The phone row's text appears only after the phone query answers; for an account without
        // a phone it is sdk_bind_phone.
        waitFor(() -> string("sdk_bind_phone").equals(text(center, "user_info_phone_tv")));
        click(center, "titlebar_back_btn");
        assertTrue(center.isFinishing());
    }

    @Test
    public void leavingTheCenterJustAsItsPhoneAnswersClosesIt() {
        guest();
        // The answer to /passwd/query-phone waits, then reaches the screen just before the user
        // taps back and the center is destroyed; its phone message runs after that.
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<SDKNewPersionalCenterActivity> center = Robolectric.buildActivity(
                SDKNewPersionalCenterActivity.class, new SDKLaunch().getPersionalCenterActivityIntet(game)).setup();
        idle();
        server.runAll();
        shadowOf(Looper.getMainLooper()).runOneTask();
        view(center.get(), "titlebar_back_btn").performClick();
        // The lifecycle is driven to destroy by hand, and the idle() after it runs the phone
        // message left queued on the destroyed activity.
        center.pause().stop().destroy();
        idle();
        assertTrue(center.get().isFinishing());
    }

    @Test
    public void bindThenUnbindAPhone() {
        guest();
        SDKNewPersionalCenterActivity center = openCenter();
        waitFor(() -> string("sdk_bind_phone").equals(text(center, "user_info_phone_tv")));
        bindPhone(center, "13800000013", "secret13");
        // The SDK reports the phone as bound before the dialog is even confirmed.
        assertTrue(SDKApi.defaultMDKMomo().getIsBindedPhone());
        clickInDialog("id_dialog_confirm_btn");
        assertTrue(center.isFinishing());

        SDKNewPersionalCenterActivity again = openCenter();
        // A newly opened center shows the bound number in the phone row, and the same row now
        // opens the unbind page with the number after the sdk_phone_binded prefix.
        waitFor(() -> "13800000013".equals(text(again, "user_info_phone_tv")));
        click(again, "user_info_phone");
        assertEquals(string("sdk_phone_unbind"), pageText(again, "title_name_tv"));
        assertEquals(string("sdk_phone_binded") + "13800000013", text(again, "tv_phone"));
        // Unbinding needs a fresh code sent to the bound phone, and afterwards getIsBindedPhone is
        // false.
        sendCode(again, "13800000013");
        click(again, "btn_enter_game");
        waitFor(() -> string("sdk_success_unbind").equals(dialogText()));
        assertFalse(SDKApi.defaultMDKMomo().getIsBindedPhone());
    }

    @Test
    public void leavingTheBindPageBeforeItsAnswerKeepsTheCenterOpen() {
        guest();
        SDKNewPersionalCenterActivity center = openCenter();
        waitFor(() -> string("sdk_bind_phone").equals(text(center, "user_info_phone_tv")));
        click(center, "user_info_phone");
        type(center, "phone", "13800000019");
        type(center, "pwd", "secret19");
        sendCode(center, "13800000019");
        // /phone/bind answers once the user has closed the wait and left the page with back.
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        click(center, "btn_enter_game");
        dialog().onBackPressed();
        // Back leaves the bind page for the center. The late answer must still bind the phone, but
        // the center stays open with its own title.
        center.onBackPressed();
        server.runAll();
        idle();
        assertFalse(center.isFinishing());
        assertEquals(string("sdk_user_cener"), text(center, "title_name_tv"));
        assertTrue(SDKApi.defaultMDKMomo().getIsBindedPhone());
    }

    @Test
    public void bindingAPhoneOfAnotherAccountIsRefused() throws Exception {
        guest();
        bindPhone(openCenter(), "13800000014", "secret14");
        AuthManager.getInstance().logout();
        Recorder<SDKPersional> quick = new Recorder<>();
        // After the guest's session ends, a quick account is registered directly, and the center
        // below opens for that account.
        new LoginHttpManager().loginWithPhone("other14", "secret14", "", SDKConstant.TYPE_QUCIK_REGIST, quick, game);
        waitFor(quick::answered);

        SDKNewPersionalCenterActivity center = openCenter();
        click(center, "user_info_phone");
        // For this account the password field is hidden. Binding the phone already bound to the
        // guest is answered with a toast starting 22008.
        assertEquals(View.GONE, view(center, "pwd").getVisibility());
        type(center, "phone", "13800000014");
        sendCode(center, "13800000014");
        click(center, "btn_enter_game");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("22008"));
    }

    @Test
    public void changePasswordOfAPhoneAccount() throws Exception {
        guest();
        // bindPhone gives the guest the password old15, which the change-password page then
        // checks.
        bindPhone(openCenter(), "13800000015", "old15");
        SDKNewPersionalCenterActivity center = openCenter();
        click(center, "user_info_change_pwd");
        assertEquals(string("sdk_chenge_pwd"), pageText(center, "title_name_tv"));
        type(center, "pwd", "wrong15");
        type(center, "newpwd", "new15");
        click(center, "btn_enter_game");
        // A wrong current password is answered by the sdk_pwd_error dialog, and the page stays so
        // the fields can be retyped.
        waitFor(() -> string("sdk_pwd_error").equals(dialogText()));

        type(center, "pwd", "old15");
        click(center, "btn_enter_game");
        waitFor(() -> string("sdk_success_pwd_relognin").equals(dialogText()));
        // Confirming the success dialog opens the login-history page; the new password then works
        // for an account-password login.
        clickInDialog("id_dialog_confirm_btn");
        assertEquals(SDKConstant.TYPE_LOGIN_HISTORY, next(center, SDKLoginActivity.class).getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1));

        Recorder<SDKPersional> relogin = new Recorder<>();
        new LoginHttpManager().loginWithPhone("13800000015", "new15", "", SDKConstant.TYPE_ACCOUNT_PWD, relogin, game);
        waitFor(relogin::answered);
        assertNotNull(relogin.success);
    }

    @Test
    public void submittingAgainAfterBackingOutOfTheWaitChangesThePassword() throws Exception {
        guest();
        bindPhone(openCenter(), "13800000018", "old18");
        SDKNewPersionalCenterActivity center = openCenter();
        click(center, "user_info_change_pwd");
        // /passwd/modify waits until the user has closed the wait with back and sent again.
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        type(center, "pwd", "old18");
        type(center, "newpwd", "new18");
        click(center, "btn_enter_game");
        // Closing the wait and tapping again queues a second request before the first has run;
        // after runAll the change must still end in the success dialog.
        dialog().onBackPressed();
        click(center, "btn_enter_game");
        server.runAll();
        waitFor(() -> string("sdk_success_pwd_relognin").equals(dialogText()));
    }

    @Test
    public void guestAndQuickAccountsGetTheExplainingDialog() throws Exception {
        guest();
        SDKNewPersionalCenterActivity center = openCenter();
        click(center, "user_info_change_pwd");
        // A guest gets an explaining dialog instead of the change-password page, so the center's
        // title stays; a quick account gets a dialog with another text.
        assertTrue(dialogText().contains("游客"));
        assertEquals(string("sdk_user_cener"), text(center, "title_name_tv"));

        quickAccount("quick16", "secret16");
        click(openCenter(), "user_info_change_pwd");
        assertTrue(dialogText().contains("相册"));
    }

    @Test
    public void customerServiceRowOpensTheServicePage() {
        guest();
        SDKNewPersionalCenterActivity center = openCenter();
        // The customer-service row starts a separate SDKLoginActivity showing the service page,
        // and its back button finishes it.
        click(center, "user_info_kefu");
        SDKLoginActivity service = next(center, SDKLoginActivity.class);
        assertEquals(string("sdk_connect_kefu"), text(service, "title_name_tv"));
        click(service, "titlebar_back_btn");
        assertTrue(service.isFinishing());
    }

    @Test
    public void logoutFromTheCenterClearsTheAccountAndOpensTheHistory() {
        guest();
        SDKNewPersionalCenterActivity center = openCenter();
        // The logout button reports success to the inherited logout recorder, clears
        // authorization, finishes the center and opens the login history.
        click(center, "btn_quict");
        assertTrue(logout.succeeded);
        assertFalse(SDKApi.defaultMDKMomo().isAuthorized());
        assertTrue(center.isFinishing());
        assertEquals(SDKConstant.TYPE_LOGIN_HISTORY, next(center, SDKLoginActivity.class).getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1));
    }

    @Test
    public void logoutWithoutListenerKeepsTheAccount() {
        guest();
        // With the logout listener cleared, logout(game) leaves the account authorized.
        SDKApi.defaultMDKMomo().setLogoutListener(null);
        SDKApi.defaultMDKMomo().logout(game);
        assertTrue(SDKApi.defaultMDKMomo().isAuthorized());
    }

    @Test
    public void invalidOrExpiredTokenLogsOut() throws Exception {
        guest();
        AuthManager.getInstance().logout();
        SDKPersional quick = quickAccount("expire17", "secret17");
        // A token lifetime of zero makes the new token expire at once; the bind request is
        // answered with 22005 and also reaches the logout listener.
        SERVER.setTokenLifetimeMillis(0);
        Recorder<Boolean> bind = new Recorder<>();
        new LoginHttpManager().bind(SDKConstant.TYPE_BIND_PHONE, "13800000017", "000000", "", bind, game);
        waitFor(bind::answered);
        assertEquals(22005, bind.errorCode);
        assertTrue(logout.succeeded);
        assertFalse(SDKApi.defaultMDKMomo().isAuthorized());
        assertNotNull(quick);

        // Both are reset for the second case, and the lifetime is raised to Long.MAX_VALUE.
        logout.succeeded = false;
        AuthManager.getInstance().logout();
        SERVER.setTokenLifetimeMillis(Long.MAX_VALUE);
        Recorder<SDKPersional> verify = new Recorder<>();
        // A token the server never issued is answered with 22006, again reaching the logout
        // listener, with no account returned.
        new LoginHttpManager().verify(SDKConstant.TYPE_VERIFY, "not-a-token", verify, game);
        waitFor(verify::answered);
        assertEquals(22006, verify.errorCode);
        assertTrue(logout.succeeded);
        assertNull(verify.success);
    }
}
