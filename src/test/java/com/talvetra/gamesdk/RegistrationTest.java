/*
 * Drives the SDK's registration screens through their views against the local game server. Each
 * test starts a login from the game activity and opens the phone or quick registration page on the
 * login screen that starts. It then types into fields, clicks, and checks the toasts, the
 * listener's answer and whether the screen finishes. The helpers run in a fixed order: openPage
 * starts the login and builds the started login activity before any click, and openQuickRegist
 * adds a confirm click in the dialog that the guest button shows. The agreement tests follow a
 * ClickableSpan to the started agreement activity and reach its WebView by position.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.SDKActivityUserprotol;
import com.talvetra.gamesdk.activity.SDKLoginActivity;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.Test;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Phone registration with an SMS code, quick registration, the user agreement. */
public class RegistrationTest extends SdkTestBase {

    /**
     * Receives the login answer; JUnit makes a new test object for each test, so each test starts
     * with an empty recorder.
     */
    private final Recorder<SDKPersional> listener = new Recorder<>();

    /**
     * Starts the SDK login for the game, builds the login activity that call started and clicks
     * the named button on it; it returns that same activity, now showing whatever the button
     * opened.
     */
    private SDKLoginActivity openPage(String button) {
        SDKApi.defaultMDKMomo().login(game, listener);
        SDKLoginActivity screen = next(game, SDKLoginActivity.class);
        click(screen, button);
        return screen;
    }

    /**
     * The guest button asks for confirmation in a dialog; confirming it turns the login screen
     * into quick registration, as the title check below shows.
     */
    private SDKLoginActivity openQuickRegist() {
        SDKLoginActivity screen = openPage("btn_guest");
        clickInDialog("id_dialog_confirm_btn");
        return screen;
    }

