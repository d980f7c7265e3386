/*
 * Hosts FragmentPreRegistrationList in the frame container, tells it whether back should finish,
 * and forwards onResume to it.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.velvotro.serviscellbilgilendirme.R;

public class ActivityPreRegistrationList extends AppCompatActivity {

    FragmentPreRegistrationList fragmentPreRegistrationList;
    boolean backIsFinish = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregistration_list);

        // Only the presence of the extra matters and its value is never read, so even an extra of
        // false turns the flag on.
        if(getIntent().hasExtra("backIsFinish")) backIsFinish = true;

        fragmentPreRegistrationList=new FragmentPreRegistrationList();
        fragmentPreRegistrationList.setBackIsFinish(backIsFinish);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This runs on every onCreate, including recreation, so a fresh fragment replaces whatever
        // the frame held.
        fragmentTransaction.replace(R.id.frame, fragmentPreRegistrationList);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment's resume is called on each return to this screen. onCreate has already set
        // the field by then.
        if (fragmentPreRegistrationList!=null)
            fragmentPreRegistrationList.resume();
    }
}
