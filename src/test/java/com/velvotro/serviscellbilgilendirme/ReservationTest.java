/*
 * Covers the reservation screen that two drawer positions open. selectRoute logs in, opens the
 * item and presses the route button, and routeChoices waits for the list dialog that follows the
 * progress dialog. The tests then pick a route, book it for today, and check both the screen and
 * the student record on the server, which they read under the state lock. The last test holds that
 * lock while it confirms and switches drawer item, then lets replies through with handleReplies,
 * and checks that the booking was still stored.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import stubserver.State;

/** Job 22: reservation and additional vehicle (FragmentReservation, both drawer items). */
public class ReservationTest extends AppTest {

    /** Opens the drawer item and presses "select route"; returns the main screen. */
    private MainFragmentActivity selectRoute(String phone, String password, int position) {
        // Reuses the drawer helper from RoutesTest, and these tests use position 5 for reservation
        // and position 6 for an additional vehicle.
        MainFragmentActivity main = RoutesTest.openDrawerItem(this, phone, password, position);
        click(main.getWindow().getDecorView(), R.id.buttonSelectRoute);
        return main;
    }

    private static CharSequence[] routeChoices() {
        // The progress dialog shown during the request is an AlertDialog too.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // getItems returns the list entries of the dialog, which are the routes offered for
        // selection.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    @Test
    public void reservationBooksThePickedRouteForToday() {
        MainFragmentActivity main = selectRoute("05334445566", "5678", 5);
        // The parent is offered exactly one route for reservation, while position 6 offers a
        // different single route.
        assertArrayEquals(new CharSequence[]{"Rezervasyon - Ulus Vardiyası"}, routeChoices());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        View screen = main.getWindow().getDecorView();
        // Picking a choice writes its label onto the select button.
        assertEquals("Rezervasyon - Ulus Vardiyası", ((Button) screen.findViewById(R.id.buttonSelectRoute)).getText().toString());
        click(screen, R.id.buttonThisDay);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.reservation_do_question), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the completed message, and after it the time row must be hidden.
        waitFor(() -> main.getString(R.string.complated).equals(snackbarText(main)));
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutTime).getVisibility());
        synchronized (server.state()) {
            State.Student student = server.state().parent("05334445566").students.get(0);
            // 32 is the id of the picked route, kept on the server as the student's temporary
            // route.
            assertEquals(Integer.valueOf(32), student.tempRouteId);
            // The first route assignment is marked absent under today's date key, formatted with
            // State.DAY.
            assertEquals(Boolean.TRUE, student.routes.get(0).absent.get(LocalDate.now().format(State.DAY)));
        }
    }

    @Test
    public void additionalVehicleOffersOnlyShiftTwoRoutes() {
        selectRoute("05334445566", "5678", 6);
        assertArrayEquals(new CharSequence[]{"Ek Sefer - Kızılay"}, routeChoices());
    }

    @Test
    public void parentWithoutPersonnelIsWarned() {
        MainFragmentActivity main = selectRoute("05321112233", "1234", 5);
        // Waits for any snackbar and then compares it, so a different message fails the assertion
        // instead of timing out.
        waitFor(() -> snackbarText(main) != null);
        assertEquals(main.getString(R.string.not_find_personnel), snackbarText(main));
    }

    @Test
    public void bookingAnsweredAfterTheScreenWasLeftIsKept() {
        MainFragmentActivity main = selectRoute("05334445566", "5678", 5);
        // The return value is ignored, because this call only waits until the choice dialog has
        // replaced the progress dialog.
        routeChoices();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(main.getWindow().getDecorView(), R.id.buttonThisDay);
        synchronized (server.state()) {
            // The positive click sends the booking while the lock is held, and drawer item 0 then
            // replaces the reservation screen before the server can change its state.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MyHomeTest.openDrawerItem(main, 0);
        }
        // Lets the held replies be handled now that the reservation fragment is gone.
        handleReplies();
        // The booking must still be saved on the server even though its screen was left.
        assertEquals(Integer.valueOf(32), server.state().parent("05334445566").students.get(0).tempRouteId);
    }
}
