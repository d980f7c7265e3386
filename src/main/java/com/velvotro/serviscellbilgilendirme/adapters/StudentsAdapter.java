/*
 * Binds a list of student records to rows that show the name, the school name and a photo loaded
 * by Glide. getView reuses rows through a holder kept in the view's tag. It also records each row
 * in allViews under the position that row now shows, so getViewByPosition can hand callers the
 * live row for a position. The row's container view is also tagged with its position, stored as a
 * string.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.fragments.FragmentStudents;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class StudentsAdapter extends ArrayAdapter<StudentDetailInfo> {

    private final Activity activity;
    private ArrayList<StudentDetailInfo> arrayListStudents;
    FragmentStudents fragmentStudents;
    public static String studentServerId = "";
    public static String studentImageName = "";
    public static String studentRecordId = "";

    public StudentsAdapter(Activity activity, int resource,
                           ArrayList<StudentDetailInfo> arrayListStudents, FragmentStudents fragmentStudents) {

        super(activity, resource);
        this.activity = activity;
        this.arrayListStudents = arrayListStudents;
        this.fragmentStudents = fragmentStudents;

    }

    /**
     * The rows of this adapter by position. A recycled row is kept only under the position it
     * shows now.
     */
    Hashtable<Integer, View> allViews = new Hashtable<Integer, View>();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        StudentsAdapter.ViewHolder holder = null;

        if(rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_view_student_item, parent, false);

            //configure view holder
            holder = new StudentsAdapter.ViewHolder();
            holder.schoolName = rowView.findViewById(R.id.textViewStudentItemSchoolName);
            holder.name = rowView.findViewById(R.id.textViewStudentItemName);
            holder.photo = rowView.findViewById(R.id.imageViewStudentPhoto);
            holder.container = rowView.findViewById(R.id.relativeLayoutStudentItemContainer);

            rowView.setTag(holder);

        } else {
            holder = (StudentsAdapter.ViewHolder)rowView.getTag();
        }

        //fill data

        StudentDetailInfo studentsInfo = arrayListStudents.get(position);

        String studentName = studentsInfo.getStudentName();

        String schoolName = studentsInfo.getSchoolName();

        holder.name.setText(studentName);
        holder.schoolName.setText(schoolName);


        // Example: a row bound to position 0 scrolls off and is reused for position 12. Removing
        // by value drops key 0, and the put then adds key 12, so no two positions share one view.
        allViews.values().remove(rowView);
        allViews.put(position, rowView);

        // The tag is a String such as "3", not an Integer, so code reading it must parse it.
        holder.container.setTag(""+position);

        // The file name built by Helper.getPictureImageName from the record is appended to a fixed
        // base URL.
        String img= "http://images.busapp.example/"+Helper.getPictureImageName(studentsInfo);

        // Both caches are off, so each bind fetches the image from the network again, and a failed
        // load shows the default person icon. Loading into a reused ImageView replaces the request
        // that view held before.
        Glide
                .with(this.activity)
                .load(img)
                .skipMemoryCache(true)
                .error(R.drawable.default_person_icon)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into(holder.photo);


        return rowView;
    }

    private class ViewHolder{
        TextView name;
        TextView schoolName;
        ImageView photo;
        RelativeLayout container;

    }


    /**
     * Returns null for a position that no row shows.
     */
    public View getViewByPosition(int pos) {
        if(!allViews.containsKey(pos))
            return null;
        return allViews.get(pos);
    }


    @Override
    public int getCount() {
        // The size is read from the list given to the constructor at each call, so changes to that
        // list appear after the adapter is notified.
        return arrayListStudents.size();
    }

    @Override
    public StudentDetailInfo getItem(int position) {
        return arrayListStudents.get(position);
    }



}
