/*
 * Drives the parent's main screen against the stub server and checks the notification list, its
 * row buttons, the student map, the weather strip and the removal of location listeners when the
 * screen stops. Every test logs in the seed parent through mainScreen, then reads rows through row
 * and text. Tests that change the server's notifications do so under the state's lock before the
 * screen starts, so the list loads the changed data. The location tests grant both location
 * permissions first and feed a fix through the shadow LocationManager, and IzmirGeocoder is
 * installed only for the weather test.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.State;

/** Jobs 9 (notifications screen), 10 (weather strip) and 19 (student location). */
public class NotificationsTest extends AppTest {

    /**
     * Logs in with the seed parent's phone and password, waits for the login screen to start
     * MainFragmentActivity and starts that intent, so any server edits must come before this call.
     */
    private MainFragmentActivity mainScreen() {
        return start(MainFragmentActivity.class, waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class));
    }

    /** The list once it shows count rows, and the row at position. */
    private static View row(MainFragmentActivity main, int count, int position) {
        ListView list = main.findViewById(R.id.listViewAllRoutes);
        // The wait is for the exact row count, not just a non-null adapter, so a list still
        // filling is never indexed past its end; a test that pushed one extra notification passes
        // 4 instead of 3.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // A null convertView makes the adapter inflate a new row, so the view returned is detached
        // from the list and clicks on it run through the row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void screenListsTheServersNotifications() {
        MainFragmentActivity main = mainScreen();
        // The seed has three notifications: the student name is read from the first row and the
        // message text from the third.
        assertEquals("Ali Yılmaz", text(row(main, 3, 0), R.id.textViewNotificationItemStudentName));
        assertEquals("Yarın okul servisleri 08:00'de hareket edecektir.", text(row(main, 3, 2), R.id.textViewMessage));
    }

    @Test
    public void rowButtonsOpenScreensOnlyInsideTheTimeWindow() {
        // The notification data is edited under the state's lock, the same object the server works
        // on, so the edit does not interleave with the server's use of it.
        synchronized (server.state()) {
            List<State.Notification> notifications = server.state().parent("05321112233").notifications;
            // An end time of 23:59 keeps the first notification's window open for almost the whole
            // day, while 00:00 puts the second one's end at the start of the day, so its window is
            // closed.
            notifications.get(0).data.addProperty("endTime", "23:59");
            notifications.get(1).data.addProperty("endTime", "00:00");
        }
        MainFragmentActivity main = mainScreen();
        View open = row(main, 3, 0);
        click(open, R.id.location);
        Intent map = waitForStarted(main, FollowOnMapTempActivity.class);
        // Route 11 and vehicle 501 are the ids carried by the first seed notification.
        assertEquals(11, map.getIntExtra("routeId", 0));
        click(open, R.id.camera);
        assertEquals(501, waitForStarted(main, VehicleCameraActivity.class).getIntExtra("vehicleId", 0));

        // For the second row, whose window has closed, a dialog appears in place of the map, with
        // the not-suitable text followed by " 00:00".
        click(row(main, 3, 1), R.id.location);
        assertEquals(main.getString(R.string.time_for_follow_not_suitable_for_until) + " 00:00",
                text(latestDialog().getWindow().getDecorView(), R.id.textView));
        // Every start recorded by the shadow is drained: one with a component would be a screen
        // opened despite the closed window, while the permission request carries none.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the location permission prompt
        }
    }

    @Test
    public void studentButtonShowsOneMarkerAtTheStudentsPoint() {
        synchronized (server.state()) {
            // The pushed notification becomes the fourth row (index 3); its gps flag and lat/lon
            // 39.93, 32.85 are what the student map must show as its single marker.
            server.state().push("05321112233", new JsonParser().parse("{\"collapse_key\": \"n-9\", \"info\": false, \"type\": 4,"
                    + " \"student_name\": \"Ali Yılmaz\", \"recordId\": 101, \"serverId\": 1, \"endTime\": \"23:59\","
                    + " \"routeId\": 11, \"routePointId\": 1101, \"routePointDetailId\": 110101, \"vehicleId\": 501,"
                    + " \"gps\": 1, \"lat\": 39.93, \"lon\": 32.85}").getAsJsonObject());
        }
        MainFragmentActivity main = mainScreen();
        click(row(main, 4, 3), R.id.student);
        StudentMapActivity studentMap = start(StudentMapActivity.class, waitForStarted(main, StudentMapActivity.class));
        // The one-element array lets the callback lambda store the map, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) studentMap.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        List<Marker> markers = map[0].getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(39.93, 32.85), markers.get(0).getPosition());
    }

    /** The device's geocoding service: every point lies in İzmir. */
    @Implements(Geocoder.class)
    public static class IzmirGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("İzmir");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = IzmirGeocoder.class)
    public void weatherStripShowsDegreeAndIconOfTheCity() {
        // Both permissions are granted before the screen starts, so the screen can register for
        // location updates when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainFragmentActivity main = mainScreen();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(38.42);
        fix.setLongitude(27.14);
        // simulateLocation hands the fix to the registered listeners, and the screen's city lookup
        // then goes through the shadow geocoder.
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> main.findViewById(R.id.relativeLayoutWeather).getVisibility() == View.VISIBLE);
        // The strip joins the city from the shadow geocoder with the temperature, and the icon is
        // checked by the resource the drawable was created from.
        assertEquals("İzmir / 22 ºC", text(main.getWindow().getDecorView(), R.id.textViewWeather));
        assertEquals(main.getString(R.string.weather_clear), text(main.getWindow().getDecorView(), R.id.textViewWeatherInfo));
        assertEquals(R.drawable.weather_a, shadowOf(((ImageView) main.findViewById(R.id.imageWeather)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lookupThatFindsNoAddressStopsWhenTheScreenStops() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // buildActivity with setup keeps the controller, so the test can drive pause and stop
        // itself.
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
                waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class)).setup();
        LocationManager locationManager = (LocationManager) main.get().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(38.42);
        fix.setLongitude(27.14);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper runs the work the fix posted before the listener count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After a lookup that found no address, the screen still has exactly one location listener
        // registered.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        // Pausing and stopping the screen must remove that listener, leaving the list empty.
        main.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void recycledRowOfATypeWithoutButtonsHidesThem() {
        synchronized (server.state()) {
            // A type 11 notification, which this test expects to show no buttons, is pushed and
            // becomes row index 3.
            server.state().push("05321112233", new JsonParser().parse("{\"collapse_key\": \"n-9\", \"info\": false, \"type\": 11,"
                    + " \"student_name\": \"Ali Yılmaz\", \"recordId\": 101, \"serverId\": 1}").getAsJsonObject());
        }
        MainFragmentActivity main = mainScreen();
        ListView list = main.findViewById(R.id.listViewAllRoutes);
        View withButtons = row(main, 4, 0);
        assertEquals(View.VISIBLE, withButtons.findViewById(R.id.linearLayoutButtonsContainer).getVisibility());
        // Passing the row with buttons as convertView makes the adapter reuse it, so the container
        // must be set back to GONE rather than keep VISIBLE from the earlier bind.
        View recycled = list.getAdapter().getView(3, withButtons, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.linearLayoutButtonsContainer).getVisibility());
    }
}
