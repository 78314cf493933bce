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

import qreminders.QRemindersServer;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the qreminders stand-in runs, empty, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Starts the stand-in. The screens restart their progress animation whenever it ends, so
     * frames run only when a test moves the clock.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        QRemindersServer.start(System.getProperty("qreminders.keystore"));
        ShadowChoreographer.setPaused(true);
    }

    @Before
    public void emptyServer() {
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

    /** Runs the main looper until the condition holds: the app's requests reply on it. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
