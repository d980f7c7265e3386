/*
 * Checks the vehicle camera screen, started with server, vehicle and end-time extras. Its WebView
 * either loads the vehicle's stream page or the screen shows a dialog. Vehicle 501 has a stream,
 * and its page is fetched and read. Vehicle 502 gets the dialog with a cancel button, and 501 gets
 * a different dialog once its camera is removed from the server's state. Closing either dialog
 * finishes the activity.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Job 18: the camera screen, started with the extras the service bus hub's watch button (and the
 * notification row) give it.
 */
public class VehicleCameraTest extends AppTest {

    /**
     * Logs in first, then starts the activity directly with the extras the watch button supplies;
     * endTime is fixed at "23:59".
     */
    private VehicleCameraActivity watch(int vehicleId) {
        login("05321112233", "1234");
        Intent intent = new Intent().putExtra("serverId", 1).putExtra("vehicleId", vehicleId).putExtra("endTime", "23:59");
        return start(VehicleCameraActivity.class, intent);
    }

    @Test
    public void cameraOfTheVehicleShowsItsStreamPage() throws Exception {
        VehicleCameraActivity camera = watch(501);
        WebView web = camera.findViewById(R.id.webview_vehicle_camera);
        // The URL is loaded only after the camera lookup answers, so the test waits for it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://cam501.fleet.example/popup/driving/streaming2/9001", url);
        // The page is fetched over a real connection; the "\\A" delimiter makes Scanner return the
        // whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("06 ABC 123 - Kamera 9001"));
        }
    }

    @Test
    public void cameraWithoutStreamAndVehicleWithoutCameraShowTheirDialogs() {
        // Vehicle 502 has a camera but no stream, which brings up the dialog with a cancel button.
        VehicleCameraActivity notAvailable = watch(502);
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.dialogButtonCancel) != null);
        click(latestDialog().getWindow().getDecorView(), R.id.dialogButtonCancel);
        assertTrue(notAvailable.isFinishing());

        synchronized (server.state()) {
            // With vehicle 501's camera removed, the same vehicle now gets the network-button
            // dialog and nothing is loaded.
            server.state().cameras.remove(server.state().cameraOfVehicle(501));
        }
        VehicleCameraActivity noCamera = start(VehicleCameraActivity.class,
                new Intent().putExtra("serverId", 1).putExtra("vehicleId", 501).putExtra("endTime", "23:59"));
        waitFor(() -> latestDialog().findViewById(R.id.buttonNetwork) != null);
        assertNull(shadowOf((WebView) noCamera.findViewById(R.id.webview_vehicle_camera)).getLastLoadedUrl());
        click(latestDialog().getWindow().getDecorView(), R.id.buttonNetwork);
        assertTrue(noCamera.isFinishing());
    }
}
