/*
 * Tests following a student's bus. Tapping a student on the list opens a web map when the
 * student's routes are set to run, and a no-service dialog when they are not. The main screen's
 * inactive-students banner leads to the same map. Route schedules live in the stub server's shared
 * state and are changed under its lock before the app asks for them. mapPage starts the map screen
 * with the intent the app produced, then fetches the loaded URL from the server to check the
 * student and plate on the page.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.State;

/** Jobs 12 (follow the bus) and 13 (inactive students). */
public class FollowBusTest extends AppTest {

    /**
     * Robolectric only records the intent the login starts, so the main screen is built here from
     * that intent.
     */
    private MainFragmentActivity mainScreen() {
        return start(MainFragmentActivity.class, waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class));
    }

    /** Every route of the student's runs every day, all day long. */
    private void routesRunAllDay(int... routeIds) {
        // The state is shared with the running server, so edits hold its lock to keep a request
        // from seeing a half-changed route.
        synchronized (server.state()) {
            for (int routeId : routeIds) {
                State.Route route = server.state().route(routeId);
                // Seven 1 flags with a 00:00 to 23:59 window make the route count as running
                // whenever the test runs.
                route.days = "1111111";
                route.startTime = "00:00";
                route.endTime = "23:59";
            }
        }
    }

    /** The web map the screen loaded, fetched from the server. */
    private String mapPage(Intent follow) throws Exception {
        WebView web = start(FollowOnMapTempActivity.class, follow).findViewById(R.id.webview_map);
        // The map screen loads its URL asynchronously, so the test waits until the shadow has
        // recorded one.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl() + "MobileMap/Index?mapInfo="));
        // NO_PROXY sends the fetch straight to the local server even if the JVM has a proxy set.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token, the full page
            // body; an empty body would make next() throw.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Opens the student list from the notifications screen's action bar and taps the student. */
    private StudentListActivity followFromStudentList(String name) {
        StudentListActivity students = studentList();
        tap(students, name);
        return students;
    }

    private StudentListActivity studentList() {
        MainFragmentActivity main = mainScreen();
        // performClick returns true only when a click listener ran, so this also asserts that the
        // follow button is wired.
        assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.buttonFollow).performClick());
        return start(StudentListActivity.class, waitForStarted(main, StudentListActivity.class));
    }

    private static void tap(StudentListActivity students, String name) {
        ListView list = students.findViewById(R.id.studentListView);
        // Taps every row whose name matches; a name not on the list taps nothing and fails only
        // later, in the caller's wait.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StudentDetailInfo) list.getAdapter().getItem(i)).getStudentName().equals(name)) {
                // The row view is built from the adapter because no real layout pass happens; id
                // and position are both the index.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private static void waitForNoServiceDialog(StudentListActivity students) {
        String message = students.getString(R.string.no_service_bus_available);
        // The null checks keep the condition false while no dialog, or a different one, is
        // showing.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.textView) != null
                && message.equals(((TextView) latestDialog().findViewById(R.id.textView)).getText().toString()));
    }

    @Test
    public void followButtonOpensTheWebMapOfTheStudentsBus() throws Exception {
        // Routes 11 and 12 decide Ali Yılmaz's service, as the next test shows by closing them.
        routesRunAllDay(11, 12);
        StudentListActivity students = followFromStudentList("Ali Yılmaz");
        String page = mapPage(waitForStarted(students, FollowOnMapTempActivity.class));
        // The fetched page must carry both the student's name and the plate 06 ABC 123.
        assertTrue(page, page.contains("Ali Yılmaz") && page.contains("06 ABC 123"));
    }

    @Test
    public void noRouteTodayShowsTheNoServiceDialog() {
        synchronized (server.state()) {
            // All-zero days leave neither route running, so the tap yields the dialog instead of a
            // map.
            server.state().route(11).days = "0000000";
            server.state().route(12).days = "0000000";
        }
        waitForNoServiceDialog(followFromStudentList("Ali Yılmaz"));
    }

    @Test
    public void studentWithoutRouteAfterOneWithARouteGetsTheNoServiceDialog() {
        // Ali's routes run while Zeynep's, 13 and 14, are closed, so the two taps must reach
        // different outcomes.
        routesRunAllDay(11, 12);
        synchronized (server.state()) {
            server.state().route(13).days = "0000000";
            server.state().route(14).days = "0000000";
        }
        StudentListActivity students = followFromStudentList("Ali Yılmaz");
        waitForStarted(students, FollowOnMapTempActivity.class);
        // The second tap must not reuse the first student's routes: the dialog shows and no
        // further screen is started.
        tap(students, "Zeynep Yılmaz");
        waitForNoServiceDialog(students);
        assertNull(shadowOf(students).getNextStartedActivity());
    }

    @Test
    public void routesAnsweredAfterTheListWasRotatedAreLeftAlone() {
        routesRunAllDay(11, 12);
        StudentListActivity students = studentList();
        // While the lock is held the route reply is kept back, so the list is recreated with the
        // routelistios request still in flight.
        synchronized (server.state()) {
            tap(students, "Ali Yılmaz");
            waitFor(() -> server.received("/api/routelistios"));
            students.recreate();
        }
        // Releasing the lock and handling replies delivers the late answer to the old list
        // instance.
        handleReplies();
        // Every queued intent is drained; any carrying a component would be a screen that the
        // stale reply opened.
        for (Intent next; (next = shadowOf(students).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the permission prompt
        }
    }

    @Test
    public void inactiveStudentBannerListsTheStudentAndFollows() throws Exception {
        // Zeynep's routes run all day so the map can be opened from the inactive list.
        routesRunAllDay(13, 14);
        MainFragmentActivity main = mainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutNotActiveStudent).getVisibility());
        click(main.getWindow().getDecorView(), R.id.buttonShow);
        NotActiveActivity notActive = start(NotActiveActivity.class, waitForStarted(main, NotActiveActivity.class));
        // The inactive list screen's content is a bare ListView, the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) notActive.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one inactive student is listed, Zeynep, with the only-evening detail.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zeynep Yılmaz", ((TextView) row.findViewById(R.id.textViewStudentName)).getText().toString());
        assertEquals(notActive.getString(R.string.only_evening), ((TextView) row.findViewById(R.id.textViewStudentDetail)).getText().toString());
        click(row, R.id.buttonFollow);
        String page = mapPage(waitForStarted(notActive, FollowOnMapTempActivity.class));
        // Plate 06 DEF 456 ties the page to Zeynep's bus rather than Ali's.
        assertTrue(page, page.contains("Zeynep Yılmaz") && page.contains("06 DEF 456"));
    }
}
