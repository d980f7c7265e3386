package com.velvotro.serviscellbilgilendirme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers of the app: the stored login state and settings, request encryption, messages
 * and dialogs, and the student photo cache.
 */
public class Helper {

    /**
     * The user's state. The log-out and change-address code clears this whole file.
     */
    private static final String PREF_NAME = "com.velvotro.serviscellbilgilendirme_shared_pref";
    /**
     * The server address is kept apart from the user's state, so clearing that state at log-out
     * or after an address change does not take the new address away again.
     */
    private static final String SERVER_PREF_NAME = "com.velvotro.serviscellbilgilendirme_server_pref";

    private static final String KEY_USER_LOGGED_IN = "user_logged_in";
    private static final String KEY_USER_INFORMATION = "user_information";
    private static final String KEY_FIRST_LOGIN = "first_login_to_application";
    private static final String KEY_USER_ACCEPT_CONTRACT = "user_accept_contract";
    private static final String KEY_TEST_ENABLED = "test_enabled";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_NOTIFICATION_LANGUAGE = "notification_language";
    private static final String KEY_MOVE_TYPE_ID = "move_type_id";
    private static final String KEY_LOCATION_ACCESS = "location_access";
    private static final String KEY_FIRM_INFO = "firm_info";
    private static final String KEY_NOT_COMMING_INFO = "not_comming_info";
    private static final String KEY_PRE_SEND_FORGAT_PASSWORD = "pre_send_forgat_password";
    private static final String KEY_PHOTO_FETCHED_PREFIX = "photo_fetched_";
    private static final String KEY_ONESIGNAL_REGISTRATION_ID = "onesignal_registration_id";
    private static final String KEY_ONESIGNAL_ID_SENT = "onesignal_id_sent";

    /**
     * A forgotten-password SMS may be asked for again only this long after the last one.
     */
    private static final long FORGAT_PASSWORD_WAIT_MS = 5 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int HTTP_TIMEOUT_MS = 15000;

    private static ProgressDialog progressDialog;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    //region Login state and settings

    public static boolean isUserLoggedIn(Context context) {
        return getPreferences(context).getBoolean(KEY_USER_LOGGED_IN, false);
    }

    public static void setUserLoggedIn(Context context, boolean isLoggedIn) {
        getPreferences(context).edit().putBoolean(KEY_USER_LOGGED_IN, isLoggedIn).apply();
    }

    /**
     * The stored phone number and password, or null when no user is stored.
     */
    public static UserInformation getUserInformationPojo(Context context) {
        String json = getPreferences(context).getString(KEY_USER_INFORMATION, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserInformation.class);
    }

