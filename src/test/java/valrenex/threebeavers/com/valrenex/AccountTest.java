/*
 * Drives the account screens end to end under Robolectric, against the qreminders server that
 * AppTest starts and empties before each test. It covers sign-in, validation errors, forgotten and
 * changed passwords, registration, Facebook and Google sign-in, and logout. Helpers type into
 * fields and click buttons, then poll the main looper with waitFor until a toast, dialog or
 * started activity shows up, because replies arrive asynchronously. Outcomes are checked in the
 * UI, in the saved session, and sometimes by posting to the server directly with AppTest.post.
 */
package valrenex.threebeavers.com.valrenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    static final String EMAIL = "ann@mail.example";

    static SharedPreferenceClass session() {
        return new SharedPreferenceClass(app());
    }

    /**
     * Accepts an activity or a dialog because the forgot- and change-password forms live in
     * dialogs. The view with that id must be an EditText or the cast throws.
     */
    static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id))).setText(text);
    }

    /**
     * Returns null while the layout shows no error, so a text comparison passes only after
     * validation has run.
     */
    static CharSequence error(View root, int layoutId) {
        return ((TextInputLayout) root.findViewById(layoutId)).getError();
    }

    /** waitFor, letting a frame pass each round: until a frame draws, the progress animation's layout holds back the app's replies. */
    static String toast(String text) throws Exception {
        // Returns the text itself, not a Boolean, so waitFor's non-null check ends the loop. A
        // toast with other text keeps it polling until the 20-second limit fails the test.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /** The activity the screen starts next, once the app's reply has come. */
    static Intent started(Activity screen) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gives null.
        return waitFor(() -> shadowOf(screen).getNextStartedActivity());
    }

    static void logIn(Activity login, String email, String password) {
        type(login, R.id.input_username, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** HomeScreen opened as asked; the email its drawer header shows. */
    static String homeEmail(Intent home) {
        // Fails at once if the intent names another screen, then builds HomeScreen from that same
        // intent so its extras and flags apply.
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
        View header = ((NavigationView) screen.findViewById(R.id.NavView)).getHeaderView(0);
        return ((TextView) header.findViewById(R.id.userEmail)).getText().toString();
    }

    /** Runs the action and returns the new password from the mail the stand-in prints. */
    static String mailedPassword(Callable<?> action) throws Exception {
        // System.out is swapped only while the action runs and restored in finally, so a throwing
        // action does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        // Takes the first run of non-space characters after the phrase; assertTrue fails the test
        // when no such line was printed.
        Matcher m = Pattern.compile("new password is: (\\S+)").matcher(mail.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void logInOpensHomeWithEmail() throws Exception {
        String userid = register(EMAIL, "secret1");
        Activity login = launch(LoginScreen.class.getName());

        logIn(login, EMAIL, "secret1");

        // started waits for the login reply, then homeEmail checks that the drawer shows the
        // address saved in the session.
        assertEquals(EMAIL, homeEmail(started(login)));
        assertTrue(session().isLoggedIn());
        // The saved user id must be the one the server assigned at registration.
        assertEquals(userid, session().getKeyUserid());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register(EMAIL, "secret1");
        Activity login = launch(LoginScreen.class.getName());
        View root = login.getWindow().getDecorView();

        // A blank field is rejected on the device before any request, so the error is set during
        // the click and no wait is needed.
        logIn(login, "", "secret1");
        assertEquals("Please enter your username", error(root, R.id.input_layout_username));
        logIn(login, EMAIL, "");
        assertEquals("Please enter your password", error(root, R.id.input_layout_password));
        // The progress icon never appeared, showing that blank fields sent no request.
        assertEquals(View.GONE, login.findViewById(R.id.progressIcon).getVisibility());

        logIn(login, EMAIL, "wrong");
        // A wrong password does reach the server. After its toast both fields are emptied, no
        // session is saved and nothing is started.
        toast("Invalid Credentials, Try Again!!");
        assertEquals("", ((EditText) login.findViewById(R.id.input_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.input_password)).getText().toString());
        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsOneThatAsksForAChange() throws Exception {
        register(EMAIL, "secret1");
        Activity login = launch(LoginScreen.class.getName());

        login.findViewById(R.id.forgotBtn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.sendBtn).performClick();
        // Sending with the email blank sets the dialog's field error without a request.
        assertEquals("Please enter your email", error(popup.getWindow().getDecorView(), R.id.input_layout_email));

        type(popup, R.id.input_email, "bob@mail.example");
        popup.findViewById(R.id.sendBtn).performClick();
        toast("Email not registered");

        // A fresh dialog is opened and held as again, so the later wait can tell a newer dialog
        // from it.
        login.findViewById(R.id.forgotBtn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        type(again, R.id.input_email, EMAIL);
        // The click and the wait for the success toast both run inside mailedPassword, so the mail
        // printed while the reply is handled is captured.
        String mailed = mailedPassword(() -> {
            again.findViewById(R.id.sendBtn).performClick();
            return toast("Mail Sent!!");
        });

        logIn(login, EMAIL, mailed);
        // Logging in with the mailed password opens another dialog; the wait lasts until the
        // latest dialog is no longer the forgot one.
        Dialog change = waitFor(() -> ShadowDialog.getLatestDialog() != again ? ShadowDialog.getLatestDialog() : null);
        // The change dialog arrives with its old-password field already holding the password just
        // used.
        assertEquals(mailed, ((EditText) change.findViewById(R.id.input_oldpass)).getText().toString());
    }

    @Test
    public void changePasswordThenHome() throws Exception {
        register(EMAIL, "secret1");
        // Sends the forgot request straight to the server, so this test begins at the change
        // dialog.
        String mailed = mailedPassword(() -> post("login/forget", "forget", "email", EMAIL));
        Activity login = launch(LoginScreen.class.getName());
        logIn(login, EMAIL, mailed);
        // getLatestDialog is null until a dialog has been shown, and waitFor treats null as not
        // yet.
        Dialog change = waitFor(ShadowDialog::getLatestDialog);

        type(change, R.id.input_newpass, "secret2");
        type(change, R.id.input_confirmpass, "secret3");
        change.findViewById(R.id.saveBtn).performClick();
        // A confirmation that differs from the new password is refused in the dialog with a field
        // error.
        assertEquals("Confirm Password doesn't match", error(change.getWindow().getDecorView(), R.id.input_layout_confirmpass));

        type(change, R.id.input_confirmpass, "secret2");
        change.findViewById(R.id.saveBtn).performClick();
        toast("Updated!!");
        assertEquals(EMAIL, homeEmail(started(login)));
        // A direct login with the new password succeeds, and its user_details flag reads 1 after
        // the change.
        assertEquals("1", post("login", "login", "email", EMAIL, "password", "secret2")
                .getJSONArray("user_details").getJSONObject(0).getString("flag"));
    }

    /** A RegisterScreen, filled in for bob@mail.example and sent. */
    static Activity registerOn(Intent intent, String name, String password) {
        // Builds the screen from the given intent, so the intent LoginScreen started is reused.
        // Each call makes a new screen.
        Activity screen = Robolectric.buildActivity(RegisterScreen.class, intent).setup().get();
        type(screen, R.id.input_fullname, name);
        type(screen, R.id.input_email, "bob@mail.example");
        type(screen, R.id.input_mobile, "5550111");
        type(screen, R.id.input_password, password);
        screen.findViewById(R.id.registerBtn).performClick();
        return screen;
    }

    @Test
    public void registerNowCreatesAccountAndOpensHome() throws Exception {
        Activity login = launch(LoginScreen.class.getName());
        login.findViewById(R.id.registerNowTxt).performClick();
        // Register-now only starts RegisterScreen; that intent is then used to build the form.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterScreen.class.getName(), next.getComponent().getClassName());
        Activity screen = registerOn(next, "Bob Ray", "pass1");
        assertEquals("bob@mail.example", homeEmail(started(screen)));
        // Confirms on the server that the account accepts the password that was typed.
        assertEquals("1", post("login", "login", "email", "bob@mail.example", "password", "pass1").getString("success"));

        // A second registration with the same email, from a new screen, is refused with a toast.
        registerOn(next, "Bob Two", "pass2");
        toast("Email already registered");
    }

    /** Clicks the sign-in button; the sign-in Intent it starts for a result with that request code. */
    static Intent ask(Activity login, int button, int requestCode) {
        login.findViewById(button).performClick();
        // The sign-in button must start an activity for a result, with the expected request code.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // Drops the same start from the plain started-activity queue so that a later started()
        // call sees only the HomeScreen start.
        shadowOf(login).getNextStartedActivity();
        return asked.intent;
    }

    /** The account the stand-in signs in again for that register type and social id. */
    static String socialAccount(String type, String id, String email) throws Exception {
        // Posting the same register type and social id again returns that existing account, whose
        // id is then compared with the session's.
        return post("Register/newregistration", "register", "fullname", "", "email", email, "mobile", "", "password", "",
                "machine_token", "", "register_type", type, "social_id", id).getJSONArray("user_details").getJSONObject(0).getString("id");
    }

    static Intent signInResult(String id, String name, String email) {
        // The extras the sign-in activity hands back: id, name and email.
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("email", email);
    }

    @Test
    public void facebookSignInRegistersAndOpensHome() throws Exception {
        Activity login = launch(LoginScreen.class.getName());

        // A cancelled Facebook result: after the looper idles, no screen opens and no session
        // exists.
        shadowOf(login).receiveResult(ask(login, R.id.facebookLoginBtn, CallbackManager.LOGIN_REQUEST_CODE), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().isLoggedIn());

        shadowOf(login).receiveResult(ask(login, R.id.facebookLoginBtn, CallbackManager.LOGIN_REQUEST_CODE), Activity.RESULT_OK,
                signInResult("fb-77", "Cy Fox", "cy@mail.example"));

        assertEquals("cy@mail.example", homeEmail(started(login)));
        // The session's user id must match the server's account for type FB and id fb-77.
        assertEquals(session().getKeyUserid(), socialAccount("FB", "fb-77", "cy@mail.example"));
    }

    @Test
    public void googleSignInRegistersAndOpensHome() throws Exception {
        Activity login = launch(LoginScreen.class.getName());

        // Google sign-in uses request code 100 and succeeds on its first result.
        shadowOf(login).receiveResult(ask(login, R.id.googlePlusBtn, 100), Activity.RESULT_OK, signInResult("gp-5", "Di Gray", "di@mail.example"));

        assertEquals("di@mail.example", homeEmail(started(login)));
        assertEquals(session().getKeyUserid(), socialAccount("GP", "gp-5", "di@mail.example"));
    }

    /**
     * Fires the drawer's logout item as if tapped, without opening the drawer.
     */
    static void chooseLogout(Activity screen) {
        ((NavigationView) screen.findViewById(R.id.NavView)).getMenu().performIdentifierAction(R.id.navLogout, 0);
    }

    @Test
    public void logoutFromHomeClearsSession() throws Exception {
        // loggedIn writes the session directly, skipping the login screen.
        loggedIn();
        Activity home = launch(HomeScreen.class.getName());
        chooseLogout(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the dialog starts LoginScreen, clears the session and finishes HomeScreen.
        assertEquals(LoginScreen.class.getName(), started(home).getComponent().getClassName());
        assertFalse(session().isLoggedIn());
        assertEquals("", session().getKeyUserid());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFromListsClearsSession() throws Exception {
        // Both list screens are checked in one test, so each round writes a new session and ends
        // by resetting the server itself.
        for (Class<? extends Activity> list : new Class[]{DisplayReminders.class, TodayReminder.class}) {
            loggedIn();
            Activity screen = launch(list.getName());
            chooseLogout(screen);
            // Here logout takes effect at once, with no confirmation dialog to press.
            assertFalse(session().isLoggedIn());
            assertEquals(LoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Empties the server so the next round's loggedIn can register the same email again.
            qreminders.QRemindersServer.reset();
        }
    }
}
