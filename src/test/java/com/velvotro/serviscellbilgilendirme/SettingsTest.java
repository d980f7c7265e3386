/*
 * Drives each row of the settings fragment as a user would. openSettings logs in and starts the
 * main activity, showSettings clicks the drawer entry whose title matches the settings string and
 * keeps the activity and the fragment view in fields, and open clicks a row and waits for the new
 * dialog. Each test fills in the dialog, presses OK, and checks the snackbar, the field errors and
 * the parent record on the stub server, which it reads through parent. Each call to showSettings
 * overwrites main and settings, so the helpers work on the screen it opened last.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.pojo.NavDrawerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

/** Job 23: the Settings screen, opened from the main screen's drawer, each setting as a user changes it. */
public class SettingsTest extends AppTest {

    /**
     * Set by showSettings, this is the activity whose snackbar and strings the checks use.
     */
    private MainFragmentActivity main;
    /**
     * The root view of the fragment found in the frame container after the settings item was
     * clicked.
     */
    private View settings;

    /** Logs in through the login screen, then opens the drawer's "Ayarlar" item. */
    private void openSettings(String phone, String password) {
        LoginActivity login = login(phone, password);
        showSettings(start(MainFragmentActivity.class, waitForStarted(login, MainFragmentActivity.class)));
    }

    private void showSettings(MainFragmentActivity activity) {
        main = activity;
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // The entry is found by its title rather than its position, and if no title matches,
        // nothing is clicked.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (main.getString(R.string.settings).equals(((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        // Runs the queued fragment change so that findFragmentById returns the fragment the click
        // put in place.
        shadowOf(Looper.getMainLooper()).idle();
        settings = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Clicks a settings row and returns the dialog it opens. */
    private Dialog open(int row) {
        // The dialog shown before the click is remembered, so the wait ends only when a new dialog
        // appears.
        Dialog before = latestDialog();
        click(settings, row);
        // Requiring the OK button skips any newer dialog that has none.
        waitFor(() -> latestDialog() != before && latestDialog().findViewById(R.id.dialogButtonOK) != null);
        return latestDialog();
    }

    private static View view(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static String error(Dialog dialog, int field) {
        CharSequence error = ((EditText) dialog.findViewById(field)).getError();
        // Returns null instead of failing when the field has no error set.
        return error == null ? null : error.toString();
    }

    private static String text(Dialog dialog, int field) {
        return ((TextView) dialog.findViewById(field)).getText().toString();
    }

    private void waitForSnackbar(int text) {
        waitFor(() -> main.getString(text).equals(snackbarText(main)));
    }

    private State.Parent parent(String phone) {
        synchronized (server.state()) {
            // Only the lookup happens under the lock, and the tests read fields of the returned
            // object outside it.
            return server.state().parent(phone);
        }
    }

    /** Expands a student of the distance dialog and returns its distance field. */
    private static EditText distanceField(Dialog dialog, int group) {
        ExpandableListView list = dialog.findViewById(R.id.expandableListViewChangeNotificationDistance);
        // getChildAt counts visible rows, so group + 1 is the expanded child only when no earlier
        // group is open, as with group 0 in these tests.
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(group + 1).findViewById(R.id.editTextChangeNotiDistance);
    }

    @Test
    public void backupPhoneIsSaved() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeBackupPhone);
        // This parent has no backup phone, so the field starts empty.
        assertEquals("", text(dialog, R.id.edittextPhoneNumber));
        type(view(dialog), R.id.edittextPhoneNumber, "05329998877");
        click(view(dialog), R.id.dialogButtonOK);
        waitFor(() -> !dialog.isShowing());
        assertEquals("05329998877", parent("05321112233").backupPhone);
    }

