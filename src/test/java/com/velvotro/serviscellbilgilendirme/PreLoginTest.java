/*
 * Checks the pre-registration login: a wrong password shows the error snackbar and stores no user,
 * then the right password starts the firm-code screen, finishes the login screen and stores the
 * phone and password. Both attempts use the same form, so only the password field is typed again.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationFirmCode;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;

import org.junit.Test;

/** Job 26: the pre-registration login (/Api/PreLogin). */
public class PreLoginTest extends AppTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheFirmCode() {
        ActivityPreRegistrationLogin preLogin = PreRecordsTest.openPreLogin(PreRecordsTest.openListFromLoginScreen().get());
        View form = preLogin.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, "5367778899");
        type(form, R.id.textPassword, "abce");
        click(form, R.id.buttonEnter);
        // The wait is for any snackbar, and the exact message is compared afterwards so a mismatch
        // fails with both texts shown.
        waitFor(() -> snackbarText(preLogin) != null);
        assertEquals("Kullanıcı bilgileriniz yanlış", snackbarText(preLogin));
        assertNull(Helper.getUserInformationPojo(preLogin));

        type(form, R.id.textPassword, "abcd");
        click(form, R.id.buttonEnter);
        waitForStarted(preLogin, ActivityPreRegistrationFirmCode.class);
        assertTrue(preLogin.isFinishing());
        // The number is typed without the leading zero but stored with it.
        assertEquals("05367778899", Helper.getUserInformationPojo(preLogin).getPhoneNumber());
        assertEquals("abcd", Helper.getUserInformationPojo(preLogin).getPassword());
    }
}
