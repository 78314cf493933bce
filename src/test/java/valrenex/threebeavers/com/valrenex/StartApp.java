package valrenex.threebeavers.com.valrenex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static valrenex.threebeavers.com.valrenex.AppTest.app;
import static valrenex.threebeavers.com.valrenex.AppTest.launch;

/**
 * The README's start command: starts the qreminders stand-in, opens the launcher activity that
 * the manifest names, under Robolectric, and prints the screen the app lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTest.startServer();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity first = launch(launcher.getComponent().getClassName());
        System.out.println("Started " + first.getClass().getSimpleName());
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        String screen = next == null ? first.getClass().getName() : next.getComponent().getClassName();
        System.out.println("Landed on " + launch(screen).getClass().getSimpleName());
    }
}
