/*
 * Binds a list of route records to rows showing a person name, a route point name and start and
 * end times, reusing row views through a ViewHolder stored in each row's tag. Rows come from the
 * list passed in, not from ArrayAdapter's own storage, so getCount and getItem read that list.
 * Each getView call also records in allViews which row view now shows each position, and
 * getViewByPosition hands that view back to other code, or null when none is recorded.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.RouteInformation;

import java.util.ArrayList;
import java.util.Hashtable;

public class AllRoutesAdapter extends ArrayAdapter<RouteInformation>
{
    private final Activity activity;
    /**
     * Held by reference, so later changes the caller makes to this list are what getCount and
     * getView read.
     */
    private ArrayList<RouteInformation> arrayListAllRoutes;
    /**
     * Keys are list positions and values are the row view last returned for that position.
     */
    Hashtable<Integer, View> allViews = new Hashtable<>();

    public AllRoutesAdapter(Activity activity, int resource, ArrayList<RouteInformation> arrayListAllRoutes)
    {
        // The resource-only super constructor leaves ArrayAdapter's internal list empty, which is
        // why getCount and getItem are overridden below.
        super(activity, resource);
        this.activity = activity;
        this.arrayListAllRoutes = arrayListAllRoutes;
    }

    @Override
    public android.view.View getView(int position, View convertView, ViewGroup parent)
    {
        View viewItem = convertView;
        AllRoutesAdapter.ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag, letting later recycles skip findViewById.
        if (viewItem == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            viewItem = inflater.inflate(R.layout.list_view_all_routes_item, parent, false);
            viewHolder = new AllRoutesAdapter.ViewHolder();
            viewHolder.title = (TextView) viewItem.findViewById(R.id.textViewAllRoutesTitle);
            viewHolder.message = (TextView) viewItem.findViewById(R.id.textViewAllRoutesMessage);
            viewHolder.startTime = (TextView) viewItem.findViewById(R.id.textViewAllRoutesStartTime);
            viewHolder.endTime = (TextView) viewItem.findViewById(R.id.textViewAllRoutesEndTime);
            viewHolder.container = (LinearLayout) viewItem.findViewById(R.id.list_view_all_routes_container);
            viewItem.setTag(viewHolder);
        } else
        {
            viewHolder = (AllRoutesAdapter.ViewHolder) viewItem.getTag();
        }

        RouteInformation information = arrayListAllRoutes.get(position);
        String title = information.getPersonName();
        String message = information.getRoutePointName();

        viewHolder.title.setText(title);
        viewHolder.message.setText(message);
        // The start time is prefixed with the route_hours label and a space, so a label "Hours"
        // with start "07:30" reads "Hours 07:30"; the end time is shown bare.
        String hours = activity.getString(R.string.route_hours) + " ";

        viewHolder.startTime.setText(hours + information.getStartTime());
        viewHolder.endTime.setText(information.getEndTime());
        // A recycled row no longer shows its old position, so that entry goes.
        allViews.values().remove(viewItem);
        // Since the removal above runs before every put, each view sits under at most one key, so
        // a single values().remove is enough.
        allViews.put(position, viewItem);
        Log.d("ServisCell Bilgi","allViews size="+allViews.size());
        return viewItem;
    }

    private class ViewHolder
    {
        TextView title, message, startTime, endTime;
        LinearLayout container;
    }

    @Override
    public int getCount()
    {
        return arrayListAllRoutes.size();
    }

    @Override
    public RouteInformation getItem(int position)
    {
        return arrayListAllRoutes.get(position);
    }

    public View getViewByPosition(int pos)
    {
        // Returns null when no row was rendered for pos, or when that row has since been recycled
        // for another position.
        return allViews.get(pos);
    }

}
