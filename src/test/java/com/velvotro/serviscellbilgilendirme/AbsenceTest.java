/*
 * Drives the dialog for an absence on a picked day against the test server. openFromDrawer logs
 * in, clicks the drawer's eighth item and waits for the dialog's two student tiles; pick moves the
 * day wheel from where it stands; assignment finds a route assignment of the parent's students in
 * the server state by route id. One test marks an evening absence three days ahead and checks that
 * only route 12 gets that day; the other empties every student's routes and checks three refusals
 * shown as toasts. Reads of the server state hold its lock.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.florent37.singledateandtimepicker.widget.WheelDayPicker;
import com.velvotro.serviscellbilgilendirme.pojo.NavDrawerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.State;

/** Job 20: absence on a picked date, opened from the main screen's drawer. */
public class AbsenceTest extends AppTest {

    /** Logs in, opens the drawer item "not_go_on_date" and waits for the student tiles. */
    private StudentNotGoDialogActivity openFromDrawer() {
        LoginActivity login = login("05321112233", "1234");
        // The main screen is built from the intent the login screen started, as the app would open
        // it.
        MainFragmentActivity main = start(MainFragmentActivity.class, waitForStarted(login, MainFragmentActivity.class));
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // Checks the title at position 7 before clicking it, so a reordered drawer fails here
        // instead of opening another screen.
        assertEquals(main.getString(R.string.not_go_on_date), ((NavDrawerItem) drawer.getAdapter().getItem(7)).getTitle());
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        StudentNotGoDialogActivity dialog = start(StudentNotGoDialogActivity.class, waitForStarted(main, StudentNotGoDialogActivity.class));
        LinearLayout students = dialog.findViewById(R.id.studentsContainer);
        // The tiles come from a reply, so the test waits until both are in place.
        waitFor(() -> students.getChildCount() == 2);
        return dialog;
    }

    /** Turns the wheel to today plus the given days (the wheel starts at today). */
    private static void pick(StudentNotGoDialogActivity dialog, int days) {
        WheelDayPicker picker = dialog.findViewById(R.id.notGoStudentDate);
        // Adds to the current value, so calls add up: in the refusal test -1, 8 and -1 leave the
        // wheel at yesterday, then today plus 7, then today plus 6.
        picker.setValue(picker.getValue() + days);
    }

    private State.Assignment assignment(int routeId) {
        for (State.Student student : server.state().parent("05321112233").students) {
            for (State.Assignment assignment : student.routes) {
                if (assignment.routeId == routeId) return assignment;
            }
        }
        // Null when no student of that parent has the route.
        return null;
    }

    @Test
    public void eveningAbsenceOnAPickedDayIsSaved() {
        StudentNotGoDialogActivity dialog = openFromDrawer();
        LinearLayout students = dialog.findViewById(R.id.studentsContainer);
        // The second tile is Ali (students are listed newest first).
        click(students.getChildAt(1), R.id.studentItemContainer);
        // Picking the day is what loads that day's routes.
        pick(dialog, 3);
        // Presses the evening button only after the reply for the picked day has arrived, with
        // route 11 as its first route.
        waitFor(() -> dialog.serviceBus != null && dialog.serviceBus.getRouteListInfo().get(0).getRouteID() == 11);
        click(dialog.getWindow().getDecorView(), R.id.dialogButtonNotGoEvening);
        waitFor(dialog::isFinishing);
        // The key has the same State.DAY format as the server's absent maps.
        String day = LocalDate.now().plusDays(3).format(State.DAY);
        synchronized (server.state()) {
            // The evening press sets route 12 for that day and leaves route 11 without an entry.
            assertEquals(Boolean.TRUE, assignment(12).absent.get(day));
            assertFalse(assignment(11).absent.containsKey(day));
        }
    }

    @Test
    public void pastDaysDaysBeyondTheWeekAndDaysWithoutRouteAreRefused() {
        synchronized (server.state()) {
            // With no routes left, a day that passes the date checks can only fail on the missing
            // route.
            for (State.Student student : server.state().parent("05321112233").students) student.routes.clear();
        }
        StudentNotGoDialogActivity dialog = openFromDrawer();
        // Today minus 1 is in the past.
        pick(dialog, -1);
        click(dialog.getWindow().getDecorView(), R.id.dialogButtonNotGoMorning);
        assertEquals(dialog.getString(R.string.can_not_select_past), ShadowToast.getTextOfLatestToast());
        // Today plus 7 is beyond the allowed range.
        pick(dialog, 8);
        click(dialog.getWindow().getDecorView(), R.id.dialogButtonNotGoMorning);
        assertEquals(dialog.getString(R.string.maximum_change_limit), ShadowToast.getTextOfLatestToast());
        // Today plus 6 passes both date checks and is refused only for having no route.
        pick(dialog, -1);
        click(dialog.getWindow().getDecorView(), R.id.dialogButtonNotGoMorning);
        assertEquals(dialog.getString(R.string.no_active_route_today), ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the dialog.
        assertFalse(dialog.isFinishing());
    }
}
