/*
 * Shows a map on which the user picks one home location and keeps that choice in the two nullable
 * coordinate fields. There are four ways to set them: long-pressing the map, dragging the marker,
 * geocoding the typed address through a web call, or asking the device for one location fix. Each
 * path writes both fields and then calls changeMarkerPosition, which moves the marker and, when
 * asked, the camera. checkStep and getData let the host read the choice. The fragment forwards
 * each of its lifecycle calls to the MapView. gmap and marker are set only in onMapReady, so
 * changeMarkerPosition can run only after the map is ready.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordMapInfo;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex.FeatureMember;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex.YandexResult;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPreRegistrationMap extends Fragment implements OnMapReadyCallback, View.OnClickListener, LocationListener  {

    private final String TAG = "FragmentPreRegistrationMap";
    /**
     * Busy dialog that is started before the address search and the location request and stopped
     * when they finish, fail or time out.
     */
    private ServiceDialog serviceDialog = new ServiceDialog();
    private EditText editAddress;
    /**
     * Both fields stay null until the user picks a place, and every input path sets the pair
     * together. checkStep looks only at the longitude for that reason.
     */
    Double locationLongitude = null;
    Double locationLatitude = null;

    /**
     * Timer used only as the timeout for a device-location request. locationSearch stays true
     * while that request is open and blocks a second one.
     */
    Timer timer = null;
    boolean locationSearch = false;
    LocationManager locationManager;

    private MapView mapView;
    private View view;
    private GoogleMap gmap;
    private MarkerOptions markerPosition;
    private Marker marker;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentPreRegistrationMap() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_preregistration_map, container, false);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMapAsync. getMapAsync calls
        // onMapReady later, once the map exists.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        editAddress = (EditText) view.findViewById(R.id.editAddress);

        view.findViewById(R.id.buttonSearch).setOnClickListener(this);
        view.findViewById(R.id.buttonNowLocation).setOnClickListener(this);

        // Sets up the dialog with the host activity before either button can start it.
        serviceDialog.Create(getActivity());
        return view;
    }


    /**
     * MapView has to receive each lifecycle call of its host, so these overrides pass each one
     * straight through.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        this.mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        this.mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: map is ready");
        this.gmap = googleMap;


        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Takes the pressed point as the choice. The camera is left where it is because
                // changeMarkerPosition receives false for both flags.
                locationLatitude = latLng.latitude;
                locationLongitude = latLng.longitude;

                changeMarkerPosition(false, false);

                Helper.showInfo(getActivity().findViewById(android.R.id.content), "Yer değiştirildi");
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Reads where the drag ended. The call below only puts the marker back at that
                // same point and does not move the camera.
                locationLatitude = marker.getPosition().latitude;
                locationLongitude = marker.getPosition().longitude;

                changeMarkerPosition(false, false);

                Helper.showInfo(getActivity().findViewById(android.R.id.content), "Yer değiştirildi");
            }
        });

        googleMap.setIndoorEnabled(true);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);

        LatLng position = new LatLng(40.7143528, -74.0059731);
        this.markerPosition = new MarkerOptions().position(position);
        this.markerPosition.draggable(true);
        this.marker = googleMap.addMarker(markerPosition);
    }

    /**
     * Puts the camera on the position at zoom 13 with no tilt or rotation. moveCamera jumps there
     * without animation.
     */
    private void setMapPosition(LatLng position) {
        CameraPosition.Builder builder = CameraPosition.builder();
        builder.bearing(0.0f);
        builder.tilt(0.0f);
        builder.target(position);
        builder.zoom(13.0f);

        CameraPosition newPosition = builder.build();
        this.gmap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
    }

    /**
     * Fills the address field. With onSubmit true it runs the same search as the search button.
     */
    public void setAddress(String address, boolean onSubmit) {
        this.editAddress.setText(address);
        if(onSubmit) {
            searchClick();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonSearch){
            searchClick();
        } else if(v.getId() == R.id.buttonNowLocation) {
            nowLocationClick();
        }
    }

    private void nowLocationClick() {
        // Ignores the tap while an earlier request is still waiting for a fix or for its timeout.
        if(locationSearch) return;

        // Either the fine or the coarse permission is enough to go on. Without both, the method
        // shows an error and returns before starting the dialog or the timer.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Helper.showError(getActivity().findViewById(android.R.id.content), "Uygulama ayarlarında konum yetkisini veriniz");
            return;
        }

        serviceDialog.start();
        locationSearch = true;
        timer = new Timer();

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Asks for updates at most every 5000 ms or 10 m. onLocationChanged removes the listener
        // after the first fix.
        // GPS needs the fine permission; with only the coarse one the network provider is asked.
        String provider = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, 5 * 1000, 10, this);

        // The task first runs after 10 s. It cancels the timer at the end, so the 10 s repeat
        // never happens. If onLocationChanged came first, locationSearch is already false and the
        // task only cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(locationSearch) {
                    serviceDialog.stop();
                    locationManager.removeUpdates(FragmentPreRegistrationMap.this);
                    // The screen may have been left in the meantime.
                    Activity activity = getActivity();
                    if (activity != null)
                        Helper.showWarning(activity.findViewById(android.R.id.content), "Uydu lokasyonunuz bulunamadı");
                    locationSearch = false;
                }
                timer.cancel();
            }
        }, 10*1000, 10*1000);
    }

    /**
     * Builds the point from the two fields, which unboxing requires to be non-null. setZoom
     * chooses zoom 13 or keeps the current zoom, and isSetCamera decides whether the camera moves
     * at all. For example, a search passes true, true and centers the map on the result at zoom
     * 13, while a long press passes false, false and only moves the marker.
     */
    private void changeMarkerPosition(boolean setZoom, boolean isSetCamera)  {
        LatLng latLng = new LatLng(locationLatitude, locationLongitude);
        this.marker.setPosition(latLng);

        CameraPosition.Builder builder = CameraPosition.builder();
        builder.bearing(0.0f);
        builder.tilt(0.0f);
        builder.target(latLng);
        if(setZoom) builder.zoom(13.0f);
        else builder.zoom(this.gmap.getCameraPosition().zoom);
        if(isSetCamera) {
            CameraPosition newPosition = builder.build();
            this.gmap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    public void searchClick() {
        serviceDialog.start();

        // Sends the typed text to the geocoder, asking for Turkish-language JSON results.
        Call<YandexResult> call = RetroClient.getApiServiceYandex().getYandexAddress("tr-TR", "json", editAddress.getText().toString(), "YOUR_YANDEX_API_KEY");
        call.enqueue(new Callback<YandexResult>() {
            @Override
            public void onResponse(Call<YandexResult> call, Response<YandexResult> response) {
                serviceDialog.stop();

                // A non-2xx answer gives the "try again later" warning. A 2xx answer without the
                // whole metadata chain gives the "address not found" warning.
                if(response.isSuccessful()) {
                    YandexResult result = response.body();
                    if(result != null && result.getResponse() != null
                    && result.getResponse().getGeoObjectCollection() != null
                    && result.getResponse().getGeoObjectCollection().getMetaDataProperty() != null
                    && result.getResponse().getGeoObjectCollection().getMetaDataProperty().getGeocoderResponseMetaData() != null
                    && result.getResponse().getGeoObjectCollection().getMetaDataProperty().getGeocoderResponseMetaData().getFound() != null
                    && result.getResponse().getGeoObjectCollection().getMetaDataProperty() != null) {

                        // A found count of 0 or an empty member list means no match. Otherwise
                        // only the first member is used.
                        if(Integer.parseInt(result.getResponse().getGeoObjectCollection().getMetaDataProperty().getGeocoderResponseMetaData().getFound()) == 0 || result.getResponse().getGeoObjectCollection().getFeatureMember().size() == 0) {
                            Helper.showWarning(getActivity().findViewById(android.R.id.content), "Adres bilgisi bulunamadı");
                            return;
                        }

                        FeatureMember firstMember = result.getResponse().getGeoObjectCollection().getFeatureMember().get(0);
                        // The position text holds two numbers separated by a space, longitude
                        // first. For example, "29.0 41.0" gives longitude 29.0 and latitude 41.0.
                        String[] coordinates = firstMember.getGeoObject().getPoint().getPos().split(" ");
                        locationLongitude = Double.parseDouble(coordinates[0]);
                        locationLatitude = Double.parseDouble(coordinates[1]);

                        changeMarkerPosition(true, true);

                    } else {
                        Helper.showWarning(getActivity().findViewById(android.R.id.content), "Adres bilgisi bulunamadı");
                    }
                } else {
                    Helper.showWarning(getActivity().findViewById(android.R.id.content), "Adres bilgisi çözümlenemedi lütfen daha sonra tekrar deneyiniz");
                }
            }

            @Override
            public void onFailure(Call<YandexResult> call, Throwable t) {
                // Transport failures, such as no network, end here instead of in onResponse. They
                // stop the dialog and show the internet error.
                serviceDialog.stop();
                Helper.showInternetError(getActivity().findViewById(android.R.id.content), getContext());
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        locationSearch = false;
        serviceDialog.stop();
        locationLatitude = location.getLatitude();
        locationLongitude = location.getLongitude();
        changeMarkerPosition(true, true);

        locationManager.removeUpdates(this);
    }

    /**
     * Required by LocationListener; provider status and on/off changes have no effect here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns false with a warning while no place has been picked. Otherwise it returns true and
     * shows nothing.
     */
    public boolean checkStep() {

        if(this.locationLongitude == null) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "Harita üzerinden evinizin konumunu seçiniz");
            return false;
        }

        return true;
    }

    /**
     * Copies the current pair into a new info object. Both values are null if checkStep has not
     * passed.
     */
    public PreRecordMapInfo getData() {
        PreRecordMapInfo info = new PreRecordMapInfo();
        info.setLatitude(locationLatitude);
        info.setLongitude(locationLongitude);

        return info;
    }
}
