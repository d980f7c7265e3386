/*
 * Drives the seven-day list opened from the service bus hub. toggleTomorrow sets every route's
 * days to "1111111", logs in, finds Ali among the students stored at login, opens the hub with him
 * as JSON, presses a button, toggles the list's row 1 and confirms through the snackbar's action,
 * running an optional step just before the confirm. The tests check the saved flags per route
 * assignment in the server state, and that a refused or unsent save shows request_unsuccessful and
 * leaves the screen open.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.State;

/** Job 17: seven-day go / notification flags, from the service bus hub's buttons. */
public class DayFlagsTest extends AppTest {

    /**
     * Tomorrow's key in the server's State.DAY format, the day of the list's row 1.
     */
    private final String tomorrow = LocalDate.now().plusDays(1).format(State.DAY);

    /** Logs in, opens the hub for Ali, presses the button and toggles tomorrow's row, then saves. */
    private StudentDateListActivity toggleTomorrow(int button) throws Exception {
        return toggleTomorrow(button, () -> { });
    }

    private StudentDateListActivity toggleTomorrow(int button, Runnable beforeSave) throws Exception {
        synchronized (server.state()) {
            // Changed before login so that the app reads the new days.
            for (State.Route route : server.state().routes) route.days = "1111111";
        }
        LoginActivity login = login("05321112233", "1234");
        StudentDetailInfo ali = null;
        // The students come from the local database the login filled; ali stays null if no name
        // matches.
        for (StudentDetailInfo student : new DBManager(login).getAllStudents()) {
            if (student.getStudentName().equals("Ali Yılmaz")) ali = student;
        }
        StudentBusRouteActivity hub = start(StudentBusRouteActivity.class,
                new Intent().putExtra("student", new Gson().toJson(ali)));
        TextView driver = hub.findViewById(R.id.driverName);
        // The driver's name shows the hub's reply has arrived, so the button is pressed only after
        // the hub has its routes.
        waitFor(() -> driver.getText().toString().contains("Hasan Kaya"));
        click(hub.getWindow().getDecorView(), button);
        StudentDateListActivity days = start(StudentDateListActivity.class, waitForStarted(hub, StudentDateListActivity.class));
        ListView list = days.findViewById(R.id.dateListView);
        assertEquals(7, list.getAdapter().getCount());
        // Row 1 is tomorrow; toggling it makes the screen ask through the snackbar whether to
        // save.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> "Değişiklikleri kaydetmek ister misiniz?".equals(snackbarText(days)));
        // Runs after the change and before the save, so a test can alter the server in between.
        beforeSave.run();
        click(days.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        return days;
    }

    private State.Assignment assignment(int routeId) {
        // Looks only at the parent's first student.
        for (State.Assignment assignment : server.state().parent("05321112233").students.get(0).routes) {
            if (assignment.routeId == routeId) return assignment;
        }
        return null;
    }

    @Test
    public void morningAbsenceForTomorrowIsSaved() throws Exception {
        StudentDateListActivity days = toggleTomorrow(R.id.morningStudent);
        waitFor(() -> "İşleminiz kaydedildi".equals(snackbarText(days)));
        synchronized (server.state()) {
            // The morning button writes to route 11's absent map.
            assertEquals(Boolean.TRUE, assignment(11).absent.get(tomorrow));
            // Today was left untouched, yet it is saved too as FALSE, so the save sends the list's
            // days and not only the toggled row.
            assertEquals(Boolean.FALSE, assignment(11).absent.get(LocalDate.now().format(State.DAY)));
            assertNull(assignment(12).absent.get(tomorrow));
        }
        // The screen finishes only after a delay, so the looper is advanced by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(days.isFinishing());
    }

    @Test
    public void eveningNotificationOffForTomorrowIsSaved() throws Exception {
        StudentDateListActivity days = toggleTomorrow(R.id.eveningNotification);
        waitFor(() -> "İşleminiz kaydedildi".equals(snackbarText(days)));
        synchronized (server.state()) {
            // The evening notification button writes to route 12's notify map and touches neither
            // the absences nor route 11.
            assertEquals(Boolean.FALSE, assignment(12).notify.get(tomorrow));
            assertNull(assignment(12).absent.get(tomorrow));
            assertNull(assignment(11).notify.get(tomorrow));
        }
    }

    @Test
    public void refusedOrUnsentSaveSaysSoAndKeepsTheScreen() throws Exception {
        StudentDateListActivity days = toggleTomorrow(R.id.morningStudent, () -> {
            synchronized (server.state()) {
                // Changing the password on the server after login makes it refuse the save.
                server.state().parent("05321112233").password = "changed";
            }
        });
        String unsuccessful = days.getString(R.string.request_unsuccessful);
        waitFor(() -> unsuccessful.equals(snackbarText(days)));

        // With the server stopped the save cannot be sent, and the same message is shown.
        server.stop();
        ListView list = days.findViewById(R.id.dateListView);
        // Toggling another row makes a new change, so the save snackbar is shown again.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> "Değişiklikleri kaydetmek ister misiniz?".equals(snackbarText(days)));
        click(days.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        waitFor(() -> unsuccessful.equals(snackbarText(days)));
        // Neither failure closes the screen.
        assertFalse(days.isFinishing());
    }
}
