package com.velvotro.serviscellbilgilendirme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher. The Application class has already run; a logged-in user who has accepted the licence
 * goes to the main screen, anyone else to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = Helper.isUserLoggedIn(getApplicationContext()) && Helper.isUserAcceptContract(getApplicationContext())
                ? MainFragmentActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
