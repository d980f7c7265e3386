package com.velvotro.serviscellbilgilendirme.pojo;

/**
 * The logged-in user's credentials. Helper keeps it as Gson JSON in SharedPreferences; every
 * request that needs "Phone" and "Password" reads them from here.
 */
public class UserInformation {

    private String phoneNumber;
    private String password;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
