package com.velvotro.serviscellbilgilendirme.helper.gson;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the screens that build request JSON.
 */
public class GsonCreator {

    private static Gson gson;

    public static synchronized Gson Instance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
