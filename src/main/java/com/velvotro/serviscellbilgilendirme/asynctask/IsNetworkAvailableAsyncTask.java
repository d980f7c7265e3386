package com.velvotro.serviscellbilgilendirme.asynctask;

import android.os.AsyncTask;

import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks off the UI thread whether the app's server can be reached, and tells the listener on the
 * UI thread. Any HTTP answer, whatever its status code, counts as a working network; no answer
 * within the timeout, or an I/O error, counts as no network.
 */
public class IsNetworkAvailableAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final int TIMEOUT_MS = 5000;

    IsNetworkAvailableListener listener;

    public IsNetworkAvailableAsyncTask(IsNetworkAvailableListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // The address RetroClient calls, so a changed server address is checked too.
            connection = (HttpURLConnection) new URL(RetroClient.ROOT_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            return connection.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isAvailable) {
        listener.isNetworkAvailable(isAvailable);
    }
}
