/*
 * Tests three main-screen rules. A selectedFragment extra of preregistration opens the pre-records
 * list. Opening the drawer removes the students tutorial. The drawer header shows on row 0 even
 * when the adapter reuses a view built for another row. Helpers from MyHomeTest and
 * StudentPhotosTest do the login, the drawer taps and the tutorial lookup.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationList;

import org.junit.Test;

/** The main screen's own rules: the screen an extra asks for, and tutorials closed by the drawer. */
public class MainScreenTest extends AppTest {

    @Test
    public void preRegistrationExtraOpensThePreRecordsList() {
        login("05321112233", "1234");
        // The screen is started directly with the extra, not from the intent the login produced.
        MainFragmentActivity main = start(MainFragmentActivity.class,
                new Intent().putExtra("selectedFragment", "preregistration"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentPreRegistrationList);
    }

    @Test
    public void openingTheDrawerHidesTheStudentsTutorial() {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        // Drawer item 2 shows the students screen, whose tutorial is visible at first.
        MyHomeTest.openDrawerItem(main, 2);
        assertNotNull(StudentPhotosTest.tutorial(main));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and idling the main looper lets its listener run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StudentPhotosTest.tutorial(main));
    }

    @Test
    public void drawerHeaderShowsOnTheTopRowWhicheverRowItIsDrawnOn() {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // Row 3's view is passed as convertView for row 0, so the adapter must make the header
        // visible again when it reuses a view.
        View top = drawer.getAdapter().getView(0, drawer.getAdapter().getView(3, null, drawer), drawer);
        assertEquals(View.VISIBLE, top.findViewById(R.id.linearLayoutNavMenuHeaderContainer).getVisibility());
    }
}
