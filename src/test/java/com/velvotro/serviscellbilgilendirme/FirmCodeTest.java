/*
 * Drives the pre-registration path from the login screen's pre-records list, through the
 * pre-registration login, to the firm-code screen. There it checks how a typed firm code is looked
 * up. An unknown code leaves the firm title hidden and shows an error snackbar. A known one
 * reveals the firm's title, and the enter button passes the whole looked-up firm to the wizard as
 * a serialized extra.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationFirmCode;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationLogin;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationStep;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;

import org.junit.Test;

/** Job 29: the firm code (/Api/GetPnrCode), its preview, then the wizard. */
public class FirmCodeTest extends AppTest {

    @Test
    public void theCodePreviewsTheFirmAndStartsTheWizardWithIt() {
        // Reuses PreRecordsTest's helpers to reach the pre-registration login from the login
        // screen.
        ActivityPreRegistrationLogin preLogin = PreRecordsTest.openPreLogin(PreRecordsTest.openListFromLoginScreen().get());
        View form = preLogin.getWindow().getDecorView();
        type(form, R.id.textPhoneNumber, "05367778899");
        type(form, R.id.textPassword, "abcd");
        click(form, R.id.buttonEnter);
        ActivityPreRegistrationFirmCode firmCode = start(ActivityPreRegistrationFirmCode.class,
                waitForStarted(preLogin, ActivityPreRegistrationFirmCode.class));
        View screen = firmCode.getWindow().getDecorView();
        TextView title = firmCode.findViewById(R.id.textViewFirmCode);

        // Typing alone triggers the lookup and no button is pressed, so the test waits for the
        // snackbar to appear.
        type(screen, R.id.textFirmCode, "XYZ999");
        waitFor(() -> snackbarText(firmCode) != null);
        assertEquals("Hatalı firma kodu", snackbarText(firmCode));
        // A rejected code must not reveal the firm title.
        assertEquals(View.GONE, title.getVisibility());

        // Retyping replaces the code; the title turns visible only once the lookup for the new
        // code answers.
        type(screen, R.id.textFirmCode, "CNK001");
        waitFor(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("Çankaya Koleji okulu/firması için kaydınız yapılacaktır", title.getText().toString());

        click(screen, R.id.buttonFirmEnter);
        Intent wizard = waitForStarted(firmCode, ActivityPreRegistrationStep.class);
        // The wizard receives the lookup result as the firmInfo extra, nested school point
        // included, so it needs no second request.
        GetPnrCodeResult firm = (GetPnrCodeResult) wizard.getSerializableExtra("firmInfo");
        assertEquals("Çankaya Koleji", firm.getCustomerTitle());
        assertEquals(Integer.valueOf(1), firm.getCustomerId());
        assertEquals("CNK001", firm.getCustomerCode());
        assertEquals("Çankaya Koleji Ana Kampüs", firm.getSchoolPoint().getSchoolName());
    }
}
