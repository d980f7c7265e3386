package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.util.ArrayList;

/**
 * One row per day of the "won't use the bus" wizard, starting today: position N is today plus N
 * days. The label comes from arrayList; the date and the checkbox come from the Time at the same
 * position of dateTimes, so a change to that list shows after notifyDataSetChanged.
 */
public class StudentsDateAdapter2 extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> arrayList;
    private ArrayList<Time> dateTimes;

    public StudentsDateAdapter2(Activity activity, int resource, ArrayList<String> arrayList, ArrayList<Time> dateTimes) {

        super(activity, resource);
        this.activity = activity;
        this.arrayList = arrayList;
        this.dateTimes = dateTimes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder = null;

        if(rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.student_date_list_item, parent, false);

            holder = new ViewHolder();
            holder.date = rowView.findViewById(R.id.date);
            holder.day = rowView.findViewById(R.id.day);
            holder.checkBox = rowView.findViewById(R.id.checkBox);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        Time time = dateTimes.get(position);

        // The suffix follows the date directly. The caller reads the text before the first "(" back
        // as the date, so each suffix string must start with "(" (spaces before it are trimmed).
        if(position==0)
            holder.date.setText(time.getDateTime() + activity.getString(R.string.today));
        else if(position==1)
            holder.date.setText(time.getDateTime() + activity.getString(R.string.tomorrow));
        else
            holder.date.setText(time.getDateTime());

        holder.day.setText(arrayList.get(position));

        // Every row sets the checkbox, so a recycled row never keeps another day's state.
        holder.checkBox.setChecked(time.getStatus());

        return rowView;
    }

    private class ViewHolder{
        TextView date;
        TextView day;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return arrayList.get(position);
    }

}
