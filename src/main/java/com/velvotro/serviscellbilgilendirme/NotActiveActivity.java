/*
 * Shows a list of the students DBManager reports as not active, one row each, drawn by
 * NotActiveStudentAdapter from its item layout.
 */
package com.velvotro.serviscellbilgilendirme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.velvotro.serviscellbilgilendirme.adapters.NotActiveStudentAdapter;

/**
 * Lists the students whose routes are not active, each with its follow button.
 */
public class NotActiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code rather than inflated, so this screen needs no layout file of
        // its own.
        ListView listView = new ListView(this);
        setContentView(listView);
        // If the database read or the adapter throws, the trace is printed and the list stays
        // empty instead of the activity failing.
        try {
            listView.setAdapter(new NotActiveStudentAdapter(this, R.layout.list_view_notactivestudent_item,
                    new DBManager(getApplicationContext()).getNotActiveStudent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
