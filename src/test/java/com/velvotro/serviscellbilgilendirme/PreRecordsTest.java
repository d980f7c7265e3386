/*
 * Tests the pre-records list, reached from the login screen's sign-up button (with the
 * pre-registration login in between) and from the main screen's drawer, and the row texts that
 * describe each record's confirmation and payment. openListFromLoginScreen, openPreLogin and rows
 * are static so other tests can reuse them to reach the pre-registration screens. Records for the
 * seed parent are added to the server under its lock before login, so the list loads them.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationFirmCode;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** Job 25: the pre-records list, from the login screen's sign-up button and from the drawer. */
public class PreRecordsTest extends AppTest {

    /** A logged-out user presses the login screen's sign-up button: the pre-records list. */
    static ActivityController<ActivityPreRegistrationList> openListFromLoginScreen() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // On a first run the login screen shows an info dialog, which must be dismissed before the
        // sign-up button can be clicked.
        if (Helper.isFirstLoginToApplication(login)) {
            click(latestDialog().getWindow().getDecorView(), R.id.dialogButtonKnow);
        }
        click(login.getWindow().getDecorView(), R.id.buttonSignUp);
        // The list is returned as a controller, so callers can pause, resume or recreate it.
        return Robolectric.buildActivity(ActivityPreRegistrationList.class,
                waitForStarted(login, ActivityPreRegistrationList.class)).setup();
    }

    /** With no stored user the list sends the user on to the pre-registration login. */
    static ActivityPreRegistrationLogin openPreLogin(ActivityPreRegistrationList list) {
        return start(ActivityPreRegistrationLogin.class, waitForStarted(list, ActivityPreRegistrationLogin.class));
    }

    /** Each row as "name|confirmation|price", as the adapter draws it. */
    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each position gets a freshly inflated row whose three text views are joined with
            // "|", giving strings of the form "name|confirmation|price".
            View row = adapter.getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.textViewStudentName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewConfirm)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewPrice)).getText());
        }
        return rows;
    }

    @Test
    public void signUpButtonLeadsThroughPreLoginToTheRecordsAndExitForgetsTheUser() {
        ActivityController<ActivityPreRegistrationList> list = openListFromLoginScreen();
        ActivityPreRegistrationLogin preLogin = openPreLogin(list.get());
        View form = preLogin.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, "05367778899");
        type(form, R.id.textPassword, "abcd");
        click(form, R.id.buttonEnter);
        waitForStarted(preLogin, ActivityPreRegistrationFirmCode.class);

        // Pausing and resuming makes the list load again, now that the pre-registration login has
        // stored a user.
        list.pause().resume();
        ListView listView = list.get().findViewById(R.id.listViewPreRegistration);
        waitFor(() -> listView.getAdapter() != null);
        // The seed pre-record shows as a single row: confirmed but unpaid, cash, 1150 TL.
        assertEquals(Arrays.asList("Elif Şahin|Onaylandı (Ödenmedi)|Nakit - 1150 TL"), rows(listView));

        click(list.get().getWindow().getDecorView(), R.id.buttonExit);
        // button1 is the confirmation dialog's positive button; confirming clears the stored user,
        // after which the list shows its not-found panel and hides the exit button.
        click(latestDialog().getWindow().getDecorView(), android.R.id.button1);
        assertNull(Helper.getUserInformationPojo(list.get()));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.relativeLayoutNotFound).getVisibility());
        assertEquals(View.GONE, list.get().findViewById(R.id.buttonExit).getVisibility());
    }

    @Test
    public void drawerItemListsTheParentsRecordsWithTheirPaymentStateAndAddsOne() {
        synchronized (server.state()) {
            // Three records cover the price texts: confirmed, pay type 0, price 500 and 200 paid
            // gives "200 TL Ödendi" and "Ödeme bekliyor - 300 TL" (500 − 200); pay type 1 with 3
            // installments and a card price of 1260 shows "3 taksit/1260 TL" instead of its price
            // of 1200; a null price gives "Ücreti belirlenmedi".
            record("Ali Yılmaz", true, 0, 500.0, 200, null, null);
            record("Can Yılmaz", false, 1, 1200.0, 0, 3, 1260.0);
            record("Ece Yılmaz", false, 0, null, 0, null, null);
        }
        LoginActivity login = login("05321112233", "1234");
        MainFragmentActivity main = start(MainFragmentActivity.class, waitForStarted(login, MainFragmentActivity.class));
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 8, 8);
        waitFor(() -> main.findViewById(R.id.listViewPreRegistration) != null);
        ListView listView = main.findViewById(R.id.listViewPreRegistration);
        waitFor(() -> listView.getAdapter() != null);

        // On this page the main screen's bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutBar).getVisibility());
        assertEquals(Arrays.asList(
                "Ali Yılmaz|Onaylandı (200 TL Ödendi)|Ödeme bekliyor - 300 TL",
                "Can Yılmaz|Onay bekliyor (Ödenmedi)|Kredi Kartı - 3 taksit/1260 TL",
                "Ece Yılmaz|Onay bekliyor (Ödenmedi)|Ücreti belirlenmedi"), rows(listView));

        click(main.getWindow().getDecorView(), R.id.fabAdd);
        waitForStarted(main, ActivityPreRegistrationFirmCode.class);
    }

    /**
     * Every record goes to the seed parent's phone under one fixed group id; callers must hold the
     * server state's lock, since this adds to the server's list.
     */
    private void record(String name, boolean confirmed, int payTypeId, Double price, double paid,
                        Integer installments, Double cardPrice) {
        State.PreRecord record = new State.PreRecord();
        record.phone = "05321112233";
        record.groupId = "0f1c2a9e-6b7d-4c1e-9a2f-1d2e3f4a5b6c";
        record.studentName = name;
        record.confirmation = confirmed;
        record.payTypeId = payTypeId;
        record.discountPrice = price;
        record.paidMoney = paid;
        record.installmentCount = installments;
        record.creditCardPrice = cardPrice;
        server.state().preRecords.add(record);
    }

    @Test
    public void rotatedListShowsOneList() {
        ActivityController<ActivityPreRegistrationList> list = openListFromLoginScreen();
        // Recreating the activity, as a rotation would, must leave one list fragment attached
        // rather than one for each creation.
        list.recreate();
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().size());
    }
}
