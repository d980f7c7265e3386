package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every /Api reply: {"JData": "<JSON text of the result object>"}. The typed getters parse that
 * text with Gson each time they are called, so every call returns a new object; all of them
 * return null when the reply had no JData.
 */
public class RJData {
    private static final Gson gson = new Gson();

    @Expose
    @SerializedName("JData")
    private String jData;

    /**
     * The JSON text itself, unparsed.
     */
    public String getString() {
        return jData;
    }

    public <T> T getData(Class<T> type) {
        if (jData == null) {
            return null;
        }
        return gson.fromJson(jData, type);
    }

    public Result getResultClass() {
        return getData(Result.class);
    }

    public Login getLoginClass() {
        return getData(Login.class);
    }

    public ServiceBus getServiceBusClass() {
        return getData(ServiceBus.class);
    }

    public Camera getCameraClass() {
        return getData(Camera.class);
    }

    public Notifications getNotificationsClass() {
        return getData(Notifications.class);
    }

    public GetBackupPhoneNumber getBackupPhoneNumberClass() {
        return getData(GetBackupPhoneNumber.class);
    }

    public SettingsNumber getSettingsNumberClass() {
        return getData(SettingsNumber.class);
    }

    public PriceCalculateResult getPriceCalculate() {
        return getData(PriceCalculateResult.class);
    }

    public GetCityResult getCityResult() {
        return getData(GetCityResult.class);
    }

    public GetTownResult getTownResult() {
        return getData(GetTownResult.class);
    }

    public GetNeighborhoodResult getNeighborhoodResult() {
        return getData(GetNeighborhoodResult.class);
    }

    public GetPnrCodeResult getPnrCodeResult() {
        return getData(GetPnrCodeResult.class);
    }
}
