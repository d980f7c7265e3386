/*
 * Receives a weather response from JSON through Gson: result status, display strings, image and
 * city, plus numeric temperature, humidity and an event code. Gson writes the fields by their
 * @SerializedName keys and the getters hand them back unchanged; nothing here converts or checks
 * values.
 */
package com.velvotro.serviscellbilgilendirme.webService.WeatherResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherResult {
    @SerializedName("ResultId")
    @Expose
    int ResultId;

    @SerializedName("ResultMessage")
    @Expose
    String ResultMessage;

    /**
     * Degree arrives as text under its own key and is independent of the numeric heat field below.
     */
    @SerializedName("Degree")
    @Expose
    String Degree;

    @SerializedName("WeatherType")
    @Expose
    String WeatherType;

    @SerializedName("WeatherTypeCode")
    @Expose
    String WeatherTypeCode;

    @SerializedName("Image")
    @Expose
    String Image;

    @SerializedName("City")
    @Expose
    String City;

    /**
     * double rather than Double: when sicaklik is absent the value stays 0.0, which looks the same
     * as a real zero reading; humidity behaves the same way.
     */
    @SerializedName("sicaklik")
    @Expose
    double heat;

    @SerializedName("nem")
    @Expose
    double humidity;

    @SerializedName("hadiseKodu")
    @Expose
    String eventCode;

    public int getResultId() {
        return ResultId;
    }

    /**
     * Setters for the capitalized fields assign without this. because the parameter differs from
     * the field only by case.
     */
    public void setResultId(int resultId) {
        ResultId = resultId;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    public String getDegree() {
        return Degree;
    }

    public void setDegree(String degree) {
        Degree = degree;
    }

    public String getWeatherType() {
        return WeatherType;
    }

    public void setWeatherType(String weatherType) {
        WeatherType = weatherType;
    }

    public String getWeatherTypeCode() {
        return WeatherTypeCode;
    }

    public void setWeatherTypeCode(String weatherTypeCode) {
        WeatherTypeCode = weatherTypeCode;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public double getHeat() {
        return heat;
    }

    public void setHeat(double heat) {
        this.heat = heat;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }
}
