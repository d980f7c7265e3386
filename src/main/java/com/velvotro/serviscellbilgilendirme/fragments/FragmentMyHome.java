/*
 * Lets the user mark a home location on a map and save it to the server and to local preferences.
 * When the map is ready, it shows a saved location if one exists. Otherwise it starts network
 * location updates, asking for permission on Android M and later if needed, and the first fix
 * places the marker. A map tap moves the marker to that point. The save button sends the current
 * lat and lon, encrypted, through the coordinate service. The pair is written to preferences only
 * when the server returns result id 0. Location updates stop when the view is destroyed.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMyHome extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, View.OnClickListener {
    View view;
    /**
     * Zero means no location chosen yet: onClick refuses to save while either value is 0, and the
     * location listener acts only while lat is 0.
     */
    Double lon = 0d, lat = 0d;
    GoogleMap map;
    SupportMapFragment mMapFragment;
    LocationManager mLocationManager;
    /**
     * Holds the saved home under the keys "Lat" and "Lon" as floats. The editor is created once in
     * onCreateView and reused by the save callback.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    ServiceDialog serviceDialog = new ServiceDialog();

    protected FusedLocationProviderClient mFusedLocationClient;
    LinearLayout save;

    public FragmentMyHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_my_home, container, false);

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_action_free);
        TextView appTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
        appTitle.setText(getResources().getString(R.string.myHome));

        serviceDialog.Create(getActivity());

        save = (LinearLayout) view.findViewById(R.id.save);
        save.setOnClickListener(this);

        // The map arrives later in onMapReady, so map stays null until then and every method that
        // draws on it depends on that callback having run.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        sharedPref = getActivity().getSharedPreferences("Serviscell.Veli", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        LatLng TURKEY = new LatLng(39.014426, 35.29605);
        // Zoom 5 on the fixed TURKEY point is the starting view, replaced below at zoom 9 when a
        // location is known.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(TURKEY, 5f));

        // A stored Lat other than 0 counts as a saved home, so a saved home at latitude exactly 0
        // reads as no saved home.
        if (sharedPref.getFloat("Lat",0) != 0){
            lat = Double.valueOf(sharedPref.getFloat("Lat",0));
            lon = Double.valueOf(sharedPref.getFloat("Lon",0));
            LatLng MyLocation = new LatLng(lat, lon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, 9f));
            map.clear();
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_home_icon);

            // Anchor (0, 1) pins the icon's bottom-left corner to the point. Only this saved-home
            // marker gets the myHome title.
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Helper.tintImage(bitmap, ContextCompat.getColor(getActivity(), R.color.black))))
                    .anchor(0.0f, 1.0f).title(getString(R.string.myHome)).position(new LatLng(lat, lon)));

            // The early return skips only setMyLocationEnabled; the saved marker is already drawn.
            // The blue dot is enabled when either fine or coarse permission is granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);

        }else {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Updates use the network provider with a minimum of 1 ms and 1 metre between
                // them. Only the first fix is used, because the listener checks lat == 0.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, mLocationListener);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                reqPermission();
            }
        }
    }

    /**
     * Places an untitled marker at fixed coordinates, zoom 9, and sets lat and lon so the save
     * button accepts them.
     */
    public void setDefaultLocationForMarker(){
        lat = 39.92735d;
        lon = 32.853923d;
        LatLng MyLocation = new LatLng(lat, lon);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, 9f));
        map.clear();
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_home_icon);

        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Helper.tintImage(bitmap, ContextCompat.getColor(getActivity(), R.color.black))))
                .anchor(0.0f, 1.0f).position(new LatLng(lat, lon)));
    }

    @Override
    public void onMapClick(LatLng point) {
        lat = point.latitude;
        lon = point.longitude;
        // clear removes every marker, so at most one home marker is on the map after a tap.
        map.clear();
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_home_icon);

        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Helper.tintImage(bitmap, ContextCompat.getColor(getActivity(), R.color.black))))
                .anchor(0.0f, 1.0f).position(new LatLng(point.latitude, point.longitude)));
    }

    /**
     * On Android M and later, when coarse permission is missing, both coarse and fine are
     * requested under code 1156, and the answer goes to the fragment's permission callback. If
     * coarse is already granted, network updates start directly.
     */
    private void reqPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION}, 1156);
            }
        } else {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, mLocationListener);
        }
    }

    /**
     * Created with the fragment, so it is the same instance that requestLocationUpdates registers
     * and onDestroyView removes.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Only the first location fix places the marker
            if (lat == 0 && location != null){
                try {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    LatLng MyLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, 9f));
                    map.clear();
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_home_icon);

                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Helper.tintImage(bitmap, ContextCompat.getColor(getActivity(), R.color.black))))
                            .anchor(0.0f, 1.0f).position(new LatLng(location.getLatitude(), location.getLongitude())));
                }catch (Exception e){
                    // Any exception while placing the marker is printed and shown as a long toast
                    // instead of reaching the location manager's caller.
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "konum bulmada hata oluştu", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public void startLocation(){
        // This does no permission check of its own, so the caller must already hold location
        // permission.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, mLocationListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here stops fixes from drawing on a map whose view has been
        // destroyed.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Returns the first visible fragment in the activity's fragment manager list order, or null
     * when none is visible or the list is null.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    public void SendLocationService(){
        serviceDialog.start();

        UserInformation information = Helper.getUserInformationPojo(getActivity());

        IApiService apiService = RetroClient.getApiServiceServisAracim();

        // The request body is a JSON object with the stored phone number and password plus the
        // current lat and lon. Helper.encrypt encrypts it as a string with the key from
        // getKeyForAndroidAES.
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("Phone", information.getPhoneNumber());
        jsonMap.put("Password", information.getPassword());
        jsonMap.put("Lat", lat);
        jsonMap.put("Lon", lon);

        String jsonString = new JSONObject(jsonMap).toString();

        Call<RJData> updateCoordinate = apiService.updateCoordinate(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), jsonString));
        updateCoordinate.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The dialog is stopped before any isAdded check, so it is dismissed even if the
                // user has left the screen.
                serviceDialog.stop();
                if (response.isSuccessful()){
                    RJData rjData = response.body();
                    Result result = rjData.getResultClass();
                    // Result id 0 is the only outcome that saves locally. Any other id shows the
                    // generic failure message, not the server's message.
                    if (result.getResultId() == 0){
                        // Going through String.valueOf and Float.valueOf narrows each double to a
                        // float, so the saved value is the float nearest to the shown digits.
                        editor.putFloat("Lat", Float.valueOf(String.valueOf(lat)));
                        editor.putFloat("Lon", Float.valueOf(String.valueOf(lon)));
                        // commit writes synchronously and happens even when the fragment is no
                        // longer added, so a save that succeeds after leaving is still stored.
                        editor.commit();
                        if (isAdded())
                            Snackbar.make(save, result.getResultMessage(), Snackbar.LENGTH_SHORT).show();
                    }else if (isAdded()){
                        Snackbar.make(save, getString(R.string.request_unsuccessful), Snackbar.LENGTH_SHORT).show();
                    }
                }else if (isAdded()){
                    Snackbar.make(save, getString(R.string.request_unsuccessful), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                if (isAdded())
                    Snackbar.make(save, getString(R.string.request_unsuccessful), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both values must be non-zero, so a point is needed from a map tap, a saved home, the
        // first location fix or setDefaultLocationForMarker before anything is sent.
        if (lat != 0 && lon != 0){
            SendLocationService();
        }else{
            Snackbar.make(save, R.string.alertLocation, Snackbar.LENGTH_SHORT).show();
        }
    }
}
