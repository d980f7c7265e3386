/*
 * Logs in through the login form against the stub server and checks both outcomes. The right
 * password stores the user, the parent's two students and the phone, then starts the main screen.
 * A wrong one shows the app's own message and leaves the user logged out.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Job 2 (login). */
public class LoginTest extends AppTest {

    @Test
    public void loginStoresStudentsAndOpensMainScreen() throws Exception {
        LoginActivity login = login("05321112233", "1234");
        waitForStarted(login, MainFragmentActivity.class);
        assertTrue(Helper.isUserLoggedIn(login));
        assertEquals(2, new DBManager(login).getAllStudents().size());
        assertEquals("05321112233", Helper.getUserInformationPojo(login).getPhoneNumber());
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() {
        LoginActivity login = login("05321112233", "9999");
        // The reply is asynchronous, so the test waits for the snackbar before reading it.
        waitFor(() -> snackbarText(login) != null);
        assertEquals(login.getString(R.string.phn_or_password_wrong), snackbarText(login));
        assertFalse(Helper.isUserLoggedIn(login));
    }
}
