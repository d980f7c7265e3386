/*
 * Tests the home-point screen opened from drawer item 1. A point picked on the map, or taken from
 * the first location fix, is sent to the server by save and shown again as one marker when the
 * screen reopens. mainScreen and openDrawerItem are shared with other test classes, and mapOf
 * waits for the asynchronous GoogleMap. Home coordinates are read from the stub server's shared
 * state. One test holds its lock so a save is answered after the screen was left.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** Job 14: the home point picked on the map and saved with UpdateCoordinate. */
public class MyHomeTest extends AppTest {

    /** Logs in as a user does and opens the main screen the login starts. */
    static MainFragmentActivity mainScreen(AppTest test, String phone, String password) {
        // login is an AppTest instance method, hence the test parameter for use from other
        // classes' static calls.
        LoginActivity login = test.login(phone, password);
        return start(MainFragmentActivity.class, waitForStarted(login, MainFragmentActivity.class));
    }

    /** Taps the drawer item at position and returns the screen it shows. */
    static Fragment openDrawerItem(MainFragmentActivity main, int position) {
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Idling the main looper lets the fragment transaction commit before the frame's fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static GoogleMap mapOf(Fragment screen) {
        // The one-element array lets the callback lambda set the map; waitFor spins until the
        // callback has run.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void pickedPointIsSavedAndShownAgain() {
        MainFragmentActivity main = mainScreen(this, "05321112233", "1234");
        Fragment home = openDrawerItem(main, 1);
        click(home.getView(), R.id.save);
        // Saving with no point picked shows the pick-a-location alert without any wait.
        assertEquals(main.getString(R.string.alertLocation), snackbarText(main));

        // A map click picks the point 39.95, 32.80.
        mapOf(home).performMapClick(new LatLng(39.95, 32.80));
        click(home.getView(), R.id.save);
        waitFor(() -> "Ev konumunuz kaydedildi".equals(snackbarText(main)));
        synchronized (server.state()) {
            // Compared within 1e-9, so the server must hold the same doubles that were picked.
            assertEquals(39.95, server.state().parent("05321112233").homeLat, 1e-9);
            assertEquals(32.80, server.state().parent("05321112233").homeLon, 1e-9);
        }

        // Leaving to item 0 and coming back makes the home screen build again from what was
        // stored.
        openDrawerItem(main, 0);
        List<Marker> markers = mapOf(openDrawerItem(main, 1)).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(main.getString(R.string.myHome), markers.get(0).getTitle());
        assertEquals(39.95, markers.get(0).getPosition().latitude, 1e-5);
    }

    @Test
    public void refusedSaveLeavesTheStoredHome() {
        MainFragmentActivity main = mainScreen(this, "05321112233", "1234");
        Fragment home = openDrawerItem(main, 1);
        synchronized (server.state()) {
            // A changed password makes the server refuse the UpdateCoordinate save.
            server.state().parent("05321112233").password = "changed";
        }
        mapOf(home).performMapClick(new LatLng(39.95, 32.80));
        click(home.getView(), R.id.save);
        waitFor(() -> main.getString(R.string.request_unsuccessful).equals(snackbarText(main)));
        // 39.9208 is the home latitude the server held before, so the refused save changed
        // nothing.
        assertEquals(39.9208, server.state().parent("05321112233").homeLat, 1e-9);
        openDrawerItem(main, 0);
        // Reopening shows no marker, so the refused pick was not kept.
        assertEquals(0, mapOf(openDrawerItem(main, 1)).getMarkers().size());
    }

    @Test
    public void grantedLocationPlacesTheFirstFixAsHome() {
        MainFragmentActivity main = mainScreen(this, "05321112233", "1234");
        Fragment home = openDrawerItem(main, 1);
        GoogleMap map = mapOf(home);
        // Opening the map screen asks for location permissions, and the test answers that request
        // itself.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(32.86);
        // A network fix goes through the shadow LocationManager, and idling the looper lets the
        // listener receive it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix places exactly one marker.
        assertEquals(1, map.getMarkers().size());

        click(home.getView(), R.id.save);
        waitFor(() -> "Ev konumunuz kaydedildi".equals(snackbarText(main)));
        // The stored home is the fix's latitude, not a map click.
        assertEquals(39.93, server.state().parent("05321112233").homeLat, 1e-9);
    }

    @Test
    public void leftScreenTakesNoMoreFixesAndItsSaveIsStillStored() {
        MainFragmentActivity main = mainScreen(this, "05321112233", "1234");
        mapOf(openDrawerItem(main, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The screen is left before the fix arrives, so that fix must not reach it.
        openDrawerItem(main, 0);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(32.86);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment home = openDrawerItem(main, 1);
        mapOf(home).performMapClick(new LatLng(39.95, 32.80));
        // Holding the lock keeps the save's reply back until the screen has been left again.
        synchronized (server.state()) {
            click(home.getView(), R.id.save);
            openDrawerItem(main, 0);
        }
        // The server holds the picked 39.95, so the request sent before leaving was stored.
        waitFor(() -> server.state().parent("05321112233").homeLat == 39.95);
        handleReplies();
        // Reopening shows one marker, the saved home, with nothing added by the fix taken while
        // away.
        assertEquals(1, mapOf(openDrawerItem(main, 1)).getMarkers().size());
    }
}
