/*
 * Tests the student route screen reached from the service-bus list. routesOf rewrites the stub
 * server's route records for one child, so that they run on the given weekdays over the whole day
 * and the buttons do not depend on the time of the test run. routeScreen logs in, opens drawer
 * item 3, taps that child's row and starts the route activity from the intent it sends. The tests
 * check the extras passed to the day list, map follow and camera screens, a photo upload and
 * delete, and the dialog shown when no route runs today.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Job 16: the service-bus list and the student's route screen (StudentBusRouteActivity). */
public class ServiceBusTest extends AppTest {

    /** Sets the student's routes to run on the given weekdays, all day long. */
    private void routesOf(String student, String days) {
        // Locks the state because the route records are shared with the server.
        synchronized (server.state()) {
            for (State.Student s : server.state().parent("05321112233").students) {
                // Other children are skipped, and a name that matches no child changes nothing.
                if (!s.name.equals(student)) continue;
                for (State.Assignment a : s.routes) {
                    // Each assignment refers to a route by id and the route record itself is
                    // changed, so any other child on the same route gets the new times too.
                    State.Route route = server.state().route(a.routeId);
                    // One character per weekday as these tests use it: all ones means every day
                    // and all zeros means none.
                    route.days = days;
                    // 00:00 to 23:59 covers the whole day, so the hour of the test run does not
                    // matter.
                    route.startTime = "00:00";
                    route.endTime = "23:59";
                }
            }
        }
    }

    /** Logs in, opens the service-bus screen and taps the student's row; returns the route screen. */
    private StudentBusRouteActivity routeScreen(String student) {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        ListView list = MyHomeTest.openDrawerItem(main, 3).getView().findViewById(R.id.studentListView);
        // There is no break, so every row with the matching name is clicked, and a name with no
        // row clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StudentDetailInfo) list.getAdapter().getItem(i)).getStudentName().equals(student)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        StudentBusRouteActivity route = start(StudentBusRouteActivity.class, waitForStarted(main, StudentBusRouteActivity.class));
        return route;
    }

    /**
     * Reads the current text of a TextView as a String.
     */
    private static String text(StudentBusRouteActivity route, int id) {
        return ((TextView) route.findViewById(id)).getText().toString();
    }

    @Test
    public void routeScreenShowsDriverAndOpensDaysAndCamera() {
        routesOf("Ali Yılmaz", "1111111");
        StudentBusRouteActivity route = routeScreen("Ali Yılmaz");
        // The driver line is filled in after a server reply, so the test waits until it ends with
        // the driver name before comparing the full text.
        waitFor(() -> text(route, R.id.driverName).endsWith("Hasan Kaya"));
        assertEquals(route.getString(R.string.driver) + " Hasan Kaya", text(route, R.id.driverName));
        assertEquals("Çankaya Koleji", text(route, R.id.schoolName));

        click(route.getWindow().getDecorView(), R.id.morningStudent);
        // The morning pickup button sets both isMorning and isGoState to true and sends a route
        // list containing route 11.
        Intent days = waitForStarted(route, StudentDateListActivity.class);
        assertTrue(days.getBooleanExtra("isMorning", false));
        assertTrue(days.getBooleanExtra("isGoState", false));
        assertTrue(days.getStringExtra("routeList").contains("\"routeID\":11"));
        assertTrue(days.getStringExtra("student").contains("Ali Yılmaz"));

        click(route.getWindow().getDecorView(), R.id.eveningNotification);
        days = waitForStarted(route, StudentDateListActivity.class);
        // The defaults passed here are true, so a missing extra would fail, and the evening button
        // must send false for both flags and route 12.
        assertFalse(days.getBooleanExtra("isMorning", true));
        assertFalse(days.getBooleanExtra("isGoState", true));
        assertTrue(days.getStringExtra("routeList").contains("\"routeID\":12"));

        click(route.getWindow().getDecorView(), R.id.fallowFrame);
        Intent follow = waitForStarted(route, FollowOnMapTempActivity.class);
        // The follow screen receives the record id as a string and the vehicle id as an int.
        assertEquals("101", follow.getStringExtra("recordId"));
        assertEquals(501, follow.getIntExtra("vehicleId", 0));

        click(route.getWindow().getDecorView(), R.id.watchFrame);
        Intent camera = waitForStarted(route, VehicleCameraActivity.class);
        assertEquals(1, camera.getIntExtra("serverId", 0));
        assertEquals(501, camera.getIntExtra("vehicleId", 0));
        // The camera intent carries the route end time that routesOf set, 23:59.
        assertEquals("23:59", camera.getStringExtra("endTime"));
    }

    @Test
    public void photoTakenOnRouteScreenIsUploadedThenDeleted() {
        routesOf("Ali Yılmaz", "1111111");
        StudentBusRouteActivity route = routeScreen("Ali Yılmaz");
        // The camera permission is granted up front, so choosing the camera goes on to the capture
        // intent answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        click(route.getWindow().getDecorView(), R.id.studentImage);
        StudentPhotosTest.chooseItem(route.getString(R.string.camera));
        // The capture is answered with a small bitmap in the data extra, the form a thumbnail
        // capture result takes.
        StudentPhotosTest.answer(route, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        waitFor(() -> route.getString(R.string.upload_photo_success).equals(snackbarText(route)));
        synchronized (server.state()) {
            // The whole key set is compared as a string, so exactly one photo must be stored.
            assertEquals("[S_1_101]", server.state().photos.keySet().toString());
        }

        click(route.getWindow().getDecorView(), R.id.studentImage);
        StudentPhotosTest.chooseItem(route.getString(R.string.delete_photo));
        // Deleting goes through the server, so the test polls until the photo map is empty.
        waitFor(() -> server.state().photos.isEmpty());
    }

    @Test
    public void noRouteTodayShowsTheNoServiceDialog() {
        // All zeros means the route runs on no weekday, so no bus is available today.
        routesOf("Zeynep Yılmaz", "0000000");
        StudentBusRouteActivity route = routeScreen("Zeynep Yılmaz");
        waitFor(() -> text(route, R.id.driverName).endsWith("Murat Çelik"));

        click(route.getWindow().getDecorView(), R.id.morningStudent);
        // latestDialog is read right after the click, so the dialog must be shown without waiting
        // for a reply.
        TextView message = latestDialog().findViewById(R.id.textView);
        assertEquals(route.getString(R.string.no_service_bus_available), message.getText().toString());
    }
}
