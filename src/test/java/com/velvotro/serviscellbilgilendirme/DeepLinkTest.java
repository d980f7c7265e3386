/*
 * Robolectric tests check that a link to a web page opens the popup web view with the page plus a
 * mt=t query. When already logged in, the page shows at once. When logged out, it shows only after
 * the login screen that the popup hands over to. Both logged-out tests share loginThenPage, which
 * drives the popup, the login form and its two dialogs in the order the app shows them.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the deep-link web views, logged in and logged out. */
public class DeepLinkTest extends AppTest {

    private static final String PAGE = "http://www.api-one.example/Haber/12";

    /**
     * Reads the URL the screen's WebView last asked to load, as recorded by Robolectric's shadow,
     * so the tests check what was requested rather than what was drawn.
     */
    private static String shownUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webviewFragment)).getLastLoadedUrl();
    }

    @Test
    public void loggedInTheLinkedPageShows() {
        waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class);
        // The link must resolve to the popup screen through the package manager, so the manifest's
        // intent filter is under test too.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        assertEquals(PopupWebviewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The shown URL is the page with the query appended, e.g. .../Haber/12 becomes
        // .../Haber/12?mt=t.
        assertEquals(PAGE + "?mt=t", shownUrl(start(PopupWebviewActivity.class, link)));
        // The web-page variant takes the same URL from the extraValueName extra instead of the
        // intent data.
        Intent page = new Intent().putExtra("extraValueName", PAGE);
        assertEquals(PAGE + "?mt=t", shownUrl(start(PopupWebviewActivityForWebPage.class, page)));
    }

    @Test
    public void loggedOutTheDeepLinkShowsAfterLogin() {
        loginThenPage(PopupWebviewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
    }

    @Test
    public void loggedOutTheWebPageShowsAfterLogin() {
        loginThenPage(PopupWebviewActivityForWebPage.class, new Intent().putExtra("extraValueName", PAGE));
    }

    /** Opens the screen logged out, logs in on the login screen it starts, then opens the page screen that starts. */
    private void loginThenPage(Class<? extends Activity> screen, Intent link) {
        Activity popup = start(screen, link);
        // Logged out, the popup starts the login screen and finishes itself, so Back cannot return
        // to it.
        Intent toLogin = waitForStarted(popup, LoginActivity.class);
        assertTrue(popup.isFinishing());
        LoginActivity login = start(LoginActivity.class, toLogin);
        click(latestDialog().getWindow().getDecorView(), R.id.dialogButtonKnow);
        View form = login.getWindow().getDecorView();
        type(form, R.id.edittextPhoneNumber, "05321112233");
        type(form, R.id.edittextPassword, "1234");
        click(form, R.id.buttonSignIn);
        // The login reply arrives asynchronously, so the test waits until the app records the user
        // as logged in before it answers the licence dialog.
        waitFor(() -> Helper.isUserLoggedIn(login));
        click(latestDialog().getWindow().getDecorView(), R.id.dialogButtonAgree);
        // Agreeing makes the login screen start the same page screen again, which now loads the
        // page.
        assertEquals(PAGE + "?mt=t", shownUrl(start(screen, waitForStarted(login, screen))));
    }
}