    /**
     * null removes the stored user.
     */
    public static void setUserInformationPojo(Context context, UserInformation userInformation) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (userInformation == null) {
            editor.remove(KEY_USER_INFORMATION);
        } else {
            editor.putString(KEY_USER_INFORMATION, new Gson().toJson(userInformation));
        }
        editor.apply();
    }

    /**
     * True until the first-run question has been answered, and again after a log-out.
     */
    public static boolean isFirstLoginToApplication(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_LOGIN, true);
    }

    public static void setFirstLoginToApplication(Context context, boolean isFirstLogin) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_LOGIN, isFirstLogin).apply();
    }

    public static boolean isUserAcceptContract(Context context) {
        return getPreferences(context).getBoolean(KEY_USER_ACCEPT_CONTRACT, false);
    }

    public static void setUserAcceptContract(Context context, boolean isAccepted) {
        getPreferences(context).edit().putBoolean(KEY_USER_ACCEPT_CONTRACT, isAccepted).apply();
    }

    /**
     * Test mode: the phone number was typed with "++" at login.
     */
    public static boolean isTestEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_TEST_ENABLED, false);
    }

    public static void setTestEnabled(Context context, boolean isEnabled) {
        getPreferences(context).edit().putBoolean(KEY_TEST_ENABLED, isEnabled).apply();
    }

    /**
     * Saves the server address and makes it the address RetroClient calls from now on.
     */
    public static void setBaseURL(Context context, String url) {
        context.getSharedPreferences(SERVER_PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, url).apply();
        new RetroClient().setRootUrl(url);
    }

    /**
     * The saved server address, or RetroClient's address when none was saved; either way ending
     * in "/" as the callers append paths to it.
     */
    public static String getBaseURL(Context context) {
        String url = context.getSharedPreferences(SERVER_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        if (url != null) {
            return url;
        }
        if (RetroClient.ROOT_URL.endsWith("/")) {
            return RetroClient.ROOT_URL;
        }
        return RetroClient.ROOT_URL + "/";
    }

    /**
     * The language code ("tr", "en", ...) sent to the server for notifications, or null when none
     * has been chosen yet.
     */
    public static String getNotificationLanguage(Context context) {
        return getPreferences(context).getString(KEY_NOTIFICATION_LANGUAGE, null);
    }

    public static void setNotificationLanguage(Context context, String language) {
        getPreferences(context).edit().putString(KEY_NOTIFICATION_LANGUAGE, language).apply();
    }

    /**
     * Switches the app's resources to the given language code.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        Resources applicationResources = context.getApplicationContext().getResources();
        if (applicationResources != context.getResources()) {
            updateLocale(applicationResources, locale);
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 1: only students, 2: only other move types, 99: both. 1 until a login stores it.
     */
    public static int getMoveTypeId(Context context) {
        return getPreferences(context).getInt(KEY_MOVE_TYPE_ID, 1);
    }

    public static void setMoveTypeId(Context context, int moveTypeId) {
        getPreferences(context).edit().putInt(KEY_MOVE_TYPE_ID, moveTypeId).apply();
    }

    /**
     * The time in milliseconds before which location permission is not asked for again; 0 when
     * it may be asked now.
     */
    public static long getLocationAccess(Context context) {
        return getPreferences(context).getLong(KEY_LOCATION_ACCESS, 0L);
    }

    public static void setLocationAccess(Context context, long timeToAskAgain) {
        getPreferences(context).edit().putLong(KEY_LOCATION_ACCESS, timeToAskAgain).apply();
    }

    /**
     * The firm the app is branded for ("bilfen"), or an empty string.
     */
    public static String getFirmInfo(Context context) {
        return getPreferences(context).getString(KEY_FIRM_INFO, "");
    }

    /**
     * The JSON of the not-coming records (NotCommingStudents), or null when none was stored.
     */
    public static String getNotCommingInfo(Context context) {
        return getPreferences(context).getString(KEY_NOT_COMMING_INFO, null);
    }

    public static void setNotCommingInfo(Context context, String json) {
        getPreferences(context).edit().putString(KEY_NOT_COMMING_INFO, json).apply();
    }

    /**
     * Records that a forgotten-password SMS has just been sent.
     */
    public static void setPreSendForgatPassword(Context context) {
        getPreferences(context).edit().putLong(KEY_PRE_SEND_FORGAT_PASSWORD, System.currentTimeMillis()).apply();
    }

    /**
     * True when a forgotten-password SMS may be sent: none was sent in the last 5 minutes.
     */
    public static boolean getPreSendForgatPassword(Context context) {
        long lastSend = getPreferences(context).getLong(KEY_PRE_SEND_FORGAT_PASSWORD, 0L);
        return System.currentTimeMillis() - lastSend >= FORGAT_PASSWORD_WAIT_MS;
    }

    /**
     * Records for a student on which day (dd-MM-yyyy) the photo was last fetched; false forgets it.
     */
    public static void setPhotoFetchedToday(Context context, String date, String studentRecordId, boolean isFetched) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (isFetched) {
            editor.putString(KEY_PHOTO_FETCHED_PREFIX + studentRecordId, date);
        } else {
            editor.remove(KEY_PHOTO_FETCHED_PREFIX + studentRecordId);
        }
        editor.apply();
    }

    /**
     * null removes the stored OneSignal id.
     */
    public static void setOneSignalRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (registrationId == null) {
            editor.remove(KEY_ONESIGNAL_REGISTRATION_ID);
        } else {
            editor.putString(KEY_ONESIGNAL_REGISTRATION_ID, registrationId);
        }
        editor.apply();
    }

    /**
     * Whether the OneSignal id has been sent to the server for the current user.
     */
    public static void setOneSignalIdSent(Context context, boolean isSent) {
        getPreferences(context).edit().putBoolean(KEY_ONESIGNAL_ID_SENT, isSent).apply();
    }

    //endregion

    //region Encryption

    public static String getKeyForAndroidAES(Context context) {
        return context.getString(R.string.aes_key);
    }

    public static String getKMapKeyForAndroidAES(Context context) {
        return context.getString(R.string.map_aes_key);
    }

    /**
     * AES/CBC/PKCS5Padding with the UTF-8 bytes of the key as both key and IV, Base64 without line
     * breaks.
     */
    public static String encrypt(String key, String text) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * The JSON of the request, encrypted with the app key.
     */
    public static String encrypt(Object request, Context context) {
        return encrypt(getKeyForAndroidAES(context), GsonCreator.Instance().toJson(request));
    }

    //endregion

    //region Messages, dialogs and keyboard

    public static void showWarning(View view, String message) {
        showSnackbar(view, message, R.color.snackbar_warning);
    }

    public static void showError(View view, String message) {
        showSnackbar(view, message, R.color.snackbar_error);
    }

    public static void showInfo(View view, String message) {
        showSnackbar(view, message, R.color.snackbar_info);
    }

    /**
     * For a request the server answered with an error.
     */
    public static void showErrorText(View view, Context context) {
        showSnackbar(view, context.getString(R.string.server_error), R.color.snackbar_error);
    }

    /**
     * For a request that did not reach the server.
     */
    public static void showInternetError(View view, Context context) {
        showSnackbar(view, context.getString(R.string.network_needed), R.color.snackbar_error);
    }

    /**
     * Some callers are on a timer thread and some run before their view is attached (a fragment's
     * onCreateView), so the bar is shown from the UI thread once the view is attached.
     */
    private static void showSnackbar(final View view, final String message, final int colorResId) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), colorResId));
                snackbar.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper() && ViewCompat.isAttachedToWindow(view)) {
            show.run();
        } else {
            view.post(show);
        }
    }

    public static void showProgressDialog(Activity activity) {
        showProgressDialog(activity, activity.getString(R.string.please_wait), activity.getString(R.string.loading));
    }

    /**
     * One progress dialog for the whole app; a new one replaces the one showing.
     */
    public static void showProgressDialog(Activity activity, String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The character of the TextView's text under the touch point x, y (view coordinates), or -1
     * before the text has been laid out.
     */
    public static int getOffsetForPosition(TextView textView, float x, float y) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        float layoutX = x - textView.getTotalPaddingLeft() + textView.getScrollX();
        float layoutY = y - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical((int) layoutY);
        return layout.getOffsetForHorizontal(line, layoutX);
    }

    //endregion

    //region Notifications

    /**
     * Title of a notification row. Types 1, 2 and 5 have a morning and an evening title. Where a
     * title names the student, users with only students (move type 1) get the student wording and
     * the others (2, 99) a wording that fits anyone on the bus.
     */
    public static String getNotificationTitleByTypeId(Context context, int typeId, boolean isMorning, int moveTypeId) {
        boolean isStudent = moveTypeId == 1;
        int titleId;
        switch (typeId) {
            case 1:
                if (isStudent) {
                    titleId = isMorning ? R.string.notification_title_approaching_morning_student : R.string.notification_title_approaching_evening_student;
                } else {
                    titleId = isMorning ? R.string.notification_title_approaching_morning : R.string.notification_title_approaching_evening;
                }
                break;
            case 2:
                titleId = isMorning ? R.string.notification_title_departed_morning : R.string.notification_title_departed_evening;
                break;
            case 3:
                titleId = isStudent ? R.string.notification_title_arrived_student : R.string.notification_title_arrived;
                break;
            case 4:
                titleId = isStudent ? R.string.notification_title_got_on_student : R.string.notification_title_got_on;
                break;
            case 5:
                titleId = isMorning ? R.string.notification_title_average_morning : R.string.notification_title_average_evening;
                break;
            case 6:
                titleId = R.string.notification_title_passed_stop;
                break;
            case 7:
                titleId = R.string.notification_title_trip_cancelled;
                break;
            case 8:
                titleId = isStudent ? R.string.notification_title_got_on_evening_student : R.string.notification_title_got_on_evening;
                break;
            case 9:
                titleId = R.string.notification_title_delayed;
                break;
            case 10:
                titleId = isStudent ? R.string.notification_title_got_off_student : R.string.notification_title_got_off;
                break;
            case 13:
                titleId = R.string.notification_title_off_route;
                break;
            case 16:
                titleId = isStudent ? R.string.notification_title_not_using_student : R.string.notification_title_not_using;
                break;
            case 20:
                titleId = R.string.notification_title_vehicle_changed;
                break;
            case 21:
                titleId = R.string.notification_title_driver_changed;
                break;
            case 22:
                titleId = R.string.notification_title_times_changed;
                break;
            case 23:
                titleId = R.string.notification_title_route_changed;
                break;
            case 24:
                titleId = isStudent ? R.string.notification_title_missed_morning_student : R.string.notification_title_missed_morning;
                break;
            case 25:
                titleId = isStudent ? R.string.notification_title_missed_evening_student : R.string.notification_title_missed_evening;
                break;
            case 26:
                titleId = isStudent ? R.string.notification_title_other_stop_student : R.string.notification_title_other_stop;
                break;
            case 28:
                titleId = isStudent ? R.string.notification_title_got_off_school_student : R.string.notification_title_got_off_destination;
                break;
            default:
                titleId = R.string.notification_title_default;
                break;
        }
        return context.getString(titleId);
    }

    /**
     * Whole days from the date at the start of sendDatetime ("dd.MM.yyyy ...") to today; 0 for a
     * date that cannot be read.
     */
    public static int twoDateDifference(String sendDatetime) {
        Date sendDate;
        try {
            sendDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(sendDatetime);
        } catch (ParseException e) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Both are midnights; rounding absorbs a daylight-saving hour between them.
        return (int) Math.round((today.getTimeInMillis() - sendDate.getTime()) / (double) DAY_MS);
    }

    //endregion

    //region Images

    /**
     * The bitmap with every visible pixel in the given color (ARGB), its alpha kept.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    /**
     * Photo file name of a student on the image host: "S_" + server id + "_" + record id + ".jpg",
     * the name the photo upload uses (without ".jpg").
     */
    public static String getPictureImageName(StudentDetailInfo studentDetailInfo) {
        return "S_" + studentDetailInfo.getServerId() + "_" + studentDetailInfo.getRecordId() + ".jpg";
    }

    /**
     * The image at url, or null when it cannot be downloaded or decoded.
     */
    public static Bitmap download_Image(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static File getPhotoFile(Context context, String imageName) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            return null;
        }
        return new File(directory, imageName);
    }

    /**
     * Keeps a downloaded photo in the app's pictures folder on external storage.
     */
    public static void savebitmapToExternal(Context context, Bitmap bitmap, String imageName) {
        File file = getPhotoFile(context, imageName);
        if (file == null) {
            return;
        }
        try {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo kept by savebitmapToExternal, or null when there is none.
     */
    public static Bitmap getBitmapFromExternal(Context context, String imageName) {
        File file = getPhotoFile(context, imageName);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    //endregion

    /**
     * POSTs the parameters form-encoded to url and returns the response body, or null when the
     * server answers with an error status.
     */
    public static String httpRequestPost(String url, HashMap<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        byte[] bodyBytes = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bodyBytes);
            } finally {
                outputStream.close();
            }

            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    response.write(buffer, 0, count);
                }
                return response.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
