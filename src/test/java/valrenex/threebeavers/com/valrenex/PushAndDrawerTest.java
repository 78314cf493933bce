/*
 * Robolectric tests for push notifications, token upload, the navigation drawer's share, rate and
 * report items, and the alert shown when there is no network. A push is delivered by starting
 * MyFirebaseMessagingService with an Intent whose extras form the message. A drawer item is tapped
 * by calling the activity's own item-selected listener, and the Intents it starts are read back
 * from the activity's shadow, unwrapped by chosen() when they sit inside a chooser. Order matters:
 * view handlers are registered before each rate tap, and offlineAlert() empties the
 * started-activity queue so that later assertions see only what the alert's buttons start.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;


import qreminders.QRemindersServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndDrawerTest extends AppTest {

    /**
     * The store path for this package; shared text must end with it, and each rate Uri is checked
     * as a scheme prefix placed before it.
     */
    private static final String LINK = "details?id=valrenex.threebeavers.com.valrenex";

    @Test
    public void pushWithNotificationIsShownAndOpensHome() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push without a notification body posts nothing; one with gcm.notification.body posts a
        // notification titled Reminder App whose tap opens HomeScreen.
        push("from", "sender", "score", "3");
        assertEquals(0, shadowOf(manager).size());

        push("from", "sender", "gcm.notification.body", "Team lunch at noon");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Reminder App", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Team lunch at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsSentAtLogin() throws Exception {
        register("ann@mail.example", "secret1");
        // Runs MyFirebaseInstanceIdService once, with start id 1, after the account is registered
        // and before the login.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);

        Activity login = launch(LoginScreen.class.getName());
        ((EditText) login.findViewById(R.id.input_username)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret1");
        login.findViewById(R.id.loginBtn).performClick();

        // The token read after that run must become the one the server records for the account;
        // waitFor polls until it does.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(QRemindersServer.machineToken("ann@mail.example")));
    }

    @Test
    public void homeDrawerSharesRatesAndReports() throws Exception {
        loggedIn();
        HomeScreen home = (HomeScreen) launch(HomeScreen.class.getName());

        Intent share = chosen(home, R.id.navShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));

        // With checkActivities(true), startActivity throws ActivityNotFoundException for an Intent
        // that nothing resolves. With only an http viewer present, rate starts the web store page;
        // once a market viewer is added, it starts the market Uri.
        shadowOf(app()).checkActivities(true);
        answerView("Browser", "http");
        select(home, R.id.navRate);
        assertEquals("http://play.google.com/store/apps/" + LINK, shadowOf(home).getNextStartedActivity().getDataString());
        answerView("Store", "market");
        select(home, R.id.navRate);
        assertEquals("market://" + LINK, shadowOf(home).getNextStartedActivity().getDataString());
        // Turned back off so the report chooser below needs no handler.
        shadowOf(app()).checkActivities(false);

        select(home, R.id.navReport);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.emailSubjectText)).setText("Crash");
        ((EditText) report.findViewById(R.id.emailMessageText)).setText("It closes on save");
        // Sending closes the dialog and starts a chooser wrapping a message/rfc822 Intent with the
        // typed subject and text.
        report.findViewById(R.id.sendBtn).performClick();
        assertFalse(report.isShowing());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Crash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It closes on save", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Cancel and the close button each dismiss a fresh report dialog without starting
        // anything, which the empty queue after the loop confirms.
        for (int close : new int[]{R.id.cancelBtn, R.id.closePopupBtn}) {
            select(home, R.id.navReport);
            Dialog popup = ShadowDialog.getLatestDialog();
            popup.findViewById(close).performClick();
            assertFalse(popup.isShowing());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void listDrawersShareTheAppsLink() throws Exception {
        loggedIn();
        // Both list screens share the same link through their own drawers.
        for (Class<?> screen : new Class<?>[]{DisplayReminders.class, TodayReminder.class}) {
            Activity activity = launch(screen.getName());
            String text = chosen(activity, R.id.navShare).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(screen.getSimpleName(), text.endsWith(LINK));
        }
    }

    @Test
    public void offlineScreensOfferSettings() throws Exception {
        loggedIn();
        // A null active network makes ConnectivityManager report no connection to each screen
        // launched afterwards.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<?> screen : new Class<?>[]{HomeScreen.class, LoginScreen.class, AddNewReminder.class,
                DisplayReminders.class, TodayReminder.class, DisplayImpDocs.class}) {
            Activity activity = launch(screen.getName());
            AlertDialog alert = offlineAlert(activity);
            // On each of the six screens, the positive button opens system Settings and dismisses
            // the alert; below, the negative button on HomeScreen only dismisses it.
            click(alert, DialogInterface.BUTTON_POSITIVE);
            assertEquals(screen.getSimpleName(), Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            assertFalse(screen.getSimpleName(), alert.isShowing());
        }

        Activity home = launch(HomeScreen.class.getName());
        AlertDialog alert = offlineAlert(home);
        click(alert, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Taps a dialog button; its handler runs after the next frame has drawn the screen. */
    private static void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        frame();
    }

    /** Delivers a push whose Bundle holds these keys and values, as the system starts the service. */
    private static void push(String... extras) {
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class);
        // Extras come as key, value pairs, so the array length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // create(), then one startCommand with no flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Taps a drawer item, as the NavigationView does. */
    private static void select(Activity activity, int item) {
        // Calls the activity's OnNavigationItemSelectedListener directly with the menu item, so
        // the activity must implement it, or the cast throws ClassCastException.
        NavigationView nav = (NavigationView) activity.findViewById(R.id.NavView);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** Taps a drawer item that opens a chooser; the Intent offered in it. */
    private static Intent chosen(Activity activity, int item) {
        select(activity, item);
        // The chooser must be the next started activity, and its EXTRA_INTENT holds the Intent
        // actually offered.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Another app on the device that views links of this scheme. */
    private static void answerView(String name, String scheme) {
        // Each name gives a distinct component, so a second call adds another handler instead of
        // replacing the first.
        ComponentName component = new ComponentName("other.app", "other.app." + name);
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because startActivity resolves an implicit Intent only to
        // filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The showing connection alert; activities started so far are passed over. */
    private static AlertDialog offlineAlert(Activity activity) {
        // The latest dialog must be showing and carry the connection alert title; the activity's
        // class name labels a failing assertion.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getClass().getSimpleName(), "Internet Connection Alert!!",
                ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        // Drains every Intent the activity has started so far, so the next getNextStartedActivity
        // returns only what the alert's buttons start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return alert;
    }
}
