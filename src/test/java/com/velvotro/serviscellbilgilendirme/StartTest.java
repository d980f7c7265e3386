package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the launcher sends a new user, or one who declined the licence, to the login screen and a
 * logged-in one to the main screen.
 */
public class StartTest extends AppTest {
    /** Starts the activity that the manifest names as the launcher, as Android does. */
    private static AppCompatActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvotro.serviscellbilgilendirme");
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return start(SplashActivity.class, intent);
    }

    @Test
    public void launcherSendsNewUserToLogin() {
        AppCompatActivity splash = launch();
        waitForStarted(splash, LoginActivity.class);
    }

    @Test
    public void launcherSendsLoggedInUserToTheMainScreen() {
        waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class);
        AppCompatActivity splash = launch();
        waitForStarted(splash, MainFragmentActivity.class);
    }

    @Test
    public void launcherSendsUserWhoDeclinedTheLicenceToLogin() {
        login("05321112233", "1234", R.id.dialogButtonDisAgree);
        waitForStarted(launch(), LoginActivity.class);
    }
}
