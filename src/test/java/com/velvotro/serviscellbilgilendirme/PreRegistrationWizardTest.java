/*
 * Goes through the pre-registration wizard as a user would: pre-registration login, firm code,
 * then the pages for students, parent, address, map point and price, and then checks the records
 * the stub server stored. The static helpers are shared with other tests, and each one fills the
 * page the wizard is showing, so calls must follow page order, with next moving one page on. Pick
 * lists and confirmations are dialogs found through latestDialog, and server records are read
 * under the state's lock.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationFirmCode;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationStep;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationCountry;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationMap;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationNewStudent;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationParent;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationPayment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** Job 30: the pre-registration wizard, from the firm code to the record. */
public class PreRegistrationWizardTest extends AppTest {

    @Test
    public void wizardSendsTheRecordWithPriceAndDraggedPoint() {
        // CNK001 is a firm whose price page shows a price, unlike BHC002 below.
        ActivityPreRegistrationStep step = openWizard("CNK001");
        assertEquals(Arrays.asList("Erkek", "Kız"), addStudent(step, "Deniz Kaya"));
        next(step);
        fillParent(step);
        next(step);
        // Back from the address page to the students: the students page is built again.
        click(step.getWindow().getDecorView(), R.id.buttonBack);
        click(step.getWindow().getDecorView(), R.id.buttonBack);
        // Offering both genders again shows that the rebuilt students page works; with a second
        // student added, the server gets two records.
        assertEquals(Arrays.asList("Erkek", "Kız"), addStudent(step, "Ece Kaya"));
        // The parent page keeps its fields, so it is passed over; the address page is filled again
        // before the map.
        next(step);
        next(step);
        fillAddress(step);
        next(step);

        View mapPage = page(step, FragmentPreRegistrationMap.class);
        // The address text joins the neighborhood, the typed avenue followed by "cadde", and the
        // city and district.
        assertEquals("Kızılay Atatürk cadde Ankara/Çankaya", ((TextView) mapPage.findViewById(R.id.editAddress)).getText().toString());
        GoogleMap map = map(mapPage);
        Marker marker = map.getMarkers().get(0);
        // The marker first goes to the point the address search found; the exact coordinates are
        // compared.
        waitFor(() -> marker.getPosition().latitude == 39.9208 && marker.getPosition().longitude == 32.8541);
        // A long click on the map shows the "Yer değiştirildi" snackbar, and the drag then moves
        // the marker to 39.925, 32.86, which is the point the record must carry.
        map.performMapLongClick(new LatLng(39.93, 32.85));
        waitFor(() -> snackbarText(step) != null);
        assertEquals("Yer değiştirildi", snackbarText(step));
        map.dragMarker(marker, new LatLng(39.925, 32.86));
        next(step);

        View pricePage = page(step, FragmentPreRegistrationPayment.class);
        TextView price = pricePage.findViewById(R.id.textViewPrice);
        // The price text becomes visible only after the price page has its result, so the payment
        // type is chosen only after that.
        waitFor(() -> price.isShown());
        choose(pricePage, R.id.buttonPaymentType, "Nakit");
        next(step);
        synchronized (server.state()) {
            // The record is held at the server: the progress dialog shows meanwhile.
            clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            // The server's state stays locked until this block ends, so the dialog shown after
            // confirming is still the progress dialog when it is checked.
            assertTrue(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
        }
        waitForStarted(step, ActivityPreRegistrationList.class);

        List<State.PreRecord> records = newRecords();
        // The server stores one record for each student.
        assertEquals(2, records.size());
        State.PreRecord first = records.get(0), second = records.get(1);
        assertEquals("Deniz Kaya", first.studentName);
        // Choosing "Nakit" is stored as pay type 2.
        assertEquals(2, first.payTypeId);
        assertEquals(3, (int) first.classInfo);
        // The second student's price is 90% of the first: for example 1000 and 900, and the page
        // then shows their sum followed by " TL".
        assertEquals(first.discountPrice * 0.9, second.discountPrice, 0.001);
        assertEquals(first.discountPrice + second.discountPrice + " TL", price.getText().toString());
        // A delta of 0 requires the dragged position to be stored exactly.
        assertEquals(39.925, first.mapCoordinate.get("Latitude").getAsDouble(), 0);
        assertEquals(32.86, first.mapCoordinate.get("Longitude").getAsDouble(), 0);
        assertEquals("Kızılay", first.address.get("Neighborhood").getAsString());
    }

    @Test
    public void firmWithoutPriceTakesAPreRecordOnly() {
        ActivityPreRegistrationStep step = openWizard("BHC002");
        View pricePage = toPricePage(step);
        // For a firm without a price, the next button reads "Ön Kayıt" and the payment type button
        // is hidden.
        assertEquals("Ön Kayıt", ((TextView) step.findViewById(R.id.buttonNext)).getText().toString());
        assertFalse(pricePage.findViewById(R.id.buttonPaymentType).isShown());
        next(step);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForStarted(step, ActivityPreRegistrationList.class);
        State.PreRecord record = newRecords().get(0);
        assertEquals("Deniz Kaya", record.studentName);
        // The record carries no price and priceCalculate is false.
        assertNull(record.discountPrice);
        assertFalse(record.priceCalculate);
    }

    // ---- the wizard as a user goes through it (also used by CardPaymentTest) ----

    /** One student, the parent, the address and the point the address search finds; then the price page. */
    static View toPricePage(ActivityPreRegistrationStep step) {
        // Waits until the marker has moved to the address search's point before going on, so the
        // record is sent with that point.
        Marker marker = map(toMapPage(step)).getMarkers().get(0);
        waitFor(() -> marker.getPosition().latitude == 39.9208);
        next(step);
        TextView button = step.findViewById(R.id.buttonNext);
        // The price page changes the next button's text once it is ready (to "Ön Kayıt" for a firm
        // without a price), so the wait ends when the text is no longer "İleri".
        waitFor(() -> !button.getText().toString().equals("İleri"));
        return page(step, FragmentPreRegistrationPayment.class);
    }

    /** One student, the parent and the address; then the map page. */
    static View toMapPage(ActivityPreRegistrationStep step) {
        addStudent(step, "Deniz Kaya");
        next(step);
        fillParent(step);
        next(step);
        fillAddress(step);
        next(step);
        return page(step, FragmentPreRegistrationMap.class);
    }

    /** Pre-registration login of the seed user, then the firm code, which starts the wizard. */
    static ActivityPreRegistrationStep openWizard(String firmCode) {
        // The pre-registration login is started directly with an empty intent, skipping the list,
        // and the seed user's credentials are typed.
        ActivityPreRegistrationLogin login = start(ActivityPreRegistrationLogin.class, new Intent());
        View form = login.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, "5367778899");
        type(form, R.id.textPassword, "abcd");
        click(form, R.id.buttonEnter);
        ActivityPreRegistrationFirmCode code = start(ActivityPreRegistrationFirmCode.class,
                waitForStarted(login, ActivityPreRegistrationFirmCode.class));
        type(code.getWindow().getDecorView(), R.id.textFirmCode, firmCode);
        click(code.getWindow().getDecorView(), R.id.buttonFirmEnter);
        return start(ActivityPreRegistrationStep.class, waitForStarted(code, ActivityPreRegistrationStep.class));
    }

