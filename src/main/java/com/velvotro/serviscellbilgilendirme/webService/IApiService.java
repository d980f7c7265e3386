/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose implementation Retrofit
 * generates at runtime from the annotations. Most methods POST a single form field named JData and
 * decode the JSON reply into RJData. A few use other shapes: multipart upload, plain query or form
 * fields, a JSON body, or no parameters at all. RetroClient builds this interface against several
 * base URLs and clients, so one interface serves more than one host.
 */
package com.velvotro.serviscellbilgilendirme.webService;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.Have;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Logout;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IApiService {
    /**
     * Each JData method sends the caller's string unchanged as the one form field, so the caller
     * must serialize the payload first; the reply is parsed by the instance's Gson converter.
     */
    @POST("/Api/PreLogin")
    @FormUrlEncoded
    Call<RJData> preLogin(@Field("JData") String jData);

    @POST("/Api/routelistIOS")
    @FormUrlEncoded
    Call<RJData> routelist(@Field("JData") String jData);

    @POST("/Api/DailySettings")
    @FormUrlEncoded
    Call<RJData> dailySettings(@Field("JData") String jData);

    @POST("/Api/DailySettingsgoState")
    @FormUrlEncoded
    Call<RJData> dailySettingsgoState(@Field("JData") String jData);

    @POST("/Api/DailySettingsgoStates")
    @FormUrlEncoded
    Call<RJData> dailySettingsgoStates(@Field("JData") String jData);

    @POST("/Api/AddTempRoute")
    @FormUrlEncoded
    Call<RJData> addTempRoute(@Field("JData") String jData);

    @POST("/Api/AddPreLoginUser")
    @FormUrlEncoded
    Call<RJData> addPreLoginUser(@Field("JData") String jData);

    @POST("/Api/NotificationNumber")
    @FormUrlEncoded
    Call<RJData> notificationNumber(@Field("JData") String jData);

    @POST("/Api/UpdateCoordinate")
    @FormUrlEncoded
    Call<RJData> updateCoordinate(@Field("JData") String jData);

    @POST("/Api/PriceCalculate")
    @FormUrlEncoded
    Call<RJData> priceCalculate(@Field("JData") String jData);

    @POST("/Api/GetPnrCode")
    @FormUrlEncoded
    Call<RJData> getPnrCode(@Field("JData") String jData);

    @POST("/Api/AddPreRecord")
    @FormUrlEncoded
    Call<RJData> addPreRecord(@Field("JData") String jData);

    @POST("/Api/GetCameraByVehicleId")
    @FormUrlEncoded
    Call<RJData> getCameraByVehicleId(@Field("JData") String jData);

    @POST("/Api/SendCode")
    @FormUrlEncoded
    Call<RJData> sendCode(@Field("JData") String jData);

    @POST("/Api/GetNotification")
    @FormUrlEncoded
    Call<RJData> getNotification(@Field("JData") String jData);

    @POST("/Api/NotificationStatus")
    @FormUrlEncoded
    Call<RJData> notificationStatus(@Field("JData") String jData);

    @POST("/Api/GetCity")
    Call<RJData> getCity();

    @POST("/Api/GetTown")
    @FormUrlEncoded
    Call<RJData> getTown(@Field("JData") String jData);

    @POST("/Api/GetNeighborhood")
    @FormUrlEncoded
    Call<RJData> getNeighborhood(@Field("JData") String jData);

    @POST("/Api/PreRemember")
    @FormUrlEncoded
    Call<RJData> preRemember(@Field("JData") String jData);

    @POST("/Api/RememberPassword")
    @FormUrlEncoded
    Call<RJData> rememberPassword(@Field("JData") String jData);

    /**
     * Unlike the other paths, this one has no leading slash, so Retrofit resolves it against the
     * base URL's path rather than the host root; the two only match when the base URL has no path
     * segments.
     */
    @POST("Api/SetUserMessage")
    @FormUrlEncoded
    Call<RJData> setUserMessage(@Field("JData") String jData);

    @POST("/Api/CreditCardType")
    @FormUrlEncoded
    Call<RJData> creditCardType(@Field("JData") String jData);

    @POST("/Api/DailySettingGlobal")
    @FormUrlEncoded
    Call<RJData> dailySettingGlobal(@Field("JData") String jData);

    @POST("/Api/Installment")
    @FormUrlEncoded
    Call<RJData> installment(@Field("JData") String jData);

    @POST("/Api/ImageRemove")
    @FormUrlEncoded
    Call<RJData> imageRemove(@Field("JData") String jData);

    /**
     * The file part carries the headers the caller built; name travels as a separate text part,
     * and the reply is declared as a raw String, not RJData.
     */
    @Multipart
    @POST("/Api/Image")
    Call<String> uploadFile(@Part MultipartBody.Part file, @Part("name") RequestBody name);

    @POST("/Api/UpdateMail")
    @FormUrlEncoded
    Call<RJData> updateMail(@Field("JData") String jData);

    @POST("/Api/ChangePassword")
    @FormUrlEncoded
    Call<RJData> changePassword(@Field("JData") String jData);

    @POST("/Api/GetLogin")
    @FormUrlEncoded
    Call<RJData> getLogin(@Field("JData") String jData);

    @POST("/Api/GetPreRecords")
    @FormUrlEncoded
    Call<RJData> getPreRecords(@Field("JData") String jData);

    @POST("/Api/GetTempRoutes")
    @FormUrlEncoded
    Call<RJData> getTempRoutes(@Field("JData") String jData);

    @POST("/Api/IsHavePhoneNumber")
    @FormUrlEncoded
    Call<RJData> isHavePhoneNumber(@Field("JData") String jData);

    @POST("/Api/SetBackupPhoneNumber")
    @FormUrlEncoded
    Call<RJData> setBackupPhoneNumber(@Field("JData") String jData);

    @POST("/Api/GetBackupPhoneNumber")
    @FormUrlEncoded
    Call<RJData> getBackupPhoneNumber(@Field("JData") String jData);

    @POST("/Api/UpdateNotificationSound")
    @FormUrlEncoded
    Call<RJData> updateNotificationSound(@Field("JData") String jData);

    @POST("/Api/seperatelyDistanceChange")
    @FormUrlEncoded
    Call<RJData> seperatelyDistanceChange(@Field("JData") String jData);

    @POST("/Api/DeviceLanguage")
    @FormUrlEncoded
    Call<RJData> deviceLanguage(@Field("JData") String jData);

    /**
     * These navigation endpoints sit outside /Api and take plain named fields or queries, each
     * with its own result type.
     */
    @POST("/webservices/navigation/unregistration.aspx")
    @FormUrlEncoded
    Call<Logout> unregistration(@Field("phoneNumber") String phoneNumber);

    @GET("/WebServices/Navigation/RegistrationControl.aspx")
    Call<Have> registrationControl(@Query("RegId") String regid);

    /**
     * The map is serialized as a JSON body by the converter, while the next method posts the same
     * three values to the same path as form fields.
     */
    @POST("/WebServices/Navigation/NotificationResult.aspx")
    Call<Void> notificationResult(@Body HashMap<String, Object> result);

    @POST("/WebServices/Navigation/NotificationResult.aspx")
    @FormUrlEncoded
    Call<Void> notificationResultForm(@Field("user_phone") String userPhone, @Field("collapse_key") String collapseKey, @Field("gt") String gt);

    /**
     * encoded = true keeps slashes and query characters unescaped, and an absolute value such as
     * RetroClient.ROOT_URL4 resolves to itself, replacing the base host.
     */
    @POST("{fullUrl}")
    @FormUrlEncoded
    Call<Void> notificationResultToUrl(@Path(value = "fullUrl", encoded = true) String fullUrl, @Field("user_phone") String userPhone, @Field("collapse_key") String collapseKey, @Field("gt") String gt);

    /**
     * Void discards the body, so the caller can only check whether the request succeeded.
     */
    @GET("/CheckConnections.aspx")
    Call<Void> checkConnections();

    @GET("/apk/check_version_android.html")
    Call<String> checkVersionAndroid();

}
