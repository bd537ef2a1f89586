package com.eldero.bianli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.bianli.activities.LoginActivity;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(tmp.newFolder("files"));
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs what the main looper has until the condition holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Takes the step with the backend out of reach, until the app reports the failed connection. */
    protected static void offline(Runnable step) {
        String host = System.clearProperty("http.proxyHost");
        step.run();
        waitToast("网络连接失败");
        System.setProperty("http.proxyHost", host);
    }

    protected static <T extends Activity> T show(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T show(Class<T> cls) {
        return show(cls, null);
    }

    /** Shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in row pos of the list. */
    protected static String row(AdapterView<?> l, int pos, int id) {
        return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
    }

    /** Answers the permissions the activity asked for, as a user would; gives what was asked. */
    protected static String[] answerPermissions(Activity a, int result) {
        shadowOf(a).getNextStartedActivity(); // the permission dialog, on both lists
        shadowOf(a).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked.requestedPermissions;
    }

    /** Launches the manifest's launcher activity and answers its permission request. */
    @SuppressWarnings("unchecked")
    protected static Activity launch(int result) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = show((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        answerPermissions(a, result);
        return a;
    }

    /** Sends the login form, without waiting for the answer. */
    protected static LoginActivity logIn(String user, String pass) {
        LoginActivity login = show(LoginActivity.class);
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, pass);
        click(login, R.id.login_login);
        return login;
    }

    /** Logs in through the login screen. */
    protected static void login(String user) {
        LoginActivity login = logIn(user, "123456");
        waitFor(login::isFinishing);
    }
}
