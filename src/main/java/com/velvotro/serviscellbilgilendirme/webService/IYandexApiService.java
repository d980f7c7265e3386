/*
 * Declares one GET to the /1.x/ geocoding path, passing language, format, geocode and key as query
 * parameters and decoding the reply into YandexResult.
 */
package com.velvotro.serviscellbilgilendirme.webService;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex.YandexResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IYandexApiService {

    @GET("/1.x/")
    Call<YandexResult> getYandexAddress(@Query("lang") String lang, @Query("format") String format, @Query("geocode") String geocode, @Query("apikey") String key);
}
