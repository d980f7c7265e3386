/*
 * Walks from the login screen's sign-up button through the pre-registration login to the
 * forgotten-password screen, sends four requests and checks the snackbar reply to each and the
 * stub server's SMS log. The sends must stay in this order: the last one repeats the number that
 * succeeded just before it, so it falls inside that send's five-minute window and adds no message.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationForgat;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;

import org.junit.Test;

/** Job 28: the pre-registration forgotten password (/Api/PreRemember) and its 5-minute window. */
public class PreForgotTest extends AppTest {

    /**
     * The SMS log is read under the state's lock, as the server's own writes to it could otherwise
     * interleave with the read.
     */
    private int sms() {
        synchronized (server.state()) {
            return server.state().smsLog.size();
        }
    }

    private static void send(ActivityPreRegistrationForgat forgot, String phone, String expected) {
        View form = forgot.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, phone);
        click(form, R.id.buttonForgatPasword);
        // The wait ends only on the exact expected text, so the snackbar left by the previous send
        // does not end it.
        waitFor(() -> expected.equals(snackbarText(forgot)));
    }

    @Test
    public void thePasswordIsSentOnlyOnceWithinFiveMinutes() {
        ActivityPreRegistrationLogin preLogin = PreRecordsTest.openPreLogin(PreRecordsTest.openListFromLoginScreen().get());
        click(preLogin.getWindow().getDecorView(), R.id.buttonForgatPasword);
        ActivityPreRegistrationForgat forgot = start(ActivityPreRegistrationForgat.class,
                waitForStarted(preLogin, ActivityPreRegistrationForgat.class));

        // Nine digits are refused as a wrong number, an unknown ten-digit number has no record,
        // and the seed pre-registration number succeeds.
        send(forgot, "536777889", "Telefon numarası yanlış");
        send(forgot, "5399999999", "Kaydınız bulunamadı");
        send(forgot, "5367778899", "Şifreniz telefon numaranıza mesaj olarak gönderilmiştir");
        assertEquals(1, sms());
        synchronized (server.state()) {
            // The logged entry holds the number with a leading 0 added and the stored
            // pre-registration password.
            assertEquals("05367778899: ServisCell ön kayıt şifreniz: abcd", server.state().smsLog.get(0));
        }

        send(forgot, "5367778899", "Son gönderiminizden 5 dk sonra tekrar deneyiniz");
        assertEquals(1, sms());
    }
}
