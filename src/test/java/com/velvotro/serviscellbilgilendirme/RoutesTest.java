/*
 * Checks the routes list opened from the drawer and the map screen that one of its rows starts.
 * openDrawerItem is static so other test classes can reuse it: it logs in, starts the main
 * activity from the intent login produced, clicks a drawer row and then drains the main looper.
 * The map test fetches the page the WebView loaded directly from the stub server and looks for the
 * route name and plate in its HTML.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Job 21: the routes screen from the drawer, and a route on the web map; a school parent's warning. */
public class RoutesTest extends AppTest {

    /** Logs in and opens a drawer item of the main screen. */
    static MainFragmentActivity openDrawerItem(AppTest test, String phone, String password, int position) {
        LoginActivity login = test.login(phone, password);
        MainFragmentActivity main = start(MainFragmentActivity.class, waitForStarted(login, MainFragmentActivity.class));
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // performItemClick needs a row view, so one is built from the adapter, and the position is
        // also passed as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Runs the work posted to the main looper, so the fragment change the click queued is done
        // before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void routesAreListedAndARouteOpensItsMap() throws Exception {
        MainFragmentActivity main = openDrawerItem(this, "05334445566", "5678", 4);
        ListView list = main.findViewById(R.id.listViewRoutes);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is read here and clicked below, so the map checks are about the same route.
        TextView time = list.getAdapter().getView(1, null, list).findViewById(R.id.textViewRouteTime);
        assertEquals("06:30 - 07:30", time.getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = waitForStarted(main, RouteMapActivity.class);
        // The route id reaches the map screen as an int extra, and the fallback of 0 would fail
        // this check.
        assertEquals(32, intent.getIntExtra("routeId", 0));
        RouteMapActivity map = start(RouteMapActivity.class, intent);
        // The WebView is taken as the first child of the content frame, so the map activity must
        // set it as its content view.
        WebView web = (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.startsWith(baseUrl() + "MobileMap/Index?mapInfo="));
        try (InputStream in = new URL(url).openStream()) {
            // With the \A delimiter, Scanner returns the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("Rezervasyon - Ulus Vardiyası") && page.contains("06 PRS 602"));
        }
    }

    @Test
    public void parentWithoutPersonnelStudentSeesTheWarning() {
        MainFragmentActivity main = openDrawerItem(this, "05321112233", "1234", 4);
        waitFor(() -> main.getString(R.string.not_find_personnel).equals(snackbarText(main)));
        // The routes list stays on screen next to the warning.
        assertTrue(main.findViewById(R.id.listViewRoutes).isShown());
    }
}
