/*
 * Shows routes as rows with the route name and its "start - end" time, read from the list passed
 * to the constructor, which is also the list ArrayAdapter holds.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTempRoutesResult;

import java.util.List;

public class RoutesAdapter extends ArrayAdapter<GetTempRoutesResult> {

    Context context;
    LayoutInflater inflater;
    List<GetTempRoutesResult> objects;

    public RoutesAdapter(Activity activity, List<GetTempRoutesResult> objects) {
        super(activity, R.layout.listview_route_item, objects);
        this.context = activity;
        this.objects = objects;

        inflater = activity.getLayoutInflater();


    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused; every call inflates a new row.
        View rowView = inflater.inflate(R.layout.listview_route_item, parent, false);

        TextView textViewRouteName = rowView.findViewById(R.id.textViewRouteName);
        TextView textViewRouteTime = rowView.findViewById(R.id.textViewRouteTime);

        GetTempRoutesResult routeInfo = objects.get(position);

        textViewRouteName.setText(routeInfo.getRouteName());
        // Start and end are joined with " - ", so "07:00" and "08:30" show as "07:00 - 08:30".
        textViewRouteTime.setText(routeInfo.getStartTime()+" - "+routeInfo.getEndTime());

        return rowView;
    }
}
