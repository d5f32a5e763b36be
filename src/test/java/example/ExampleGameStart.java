/*
 * Runs the example game under Robolectric against a local GameServer and prints the screen the
 * game opens. The server's URL goes into the gamesdk.api.host property, the game activity is set
 * up, and the activity it started is built from its intent. Then the main looper is drained and
 * the visible texts are printed. The server is stopped in finally even when a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * The start: runs the example game under Robolectric (the Android host here) against the
 * game-server stand-in, and prints the SDK screen that opens and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        System.setProperty("gamesdk.api.host", server.getBaseUrl());
        try {
            Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // Robolectric records started activities instead of running them; null means setup
            // started none.
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent == null) {
                System.out.println("no SDK screen opened");
                return;
            }
            // Replays the recorded intent by hand, loading its target class by name so that its
            // extras reach the screen.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SDK screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first; an invisible or gone view ends the walk for its whole subtree,
     * and indent never grows.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