    /** One student through the new-student dialog; returns the choices the gender list offered. */
    static List<String> addStudent(Activity step, String name) {
        click(page(step, FragmentPreRegistrationNewStudent.class), R.id.buttonAddStudent);
        View dialog = latestDialog().getWindow().getDecorView();
        // Every student is added with the same fixed identity number.
        type(dialog, R.id.textTC, "10000000146");
        type(dialog, R.id.textNameSurname, name);
        List<String> genders = choose(dialog, R.id.buttonGender, "Kız");
        choose(dialog, R.id.buttonStatu, "Öğrenci");
        choose(dialog, R.id.buttonClass, "3. Sınıf");
        click(dialog, R.id.buttonSave);
        return genders;
    }

    static void fillParent(Activity step) {
        View parent = page(step, FragmentPreRegistrationParent.class);
        type(parent, R.id.textAvenue, "Elif Şahin");
        type(parent, R.id.textPhoneNumber, "5367778899");
        type(parent, R.id.textMail, "elif.sahin@example.com");
        type(parent, R.id.textMother, "Elif");
        type(parent, R.id.textFather, "Murat");
    }

    static void fillAddress(Activity step) {
        View address = page(step, FragmentPreRegistrationCountry.class);
        choose(address, R.id.buttonCity, "Ankara");
        choose(address, R.id.buttonDistrict, "Çankaya");
        choose(address, R.id.buttonNeighborhood, "Kızılay");
        type(address, R.id.textAvenue, "Atatürk");
        type(address, R.id.textBlok, "A blok 5");
    }

