package com.velvotro.serviscellbilgilendirme.webService.wsResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of /Api/GetLogin: the parent's students and settings. Gson calls the constructor, so a
 * reply without one of the lists leaves it empty; an explicit JSON null replaces it with null.
 */
public class Login extends Result {
    @Expose
    @SerializedName("StudentDetailInfos")
    private ArrayList<StudentDetailInfo> studentDetailInfos;
    @Expose
    @SerializedName("LoginSettingsInfo")
    private ArrayList<LoginSettingsInfo> loginSettingsInfo;

    public Login() {
        this.studentDetailInfos = new ArrayList<>();
        this.loginSettingsInfo = new ArrayList<>();
    }

    public ArrayList<StudentDetailInfo> getStudentDetailInfos() {
        return studentDetailInfos;
    }

    public void setStudentDetailInfos(ArrayList<StudentDetailInfo> studentDetailInfos) {
        this.studentDetailInfos = studentDetailInfos;
    }

    public ArrayList<LoginSettingsInfo> getLoginSettingsInfo() {
        return loginSettingsInfo;
    }

    public void setLoginSettingsInfo(ArrayList<LoginSettingsInfo> loginSettingsInfo) {
        this.loginSettingsInfo = loginSettingsInfo;
    }
}
