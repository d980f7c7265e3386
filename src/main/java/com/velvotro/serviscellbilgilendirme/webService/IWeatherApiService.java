/*
 * Declares weather lookups as a Retrofit interface. Three GET calls decode JSON arrays into result
 * arrays keyed by center id or province name, and a fourth posts a JData form field for an RJData
 * reply. RetroClient binds it to ROOT_URL.
 */
package com.velvotro.serviscellbilgilendirme.webService;

import com.velvotro.serviscellbilgilendirme.webService.WeatherResults.CityCodeResult;
import com.velvotro.serviscellbilgilendirme.webService.WeatherResults.WeatherResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IWeatherApiService {

    @GET("/api/sondurumlar")
    Call<WeatherResult[]> getWeatherLastStatus(@Query("merkezid") int merkezid);

    @GET("/api/merkezler")
    Call<CityCodeResult[]> getCityCodeWeather(@Query("il") String il);

    @GET("/api/merkezler/ililcesi")
    Call<CityCodeResult[]> getDistrictCodeWeather(@Query("il") String il);

    /**
     * With no leading slash, this path resolves relative to the base URL's path.
     */
    @POST("api/GetWeatherByCityName/Post")
    @FormUrlEncoded
    Call<RJData> getCityCodeWeatherLast(@Field("JData") String jData);

}
