/*
 * Exercises the forgot-password path. An account with a bound phone is made through
 * LoginHttpManager, then the login screen is walked to the recovery page, where a code is sent to
 * that phone and a new password is set. SERVER.sentCode exposes each code sent to a phone, and the
 * tests read it back and type it in. The tests cover a reset followed by a fresh login with the
 * new password, mismatched passwords, a wrong code answered with 21002, an account without a
 * phone, an unknown account, and the customer-service link.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.SDKLoginActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.contant.SDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Recovering a password through the bound phone. */
public class PasswordRecoveryTest extends SdkTestBase {

    private final Recorder<SDKPersional> listener = new Recorder<>();

    /** Registers a phone account through the SDK's own calls and logs out. */
    private void phoneAccount(String phone, String pwd) throws Exception {
        // getCode asks for a code for the phone; the wait ends once SERVER reports a code sent to
        // it.
        new LoginHttpManager().getCode(phone);
        waitFor(() -> SERVER.sentCode(phone) != null);
        Recorder<SDKPersional> done = new Recorder<>();
        // The received code registers the phone account with pwd via TYPE_PHONE_CODE_REGIST; the
        // logout afterwards leaves no session.
        new LoginHttpManager().loginWithPhone(phone, pwd, SERVER.sentCode(phone), SDKConstant.TYPE_PHONE_CODE_REGIST, done, game);
        waitFor(done::answered);
        assertNotNull(done.success);
        AuthManager.getInstance().logout();
    }

    /** First login → account → forgot password → the account → its phone. */
    private SDKLoginActivity openPhonePage(String account) {
        // Callers wait after this, because the phone belonging to the typed account only appears
        // once the lookup answers.
        SDKApi.defaultMDKMomo().login(game, listener);
        SDKLoginActivity screen = next(game, SDKLoginActivity.class);
        click(screen, "btn_account");
        click(screen, "btn_get_pwd");
        assertEquals(string("sdk_get_pwd"), text(screen, "title_name_tv"));
        type(screen, "account", account);
        click(screen, "btn_enter_game");
        return screen;
    }


    @Test
    public void passwordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        phoneAccount("13800000010", "old10");
        // The game starts anew: no account is in memory.
        setField(AuthManager.getInstance(), "persional", null);
        SDKLoginActivity screen = openPhonePage("13800000010");
        // The phone field is filled from the account's record once the lookup answers.
        waitFor(() -> "13800000010".equals(text(screen, "phone")));
        // On this page the main button sends the code, confirmed by the sdk_code_sended toast.
        click(screen, "btn_enter_game");
        waitFor(() -> SERVER.sentCode("13800000010") != null);
        assertEquals(string("sdk_code_sended"), ShadowToast.getTextOfLatestToast());

        type(screen, "code", SERVER.sentCode("13800000010"));
        type(screen, "pwd", "new10");
        type(screen, "newpwd", "new10");
        // The server's answer waits while the user closes the spinner and taps again.
        PausedExecutorService server = new PausedExecutorService();
        // Both taps queue their request in the paused executor. The override is then cleared so
        // later work runs normally, and runAll lets the queued requests go; the reset must still
        // end in the success dialog.
        ShadowPausedAsyncTask.overrideExecutor(server);
        click(screen, "btn_enter_game");
        dialog().onBackPressed();
        click(screen, "btn_enter_game");
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.runAll();
        waitFor(() -> string("sdk_success_pwd_relognin").equals(dialogText()));
        // Confirming the dialog finishes this screen and starts the login-history page.
        clickInDialog("id_dialog_confirm_btn");
        assertTrue(screen.isFinishing());
        SDKLoginActivity history = next(screen, SDKLoginActivity.class);
        assertEquals(SDKConstant.TYPE_LOGIN_HISTORY, history.getIntent().getIntExtra(SDKConstant.KEY_FRAGMENT, -1));

        Recorder<SDKPersional> relogin = new Recorder<>();
        // The new password works for an account-password login sent with an empty code.
        new LoginHttpManager().loginWithPhone("13800000010", "new10", "", SDKConstant.TYPE_ACCOUNT_PWD, relogin, game);
        waitFor(relogin::answered);
        assertNotNull(relogin.success);
    }

    @Test
    public void recoveryRefusesMismatchedPasswordsAndAWrongCode() throws Exception {
        phoneAccount("13800000011", "old11");
        SDKLoginActivity screen = openPhonePage("13800000011");
        waitFor(() -> "13800000011".equals(text(screen, "phone")));
        click(screen, "btn_enter_game");
        waitFor(() -> SERVER.sentCode("13800000011") != null);

        // With mismatched passwords the sdk_input_common_pwd toast is shown, even though the code
        // "1" is also wrong.
        type(screen, "code", "1");
        type(screen, "pwd", "new11");
        type(screen, "newpwd", "other11");
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_input_common_pwd"), ShadowToast.getTextOfLatestToast());

        // With the passwords matching, the wrong code is answered by a dialog starting 21002, and
        // the screen stays open.
        type(screen, "newpwd", "new11");
        click(screen, "btn_enter_game");
        waitFor(() -> dialogText().startsWith("21002"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAccountWithoutPhoneGetsTheHintAndAnUnknownOneClosesTheScreen() throws Exception {
        // For an account without a phone, the phone field shows only its hint, and pressing the
        // button toasts sdk_unbind_unfinded.
        quickAccount("nophone12", "secret12");
        AuthManager.getInstance().logout();
        SDKLoginActivity screen = openPhonePage("nophone12");
        waitFor(() -> string("sdk_input_phone").equals(((TextView) view(screen, "phone")).getHint().toString()));
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_unbind_unfinded"), ShadowToast.getTextOfLatestToast());

        // An account unknown to the server makes the recovery screen close instead.
        SDKLoginActivity unknown = openPhonePage("nobody12");
        waitFor(unknown::isFinishing);
    }

    @Test
    public void recoveryPageLinksToCustomerService() {
        SDKApi.defaultMDKMomo().login(game, listener);
        SDKLoginActivity screen = next(game, SDKLoginActivity.class);
        click(screen, "btn_account");
        click(screen, "btn_get_pwd");
        // With no account typed, the button is refused by the sdk_inpur_account toast.
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_inpur_account"), ShadowToast.getTextOfLatestToast());
        TextView tips = (TextView) view(screen, "tv_tips");
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        // The tips text holds a clickable span; firing the first span's onClick, as a tap would,
        // opens the customer-service page in the same screen.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(tips);
        idle();
        assertEquals(string("sdk_connect_kefu"), text(screen, "title_name_tv"));
    }
}
