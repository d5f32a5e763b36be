/*
 * Shows the calls a game makes to the SDK in onCreate: register the app, set the logout listener,
 * then ask for a login. The login callback prints the account's name and user id, or the failure
 * code and message, or the cancel.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;

/**
 * The game's part: registers the SDK with the floating window on, sets the logout listener and
 * asks for a login, reporting the account that it gets.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is reached through its shared default instance, the same one that the tests use.
        SDKApi sdk = SDKApi.defaultMDKMomo();
        sdk.registerWithAppinfo("example-app", "https://game.example/auth", "examplegame", true, this);
        // Only a successful logout is reported; failure and cancel are ignored.
        sdk.setLogoutListener(new HttpCallBack<Object>() {
            @Override
            public void doSucess(Object o, String... args) {
                System.out.println("game: logged out");
            }

            @Override
            public void doFailure(Exception error, int errorCode) {
            }

            @Override
            public void doCancel() {
            }
        });
        // Registration and the logout listener come before the login, in the same order as the
        // tests' setup.
        sdk.login(this, new HttpCallBack<SDKPersional>() {
            @Override
            public void doSucess(SDKPersional account, String... args) {
                System.out.println("game: logged in as " + account.getName() + " (user " + account.getUserId() + ")");
            }

            @Override
            public void doFailure(Exception error, int errorCode) {
                System.out.println("game: login failed " + errorCode + " " + error.getMessage());
            }

            @Override
            public void doCancel() {
                System.out.println("game: login cancelled");
            }
        });
    }
}
