/*
 * Shows a list of sound titles, each row with a check box whose state comes from a parallel list
 * of flags at the same index. Rows are inflated once and then reused through a holder kept in the
 * view's tag, so getView only rebinds the text and the check state.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;

import java.util.ArrayList;

public class SoundListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private String[] soundTitles;

    /**
     * Read by getView on every bind, so index i is the checked state for soundTitles[i]. A change
     * here shows only once the rows are bound again.
     */
    ArrayList<Boolean> status;

    /**
     * status needs at least as many entries as soundTitles, or getView throws on
     * status.get(position). A null entry throws when unboxed.
     */
    public SoundListAdapter(Activity activity, int resource, String[] soundTitles,
                            ArrayList<Boolean> status
    ) {

        super(activity, resource);
        this.activity = activity;
        this.soundTitles = soundTitles;
        this.status = status;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder = null;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // child views are looked up once.
        if(rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.sound_list_item, parent, false);

            //configure view holder
            holder = new ViewHolder();
            holder.sound = rowView.findViewById(R.id.sound);
            holder.checkBox = rowView.findViewById(R.id.checkBox);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        //fill data

        holder.sound.setText( getItem(position));
        holder.checkBox.setChecked(status.get(position));

        return rowView;
    }

    private class ViewHolder {
        TextView sound;
        CheckBox checkBox;
    }

    /**
     * The count comes from the title array, not from ArrayAdapter's own list, which the
     * constructor leaves empty.
     */
    @Override
    public int getCount() {
        return soundTitles.length;
    }

    @Override
    public String getItem(int position) {
        return soundTitles[position];
    }
}
