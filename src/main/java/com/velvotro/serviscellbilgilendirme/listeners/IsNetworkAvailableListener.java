package com.velvotro.serviscellbilgilendirme.listeners;

/**
 * Answer of a network check (CheckNetwork, IsNetworkAvailableAsyncTask), given on the UI thread.
 */
public interface IsNetworkAvailableListener {

    void isNetworkAvailable(boolean isAvailable);
}
