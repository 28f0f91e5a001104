/*
 * Base class for the app's Robolectric tests. Before each test it takes the shared in-process
 * backend server, resets its tables to the seed data and takes the application. After each test it
 * waits until no other thread runs app code, because a late worker would reach the next test's
 * reset server. The main looper only runs when a helper calls idle, so every action is followed by
 * idle. Waits poll a condition while real worker threads talk to the server.
 */
package com.zenvirix.baicaihui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.baicaihui.utils.SessionPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server of stubs/ runs in-process with its seed data, the
 * app is pointed at it through the api.base setting, and the screens run under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() {
        // All tests use the same server instance, and reset brings its tables back to the seed
        // rows, so every test starts from the same data.
        server = BackendServer.shared();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** No worker of this test may reach the server after the next test's reset or post into its screens. */
    @After
    public void endWorkers() throws Exception {
        waitForWorkers();
    }

    /** Runs the main looper until no thread but this one runs app code: the screens' loads have ended. */
    protected void waitForWorkers() throws Exception {
        waitUntil(() -> !workerRunning());
        // The workers may have posted callbacks to the main looper before ending; idle runs them
        // before returning.
        idle();
    }

    private static boolean workerRunning() {
        // Any thread other than the caller counts as a worker while one of its stack frames
        // belongs to a com.zenvirix. or com.albetia. class. Pool threads that are waiting for work
        // have no such frames and do not count.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (thread.getKey() != Thread.currentThread() && (name.startsWith("com.zenvirix.") || name.startsWith("com.albetia."))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the session as a login of that seed user would, once the loads of the screens shown
     * so far have ended (they would otherwise save the earlier user over it).
     */
    protected void loginAs(String userId) throws Exception {
        waitForWorkers();
        JSONObject user = server.user(userId);
        SessionPrefs.putValue(app, "user_id", userId);
        SessionPrefs.putValue(app, "user_role", user.getString("user_role"));
        SessionPrefs.putValue(app, "login_name", user.getString("login_name"));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // nanoTime is monotonic, so the 15-second limit does not depend on clock changes. Each
        // pass runs the main looper, checks the condition and sleeps 20 ms, which gives about 750
        // passes before the test fails.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app, activityClass));
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup runs the activity through create, start, resume and visible; idle then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted(Activity activity) {
        // Robolectric removes the returned intent from its queue, so a second call returns the
        // next started activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first visible view under root whose text equals text, or null. */
    protected static TextView withText(View root, String text) {
        // isShown requires the view and all its ancestors to be visible and attached. The search
        // is depth-first in child order, so the match nearest the top of the tree wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
