/*
 * Drives push handling end to end under Robolectric: push() builds a OneSignal-style JSON payload
 * from a notification the stub server already holds, and the tests pass it to OneSignal's received
 * and opened handlers. They then check the local database, the open list on the main screen, the
 * confirmation the app sends back to the server, and the activity that an opened push starts. Each
 * time the code builds the payload or polls for the confirmation, it holds the monitor of
 * server.state(), because that state is shared with the server that answers the app's requests.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentNotifications;
import com.velvotro.serviscellbilgilendirme.pojo.NotificationPojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.State;

/** Job 8: a push received and opened, delivered through the OneSignal stand-in. */
public class PushTest extends AppTest {

    private static final String PHONE = "05321112233";

    /** The server sends Zeynep's boarding notification again as a new push; its JSON payload. */
    private String push() {
        // Locks the server state so that copying the notification and registering the push happen
        // as one step.
        synchronized (server.state()) {
            // Copies the data of the parent's second stored notification, so changing collapse_key
            // and message below leaves the server's own record as it was.
            JsonObject data = server.state().parent(PHONE).notifications.get(1).data.deepCopy();
            // The first test expects the app to send this collapse key, n-push, back in its
            // confirmation.
            data.addProperty("collapse_key", "n-push");
            data.addProperty("message", "Zeynep Yılmaz okuldan ayrıldı");
            JsonObject payload = new JsonObject();
            payload.addProperty("title", "Servise bindi");
            payload.addProperty("collapseId", "n-push");
            // The server state's push call gets the phone and the edited data, and the JSON it
            // returns becomes additionalData in the payload.
            payload.add("additionalData", server.state().push(PHONE, data));
            // The payload is turned into a string so it can go straight to
            // handleNotificationReceived or handleNotificationOpened.
            return payload.toString();
        }
    }

    private ActivityController<MainFragmentActivity> mainScreen() {
        // Logs in with the parent's password and takes the intent of the main screen that login
        // started, so the activity below is built with the same extras.
        Intent main = waitForStarted(login(PHONE, "1234"), MainFragmentActivity.class);
        // setup() takes the activity through create, start and resume, and the controller is
        // returned so that a test can pause and stop it later.
        return Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
    }

    @Test
    public void receivedPushIsStoredConfirmedAndRefreshesTheOpenScreen() throws Exception {
        MainFragmentActivity main = mainScreen().get();
        ListView list = main.findViewById(R.id.listViewAllRoutes);
        // The list shows three rows before the push, and after the push it must show exactly one,
        // so a list that was never refreshed fails the later wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        OneSignal.handleNotificationReceived(push());

        // This is read right after the handler returns, so the push must be stored by the time the
        // call comes back, and it must be the only row.
        List<NotificationPojo> stored = new DBManager(main).getAllNotifications();
        assertEquals(1, stored.size());
        assertEquals("Zeynep Yılmaz okuldan ayrıldı", stored.get(0).getMessage());
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView is called with no recycled view, so the first row is built fresh and its student
        // name can be read without the list being laid out.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewNotificationItemStudentName);
        assertEquals("Zeynep Yılmaz", name.getText().toString());
        // The confirmation reaches the server after some delay, so the test polls for it while
        // holding the state lock.
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().notificationCallbacks.size() == 1;
            }
        });
        // The single callback must carry the logged-in phone and the collapse key set in push().
        State.NotificationCallback callback = server.state().notificationCallbacks.get(0);
        assertEquals(PHONE, callback.userPhone);
        assertEquals("n-push", callback.collapseKey);
    }

    @Test
    public void pushWhileLoggedOutIsNeitherStoredNorConfirmed() throws Exception {
        // No one logs in here, so the push arrives while no user is signed in.
        Application app = RuntimeEnvironment.getApplication();
        OneSignal.handleNotificationReceived(push());
        // Both checks run at once, with no wait, so nothing may be stored during the handler call
        // and no confirmation may have been sent by then.
        assertTrue(new DBManager(app).getAllNotifications().isEmpty());
        assertTrue(server.state().notificationCallbacks.isEmpty());
    }

    @Test
    public void openedPushShowsTheNotificationsScreen() throws Exception {
        // The main screen is paused and stopped, so the opened push has to start an activity
        // rather than update a visible one.
        mainScreen().pause().stop();
        OneSignal.handleNotificationOpened(push(), null);
        // getNextStartedActivity removes and returns the started intents one at a time, in order.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (opened.getComponent() == null) { // passes over the location permission prompt
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("notification", false));
        // Starting from the intent that carries the notification extra must put the notifications
        // fragment into the frame container.
        MainFragmentActivity main = start(MainFragmentActivity.class, opened);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentNotifications);
    }
}
