/*
 * Builds Retrofit service objects for the app's interfaces, each paired with a base URL, an OkHttp
 * client with set timeouts and a Gson converter. Each getApiService call builds a new Retrofit
 * instance from the current static URL fields, so a change made through setRootUrl applies to
 * later calls. Service objects that were already created keep the URL they were built with.
 */
package com.velvotro.serviscellbilgilendirme.webService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    /**
     * Read each time the main and weather services are built; it changes only through setRootUrl
     * or direct assignment.
     */
    public static String ROOT_URL = "http://www.api-one.example";

    private static String ROOT_URL_SERVIS_KONTROL = "http://www.api-two.example";
    private static String ROOT_URL_UPLOAD = "http://www.api-one.example";
    public static String ROOT_URL4 = "http://www.api-two.example/WebServices/Navigation/NotificationResult.aspx";

    /**
     * Fifty-second connect, read and write timeouts for ordinary API calls.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS)
            .build();

    private static OkHttpClient okHttpClient2 = new OkHttpClient().newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .build();

    /**
     * Five-minute timeouts, used only by the upload instance.
     */
    private static OkHttpClient okHttpClientUpload = new OkHttpClient().newBuilder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .build();

    /**
     * Lenient Gson accepts malformed JSON that strict parsing rejects; the main, weather and
     * Yandex instances use the default Gson instead.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private static Retrofit getRetrofitInstanceServisAracim() {
        return new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static Retrofit getRetrofitInstanceServisKontrol() {
        return new Retrofit.Builder()
                .baseUrl(ROOT_URL_SERVIS_KONTROL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static Retrofit getRetrofitInstanceUpload() {
        return new Retrofit.Builder()
                .baseUrl(ROOT_URL_UPLOAD)
                .client(okHttpClientUpload)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Retrofit rejects a base URL that has path segments but does not end in "/", so url must meet
     * that rule.
     */
    private Retrofit getRetrofitInstanceUrl(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static Retrofit getRetrofitInstanceWeatherOld() {
        return new Retrofit.Builder()
                .baseUrl("http://servis.mgm.gov.tr")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static Retrofit getRetrofitInstanceWeather() {
        return new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static Retrofit getRetrofitInstanceYandex() {
        return new Retrofit.Builder()
                .baseUrl("http://geocode-maps.yandex.ru")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public String getRootUrl() {
        return ROOT_URL;
    }

    /**
     * Changes static fields from an instance method, so it affects every later main and upload
     * service, but not the ServisKontrol host.
     */
    public void setRootUrl(String rootUrl) {
        ROOT_URL = rootUrl;
        ROOT_URL_UPLOAD = rootUrl;
    }

    /**
     * Every call creates a new Retrofit and proxy; callers may keep the returned object to reuse
     * it.
     */
    public static IApiService getApiServiceServisAracim() {
        return getRetrofitInstanceServisAracim().create(IApiService.class);
    }

    public static IApiService getApiServiceServisKontrol() {
        return getRetrofitInstanceServisKontrol().create(IApiService.class);
    }

    public static IApiService getApiServiceUpload() {
        return getRetrofitInstanceUpload().create(IApiService.class);
    }

    public IApiService getApiServiceUrl(String url) {
        return getRetrofitInstanceUrl(url).create(IApiService.class);
    }

    public static IWeatherApiService getApiServiceWeather() {
        return getRetrofitInstanceWeather().create(IWeatherApiService.class);
    }

    public static IYandexApiService getApiServiceYandex() {
        return getRetrofitInstanceYandex().create(IYandexApiService.class);
    }
}
