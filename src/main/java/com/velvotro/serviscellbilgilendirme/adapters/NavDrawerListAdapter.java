/*
 * Builds navigation drawer rows from NavDrawerItem entries, each with an icon, a title and an
 * optional counter. Only the row at position 0 also shows a header with the app name, the user's
 * phone number and, for one firm value, a firm-specific icon; every other position hides that
 * header. Rows are inflated once and then reused, and each returned view is remembered by position
 * so getViewByPosition can hand it back later.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.NavDrawerItem;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;

import java.util.ArrayList;
import java.util.Hashtable;

public class NavDrawerListAdapter extends BaseAdapter {
 
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    Activity activity;

    /**
     * Maps a position to the view last returned for it; entries are overwritten on each bind and
     * never removed.
     */
    Hashtable<Integer, View> hashtableViews = new Hashtable<>();
     
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, Activity activity) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.activity = activity;
    }
 
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }
 
    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation, so every field below is set on both fresh and reused
        // views.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        // Header visibility is set in both branches because a reused view may have been the header
        // row before.
        if (position != 0) {
            LinearLayout container = convertView.findViewById(R.id.linearLayoutNavMenuHeaderContainer);
            container.setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.linearLayoutNavMenuHeaderContainer).setVisibility(View.VISIBLE);
            ImageView imageViewIcon = convertView.findViewById(R.id.imageViewNavMenuIcon);
            // The header icon is replaced only when the stored firm info equals this value;
            // otherwise the layout's icon stays.
            if (Helper.getFirmInfo(context).equals("bilfen"))
                imageViewIcon.setImageResource(R.drawable.navigation_drawer_icon_bilfen);
            // The user record is read through Helper on each bind of row 0 and supplies the phone
            // number shown as the subtitle.
            UserInformation userInformation = Helper.getUserInformationPojo(context);

            TextView txtViewTitle = convertView.findViewById(R.id.textViewNavMenuTitle);
            TextView txtViewSubTitle = convertView.findViewById(R.id.textViewNavMenuSubTitle);

            txtViewTitle.setText(context.getString(R.string.app_name));
            txtViewSubTitle.setText(userInformation.getPhoneNumber());

        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
 
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());        
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        
        // displaying count
        // check whether it set visible or not
        if(navDrawerItems.get(position).getCounterVisibility()){
        	txtCount.setText(navDrawerItems.get(position).getCount());
        	txtCount.setVisibility(View.VISIBLE);
        }else{
            // hide the counter view
        	txtCount.setVisibility(View.GONE);
        }


        // Overwrites any view stored earlier for this position.
        hashtableViews.put(position, convertView);
        return convertView;
    }

    public View getViewByPosition(int position)
    {
        // Returns null for any position that has not been drawn yet.
        return hashtableViews.get(position);
    }
}
