/*
 * Hosts the app's main screen, where a side drawer lists eleven entries and picking one swaps a
 * new fragment into a single container. One entry opens a separate activity instead. The drawer's
 * list positions are tied to the switch in displayView, so reordering the items means changing
 * both. On a fresh start it shows notifications, or the pre-registration list when the launching
 * intent's "selectedFragment" extra asks for it. Opening the drawer hides the tutorial overlays of
 * the students and service-bus screens, and granted permissions are passed on to whichever
 * matching fragment fills the container.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvotro.serviscellbilgilendirme.adapters.NavDrawerListAdapter;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentLogOut;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentMyHome;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentNotifications;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentReservation;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentRoutes;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentServiceBus;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentSettings;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentStudents;
import com.velvotro.serviscellbilgilendirme.pojo.NavDrawerItem;
import com.velvotro.serviscellbilgilendirme.preRegistration.FragmentPreRegistrationList;

import java.util.ArrayList;

/**
 * The main screen: a navigation drawer whose items open the app's screens in one container. The
 * fragments put their own custom views on the support action bar.
 */
public class MainFragmentActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Position of the pre-registration entry in the drawer list; it must stay equal to that item's
     * index in onCreate.
     */
    private static final int ITEM_PRE_REGISTRATION = 8;

    DrawerLayout drawerLayout;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);

        // The index of each item here is the position displayView receives. For example, items 5
        // (reservation) and 6 (additional vehicle) both lead to FragmentReservation.
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        items.add(new NavDrawerItem(getString(R.string.notifications), R.drawable.navigation_home_icon));
        items.add(new NavDrawerItem(getString(R.string.myHome), R.drawable.navigation_home_icon));
        items.add(new NavDrawerItem(getString(R.string.tutorial_title_students), R.drawable.student_icon));
        items.add(new NavDrawerItem(getString(R.string.tutorial_title_menu_item), R.drawable.morning_icon));
        items.add(new NavDrawerItem(getString(R.string.routes), R.drawable.evening_icon));
        items.add(new NavDrawerItem(getString(R.string.reservation), R.drawable.ok));
        items.add(new NavDrawerItem(getString(R.string.additional_vehicle), R.drawable.person_add));
        items.add(new NavDrawerItem(getString(R.string.not_go_on_date), R.drawable.icon_personel_no));
        items.add(new NavDrawerItem(getString(R.string.pre_registration), R.drawable.person_add));
        items.add(new NavDrawerItem(getString(R.string.settings), R.drawable.settings_item_background_unclicked));
        items.add(new NavDrawerItem(getString(R.string.logout), R.drawable.cancel));
        drawerList.setAdapter(new NavDrawerListAdapter(this, items, this));
        drawerList.setOnItemClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The two string ids are the toggle's content descriptions for opening and closing the
        // drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Fragment current = getCurrentFragment();
                if (current instanceof FragmentStudents) {
                    ((FragmentStudents) current).hideTutorialView();
                } else if (current instanceof FragmentServiceBus) {
                    ((FragmentServiceBus) current).hideTutorialChild();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the home-button indicator match whether the drawer is open right now.
        drawerToggle.syncState();

        // Only on a fresh start; after a recreation the fragment manager restores the previous
        // fragment, and calling displayView here would replace it.
        if (savedInstanceState == null) {
            displayView("preregistration".equals(getIntent().getStringExtra("selectedFragment")) ? ITEM_PRE_REGISTRATION : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayView(position);
    }

    private void displayView(int position) {
        Fragment fragment;
        switch (position) {
            case 1: fragment = new FragmentMyHome(); break;
            case 2: fragment = new FragmentStudents(); break;
            case 3: fragment = new FragmentServiceBus(); break;
            case 4: fragment = new FragmentRoutes(); break;
            // Positions 5 and 6 share one fragment; its reservation flag is true only for 5, so
            // position 6 gets false.
            case 5:
            case 6:
                FragmentReservation reservation = new FragmentReservation();
                reservation.reservation = position == 5;
                fragment = reservation;
                break;
            // Position 7 opens an activity and returns early, so the container and the checked
            // item stay as they were.
            case 7:
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, StudentNotGoDialogActivity.class));
                return;
            case ITEM_PRE_REGISTRATION: fragment = new FragmentPreRegistrationList(); break;
            case 9: fragment = new FragmentSettings(); break;
            case 10: fragment = new FragmentLogOut(); break;
            // Position 0 and any position not listed fall back to notifications.
            default: fragment = new FragmentNotifications(); break;
        }
        // replace drops the fragment already in the container, so only one screen lives there at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawers();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; any other item goes to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, so a request for several permissions goes on when just
        // the first is granted.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Fragment current = getCurrentFragment();
        // The support library puts its own index above the low 16 bits when a fragment requests
        // permissions, so masking recovers the code the fragment used.
        int code = requestCode & 0xffff;
        // 1156 goes to the home screen and 1157 to notifications, each only while that fragment is
        // in the container; otherwise the grant is dropped.
        if (code == 1156 && current instanceof FragmentMyHome) {
            ((FragmentMyHome) current).startLocation();
        } else if (code == 1157 && current instanceof FragmentNotifications) {
            ((FragmentNotifications) current).startLocation();
        }
    }
}
