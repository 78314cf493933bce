/*
 * Wraps one private preference file, ReminderSession. It holds the login session, the push token,
 * a few change flags, a cached important-documents JSON string and the passcode. Every write uses
 * commit(), so the value is on disk before the call returns. checkLogin and logoutUser both go
 * through openLogin, which starts LoginScreen from whatever context this object was built with.
 */
package valrenex.threebeavers.com.valrenex.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import valrenex.threebeavers.com.valrenex.LoginScreen;

/**
 * The login session and the app's small saved values. Getters give "" rather than null.
 */
public class SharedPreferenceClass {

    private static final String PREF_NAME = "ReminderSession";
    private static final String IS_LOGIN = "isLoggedIn";
    /**
     * These four public keys are also the map keys getUserDetails returns.
     */
    public static final String KEY_USERID = "userid";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    private static final String KEY_FCM_TOKEN = "fcmToken";
    private static final String KEY_ADDED = "isAdded";
    private static final String KEY_IMPDOC_CHANGED = "impDocChanged";
    private static final String KEY_IMPDOC_JSON = "impDocJson";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_CHANGE_PASSWORD = "changePassword";

    /**
     * Used only to start LoginScreen. RegisterScreen passes the application context, which is why
     * openLogin adds NEW_TASK.
     */
    private final Context context;
    private final SharedPreferences pref;

    public SharedPreferenceClass(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String userid, String name, String email, String mobile) {
        // All five values go in one edit, so isLoggedIn never reads true with the user fields not
        // yet written.
        pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_USERID, userid).putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email).putString(KEY_MOBILE, mobile).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /** Sends a logged-out user to the login screen. */
    public void checkLogin() {
        // Only starts LoginScreen; the calling screen stays open unless it finishes itself.
        if (!isLoggedIn()) {
            openLogin();
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USERID, getKeyUserid());
        user.put(KEY_NAME, pref.getString(KEY_NAME, ""));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, ""));
        return user;
    }

    public String getKeyUserid() {
        return pref.getString(KEY_USERID, "");
    }

    /** Clears the session, keeping this install's push token, and opens the login screen. */
    public void logoutUser() {
        String fcmToken = getfcmToken();
        // clear() runs before the puts in the same edit, so the token survives. The passcode,
        // every flag and the cached JSON are wiped along with the session.
        pref.edit().clear().putString(KEY_FCM_TOKEN, fcmToken).commit();
        openLogin();
    }

    private void openLogin() {
        Intent login = new Intent(context, LoginScreen.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP drops any screens above
        // an existing LoginScreen.
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(login);
    }

    public void savefcmToken(String token) {
        pref.edit().putString(KEY_FCM_TOKEN, token).commit();
    }

    public String getfcmToken() {
        return pref.getString(KEY_FCM_TOKEN, "");
    }

    public void newItemAdded(boolean added) {
        pref.edit().putBoolean(KEY_ADDED, added).commit();
    }

    public boolean isAdded() {
        return pref.getBoolean(KEY_ADDED, false);
    }

    public void newIMpDocAdded(boolean changed) {
        pref.edit().putBoolean(KEY_IMPDOC_CHANGED, changed).commit();
    }

    public boolean isImpDocChanged() {
        return pref.getBoolean(KEY_IMPDOC_CHANGED, false);
    }

    public void saveJSon(String json) {
        pref.edit().putString(KEY_IMPDOC_JSON, json).commit();
    }

    public String getImpDocJson() {
        return pref.getString(KEY_IMPDOC_JSON, "");
    }

    public void removeJson() {
        // Removes only the cached JSON, so getImpDocJson returns an empty string again.
        pref.edit().remove(KEY_IMPDOC_JSON).commit();
    }

    public void addPasscode(String passcode) {
        pref.edit().putString(KEY_PASSCODE, passcode).commit();
    }

    public String getPasscode() {
        return pref.getString(KEY_PASSCODE, "");
    }

    public boolean isPasscodeExist() {
        // An empty passcode counts as none being set, so storing "" turns the passcode off.
        return !getPasscode().isEmpty();
    }

    public void changepassword(boolean mustChange) {
        pref.edit().putBoolean(KEY_CHANGE_PASSWORD, mustChange).commit();
    }
}
