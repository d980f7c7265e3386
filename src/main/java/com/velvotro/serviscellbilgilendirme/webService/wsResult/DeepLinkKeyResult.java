/*
 * Holds a phone number, a password and a login date-time as plain strings, and does not extend
 * Result. With no @SerializedName, Gson binds each field to a JSON key spelled exactly like its
 * capitalized field name.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

public class DeepLinkKeyResult {

    /**
     * Renaming these fields would change the JSON keys they bind to.
     */
    String PhoneNumber;
    String Password;
    String LoginDateTime;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getLoginDateTime() {
        return LoginDateTime;
    }

    public void setLoginDateTime(String loginDateTime) {
        LoginDateTime = loginDateTime;
    }
}
