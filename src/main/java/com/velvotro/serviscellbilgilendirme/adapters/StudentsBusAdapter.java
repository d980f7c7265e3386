/*
 * Binds student records to rows showing the student's name, the school name and a photo fetched by
 * Glide. Rows are inflated once and then reused through a holder kept in the view's tag, so
 * getView only rebinds the data.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;

public class StudentsBusAdapter extends ArrayAdapter<StudentDetailInfo> {

    private final Activity activity;
    private ArrayList<StudentDetailInfo> arrayListStudents;
    private int selectedItem=-1;

    public StudentsBusAdapter(Activity activity, int resource,  ArrayList<StudentDetailInfo> arrayListStudents, int selectedItem) {

        super(activity, resource);
        this.activity = activity;
        this.arrayListStudents = arrayListStudents;
        this.selectedItem=selectedItem;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder = null;

        // With no view to recycle, the row layout is inflated with attachToRoot false, because the
        // ListView attaches the returned row itself.
        if(rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.servicebus_student_list_item, parent, false);

            //configure view holder
            holder = new ViewHolder();
            holder.studentName = rowView.findViewById(R.id.studentName);
            holder.schoolName = rowView.findViewById(R.id.schoolName);
            holder.studentImage = rowView.findViewById(R.id.studentImage);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        //fill data

        StudentDetailInfo studentDetailInfo = arrayListStudents.get(position);
        String studentName = studentDetailInfo.getStudentName();
        String schoolName = studentDetailInfo.getSchoolName();
        String img= Helper.getPictureImageName(studentDetailInfo);

        holder.studentName.setText(studentName);
        holder.schoolName.setText(schoolName);

        // The photo URL is a fixed base followed by the name Helper.getPictureImageName builds
        // from the record.
        String url = "http://images.busapp.example/"+img;
        // With memory and disk caching both off, every bind loads the photo from the network
        // again. On failure the default person icon is shown, and a recycled ImageView drops its
        // earlier request.
        Glide
                .with(this.activity)
                .load(url)
                .skipMemoryCache(true)
                .error(R.drawable.default_person_icon)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into(holder.studentImage);

        return rowView;
    }

    private class ViewHolder{
        TextView studentName;
        TextView schoolName;
        ImageView studentImage;
    }

    @Override
    public int getCount() {
        // The row count and the items come from the list passed to the constructor, read live on
        // each call, and position must be below its size.
        return arrayListStudents.size();
    }

    @Override
    public StudentDetailInfo getItem(int position) {
        return arrayListStudents.get(position);
    }

}
