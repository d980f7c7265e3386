/*
 * Puts a single marker at the coordinates passed in the intent and opens the camera on it.
 * onCreate sets the toolbar title from "StudentName" and asks for the map asynchronously. The
 * marker and camera are set up only inside onMapReady, which reads "Latitude" and "Longitude",
 * defaulting each to 0.0, and the "Off" flag that picks the icon. The close receiver is registered
 * at the end of onCreate and removed in onDestroy.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one student's position as a single marker. The screen closes when a
 * "com.velvotro.notification" broadcast arrives.
 */
public class StudentMapActivity extends AppCompatActivity {
    StudentMapActivity.NotificationBroadcastreceiver notificationBroadcastreceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String name = getIntent().getStringExtra("StudentName");
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Runs once the map is ready. Intent extras are read here, not earlier, because nothing
        // can be drawn before this point.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                int imageResource = R.drawable.student_icon;
                // Without the "Off" extra the default is false, so the normal student icon is
                // used.
                boolean offService = getIntent().getBooleanExtra("Off",false);
                if(offService){
                    imageResource = R.drawable.student_icon_off;
                }
                googleMap.addMarker(new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromResource(imageResource)).
                        anchor(0.0f, 1.0f). // Anchors the marker on the bottom left
                        position(new LatLng(getIntent().getDoubleExtra("Latitude",0.0d), getIntent().getDoubleExtra("Longitude",0.0d))));

                UiSettings uiSettings = googleMap.getUiSettings();
                // Turns off the my-location button on the map.
                uiSettings.setMyLocationButtonEnabled(false);

                // Centres on the same coordinates as the marker at zoom 18.0, a close street-level
                // view.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra("Latitude",0.0d), getIntent().getDoubleExtra("Longitude",0.0d)), 18.0f));
            }
        });

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new StudentMapActivity.NotificationBroadcastreceiver();
        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives only as long
        // as the activity.
        registerReceiver(notificationBroadcastreceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(notificationBroadcastreceiver != null){
            unregisterReceiver(notificationBroadcastreceiver);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class NotificationBroadcastreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
