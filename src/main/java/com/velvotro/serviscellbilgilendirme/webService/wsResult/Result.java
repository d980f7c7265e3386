/*
 * Holds the status pair a web service call returns, ResultId and ResultMessage, mapped by Gson,
 * with fallbacks so that neither getter returns null.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @Expose
    @SerializedName("ResultMessage")
    private String resultMessage;
    @Expose
    @SerializedName("ResultId")
    private Integer resultId;

    /**
     * Gson keeps this -1 when the JSON has no ResultId key, and getResultId also maps an explicit
     * null to -1.
     */
    public Result() {
        this.resultId = -1;
    }

    public String getResultMessage() {
        if (this.resultMessage == null) {
            return "Yanlış istek";
        }
        return this.resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Integer getResultId() {
        if (this.resultId == null) {
            return -1;
        }
        return this.resultId;
    }

    public void setResultId(Integer resultId) {
        this.resultId = resultId;
    }
}
