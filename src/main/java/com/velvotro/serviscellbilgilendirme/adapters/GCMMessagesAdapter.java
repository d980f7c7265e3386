/*
 * Shows received push messages as rows with title, body and receive time, reusing rows through a
 * ViewHolder held in the row tag. A message whose text contains "http" is styled as a link row:
 * the arrow and map icon become visible, a different background is used and a localized watch hint
 * is added to the title. The body shown is the part before the first "->", and for link rows its
 * last eight characters are dropped as well.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.GCMMessages;

import java.util.ArrayList;

public class GCMMessagesAdapter extends ArrayAdapter<GCMMessages> {
    private final Activity activity;
    private ArrayList<GCMMessages> arrayListGCMMessages;

    public GCMMessagesAdapter(Activity activity, int resource, ArrayList<GCMMessages> arrayListGCMMessages) {
        super(activity, resource);
        this.activity = activity;
        this.arrayListGCMMessages = arrayListGCMMessages;
    }

    @Override
    public android.view.View getView(int position, View convertView, ViewGroup parent)
    {
        View viewItem = convertView;
        ViewHolder viewHolder;
        if (viewItem == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            viewItem = inflater.inflate(R.layout.list_view_gcm_messages_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) viewItem.findViewById(R.id.textViewGCMMessagesTitle);
            viewHolder.message = (TextView) viewItem.findViewById(R.id.textViewGCMMessagesMessage);
            viewHolder.time = (TextView) viewItem.findViewById(R.id.textViewGCMMessagesDate);
            viewHolder.arrow = (ImageView) viewItem.findViewById(R.id.imageViewListItemArrow);
            viewHolder.container = (LinearLayout) viewItem.findViewById(R.id.linearLayoutGCMListItemContainer);
            viewHolder.mapIcon = (ImageView) viewItem.findViewById(R.id.imageViewGCMMessagesMapIcon);

            viewItem.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) viewItem.getTag();
        }

        GCMMessages gcmMessage = arrayListGCMMessages.get(position);
        String message = gcmMessage.getMessage();
        boolean messageIncludeUrl = false;
        // Both branches set visibility and background explicitly because a recycled row may still
        // carry the other style.
        if (!message.contains("http")) {
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.mapIcon.setVisibility(View.GONE);
            viewHolder.container.setBackgroundResource(R.drawable.gcm_item_backgroud_without_url);
        } else {
            messageIncludeUrl = true;
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.mapIcon.setVisibility(View.VISIBLE);
            viewHolder.container.setBackgroundResource(R.drawable.settings_item_background_unclicked);
        }
        String title = gcmMessage.getTitle();
        // split takes "->" as a regex, which here matches those two characters literally; with no
        // "->" present the whole message is kept.
        message = message.split("->")[0];
        if(messageIncludeUrl) {
            // The part before "->" needs at least eight characters or substring throws; for a
            // 20-character part only the first 12 are shown.
            message = message.substring(0, message.length() - 8);
            // The localized watch string is appended in parentheses, so a title "Arrival" becomes
            // "Arrival (" plus that string plus ")".
            title += " (" + activity.getString(R.string.watch) + ")";

        }
        viewHolder.title.setText(title);
        viewHolder.message.setText(message);
        // The receive time is shown as stored, with no reformatting.
        viewHolder.time.setText(gcmMessage.getReceiveTime());



        return viewItem;
    }


    @Override
    public int getCount() {
        return arrayListGCMMessages.size();
    }

    @Override
    public GCMMessages getItem(int position) {
        return arrayListGCMMessages.get(position);
    }

    private class ViewHolder {
        TextView title, message, time;
        LinearLayout container;
        ImageView arrow, mapIcon;
    }

}
