/*
 * Tests log-out from the main screen's drawer. The normal path unregisters the parent on the stub
 * server, then wipes the login, user data and student table before opening login. A phone typed
 * with a ++ prefix wipes only locally and leaves the server registration. A failed unregistration
 * keeps the user, and so does a reply that arrives after the screen was recreated. logOutScreen
 * lets each test change server state between login and opening the log-out item.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** Job 24: log out from the main screen's drawer, and the local-only log out of test mode. */
public class LogOutTest extends AppTest {

    private static final String PHONE = "05321112233";

    /** Logs in with the phone as typed, then opens the drawer's log-out item and taps its button. */
    private MainFragmentActivity logOut(String typedPhone, Runnable beforeLogOut) {
        MainFragmentActivity main = logOutScreen(typedPhone, beforeLogOut);
        click(main.getWindow().getDecorView(), R.id.buttonLogout);
        return main;
    }

    private MainFragmentActivity logOutScreen(String typedPhone, Runnable beforeLogOut) {
        waitForStarted(login(typedPhone, "1234"), MainFragmentActivity.class);
        beforeLogOut.run();
        // The main screen is started fresh with an empty intent, after any server change the test
        // made.
        MainFragmentActivity main = start(MainFragmentActivity.class, new Intent());
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // Drawer position 10 is the log-out item; the wait covers the screen swap that brings its
        // button in.
        drawer.performItemClick(drawer.getAdapter().getView(10, null, drawer), 10, 10);
        waitFor(() -> main.findViewById(R.id.buttonLogout) != null);
        return main;
    }

    private static void assertWiped(MainFragmentActivity main) throws Exception {
        assertFalse(Helper.isUserLoggedIn(main));
        assertNull(Helper.getUserInformationPojo(main));
        assertTrue(Helper.isFirstLoginToApplication(main));
        // An empty student list from DBManager shows that the wipe reached the app's database too.
        assertTrue(new DBManager(main).getAllStudents().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutUnregistersThenWipesAndOpensLogin() throws Exception {
        MainFragmentActivity main = logOut(PHONE, () -> { });
        waitForStarted(main, LoginActivity.class);
        // The stub server's parent is no longer logged in, which shows the unregistration request
        // was made.
        assertFalse(server.state().parent(PHONE).loggedIn);
        assertWiped(main);
    }

    @Test
    public void testModeLogOutWipesOnlyLocally() throws Exception {
        // The server's record is still the plain number's, so the login with ++ reached the same
        // parent.
        MainFragmentActivity main = logOut("++" + PHONE, () -> { });
        waitForStarted(main, LoginActivity.class);
        // In test mode no unregistration is sent, so the server still counts the parent as logged
        // in.
        assertTrue(server.state().parent(PHONE).loggedIn);
        assertWiped(main);
    }

    @Test
    public void failedUnregistrationKeepsTheUser() {
        MainFragmentActivity main = logOut(PHONE, () -> {
            synchronized (server.state()) {
                // Removing the parent makes the server refuse the unregistration.
                server.state().parents.remove(server.state().parent(PHONE));
            }
        });
        waitFor(() -> snackbarText(main) != null);
        assertEquals(main.getString(R.string.logout_unsuccess), snackbarText(main));
        assertTrue(Helper.isUserLoggedIn(main));
        assertNotNull(Helper.getUserInformationPojo(main));
    }

    @Test
    public void logOutAnsweredAfterTheScreenWasRotatedLeavesTheUserAsTheyWere() {
        MainFragmentActivity main = logOutScreen(PHONE, () -> { });
        // Clicking under the lock keeps the unregistration reply back until after recreate, so it
        // reaches a destroyed screen.
        synchronized (server.state()) {
            click(main.getWindow().getDecorView(), R.id.buttonLogout);
            waitFor(() -> server.received("/webservices/navigation/unregistration.aspx"));
            main.recreate();
        }
        handleReplies();
        // The late reply must neither wipe the data nor log the user out.
        assertTrue(Helper.isUserLoggedIn(main));
        assertNotNull(Helper.getUserInformationPojo(main));
    }
}
