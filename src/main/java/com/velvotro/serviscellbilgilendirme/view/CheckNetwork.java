package com.velvotro.serviscellbilgilendirme.view;

import android.os.AsyncTask;

import com.velvotro.serviscellbilgilendirme.asynctask.IsNetworkAvailableAsyncTask;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;

/**
 * Starts a network check and returns at once; the listener is answered later on the UI thread.
 */
public class CheckNetwork {

    public void send(IsNetworkAvailableListener listener) {
        new IsNetworkAvailableAsyncTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