    /**
     * Runs the first ClickableSpan in the view's text, so the text must be a Spanned with at least
     * one span, or the cast or the index fails; idle then runs what the click posted.
     */
    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        idle();
    }

    @Test
    public void phoneRegistrationWithSmsCode() {
        SDKLoginActivity screen = openPage("btn_regist");
        type(screen, "phone", "13800000005");
        click(screen, "tv_get_code");
        // The code is sent in the background, so the test polls the server until it holds one for
        // this number.
        waitFor(() -> SERVER.sentCode("13800000005") != null);
        // After a code is sent, the code button stays disabled for its countdown.
        assertFalse(view(screen, "tv_get_code").isEnabled());

        type(screen, "code", SERVER.sentCode("13800000005"));
        type(screen, "pwd", "secret5");
        click(screen, "btn_enter_game");
        waitFor(listener::answered);
        assertEquals("13800000005", listener.success.getName());
        assertEquals(MDKUserType.SDKPhone, listener.success.getUserType());
        assertTrue(listener.success.getIsBinded());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneRegistrationRefusesBadInput() {
        SDKLoginActivity screen = openPage("btn_regist");
        // With an empty phone field, the code button only shows a toast.
        click(screen, "tv_get_code");
        assertEquals(string("sdk_input_phone"), ShadowToast.getTextOfLatestToast());

        type(screen, "phone", "12345");
        // "12345" is refused before any request, so the button stays enabled and no countdown
        // starts.
        click(screen, "tv_get_code");
        assertEquals(string("sdk_phonenumber_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(view(screen, "tv_get_code").isEnabled());

        type(screen, "phone", "13800000006");
        // Enter-game with the code and password still empty is refused with the input toast.
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_input_text"), ShadowToast.getTextOfLatestToast());

        click(screen, "tv_get_code");
        waitFor(() -> SERVER.sentCode("13800000006") != null);
        // Picks a code that surely differs from the one sent: if the server sent "000000" the test
        // types "111111", otherwise it types "000000".
        type(screen, "code", "000000".equals(SERVER.sentCode("13800000006")) ? "111111" : "000000");
        type(screen, "pwd", "secret6");
        click(screen, "btn_enter_game");
        // The server's refusal shows as a toast that begins with its code, so the test waits for
        // that toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("21002"));
        // A refused registration empties the password field and keeps the screen open without
        // answering the game.
        assertEquals("", ((TextView) view(screen, "pwd")).getText().toString());
        assertFalse(listener.answered());
    }

    @Test
    public void quickRegistrationSavesAPictureOfTheAccount() {
        // The picture goes to the public DCIM folder; creating the folder and deleting any earlier
        // file means that a nonzero length can only come from this registration.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "account.jpg");
        picture.getParentFile().mkdirs();
        picture.delete();
        SDKLoginActivity screen = openQuickRegist();
        assertEquals(string("sdk_qucik_regist"), text(screen, "title_name_tv"));
        type(screen, "account_quick", "quick06");
        type(screen, "pwd_quick", "secret6");
        click(screen, "btn_enter_game");
        waitFor(listener::answered);
        assertEquals("quick06", listener.success.getName());
        assertEquals(MDKUserType.SDKQucik, listener.success.getUserType());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void quickRegistrationOfATakenNameFailsToTheGame() throws Exception {
        // Registers quick07 first, then logs out so the next login starts without a session.
        quickAccount("quick07", "secret7");
        com.talvetra.gamesdk.http.manager.AuthManager.getInstance().logout();
        SDKLoginActivity screen = openQuickRegist();
        // Empty fields are refused before any request, so no progress dialog stays open.
        click(screen, "btn_enter_game");
        assertEquals(string("sdk_input_text"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());
        type(screen, "account_quick", "quick07");
        type(screen, "pwd_quick", "other7");
        click(screen, "btn_enter_game");
        waitFor(listener::answered);
        // A taken name ends the login with failure code 22001 on the game's listener and closes
        // the screen, rather than leaving the user on it.
        assertNull(listener.success);
        assertEquals(22001, listener.errorCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        SDKLoginActivity screen = openQuickRegist();
        clickLink((TextView) view(screen, "tv_protol"));
        SDKActivityUserprotol agreement = next(screen, SDKActivityUserprotol.class);
        // The agreement page's WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(agreement).getSettings().getMixedContentMode());
        click(agreement, "titlebar_back_btn");
        assertTrue(agreement.isFinishing());

        // The link on the phone registration page opens the same agreement activity.
        SDKLoginActivity phone = openPage("btn_regist");
        clickLink((TextView) view(phone, "tv_protol"));
        next(phone, SDKActivityUserprotol.class);
    }

    /**
     * Relies on the layout: the WebView is the second child of the first child of the content
     * frame, and a change there breaks these casts.
     */
    private static WebView page(SDKActivityUserprotol agreement) {
        ViewGroup content = (ViewGroup) agreement.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void dialogsOfTheAgreementPageClosedByATouchOutsideAnswerThePage() {
        SDKLoginActivity screen = openQuickRegist();
        clickLink((TextView) view(screen, "tv_protol"));
        WebView page = page(next(screen, SDKActivityUserprotol.class));
        WebChromeClient client = shadowOf(page).getWebChromeClient();
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // Calls the chrome client that the page installed directly, as the WebView would for a
        // JavaScript prompt.
        client.onJsPrompt(page, page.getUrl(), "Your name?", "", prompt);
        touchOutside(dialog());
        assertTrue(shadowOf(prompt).wasCancelled());
        JsPromptResult confirm = ShadowJsPromptResult.newInstance();
        client.onJsConfirm(page, page.getUrl(), "Leave the page?", confirm);
        touchOutside(dialog());
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    private static void touchOutside(Dialog dialog) {
        // Dialog.onTouchEvent returns true for ACTION_OUTSIDE only when the dialog is cancelable
        // and closes on outside touches, so the assertion also checks that setting; idle then runs
        // the cancel handling.
        assertTrue(dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)));
        idle();
    }

    @Test
    public void quickRegistrationTipLeadsToPhoneRegistration() {
        SDKLoginActivity screen = openQuickRegist();
        clickLink((TextView) view(screen, "tv_tips"));
        // The tip link switches the same screen to phone registration, which its title shows.
        assertEquals(string("sdk_regist"), text(screen, "title_name_tv"));
    }
}
