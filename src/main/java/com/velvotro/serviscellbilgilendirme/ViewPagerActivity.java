/*
 * Runs a four-page wizard for marking a student as not using the bus. The four fragments are
 * fields of the activity and are served in that order by MyPagerAdapter, with a stepper indicator
 * following the pager. On every page change, buttons are detached from the neighbouring pages and
 * attached to the current one. Pages pass their chosen data forward through the SendDataInterface
 * methods, which hand it to the next page's fragment. The toolbar title depends on the stored move
 * type, and the up arrow or a notification broadcast closes the wizard.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.badoualy.stepperindicator.StepperIndicator;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentDateList;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentStudentCheck;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentStudentList;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentTodayNotGo;
import com.velvotro.serviscellbilgilendirme.listeners.SendDataInterface;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity implements SendDataInterface {
    ViewPager viewPager;
    Fragment selectedFragment = null;

    MyPagerAdapter adapterViewPager;

    FragmentStudentList fragmentStudentList = new FragmentStudentList();
    FragmentTodayNotGo fragmentTodayNotGo = new FragmentTodayNotGo();
    FragmentDateList fragmentDateList = new FragmentDateList();
    FragmentStudentCheck fragmentStudentCheck = new FragmentStudentCheck();

    ArrayList<Fragment> list = new ArrayList<>();
    StepperIndicator indicator;

    /**
     * Static, so the value is shared by every instance and outlives this activity for as long as
     * the class stays loaded.
     */
    private static String student = "";

    public String getStudent() {
        return student;
    }

    public void setStudent(String student) {
        ViewPagerActivity.student = student;
    }

    NotificationBroadcastreceiver notificationBroadcastreceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are the fields below, so neither the pager's fragments nor its page are
        // restored after a recreation; the wizard starts again from its first page.
        super.onCreate(null);
        setContentView(R.layout.activity_view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Move type 1 selects one title; every other stored value, including 2 and 99, selects the
        // other.
        if (Helper.getMoveTypeId(ViewPagerActivity.this) == 1) {
            toolbar.setTitle(getString(R.string.my_student_not_use_bus));
        } else {
            toolbar.setTitle(getString(R.string.not_use_bus));
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.list_background));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setIcon(null);


        // This order is the page order, because the adapter maps position n to list index n.
        list.add(fragmentStudentList);
        list.add(fragmentTodayNotGo);
        list.add(fragmentDateList);
        list.add(fragmentStudentCheck);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setSaveEnabled(false);
        indicator = (StepperIndicator) findViewById(R.id.indicator);

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapterViewPager);

        indicator.setViewPager(viewPager);
        // getCount() is 4, so the second call passes 3; setStepCount then fixes the indicator at
        // four steps to match the pages, starting on the first.
        indicator.setViewPager(viewPager, viewPager.getAdapter().getCount() - 1);
        indicator.setStepCount(4);
        indicator.setCurrentStep(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    fragmentTodayNotGo.detachButtons();
                    fragmentStudentList.attachButtons();

                } else if (position == 1) {
                    fragmentStudentList.detachButtons();
                    fragmentDateList.detachButtons();
                    fragmentTodayNotGo.attachButtons();

                } else if (position == 2) {
                    fragmentTodayNotGo.detachButtons();
                    fragmentStudentCheck.detachButtons();
                    fragmentDateList.attachButtons();


                } else if (position == 3) {
                    fragmentDateList.detachButtons();
                    fragmentStudentCheck.attachButtons();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvotro.notification");
        notificationBroadcastreceiver = new NotificationBroadcastreceiver();
        registerReceiver(notificationBroadcastreceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationBroadcastreceiver != null) {
            unregisterReceiver(notificationBroadcastreceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void sendData(StudentDetailInfo pojo) {
        fragmentTodayNotGo.sendData(pojo);
    }

    @Override
    public void sendDataDate(StudentDetailInfo pojo) {
        fragmentDateList.sendData(pojo);
    }

    @Override
    public void sendDataDate(StudentDetailInfo pojo, ArrayList<Time> list) {
        fragmentStudentCheck.sendData(pojo, list);
    }

    /**
     * Hands out the fragments the activity already holds instead of creating new ones, so the list
     * needs at least four entries; a position outside 0 to 3 yields null.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private static int NUM_ITEMS = 4;
        ArrayList<Fragment> list;

        public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
            super(fragmentManager);
            this.list = list;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return list.get(0);
                case 1:
                    return list.get(1);
                case 2:
                    return list.get(2);
                case 3:
                    return list.get(3);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles run from "Page 0" to "Page 3".
            return "Page " + position;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // The toolbar's up arrow finishes the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast with the notification
     * action closes the wizard.
     */
    public class NotificationBroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
