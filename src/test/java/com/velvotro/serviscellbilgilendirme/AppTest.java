package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stand-in server of stubs/server, started on a free port
 * for each test. The main root is set through the app's own Helper.setBaseURL; the other hosts the
 * code names reach the server through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // Retrofit delivers callbacks on the main thread only on Android, which it recognises by
        // the VM name; Robolectric's JVM is made to answer as the device does.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = newServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Helper.setBaseURL(RuntimeEnvironment.getApplication(), baseUrl());
    }

    protected StubServer newServer() throws Exception {
        return new StubServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread for a second, so that the replies on their way are handled. */
    protected static void handleReplies() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the activity to start the given one (other started intents are passed over). */
    protected static Intent waitForStarted(final Activity activity, final Class<? extends Activity> next) {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Logs in through the login screen as a user does: the first-run dialog, the form, and the
     * licence dialog's Agree. Returns the login activity, which then starts the main screen.
     */
    protected LoginActivity login(String phone, String password) {
        return login(phone, password, R.id.dialogButtonAgree);
    }

    /** As login(phone, password), answering the licence dialog with the given button. */
    protected LoginActivity login(String phone, String password, int licenceButton) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        if (Helper.isFirstLoginToApplication(login)) {
            click(latestDialog().getWindow().getDecorView(), R.id.dialogButtonKnow);
        }
        View form = login.getWindow().getDecorView();
        type(form, R.id.edittextPhoneNumber, phone);
        type(form, R.id.edittextPassword, password);
        click(form, R.id.buttonSignIn);
        waitFor(() -> Helper.isUserLoggedIn(login) || snackbarText(login) != null);
        if (Helper.isUserLoggedIn(login) && !Helper.isUserAcceptContract(login)) {
            click(latestDialog().getWindow().getDecorView(), licenceButton);
        }
        return login;
    }
}