    static void next(Activity step) {
        click(step.getWindow().getDecorView(), R.id.buttonNext);
    }

    /** The view of the wizard page shown by a fragment of this class. */
    static View page(Activity step, Class<? extends Fragment> type) {
        // The first fragment of the given class wins; its view can be null if the fragment has not
        // created one. If no fragment matches, an AssertionError names the missing page.
        for (Fragment fragment : ((AppCompatActivity) step).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static GoogleMap map(View mapPage) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapPage.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Taps the button, waits for the pick list it opens (after its request, if any) and taps the
     * row starting with item; returns the rows offered.
     */
    static List<String> choose(View root, int button, String item) {
        // The dialog shown before the click is remembered, so the wait ends only on a new one;
        // progress dialogs are skipped because a button that first fetches its list shows one.
        Dialog before = latestDialog();
        click(root, button);
        waitFor(() -> latestDialog() != before && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog));
        Dialog dialog = latestDialog();
        // Both the framework and the support AlertDialog are handled; any other dialog type would
        // fail with a ClassCastException.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        for (int i = 0; i < rows.size(); i++) {
            // The first row that starts with item is clicked, so a prefix is enough, and the full
            // list of rows is still returned.
            if (rows.get(i).startsWith(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitFor(() -> true);
                return rows;
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail(item + " not in " + rows);
        return rows;
    }

    static void clickButton(Dialog dialog, int which) {
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        // performClick returns true only when the button had a click listener, which the assertion
        // requires.
        assertTrue(button.performClick());
        waitFor(() -> true);
    }

    /** The records the server got beyond its seed, oldest first. */
    List<State.PreRecord> newRecords() {
        synchronized (server.state()) {
            // The list is copied under the lock and then cut, so the sublist is not a view over
            // the server's live list. The seed record at index 0 is dropped, and an empty list
            // would make subList(1, 0) throw.
            List<State.PreRecord> records = new ArrayList<>(server.state().preRecords);
            return records.subList(1, records.size());
        }
    }

    @Test
    public void currentLocationWithTheCoarsePermissionOnlyMovesTheMarker() {
        // Only the coarse permission is granted, so the test checks that a network fix alone is
        // enough to move the marker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityPreRegistrationStep step = openWizard("CNK001");
        View mapPage = toMapPage(step);
        Marker marker = map(mapPage).getMarkers().get(0);
        waitFor(() -> marker.getPosition().latitude == 39.9208);
        click(mapPage, R.id.buttonNowLocation);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(32.80);
        // After the current-location button, the network fix at 39.95, 32.80 is delivered, and the
        // marker's latitude must change from 39.9208 to 39.95.
        shadowOf((LocationManager) step.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> marker.getPosition().latitude == 39.95);
    }
}