    @Test
    public void backupPhoneShowsTheStoredOneAndRefusesWrongNumbers() {
        openSettings("05334445566", "5678");
        Dialog dialog = open(R.id.linearLayoutChangeBackupPhone);
        // This parent already has a backup phone, and the field shows it.
        assertEquals("05339998877", text(dialog, R.id.edittextPhoneNumber));
        // Ten digits, one short, is refused with the incorrect phone number message.
        type(view(dialog), R.id.edittextPhoneNumber, "0533999887");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.error_incorrect_phone_number);
        // A well-formed number that is refused with the unsuccessful message, after which the
        // dialog stays open and the stored number is unchanged.
        type(view(dialog), R.id.edittextPhoneNumber, "05334445566");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_notification_status_unsuccess);
        assertTrue(dialog.isShowing());
        assertEquals("05339998877", parent("05334445566").backupPhone);
    }

    @Test
    public void languageIsSentAndTheAppRestartsInIt() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeLanguage);
        dialog.findViewById(R.id.radioFrench).performClick();
        click(view(dialog), R.id.dialogButtonOK);
        // Choosing a language restarts the app through the splash screen, and the main screen is
        // finishing.
        Activity splash = start(SplashActivity.class, waitForStarted(main, SplashActivity.class));
        assertTrue(main.isFinishing());
        assertEquals("fr", parent("05321112233").language);
        // Opens settings again on the main screen that splash started, and showSettings points
        // main and settings at it.
        showSettings(start(MainFragmentActivity.class, waitForStarted(splash, MainFragmentActivity.class)));
        RadioGroup languages = open(R.id.linearLayoutChangeLanguage).findViewById(R.id.radioGroupLanguagex);
        // The saved French choice is already selected.
        assertEquals(R.id.radioFrench, languages.getCheckedRadioButtonId());
    }

    @Test
    public void soundPreviewPlaysTheChosenSoundAndIsSaved() {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the media player is given, so the test can check which sound
        // was previewed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeSound);
        ListView list = dialog.findViewById(R.id.listView);
        // Clicking row 2 plays its sound once as a preview.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The sound is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        assertEquals(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.okul_zili), played.get(0));
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.request_successful);
        assertFalse(dialog.isShowing());
        assertEquals("okul_zili", parent("05321112233").sound);
        // When reopened, the dialog marks row 2 as the saved choice.
        ListView again = open(R.id.linearLayoutChangeSound).findViewById(R.id.listView);
        assertTrue(((CheckBox) again.getAdapter().getView(2, null, again).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void normalSoundPreviewsTheAppSoundAndNoPickSendsNothing() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeSound);
        // With nothing picked, OK just closes the dialog and no snackbar appears.
        click(view(dialog), R.id.dialogButtonOK);
        assertFalse(dialog.isShowing());
        assertNull(snackbarText(main));
        Dialog again = open(R.id.linearLayoutChangeSound);
        ListView list = again.findViewById(R.id.listView);
        // Row 0 previews the app's own raw sound and is saved as normal.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.serviscell), played.get(0));
        click(view(again), R.id.dialogButtonOK);
        waitForSnackbar(R.string.request_successful);
        assertEquals("normal", parent("05321112233").sound);
    }

    @Test
    public void notificationPhoneChangesWithTheSmsCode() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangePhone);
        type(view(dialog), R.id.edittextNewPhone, "05441234567");
        type(view(dialog), R.id.edittextNewPhoneConfirm, "05441234567");
        // A code is requested only when both fields match, and after that the OK button becomes
        // visible.
        click(view(dialog), R.id.buttonSendCodeForValidation);
        waitForSnackbar(R.string.change_phone_number_confirmation_needed);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogButtonOK).getVisibility());
        String code;
        synchronized (server.state()) {
            // The code the server stored for the new number is read from its state, taking the
            // place of reading the SMS.
            code = server.state().smsCodes.get("05441234567");
        }
        type(view(dialog), R.id.edittextValidationCode, code);
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_phone_number_success);
        assertFalse(dialog.isShowing());
        assertEquals("05441234567", parent("05321112233").notificationPhone);
    }

    @Test
    public void notificationPhoneChecksItsFieldsAndTheCode() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangePhone);
        // An empty new phone is refused in the field itself.
        click(view(dialog), R.id.buttonSendCodeForValidation);
        assertEquals(main.getString(R.string.error_field_required), error(dialog, R.id.edittextNewPhone));
        type(view(dialog), R.id.edittextNewPhone, "05441234567");
        // The confirmation differs only in its last digit.
        type(view(dialog), R.id.edittextNewPhoneConfirm, "05441234568");
        click(view(dialog), R.id.buttonSendCodeForValidation);
        assertEquals(main.getString(R.string.not_equal), error(dialog, R.id.edittextNewPhoneConfirm));
        synchronized (server.state()) {
            // Neither refused attempt reached the SMS log.
            assertTrue(server.state().smsLog.isEmpty());
        }
        type(view(dialog), R.id.edittextNewPhoneConfirm, "05441234567");
        click(view(dialog), R.id.buttonSendCodeForValidation);
        waitForSnackbar(R.string.change_phone_number_confirmation_needed);
        // OK with an empty code is refused in the field, while a wrong code gets the unsuccessful
        // message and the phone stays unchanged.
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.error_field_required), error(dialog, R.id.edittextValidationCode));
        type(view(dialog), R.id.edittextValidationCode, "wrong");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_phone_number_unsuccessful);
        assertTrue(dialog.isShowing());
        assertEquals("05321112233", parent("05321112233").notificationPhone);
    }

    @Test
    public void emailIsSavedAndShown() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeEmail);
        type(view(dialog), R.id.editTextSetEmail, "ayse@example.org");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.set_email_success);
        // The new address is also shown on the settings row.
        assertEquals("ayse@example.org", ((TextView) settings.findViewById(R.id.textViewEmailTitle)).getText().toString());
        assertEquals("ayse@example.org", parent("05321112233").email);
    }

    @Test
    public void invalidEmailIsRefused() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeEmail);
        // An address with no dot after the at sign is refused in the field, and the server keeps
        // the old address.
        type(view(dialog), R.id.editTextSetEmail, "ayse@example");
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.email_not_valid), error(dialog, R.id.editTextSetEmail));
        assertTrue(dialog.isShowing());
        assertEquals("ayse.yilmaz@example.com", parent("05321112233").email);
    }

    @Test
    public void morningNotificationsAreTurnedOff() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeMorningNotificationStatus);
        CheckBox box = dialog.findViewById(R.id.checkboxSetNotificationStatus);
        // The box starts checked because this parent has morning notifications on.
        assertTrue(box.isChecked());
        box.performClick();
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_notification_status_success);
        // Only the morning flag changes, and the evening flag stays on.
        assertFalse(parent("05321112233").notiMorning);
        assertTrue(parent("05321112233").notiEvening);
        Dialog again = open(R.id.linearLayoutChangeMorningNotificationStatus);
        assertFalse(((CheckBox) again.findViewById(R.id.checkboxSetNotificationStatus)).isChecked());
    }

    @Test
    public void eveningNotificationsAreTurnedOffAlone() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeEveningNotificationStatus);
        // Both dialogs use the same checkbox id, and its label shows which kind of notification it
        // sets.
        assertEquals(main.getString(R.string.notification_status_evening), text(dialog, R.id.checkboxSetNotificationStatus));
        dialog.findViewById(R.id.checkboxSetNotificationStatus).performClick();
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_notification_status_success);
        assertFalse(parent("05321112233").notiEvening);
        assertTrue(parent("05321112233").notiMorning);
    }

    @Test
    public void morningDistanceOfAStudentIsChanged() throws Exception {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeNotificationDistance);
        // Group 0 in the dialog matches the second student on the server but the first student in
        // the local database, as the checks below show.
        EditText distance = distanceField(dialog, 0);
        assertEquals("1000", distance.getText().toString());
        // 1500 lies inside the accepted range, so it is sent.
        distance.setText("1500");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_notification_distance_success);
        assertEquals(1500, parent("05321112233").students.get(1).distance);
        assertEquals(500, parent("05321112233").students.get(0).distance);
        // The new distance is also written to the local student table.
        assertEquals(Integer.valueOf(1500), new DBManager(main).getAllStudents().get(0).getDistance());
    }

    @Test
    public void eveningDistanceOutsideTheRangeKeepsTheLastAcceptedOne() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangeNotificationDistanceEvening);
        EditText distance = distanceField(dialog, 0);
        // The evening distance is kept apart from the morning one and starts at 500.
        assertEquals("500", distance.getText().toString());
        distance.setText("7000");
        // 7000 is the top of the range and sets no error, while 7001 and empty text each set an
        // error.
        assertNull(distance.getError());
        distance.setText("7001");
        assertEquals(main.getString(R.string.edittext_500_7000_error), distance.getError().toString());
        distance.setText("");
        assertEquals(main.getString(R.string.edittext_just_numbers_error), distance.getError().toString());
        // OK sends 7000, the last value accepted, rather than the empty text.
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_notification_distance_success);
        assertEquals(7000, parent("05321112233").students.get(1).distanceEvening);
        // The morning distance keeps its old value of 1000.
        assertEquals(1000, parent("05321112233").students.get(1).distance);
    }

    @Test
    public void passwordIsChanged() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangePassword);
        type(view(dialog), R.id.edittextChangePasswordCurrentPassword, "1234");
        type(view(dialog), R.id.edittextChangePasswordNewPassword, "4321");
        type(view(dialog), R.id.edittextChangePasswordNewPasswordConfirm, "4321");
        click(view(dialog), R.id.dialogButtonOK);
        waitForSnackbar(R.string.change_password_success);
        assertFalse(dialog.isShowing());
        assertEquals("4321", parent("05321112233").password);
        // The new password is stored both on the server and in the saved user information.
        assertEquals("4321", Helper.getUserInformationPojo(main).getPassword());
    }

    @Test
    public void passwordChecksItsFields() {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangePassword);
        // The checks run in this order: an empty current password, a wrong one, a short new one,
        // then a mismatched confirmation, and the password stays unchanged throughout.
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.error_field_required), error(dialog, R.id.edittextChangePasswordCurrentPassword));
        type(view(dialog), R.id.edittextChangePasswordCurrentPassword, "9999");
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.error_incorrect_password), error(dialog, R.id.edittextChangePasswordCurrentPassword));
        type(view(dialog), R.id.edittextChangePasswordCurrentPassword, "1234");
        // Three characters is refused as too short, and four is accepted below.
        type(view(dialog), R.id.edittextChangePasswordNewPassword, "123");
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.error_invalid_password), error(dialog, R.id.edittextChangePasswordNewPassword));
        type(view(dialog), R.id.edittextChangePasswordNewPassword, "4321");
        type(view(dialog), R.id.edittextChangePasswordNewPasswordConfirm, "4322");
        click(view(dialog), R.id.dialogButtonOK);
        assertEquals(main.getString(R.string.error_incorrect_password), error(dialog, R.id.edittextChangePasswordNewPasswordConfirm));
        assertTrue(dialog.isShowing());
        assertEquals("1234", parent("05321112233").password);
    }

    @Test
    public void serverAddressFromThePasswordFieldIsTheOneTheAppCalls() throws Exception {
        openSettings("05321112233", "1234");
        Dialog dialog = open(R.id.linearLayoutChangePassword);
        // Typing tnt_ip into the current password field opens the server address dialog instead of
        // changing the password.
        type(view(dialog), R.id.edittextChangePasswordCurrentPassword, "tnt_ip");
        click(view(dialog), R.id.dialogButtonOK);
        Dialog ip = latestDialog();
        // The dialog is prefilled with the address the app uses now.
        assertEquals(baseUrl(), text(ip, R.id.edittextChangeIp));
        // Starts a second stub server, and port 0 lets the system pick a free port.
        StubServer other = new StubServer(0).start();
        try {
            String url = "http://127.0.0.1:" + other.getPort() + "/";
            type(view(ip), R.id.edittextChangeIp, url);
            click(view(ip), R.id.dialogButtonOK);
            // Changing the address logs the user out, clears the stored students and returns to
            // the login screen.
            waitForStarted(main, LoginActivity.class);
            assertFalse(Helper.isUserLoggedIn(main));
            assertTrue(new DBManager(main).getAllStudents().isEmpty());
            // Logging in again goes to the new server, and its record must show the parent as
            // logged in.
            waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class);
            synchronized (other.state()) {
                assertTrue(other.state().parent("05321112233").loggedIn);
            }
        } finally {
            // Stopped in finally so the server shuts down even if a check fails.
            other.stop();
        }
    }
}
