/*
 * Drives sign-up from the pre-registration login screen through the new-user form and the SMS
 * confirmation dialog. The test checks the messages shown and what the server's state holds
 * afterwards. openSignUp reaches the form, and submit fills the phone and both password fields
 * before waiting for a given snackbar text. dialogSnackbar reads a snackbar shown inside a
 * dialog's own window rather than the activity's. Each read of server.state() is made while
 * holding that object's lock.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationNewUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Job 27: sign-up with the SMS code (IsHavePhoneNumber, SendCode, AddPreLoginUser). */
public class SignUpTest extends AppTest {

    /**
     * Chains PreRecordsTest helpers to reach the pre-login screen, presses its new-user button,
     * then starts the new-user activity from the intent that screen fired.
     */
    private ActivityPreRegistrationNewUser openSignUp() {
        ActivityPreRegistrationLogin preLogin = PreRecordsTest.openPreLogin(PreRecordsTest.openListFromLoginScreen().get());
        click(preLogin.getWindow().getDecorView(), R.id.buttonNewUser);
        return start(ActivityPreRegistrationNewUser.class, waitForStarted(preLogin, ActivityPreRegistrationNewUser.class));
    }

    /** Fills the form, presses Kayıt Ol and waits for the warning expected. */
    private static void submit(ActivityPreRegistrationNewUser signUp, String phone, String password, String password2,
                               String expected) {
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, phone);
        type(form, R.id.textPassword, password);
        type(form, R.id.textPassword2, password2);
        click(form, R.id.buttonNewUser);
        // Waiting for this exact text, not any snackbar, keeps a message left over from an earlier
        // submit from satisfying the wait.
        waitFor(() -> expected.equals(snackbarText(signUp)));
    }

    /**
     * Returns null when the dialog's window holds no snackbar text view yet.
     */
    private static String dialogSnackbar(Dialog dialog) {
        View text = dialog.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void theSmsCodeFromTheServerCompletesTheSignUp() {
        ActivityPreRegistrationNewUser signUp = openSignUp();
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.textEmail, "ayse@example.com");
        type(form, R.id.textPhoneNumber, "5551234567");
        type(form, R.id.textPassword, "ab12");
        type(form, R.id.textPassword2, "ab12");
        click(form, R.id.buttonNewUser);
        // The confirmation dialog only appears once the form passes its checks and a code has been
        // requested.
        waitFor(() -> latestDialog().findViewById(R.id.textConfirmCode) != null);
        Dialog dialog = latestDialog();
        String code;
        synchronized (server.state()) {
            // The phone was typed without a leading zero but the server keys its codes by
            // "05551234567".
            code = server.state().smsCodes.get("05551234567");
        }

        // Appending "1" gives a code one digit too long, so it can never match.
        type(dialog.getWindow().getDecorView(), R.id.textConfirmCode, code + "1");
        click(dialog.getWindow().getDecorView(), R.id.buttonConfirm);
        // Asserted straight after the click with no wait, so the wrong-code message must appear
        // synchronously.
        assertEquals("Doğru kodu giriniz", dialogSnackbar(dialog));

        type(dialog.getWindow().getDecorView(), R.id.textConfirmCode, code);
        click(dialog.getWindow().getDecorView(), R.id.buttonConfirm);
        waitFor(signUp::isFinishing);
        assertEquals("Kaydınız yapılmıştır", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            State.PreUser user = server.state().preUser("05551234567");
            assertEquals("ab12", user.password);
            assertEquals("ayse@example.com", user.email);
        }
    }

    @Test
    public void theFormIsCheckedBeforeAnyCode() {
        ActivityPreRegistrationNewUser signUp = openSignUp();
        submit(signUp, "", "ab12", "ab12", "Telefon numarası boş bırakılamaz");
        // Nine digits instead of ten gives the wrong-number message.
        submit(signUp, "555123456", "ab12", "ab12", "Telefon numaranız yanlış");
        // The padded " ab " is four characters long yet is refused as too short.
        submit(signUp, "5551234567", " ab ", " ab ", "Şifreniz minimum 4 karakterden oluşmalı");
        submit(signUp, "5551234567", "ab12", "ab13", "Şifreleriniz birbiri ile uyuşmamaktadır");
        // This number already belongs to a user, so the user is sent to forgotten password
        // instead.
        submit(signUp, "05367778899", "ab12", "ab12", "Kullanıcı bulunmakta. Şifremi unuttum bölümünden şifrenizi alabilirsiniz");
        synchronized (server.state()) {
            // None of the five rejected forms may have led to an SMS code being issued.
            assertTrue(server.state().smsCodes.isEmpty());
        }
    }
}
