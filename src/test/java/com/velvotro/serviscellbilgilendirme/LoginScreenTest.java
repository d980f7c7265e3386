/*
 * Tests the login screen's side features against the stub server. They cover the forgot-password
 * SMS and its five-minute repeat rule, the call-centre button's phone permission, and the tnt_ip
 * password that opens a server-address dialog. They also cover the first-run question and the
 * licence dialog after a first login. dialogView always reads the most recently shown dialog, so
 * each test opens dialogs in the order the app shows them. The address test runs a second
 * StubServer to show that the typed address replaces the stored one for later calls.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 3 (forgot password), 4 (call centre), 5 (server address) and 6 (first run, licence). */
public class LoginScreenTest extends AppTest {

    private static final String PHONE = "05321112233";

    /** The login screen of a first run, its "do you know your password" question answered "I know". */
    private LoginActivity loginScreen() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Without this answer the first-run dialog would stay the latest one and dialogView would
        // find it instead.
        click(dialogView(), R.id.dialogButtonKnow);
        return login;
    }

    private static View dialogView() {
        // Each call looks up the latest dialog again, so a view kept from earlier still belongs to
        // the dialog that was latest then.
        return latestDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Forgot password with the phone typed on the form, which the dialog takes over. */
    private void askForPassword(LoginActivity login, String expected) {
        click(login.getWindow().getDecorView(), R.id.textViewForgotPassword);
        // The dialog is prefilled from the phone already typed on the form.
        assertEquals(PHONE, text(dialogView(), R.id.editTextForgotPassword));
        click(dialogView(), R.id.dialogButtonOK);
        // Waits for the exact text, so a leftover snackbar with another message does not end the
        // wait.
        waitFor(() -> expected.equals(snackbarText(login)));
    }

    @Test
    public void forgotPasswordSendsTheSmsThenAsksToWaitFiveMinutes() {
        LoginActivity login = loginScreen();
        type(login.getWindow().getDecorView(), R.id.edittextPhoneNumber, PHONE);
        askForPassword(login, login.getString(R.string.forgot_password_success));
        synchronized (server.state()) {
            // Exactly one SMS is logged, beginning with the phone and ending with the password
            // 1234.
            assertEquals(1, server.state().smsLog.size());
            assertTrue(server.state().smsLog.get(0).startsWith(PHONE) && server.state().smsLog.get(0).endsWith("1234"));
        }
        // A second request straight away is refused with the wait-five-minutes message, and the
        // SMS count stays at one.
        askForPassword(login, login.getString(R.string.request_in_5_minutes));
        assertEquals(1, server.state().smsLog.size());
    }

    @Test
    public void forgotPasswordNeedsAPhoneAndTellsAnUnknownOne() {
        LoginActivity login = loginScreen();
        click(login.getWindow().getDecorView(), R.id.textViewForgotPassword);
        View dialog = dialogView();
        // OK with an empty phone field sets the required-field error on the input.
        click(dialog, R.id.dialogButtonOK);
        assertEquals(login.getString(R.string.error_field_required), ((TextView) dialog.findViewById(R.id.editTextForgotPassword)).getError().toString());
        // An unknown number reaches the server, which answers that it has no record and sends no
        // SMS.
        type(dialog, R.id.editTextForgotPassword, "05399999999");
        click(dialog, R.id.dialogButtonOK);
        waitFor(() -> snackbarText(login) != null);
        assertEquals(login.getString(R.string.forgot_password_no_record), snackbarText(login));
        assertTrue(server.state().smsLog.isEmpty());
    }

    @Test
    public void callCentreAsksForThePhonePermissionThenDials() {
        LoginActivity login = loginScreen();
        click(login.getWindow().getDecorView(), R.id.linearLayoutCallCenterContainer);
        // The tap only asks for CALL_PHONE; the test delivers each answer itself through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        String[] call = {Manifest.permission.CALL_PHONE};
        assertArrayEquals(call, request.requestedPermissions);
        // Clearing the queue makes the next null check cover only what the denial starts.
        shadowOf(login).clearNextStartedActivities();
        login.onRequestPermissionsResult(request.requestCode, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(login).getNextStartedActivity());

        // Granting on the shadow application makes permission checks agree with the granted result
        // passed next.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        login.onRequestPermissionsResult(request.requestCode, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // ACTION_CALL dials the call-centre number at once rather than opening the dialler.
        assertEquals("tel:05550000000", dial.getDataString());
    }

    @Test
    public void serverAddressTypedOnTheLoginScreenIsTheOneTheAppCalls() throws Exception {
        // Port 0 asks for any free port, read back through getPort.
        StubServer old = new StubServer(0).start();
        try {
            String oldUrl = "http://127.0.0.1:" + old.getPort() + "/";
            // The app starts out pointed at the old server, so the dialog must show that address.
            Helper.setBaseURL(RuntimeEnvironment.getApplication(), oldUrl);
            LoginActivity screen = loginScreen();
            View form = screen.getWindow().getDecorView();
            // tnt_ip typed as the password opens the address dialog instead of logging in.
            type(form, R.id.edittextPassword, "tnt_ip");
            click(form, R.id.buttonSignIn);
            waitFor(() -> latestDialog().findViewById(R.id.edittextChangeIp) != null);
            View dialog = dialogView();
            assertEquals(oldUrl, text(dialog, R.id.edittextChangeIp));
            type(dialog, R.id.edittextChangeIp, baseUrl());
            click(dialog, R.id.dialogButtonOK);

            // This login must go to the typed address: the new server records the parent as logged
            // in and the old one does not.
            LoginActivity login = login(PHONE, "1234");
            waitForStarted(login, MainFragmentActivity.class);
            assertEquals(baseUrl(), Helper.getBaseURL(login));
            assertTrue(server.state().parent(PHONE).loggedIn);
            assertFalse(old.state().parent(PHONE).loggedIn);
        } finally {
            // The second server is stopped even when an assertion fails.
            old.stop();
        }
    }

    @Test
    public void defaultAddressAfterADeclinedLicenceLogsTheUserOut() {
        // The extra button id answers the licence dialog with "disagree", leaving the contract
        // unaccepted.
        LoginActivity login = login(PHONE, "1234", R.id.dialogButtonDisAgree);
        View form = login.getWindow().getDecorView();
        assertFalse(Helper.isUserAcceptContract(login));

        type(form, R.id.edittextPassword, "tnt_ip");
        click(form, R.id.buttonSignIn);
        waitFor(() -> latestDialog().findViewById(R.id.dialogButtonSetDefault) != null);
        // Set default restores the built-in address and, with the licence declined, wipes the
        // login.
        click(dialogView(), R.id.dialogButtonSetDefault);
        assertEquals("http://www.api-one.example/", Helper.getBaseURL(login));
        assertFalse(Helper.isUserLoggedIn(login));
        assertNull(Helper.getUserInformationPojo(login));
        // A wiped app asks its first-run question again.
        int shown = ShadowDialog.getShownDialogs().size();
        start(LoginActivity.class, new Intent());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(dialogView().findViewById(R.id.dialogButtonKnow));
    }

    @Test
    public void firstRunQuestionLeadsToForgotPasswordAndIsAskedOnce() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Answering "don't know" goes straight to the forgot-password dialog.
        click(dialogView(), R.id.dialogButtonDontKnow);
        assertNotNull(dialogView().findViewById(R.id.editTextForgotPassword));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second start shows no new dialog, because the first run is recorded once answered.
        start(LoginActivity.class, new Intent());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(Helper.isFirstLoginToApplication(login));
    }

    @Test
    public void licenceLinkOpensTheAgreementAndAgreeOpensTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        View form = login.getWindow().getDecorView();
        type(form, R.id.edittextPhoneNumber, PHONE);
        type(form, R.id.edittextPassword, "1234");
        click(form, R.id.buttonSignIn);
        // The user is stored as logged in before the licence is answered, so the latest dialog is
        // now the licence.
        waitFor(() -> Helper.isUserLoggedIn(login));
        View licence = dialogView();
        TextView link = licence.findViewById(R.id.txtLicence);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        Intent view = shadowOf(login).getNextStartedActivity();
        // The link's intent resolves to the app's own agreement screen.
        assertEquals(UserAgreementActivity.class.getName(),
                login.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        UserAgreementActivity agreement = start(UserAgreementActivity.class, view);
        click(agreement.getWindow().getDecorView(), R.id.btnAgree);
        // The agreement screen closes on Agree, and a second instance closes on Back.
        assertTrue(agreement.isFinishing());
        UserAgreementActivity again = start(UserAgreementActivity.class, view);
        again.onBackPressed();
        assertTrue(again.isFinishing());

        // Only the licence dialog's Agree opens the main screen and records acceptance.
        click(licence, R.id.dialogButtonAgree);
        waitForStarted(login, MainFragmentActivity.class);
        assertTrue(Helper.isUserAcceptContract(login));
        assertEquals(2, new DBManager(login).getAllStudents().size());
        // A first login sends and keeps the device's language, which Settings shows.
        assertEquals(Locale.getDefault().getLanguage(), Helper.getNotificationLanguage(login));
        assertEquals(Locale.getDefault().getLanguage(), server.state().parent(PHONE).language);
    }
}
