/*
 * Checks where launch sends a user: the launcher activity is HomeScreen, which starts LoginScreen
 * when nobody is logged in, and stays put, showing the user's counts, once a user is logged in and
 * has an item posted.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherSendsLoggedOutUserToLogin() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity home = launch(launcher.getComponent().getClassName());

        assertEquals(HomeScreen.class, home.getClass());
        assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserSeesHisCountsOnHome() throws Exception {
        String userid = loggedIn();
        // One item with item_cat "2" is posted, and the test expects it to make meetingCount read
        // "1".
        post("items/", "items", "userid", userid, "item_cat", "2", "item_title", "Standup", "item_date", "1/1/2099",
                "item_time", "9:00 AM", "item_desc", "", "item_expiry", "", "image", "", "doc_type", "");

        final Activity home = launch(HomeScreen.class.getName());

        waitFor(() -> ((TextView) home.findViewById(R.id.meetingCount)).getText().toString().equals("1"));
        // No next started activity means the logged-in user was not redirected to login.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
