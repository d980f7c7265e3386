/*
 * Shows the user's notification list, a weather panel, a daily status icon and a banner for
 * inactive students, and opens other screens from these. onCreateView binds the views, registers a
 * broadcast receiver and prunes old notifications from DBManager. It then updates the status icon
 * and the banner, starts the location lookup and fetches notifications from the server. The server
 * path goes refreshNotificationsListView, then notificationService, then setNotifications, and
 * ends in a new NotificationsAdapter. The database path goes through setLayouts, called from
 * onResume and from the receiver. A location fix leads to a reverse geocode and then to
 * weatherLastStatusInfo, which fills the weather panel.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.NotActiveActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.StudentListActivity;
import com.velvotro.serviscellbilgilendirme.ViewPagerActivity;
import com.velvotro.serviscellbilgilendirme.adapters.NotificationsAdapter;
import com.velvotro.serviscellbilgilendirme.extensions.FDate;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.NotCommingStudent;
import com.velvotro.serviscellbilgilendirme.pojo.NotCommingStudents;
import com.velvotro.serviscellbilgilendirme.pojo.NotificationPojo;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.IWeatherApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.WeatherResults.CityCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.WeatherResults.WeatherResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Data_;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Notification;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Notifications;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//bildirimler
public class FragmentNotifications extends Fragment implements View.OnClickListener {

    /**
     * setLayouts and notificationService each give this list a new NotificationsAdapter, and both
     * find it again from rootView if the field is null.
     */
    ListView listViewAllRoutes;
    RelativeLayout relativeLayoutNotActiveStudent;
    NotificationsAdapter notificationsAdapter;
    LinearLayout linearLayoutNoNotificationContainer;

    Button buttonShow;
    LinearLayout goState;
    TextView goStateText;
    ImageView goStateIcon;

    View rootView;
    DBManager dbManager;
    /**
     * Created on first use by lookLocation or startLocation, so it stays null until location
     * permission has been seen as granted; onStop therefore checks it for null before removing
     * updates.
     */
    LocationManager mLocationManager = null;
    /**
     * Non-null from registration in onCreateView until onDestroyView unregisters the receiver and
     * clears the field; onDestroy tests this null so it does not unregister the same receiver a
     * second time.
     */
    NotificationBroadcastreceiver notificationBroadcastreceiver = null;
    /**
     * serviceDialog.Create in onCreateView must run before notificationService calls start and
     * stop on this dialog.
     */
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * Written by the location listener on each fix; lookLocation resets only latitude before a new
     * lookup.
     */
    Double latitude = null, longitude = null;
    /**
     * Keeps explicit nulls when serializing; here it is only used by setNotifications to parse
     * each notification string.
     */
    Gson gson = (new GsonBuilder()).serializeNulls().create();
    /**
     * Set in onCreateView and onStart and cleared in onStop and onDestroyView, so it is null once
     * the fragment has stopped or lost its view.
     */
    public static FragmentNotifications instance;

    RelativeLayout relativeLayoutWeather;

    /**
     * Filled only by weatherLastStatusInfo when the weather reply has a result id of 0.
     */
    ImageView imageWeather = null;
    TextView textViewWeatherInfo = null;
    TextView textViewWeather = null;
    LinearLayout followBusContainer;

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        //action bar içine takip listesine yönelten bir buton ekleniyor
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The custom action bar view set here stays on the shared activity's action bar until
        // onDestroyView sets it back to null.
        actionBar.setCustomView(R.layout.custom_action_notification);

        relativeLayoutNotActiveStudent = rootView.findViewById(R.id.relativeLayoutNotActiveStudent);

        // For this firm value the empty-list image is replaced with the splash_logo_bilfen
        // drawable; every other firm keeps the layout's image.
        if (Helper.getFirmInfo(getContext()).equals("bilfen")) {
            ImageView noTakipControl = rootView.findViewById(R.id.imageViewNoRecord);
            noTakipControl.setImageResource(R.drawable.splash_logo_bilfen);
        }

        LinearLayout buttonFollow = actionBar.getCustomView().findViewById(R.id.buttonFollow);
        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StudentListActivity.class);
                startActivity(intent);
            }
        });

        instance = this;
        imageWeather = (ImageView) rootView.findViewById(R.id.imageWeather);
        textViewWeather = (TextView) rootView.findViewById(R.id.textViewWeather);
        textViewWeatherInfo = (TextView) rootView.findViewById(R.id.textViewWeatherInfo);

        Log.d("ServisCell Bilgi", "FragmentNotifications onCreateView isAdded=" + isAdded());
        serviceDialog.Create(getActivity());

        goState = rootView.findViewById(R.id.goState);
        goStateText = rootView.findViewById(R.id.goStateText);
        buttonShow = rootView.findViewById(R.id.buttonShow);
        buttonShow.setOnClickListener(this);
        relativeLayoutWeather = rootView.findViewById(R.id.relativeLayoutWeather);
        linearLayoutNoNotificationContainer = rootView.findViewById(R.id.linearLayoutNoNotificationContainer);
        followBusContainer = rootView.findViewById(R.id.followBusContainer);
        followBusContainer.setOnClickListener(this);

        goState.setOnClickListener(this);
        // Any move type other than 1 changes the status text to not_use_bus; the click target
        // stays the same either way.
        if (Helper.getMoveTypeId(getContext()) != 1) {
            goStateText.setText(R.string.not_use_bus);
        }

        listViewAllRoutes = rootView.findViewById(R.id.listViewAllRoutes);

        // Registered on the activity rather than the fragment, so it is unregistered through
        // getActivity() in onDestroyView. Each "com.velvotro.notification" broadcast rebuilds the list
        // from the database.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new NotificationBroadcastreceiver();
        getActivity().registerReceiver(notificationBroadcastreceiver, filter);
        // If the DBManager constructor throws, dbManager stays null and onResume then skips
        // setLayouts.
        try {
            dbManager = new DBManager(getActivity());
            dbManager.delete15DaysNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // goStateIcon has to be bound before notCommingController runs just below, because that
        // method sets its image.
        goStateIcon = rootView.findViewById(R.id.goStateIcon);

        Answers.getInstance().logCustom(new CustomEvent("Notifications - ANDROID"));
        // The order matters: notCommingController needs goStateIcon, and getNotActiveStudent needs
        // dbManager, both set above. The list is first filled from the server; setLayouts shows
        // the database copy later, on onResume or on a broadcast.
        notCommingController();
        getNotActiveStudent();
        lookLocation();
        refreshNotificationsListView();

        return rootView;
    }

    /**
     * Hides the weather panel first, so it stays hidden unless a later weather reply shows it
     * again. Both coarse and fine location permission are checked. If either one is missing, the
     * permission request is rate-limited. If both are granted, location updates start.
     */
    private void lookLocation() {
        hideWeather();
        latitude = null;

        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionList.size() != 0) {
            // Helper stores the earliest time the prompt may appear again. For example, a request
            // at time T stores T + 432000000 ms (5 × 24 × 3600 × 1000), so another prompt can come
            // only after five days. Before that time the method does nothing and the weather panel
            // stays hidden.
            if (Helper.getLocationAccess(getContext()) < System.currentTimeMillis()) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(getActivity(), permissions, 1157);
                Helper.setLocationAccess(getContext(), (System.currentTimeMillis() + (432000000L)));//5 gün
            }
        } else {
            if (mLocationManager == null)
                mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            Log.d("ServisCell Bilgi", "Location permission is access");
            startLocation();
        }
    }

    @SuppressLint({"MissingPermission", "RestrictedApi"})
    public void startLocation() {
        if (mLocationManager == null)
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1,this.mLocationListener);
    }

    /**
     * Each fix reverse-geocodes to one address and passes its admin area as the city and its
     * sub-admin area as the district to weatherLastStatusInfo. Any exception, including a geocoder
     * failure, is printed and leaves updates running.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onLocationChanged(final Location location) {
            try {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                // With no address the panel is hidden and updates are not removed, so the next fix
                // tries the geocoder again.
                if (addresses == null || addresses.size() == 0) {
                    hideWeather();
                    return;
                }

                String cityName = addresses.get(0).getAddressLine(0);
                String state = addresses.get(0).getLocality();
                String city = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();
                String subCity = addresses.get(0).getSubAdminArea();

                Log.d("ServisCell Bilgi", "onLocationChanged: City :" + state + ", subAdminArea :" + subCity);
                // Stops further fixes before the weather request, so one successful geocode leads
                // to one weather call.
                mLocationManager.removeUpdates(mLocationListener);

                weatherLastStatusInfo(1, city, subCity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    private void hideWeather() {
        relativeLayoutWeather.setVisibility(View.GONE);
    }

    /**
     * Asks the weather service for location codes: the city endpoint when district is null,
     * otherwise the district endpoint. Then it picks the first result whose district name equals
     * district, ignoring case. That result's center id goes to weatherLastStatusInfo. An empty
     * array or no match ends the flow with nothing shown.
     */
    private void showWeather(final String city, final String district) {
        IWeatherApiService iApiService = RetroClient.getApiServiceWeather();
        Call<CityCodeResult[]> callService;
        if (district == null)
            callService = iApiService.getCityCodeWeather(city);
        else
            callService = iApiService.getDistrictCodeWeather(city);

        callService.enqueue(new Callback<CityCodeResult[]>() {
            @Override
            public void onResponse(Call<CityCodeResult[]> call, Response<CityCodeResult[]> response) {
                if (response.isSuccessful()) {
                    CityCodeResult[] pojos = response.body();
                    if (pojos.length == 0)
                        return;

                    String comprDistrict = district.toLowerCase();
                    CityCodeResult cityCode = null;

                    for (CityCodeResult pojo : pojos)
                        if (pojo.getDistrictName().toLowerCase().equals(comprDistrict)) {
                            cityCode = pojo;
                            break;
                        }

                    if (cityCode == null)
                        return;

                    int cityCenterId = cityCode.getCenterId();
                    weatherLastStatusInfo(cityCenterId, city, district);
                } else
                    Log.e("ServisCell Bilgi", "onFailure: Service result error");
            }

            @Override
            public void onFailure(Call<CityCodeResult[]> call, Throwable t) {
                Log.e("ServisCell Bilgi", "onFailure: Service result error");
            }
        });
    }

    /**
     * Sends the encrypted phone/password/city JSON and fills the weather panel from the reply.
     * city must be non-null for toUpperCase and non-empty for the substring below.
     */
    private void weatherLastStatusInfo(int cityCenterId, final String city, final String district) {

        // The request body is a JSON object with Phone, Password and City keys, taken from the
        // stored user information. It is encrypted with Helper's AES key before it is sent.
        UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
        IWeatherApiService iApiService = RetroClient.getApiServiceWeather();
        final String upperCaseCity = city.toUpperCase();
        Map<String, String> map = new HashMap<String, String>();
        map.put("Phone", userInformationPojo.getPhoneNumber());
        map.put("Password", userInformationPojo.getPassword());
        map.put("City", city);
        String json = new JSONObject(map).toString();

        iApiService.getCityCodeWeatherLast(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), json)).enqueue(new Callback<RJData>() {

            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                if (response.isSuccessful()) {
                    RJData rjData = response.body();
                    // The reply wraps the weather as a JSON string inside RJData, which is parsed
                    // into WeatherResult with a fresh null-serializing Gson.
                    WeatherResult data = (new GsonBuilder()).serializeNulls().create().fromJson(rjData.getString(), WeatherResult.class);
                    // Rebuilds the name in title case from the upper-cased copy; for example
                    // "IZMIR" becomes "I" + "zmir" = "Izmir". This local city hides the parameter
                    // of the same name inside the callback.
                    String city = (upperCaseCity.substring(0, 1).toUpperCase() + upperCaseCity.substring(1).toLowerCase());

                    if (district == null)
                        textViewWeather.setText(city + " / " + data.getDegree() + " ºC");
                    else
                        textViewWeather.setText(city + " - " + district + " / " + data.getDegree() + " ºC");

                    Log.d("ServisCell Bilgi", "onResponse weatherLastStatusInfo: Hadise kodu : " + data.getWeatherTypeCode());

                    // Only a result id of 0 fills the icon and text and makes the panel visible.
                    // Any other id leaves the panel hidden, as lookLocation left it.
                    if (data.getResultId() == 0) {
                        if (!data.getWeatherTypeCode().equals("-9999")) {
                            try {
                                // The drawable name is built from the code in lower case, for
                                // example "PB" gives "weather_pb". getIdentifier returns 0 when no
                                // drawable has that name.
                                int drawableId = getContext().getResources().getIdentifier("weather_" + data.getWeatherTypeCode().toLowerCase(), "drawable", getContext().getPackageName());
                                imageWeather.setImageResource(drawableId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            imageWeather.setImageResource(R.drawable.weather_cb);

                        // The code is upper-cased before the comparisons below, so a reply of "pb"
                        // still matches "PB" and shows partly_cloudy. A code not in the chain
                        // leaves the text from any earlier reply.
                        data.setWeatherTypeCode(data.getWeatherTypeCode().toUpperCase());

                        if (data.getWeatherTypeCode().equals("-9999"))
                            textViewWeatherInfo.setText("");
                        else if (data.getWeatherTypeCode().equals("A"))
                            textViewWeatherInfo.setText(R.string.weather_clear);
                        else if (data.getWeatherTypeCode().equals("AB"))
                            textViewWeatherInfo.setText(R.string.few_clouds);
                        else if (data.getWeatherTypeCode().equals("CB"))
                            textViewWeatherInfo.setText(R.string.very_cloudly);
                        else if (data.getWeatherTypeCode().equals("PB"))
                            textViewWeatherInfo.setText(R.string.partly_cloudy);
                        else if (data.getWeatherTypeCode().equals("HY"))
                            textViewWeatherInfo.setText(R.string.light_rain);
                        else if (data.getWeatherTypeCode().equals("Y"))
                            textViewWeatherInfo.setText(R.string.rainy);
                        else if (data.getWeatherTypeCode().equals("KY"))
                            textViewWeatherInfo.setText(R.string.strong_rainy);
                        else if (data.getWeatherTypeCode().equals("KKY"))
                            textViewWeatherInfo.setText(R.string.rainy_with_rain);
                        else if (data.getWeatherTypeCode().equals("K"))
                            textViewWeatherInfo.setText(R.string.snowy);
                        else if (data.getWeatherTypeCode().equals("KYK"))
                            textViewWeatherInfo.setText(R.string.heavy_snow);
                        else if (data.getWeatherTypeCode().equals("HSY"))
                            textViewWeatherInfo.setText(R.string.light_rain);
                        else if (data.getWeatherTypeCode().equals("SY"))
                            textViewWeatherInfo.setText(R.string.showers);
                        else if (data.getWeatherTypeCode().equals("KSY"))
                            textViewWeatherInfo.setText(R.string.heavy_rain);
                        else if (data.getWeatherTypeCode().equals("MSY"))
                            textViewWeatherInfo.setText(R.string.downpour);
                        else if (data.getWeatherTypeCode().equals("DY"))
                            textViewWeatherInfo.setText(R.string.hail);
                        else if (data.getWeatherTypeCode().equals("GSY"))
                            textViewWeatherInfo.setText(R.string.thunderstorm);
                        else if (data.getWeatherTypeCode().equals("KGSY"))
                            textViewWeatherInfo.setText(R.string.strong_heavy_thunderstorm);
                        else if (data.getWeatherTypeCode().equals("SIS"))
                            textViewWeatherInfo.setText(R.string.foggy);
                        else if (data.getWeatherTypeCode().equals("PUS"))
                            textViewWeatherInfo.setText(R.string.misty);
                        else if (data.getWeatherTypeCode().equals("DNM"))
                            textViewWeatherInfo.setText(R.string.smoky);
                        else if (data.getWeatherTypeCode().equals("KF"))
                            textViewWeatherInfo.setText(R.string.dust_or_sand_storm);
                        else if (data.getWeatherTypeCode().equals("R"))
                            textViewWeatherInfo.setText(R.string.windy);
                        else if (data.getWeatherTypeCode().equals("GKR"))
                            textViewWeatherInfo.setText(R.string.strong_wind_from_the_south);
                        else if (data.getWeatherTypeCode().equals("KKR"))
                            textViewWeatherInfo.setText(R.string.strong_wind_from_the_north);
                        else if (data.getWeatherTypeCode().equals("SCK"))
                            textViewWeatherInfo.setText(R.string.hot);
                        else if (data.getWeatherTypeCode().equals("SGK"))
                            textViewWeatherInfo.setText(R.string.cold);
                        else if (data.getWeatherTypeCode().equals("HHY"))
                            textViewWeatherInfo.setText(R.string.rainy);

                        // Shown only on this path, after both the icon and the text have been set.
                        relativeLayoutWeather.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.d("ServisCell Bilgi", "onResponse: WeatherLastStatusInfo error");
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                Log.d("ServisCell Bilgi", "onFailure WeatherLastStatusInfo");
            }
        });

    }

    @Override
    public void onStart() {
        // Updates the status icon on every start, because the stored data may have changed while
        // another screen was open.
        notCommingController();
        instance = this;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, together with the location updates, so nothing reaches this
        // fragment through instance or the listener while it is stopped.
        instance = null;
        // onResume starts the lookup again.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
        super.onStop();
    }

    private void getNotActiveStudent() {
        // The banner is shown when the database reports at least one inactive student. Its button
        // opens NotActiveActivity through onClick.
        if (dbManager.getNotActiveStudent().size() != 0) {
            relativeLayoutNotActiveStudent.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutNotActiveStudent.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the JSON that Helper stores and chooses the status icon. icon_personel is used when an
     * entry's dayId and monthId equal FDate's day and month for today. icon_personel_no is used
     * when nothing is stored, the list is empty or no entry matches. A parse failure is printed
     * and leaves the icon as it was.
     */
    private void notCommingController() {
        String notCommingInfo = Helper.getNotCommingInfo(getContext());
        if (notCommingInfo == null) {
            goStateIcon.setImageResource(R.drawable.icon_personel_no);
            return;
        } else {
            try {
                NotCommingStudents notCommingStudents = new Gson().fromJson(notCommingInfo, NotCommingStudents.class);
                if (notCommingStudents.notCommingStudents.size() == 0) {
                    goStateIcon.setImageResource(R.drawable.icon_personel_no);
                    return;
                }

                // The loop stops at the first entry for today; further matches would not change
                // the result.
                boolean hasTodayEntry = false;
                Date today = new Date();
                int dayId = FDate.getDay(today);
                int monthId = FDate.getMonth(today);

                for (NotCommingStudent v : notCommingStudents.notCommingStudents)
                    if (v.getDayId() == dayId && v.getMonthId() == monthId) {
                        hasTodayEntry = true;
                        break;
                    }

                if (hasTodayEntry) {
                    goStateIcon.setImageResource(R.drawable.icon_personel);
                } else
                    goStateIcon.setImageResource(R.drawable.icon_personel_no);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        // Unregisters through the activity because registration in onCreateView went through the
        // activity. Clearing the field then stops onDestroy from unregistering the same receiver
        // again.
        getActivity().unregisterReceiver(notificationBroadcastreceiver);
        notificationBroadcastreceiver = null;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(null);
    }

    @Override
    public void onClick(View v) {
        // Each click opens the screen for the view that was tapped: goState opens
        // ViewPagerActivity and buttonShow opens NotActiveActivity. A tap on followBusContainer
        // starts nothing.
        switch (v.getId()) {
            case R.id.goState:
                startActivity(new Intent(getActivity(), ViewPagerActivity.class));
                break;

            case R.id.buttonShow:
                Intent intent = new Intent(getActivity(), NotActiveActivity.class);
                startActivity(intent);
                break;

            case R.id.followBusContainer:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the database only if DBManager was created, then restarts the
        // location lookup that onStop cancelled.
        if (dbManager != null)
            setLayouts();
        lookLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runs the unregister if onDestroyView did not already unregister the receiver and
        // clear the field.
        if (notificationBroadcastreceiver != null)
            getActivity().unregisterReceiver(notificationBroadcastreceiver);
    }

    /**
     * Each broadcast it receives rebuilds the list from the database on the main thread.
     */
    public class NotificationBroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLayouts();
        }
    }

    /**
     * Shows the notifications stored in the database. The empty-state container and the list swap
     * visibility before the activity check, so the empty state is set even when the method returns
     * early. A new adapter replaces the old one on every call rather than updating it.
     */
    public void setLayouts() {
        ArrayList<NotificationPojo> notificationPojos = dbManager.getAllNotifications();
        if (notificationPojos == null || notificationPojos.size() == 0) {
            linearLayoutNoNotificationContainer.setVisibility(View.VISIBLE);
            listViewAllRoutes.setVisibility(View.GONE);
        } else {
            linearLayoutNoNotificationContainer.setVisibility(View.GONE);
            listViewAllRoutes.setVisibility(View.VISIBLE);
        }

        if (getActivity() == null) {
            return;
        }

        // A fresh adapter over the whole database list, so entries removed from the database also
        // leave the screen.
        notificationsAdapter = new NotificationsAdapter(getActivity(), R.layout.list_view_notifications_item, notificationPojos);
        if (listViewAllRoutes == null)
            listViewAllRoutes = (ListView) rootView.findViewById(R.id.listViewAllRoutes);

        Log.d("ServisCell Bilgi", "refreshNotificationsListView isAdded 2=" + isAdded());

        listViewAllRoutes.setAdapter(notificationsAdapter);
        ((BaseAdapter) listViewAllRoutes.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Does nothing when the fragment is not added, now or when the network check answers.
     * Offline, a NetworkDialog is shown whose event calls notificationService without checking the
     * network again.
     */
    private void refreshNotificationsListView() {
        // Also checks isAdded inside the callback, because the fragment can be detached before the
        // network check answers.
        Log.d("ServisCell Bilgi", "refreshNotificationsListView isAdded 1=" + isAdded());
        if (!isAdded()) {
            return;
        }

        IsNetworkAvailableListener networkAvailableListener = new IsNetworkAvailableListener() {
            @Override
            public void isNetworkAvailable(boolean state) {
                if (!isAdded())
                    return;

                if (state)
                    notificationService();
                else {
                    NetworkDialog networkDialog = new NetworkDialog(getActivity());
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            notificationService();
                        }
                    });
                }
            }
        };

        CheckNetwork checkNetwork = new CheckNetwork();
        checkNetwork.send(networkAvailableListener);
    }

    /**
     * Posts the encrypted phone and password JSON to the notification service while serviceDialog
     * is shown. On a successful reply with a result id of 0, setNotifications builds the list and
     * it replaces the adapter. This list comes from the server reply, not from dbManager. An
     * unsuccessful reply, a non-zero result id or a failure leaves the current list as it is.
     */
    public void notificationService() {
        final UserInformation userInformationPojo = Helper.getUserInformationPojo(getActivity());
        serviceDialog.start();
        IApiService iApiService = RetroClient.getApiServiceServisAracim();

        Map<String, String> map = new HashMap<String, String>();
        map.put("Phone", userInformationPojo.getPhoneNumber());
        map.put("Password", userInformationPojo.getPassword());

        String json = (new JSONObject(map)).toString();

        iApiService.getNotification(Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), json)).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The dialog is stopped first in both onResponse and onFailure, so it closes on
                // every outcome.
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    RJData rjData = response.body();

                    Notifications notifications = rjData.getNotificationsClass();
                    if (notifications.getResultId() == 0) {
                        ArrayList<NotificationPojo> notificationPojos = setNotifications(notifications);

                        if (notificationPojos == null || notificationPojos.size() == 0) {
                            linearLayoutNoNotificationContainer.setVisibility(View.VISIBLE);
                            listViewAllRoutes.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoNotificationContainer.setVisibility(View.GONE);
                            listViewAllRoutes.setVisibility(View.VISIBLE);
                        }

                        // With no activity, refreshNotificationsListView is called instead of
                        // building an adapter. It returns at once if the fragment is not added.
                        if (getActivity() == null) {
                            refreshNotificationsListView();
                            return;
                        }

                        notificationsAdapter = new NotificationsAdapter(getActivity(), R.layout.list_view_notifications_item, notificationPojos);
                        if (listViewAllRoutes == null)
                            listViewAllRoutes = (ListView) rootView.findViewById(R.id.listViewAllRoutes);

                        Log.d("ServisCell Bilgi", "refreshNotificationsListView isAdded 2=" + isAdded());

                        listViewAllRoutes.setAdapter(notificationsAdapter);
                        ((BaseAdapter) listViewAllRoutes.getAdapter()).notifyDataSetChanged();

                    }

                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
            }
        });
    }

    /**
     * Turns each JSON string in the reply into a NotificationPojo, in the reply's order. Every
     * entry gets the common fields: collapse key, title, message, times, student, type, ids and
     * the info flag. Other fields are copied depending on the info flag and the type number. An
     * empty array gives an empty list.
     */
    public ArrayList<NotificationPojo> setNotifications(Notifications notifications) {
        Notification notification;
        Data_ data;
        NotificationPojo notificationPojo;
        ArrayList<NotificationPojo> notificationPojos = new ArrayList<NotificationPojo>();

        for (String json : notifications.getArrayList()) {
            notification = gson.fromJson(json, Notification.class);
            // The payload sits two levels deep, under the notification's data and then that
            // object's data.
            data = notification.getData().getData();
            notificationPojo = new NotificationPojo();

            notificationPojo.setCollapseKey(data.getCollapseKey());
            notificationPojo.setTitle(data.getTitle());
            notificationPojo.setMessage(data.getMessage());
            notificationPojo.setSendDatetime(data.getSendDatetime());
            notificationPojo.setStudentName(data.getStudentName());
            notificationPojo.setDate(data.getDate());
            notificationPojo.setType(data.getType());
            notificationPojo.setStudentRecordId(data.getRecordId());
            notificationPojo.setServerId(data.getServerId());
            notificationPojo.setInfo(data.getInfo());


            // Info entries get the route, vehicle, button and color fields only when a route id is
            // present. Without one they keep just the common fields.
            if (data.getInfo()) {
                if (data.getRouteId() != null) {//info route
                    notificationPojo.setRouteId(data.getRouteId());
                    notificationPojo.setRoutePointId(data.getRoutePointId());
                    notificationPojo.setPointDetailId(data.getRoutePointDetailId());
                    notificationPojo.setVehicleId(data.getVehicleId());
                    notificationPojo.setButtonsEnabled(data.getButtonsEnabled());
                    notificationPojo.setColorMain(data.getColorMain());
                    notificationPojo.setColorSecondary(data.getColorSecondary());
                    notificationPojo.setEndTime(data.getEndTime());
                }
            } else {
                // Type 1 adds arrival distance, arrival time and distance on top of the morning,
                // end time, route, point and vehicle fields that type 2 also copies.
                if (data.getType() == 1) {
                    notificationPojo.setArrivalDistance(data.getArrivalDistance());
                    notificationPojo.setArrivalTime(data.getArrivalTime());
                    notificationPojo.setDistance(data.getDistance());
                    notificationPojo.setMorning(data.getMorning());
                    notificationPojo.setEndTime(data.getEndTime());
                    notificationPojo.setRouteId(data.getRouteId());
                    notificationPojo.setRoutePointId(data.getRoutePointId());
                    notificationPojo.setPointDetailId(data.getRoutePointDetailId());
                    notificationPojo.setVehicleId(data.getVehicleId());
                } else if (data.getType() == 2) {
                    notificationPojo.setMorning(data.getMorning());
                    notificationPojo.setEndTime(data.getEndTime());
                    notificationPojo.setRouteId(data.getRouteId());
                    notificationPojo.setRoutePointId(data.getRoutePointId());
                    notificationPojo.setPointDetailId(data.getRoutePointDetailId());
                    notificationPojo.setVehicleId(data.getVehicleId());
                } else if (data.getType() == 3) {

                } else if (data.getType() == 4 || data.getType() == 13 || data.getType() == 10 || data.getType() == 9
                        || data.getType() == 8 || data.getType() == 6 || data.getType() == 28 || data.getType() == 26) {
                    // These eight type numbers share the end time, route, point and vehicle fields
                    // plus the GPS flag and coordinates.
                    notificationPojo.setEndTime(data.getEndTime());
                    notificationPojo.setRouteId(data.getRouteId());
                    notificationPojo.setRoutePointId(data.getRoutePointId());
                    notificationPojo.setPointDetailId(data.getRoutePointDetailId());
                    notificationPojo.setVehicleId(data.getVehicleId());

                    // without GPS the location is stored as 0,0
                    if (data.getGps() == 0) {
                        notificationPojo.setGps(data.getGps());
                        notificationPojo.setLat(0.0);
                        notificationPojo.setLon(0.0);
                    } else {
                        notificationPojo.setGps(data.getGps());
                        notificationPojo.setLat(data.getLat());
                        notificationPojo.setLon(data.getLon());
                    }


                } else if (data.getType() == 5) {
                    // Type 5 copies only the morning flag and the average time. Types 3, 7 and any
                    // number not listed keep just the common fields.
                    notificationPojo.setMorning(data.getMorning());
                    notificationPojo.setAvgTime(data.getAvgTime());
                } else if (data.getType() == 7) {

                }

            }
            // Every entry is added whatever its type, so the output has exactly one pojo for each
            // input string.
            notificationPojos.add(notificationPojo);
        }
        return notificationPojos;
    }
}
