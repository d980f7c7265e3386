/*
 * Shows pre-registration students as rows with a name and a delete button, and passes row taps and
 * delete taps to a PreRegistrationStudentListener. The data lives only in this adapter's own list
 * field, because the superclass receives none. For that reason the count, item and id methods are
 * overridden to read that list, and every getView call inflates a fresh row.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;

import java.util.ArrayList;

public class PreRegistrationStudentAdapter extends ArrayAdapter<PreRecordStudentInfo> {

    Activity activity;
    LayoutInflater inflater;
    final ArrayList<PreRecordStudentInfo> list;
    PreRegistrationStudentListener preRegistrationStudentListener;

    public PreRegistrationStudentAdapter(Activity activity, ArrayList<PreRecordStudentInfo> list, PreRegistrationStudentListener preRegistrationStudentListener) {
        // No items are passed to super, so ArrayAdapter's own store stays empty and the overrides
        // below must serve all reads. The layout id given here goes unused because getView
        // inflates a different layout.
        super(activity, R.layout.list_view_student_item);

        this.list = list;
        this.activity = activity;
        this.preRegistrationStudentListener = preRegistrationStudentListener;

        this.inflater = activity.getLayoutInflater();


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public PreRecordStudentInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the position, so an item's id changes when rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // convertView is ignored, so each call inflates a new row.
        View rowView = inflater.inflate(R.layout.list_view_preregistration_student_item, parent, false);

        final PreRecordStudentInfo studentInfo = list.get(position);

        ConstraintLayout constraintLayoutItem = rowView.findViewById(R.id.constraintLayoutItem);
        constraintLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener turns both the row tap and the delete tap into no-ops.
                if (preRegistrationStudentListener != null) {
                    preRegistrationStudentListener.onClick(studentInfo);
                }
            }
        });


        TextView textViewStudentName = rowView.findViewById(R.id.textViewStudentName);
        textViewStudentName.setText(studentInfo.getStudentNameSurname());

        Button buttonDelete = rowView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preRegistrationStudentListener != null)
                    preRegistrationStudentListener.deleteStudent(studentInfo);
            }
        });

        return rowView;
    }
}
