package com.velvotro.serviscellbilgilendirme.listeners;

/**
 * Called when the user asks NetworkDialog to try again.
 */
public interface networkListener {

    void onEvent();
}
