package com.velvotro.serviscellbilgilendirme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.velvotro.serviscellbilgilendirme.fragments.FragmentStudentList;

/**
 * Hosts FragmentStudentList on its own, without the wizard buttons: a picked student's route of
 * today opens on the map.
 */
public class StudentListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frame_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new FragmentStudentList()).commit();
        }
    }
}
