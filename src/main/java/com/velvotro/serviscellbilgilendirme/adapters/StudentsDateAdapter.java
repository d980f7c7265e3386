/*
 * Lists consecutive days starting today, one row per entry in arrayList. Each row shows a date, a
 * day label from that list, a morning or evening icon and a check box. A row's date is the current
 * date plus its position, and that date's weekday picks which per-day flag of routeListInfo sets
 * the check box. isGoState chooses between the go-state flags and the notification flags, while
 * isMorning only picks the icon and its tint.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RouteListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StudentsDateAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private ArrayList<String> arrayList;

    /**
     * Holds the per-weekday flags and is read on every bind, so changes to it appear once the rows
     * are bound again.
     */
    private RouteListInfo routeListInfo;

    /**
     * Both flags are set once in the constructor, which overwrites these defaults.
     */
    private boolean isMorning = true;
    private boolean isGoState = true;

    public StudentsDateAdapter(Activity activity, int resource, ArrayList<String> arrayList, boolean isMorning,
                               boolean isGoState, RouteListInfo routeListInfo) {

        super(activity, resource);
        this.activity = activity;
        this.arrayList = arrayList;
        this.isMorning = isMorning;
        this.isGoState = isGoState;
        this.routeListInfo = routeListInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder = null;

        if(rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.student_date_list_item, parent, false);

            //configure view holder
            holder = new ViewHolder();
            holder.date = rowView.findViewById(R.id.date);
            holder.day = rowView.findViewById(R.id.day);
            holder.image = rowView.findViewById(R.id.image);
            holder.checkBox = rowView.findViewById(R.id.checkBox);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        //fill data
        Calendar calendar = Calendar.getInstance();
        // Position is an offset in days from the moment of the call, and add rolls into the next
        // month or year as needed. Example: called on a Friday, position 2 gives Sunday.
        calendar.add(Calendar.DATE, position);

        // The pattern zero-pads day and month and uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // Only positions 0 and 1 get the today or tomorrow suffix, appended with no separator, so
        // any spacing must come from the string resource.
        if(position==0)
            holder.date.setText( sdf.format( calendar.getTime() ) +activity.getString(R.string.today)   );
        else if(position==1)
            holder.date.setText( sdf.format( calendar.getTime() ) +activity.getString(R.string.tomorrow)  );
        else
            holder.date.setText( sdf.format( calendar.getTime() ) );

        holder.day.setText(arrayList.get(position));
        holder.day.setText(arrayList.get(position));

        // SRC_IN keeps the icon's shape but replaces its colours with the primary colour in the
        // morning, or with the dark primary colour otherwise.
        if(isMorning) {
            holder.image.setImageResource(R.drawable.morning_icon);
            holder.image.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            holder.image.setImageResource(R.drawable.evening_icon);
            holder.image.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }

        // DAY_OF_WEEK of the shifted date runs from 1 for Sunday to 7 for Saturday. Both switches
        // below cover all seven values, so every row sets its check box.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // get goState items

        if(this.isGoState){

            // The check state is set on every bind because rows are recycled, and a reused row
            // would otherwise keep the tick from the day it showed before. Example: on a Friday,
            // position 2 maps to getGoStateSun.
            switch (day) {
                case Calendar.SUNDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateSun());
                    break;
                case Calendar.MONDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateMon());
                    break;
                case Calendar.TUESDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateTue());
                    break;
                case Calendar.WEDNESDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateWed());
                    break;
                case Calendar.THURSDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateThu());
                    break;
                case Calendar.FRIDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateFri());
                    break;
                case Calendar.SATURDAY:
                    holder.checkBox.setChecked(routeListInfo.getGoStateSat());
                    break;
            }
        }
        else{

            // get isNotiEnabled items
            switch (day) {
                // Uses the same weekday mapping, but reads the notification-enabled flags instead.
                case Calendar.SUNDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledSun());
                    break;
                case Calendar.MONDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledMon());
                    break;
                case Calendar.TUESDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledTue());
                    break;
                case Calendar.WEDNESDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledWed());
                    break;
                case Calendar.THURSDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledThu());
                    break;
                case Calendar.FRIDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledFri());
                    break;
                case Calendar.SATURDAY:
                    holder.checkBox.setChecked(routeListInfo.getIsNotiEnabledSat());
                    break;
            }
        }


        return rowView;
    }

    private class ViewHolder{
        TextView date;
        TextView day;
        ImageView image;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        // The row count is the size of arrayList, so the caller decides how many days are shown.
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return arrayList.get(position);
    }

}
