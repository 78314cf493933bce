package valrenex.threebeavers.com.valrenex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import qreminders.QRemindersServer;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the qreminders stand-in runs, empty, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        QRemindersServer.start(System.getProperty("qreminders.keystore"));
        pauseFrames();
    }

    /** Frames run only when a test moves the clock, so a screen's spinner turns only as far as the test lets it. */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Before
    public void emptyServer() {
        pauseFrames();
        QRemindersServer.reset();
        CommonClass.category = "";
        CommonClass.updatestatus = CommonClass.impDocStatus = CommonClass.isAdded = CommonClass.NOTIFY_ME = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity launch(String className) throws ClassNotFoundException {
        Intent intent = new Intent(app(), Class.forName(className));
        return (Activity) Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    /** A form POST to the stand-in, as the app sends it; the reply's JSON. */
    static JSONObject post(String endpoint, String tokenName, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("token", CommonClass.getToken(tokenName));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url("http://api.example/qreminders/" + endpoint).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** An account on the stand-in; its user id. */
    static String register(String email, String password) throws Exception {
        JSONObject reply = post("Register/newregistration", "register", "fullname", "Ann Lee", "email", email,
                "mobile", "5550100", "password", password, "machine_token", "", "register_type", "", "social_id", "");
        return reply.getJSONArray("user_details").getJSONObject(0).getString("id");
    }

    /** A new account, logged in on this device as the login screen would leave it; its user id. */
    static String loggedIn() throws Exception {
        String userid = register("ann@mail.example", "secret1");
        new SharedPreferenceClass(app()).createLoginSession(userid, "Ann Lee", "ann@mail.example", "5550100");
        return userid;
    }

    /** Lets one frame pass: the layout pass that a new window or a typed field waits for. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Runs the main looper, a frame a turn, until the condition holds: the app's requests reply on it. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            frame();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
        return null;
    }
}
