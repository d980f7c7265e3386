/*
 * Binds notification records to the rows of a list, choosing for each record between a free-text
 * message layout and a typed notification layout. getView reuses row views through a ViewHolder.
 * It then hands the record to setMessageViews or setNotificationViews, which set visibility,
 * texts, background colors and the student photo. Both may attach click handlers through
 * setButtonListeners. Those handlers open a map, vehicle camera or student map screen. The map and
 * camera screens are opened only if the clock has not yet passed the record's end time; otherwise
 * a dialog is shown. Items are always read from the list given to the constructor, never from
 * ArrayAdapter's own storage.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.serviscellbilgilendirme.FollowOnMapTempActivity;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.StudentMapActivity;
import com.velvotro.serviscellbilgilendirme.VehicleCameraActivity;
import com.velvotro.serviscellbilgilendirme.pojo.NotificationPojo;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.view.RoundedCornerTextView;
import com.velvotro.serviscellbilgilendirme.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

import me.grantland.widget.AutofitHelper;

/**
 * Holds the caller's list by reference and does not copy it. When the caller changes that list, it
 * must call notifyDataSetChanged before the rows reflect the change.
 */
public class NotificationsAdapter extends ArrayAdapter<NotificationPojo>
{
    private final Activity activity;
    private ArrayList<NotificationPojo> arrayListGCMMessages;
    Hashtable<Integer, Bitmap> hashtableBitmaps = new Hashtable<Integer, Bitmap>();
    /**
     * Starts at 1 and stays 1 if Helper.getMoveTypeId throws. Every title lookup in
     * setNotificationViews passes this value to Helper.getNotificationTitleByTypeId.
     */
    private int moveTypeId = 1;

    /**
     * NotificationsAdapter Constructor
     * @param activity
     * @param textViewResourceId
     * @param arrayListGCMMessages
     */
    public NotificationsAdapter(Activity activity, int textViewResourceId,
                                ArrayList<NotificationPojo> arrayListGCMMessages) {
        // No items are given to the base ArrayAdapter, so its own add, remove and clear do not
        // change what is shown. The overridden getItem and getCount read arrayListGCMMessages
        // instead.
        super(activity, textViewResourceId);
        this.activity = activity;
        this.arrayListGCMMessages = arrayListGCMMessages;
        // A failure while reading the move type is only printed; construction carries on with the
        // default value.
        try
        {
            moveTypeId = Helper.getMoveTypeId(getContext());
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.d("ServisCell Bilgi", "MoveTypeId:"+moveTypeId);
    }

    /**
     * ViewHolder model for linear layout
     */
    private class ViewHolder
    {
        /**
         * Caches the row's child views, so findViewById runs once per inflated row rather than on
         * every bind. All fields are filled when the row is inflated in getView.
         */
        TextView studentName;
        TextView title;
        TextView date;
        TextView arrivalTime;
        TextView arrivalDistance;
        TextView averageTime;
        TextView message;
        TextView distance;
        ImageView type;
        ImageView cameraActivity;
        ImageView mapActivity;

        ImageView imageViewStudent;

        LinearLayout dateContainer;
        LinearLayout buttonsContainer;
        LinearLayout infoContainer;
        LinearLayout averageContainer;
        LinearLayout primary;
        LinearLayout secondary;
        LinearLayout messageContainer;

        FrameLayout location;
        FrameLayout camera;
        FrameLayout student;

        /**
         * Besides the loaded picture, setImage gives this view a border color taken from the
         * record type's color pair.
         */
        RoundedImageView photo;
        RoundedCornerTextView studentBackground;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // ListView passes null when it has no row to recycle. Only then is the layout inflated and
        // its children looked up.
        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // With attachToRoot set to false, the row gets the parent's layout params but is not
            // added to the parent, because ListView adds rows itself.
            convertView = inflater.inflate(R.layout.list_view_notifications_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.studentName = (TextView) convertView.findViewById(R.id.textViewNotificationItemStudentName);
            viewHolder.title = (TextView) convertView.findViewById(R.id.textViewNotificationItemTitle);
            viewHolder.date = (TextView) convertView.findViewById(R.id.textViewNotificationItemDate);
            viewHolder.arrivalDistance = (TextView) convertView.findViewById(R.id.textViewNotificationItemArrivalDistance);
            viewHolder.arrivalTime = (TextView) convertView.findViewById(R.id.textViewNotificationItemArrivalTime);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.textViewNotificationItemDistance);
            viewHolder.averageTime = (TextView) convertView.findViewById(R.id.textViewAverageTime);
            viewHolder.message = (TextView) convertView.findViewById(R.id.textViewMessage);
            viewHolder.type = (ImageView) convertView.findViewById(R.id.imageViewNotificationItemType);
            viewHolder.photo = (RoundedImageView) convertView.findViewById(R.id.imageViewNotificationItemPhoto);
            viewHolder.primary = (LinearLayout) convertView.findViewById(R.id.linearLayoutPrimaryColorContainer);
            viewHolder.secondary = (LinearLayout) convertView.findViewById(R.id.linearLayoutSecondaryColorContainer);
            viewHolder.dateContainer = (LinearLayout) convertView.findViewById(R.id.linearLayoutDateContainer);
            viewHolder.buttonsContainer = (LinearLayout) convertView.findViewById(R.id.linearLayoutButtonsContainer);
            viewHolder.averageContainer = (LinearLayout) convertView.findViewById(R.id.linearlayoutAverageTimeContiner);
            viewHolder.infoContainer = (LinearLayout) convertView.findViewById(R.id.linearLayoutInfoContainer);
            viewHolder.messageContainer = (LinearLayout) convertView.findViewById(R.id.linearlayoutMessageContiner);
            viewHolder.studentBackground = (RoundedCornerTextView) convertView.findViewById(R.id.studentBackground);

            viewHolder.mapActivity = (ImageView) convertView.findViewById(R.id.imageViewStartMapActivity);
            viewHolder.cameraActivity = (ImageView) convertView.findViewById(R.id.imageViewStartCameraActivity);
            viewHolder.imageViewStudent = (ImageView) convertView.findViewById(R.id.imageViewStudent);

            viewHolder.location = (FrameLayout) convertView.findViewById(R.id.location);
            viewHolder.camera = (FrameLayout) convertView.findViewById(R.id.camera);
            viewHolder.student = (FrameLayout) convertView.findViewById(R.id.student);

            // Storing the holder on the row lets the else branch get it back when ListView hands
            // this row in again.
            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row keeps every text, visibility, color and listener from the record it
            // last showed. The setters called below must therefore set each state a record depends
            // on.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.title = (TextView) convertView.findViewById(R.id.textViewNotificationItemTitle);
            // Resets the title to 14 sp on reuse, because AutofitHelper, attached in
            // setNotificationViews, may have changed the text size for an earlier record.
            viewHolder.title.setTextSize(14);
        }


        // The position indexes the constructor's list directly. A position outside it throws
        // IndexOutOfBoundsException.
        NotificationPojo gcmMessage = arrayListGCMMessages.get(position);

        // Info records show a free-text message with colors supplied by the server. All other
        // records are laid out by their numeric type.
        if (gcmMessage.isInfo())
        {
            setMessageViews(gcmMessage, viewHolder, position);
        }
        else
        {
            setNotificationViews(gcmMessage, viewHolder, position);
        }

        return convertView;
    }

    /**
     * Sets the views for message displays
     * @param notification
     * @param viewHolder
     * @param position
     */
    private void setMessageViews(NotificationPojo notification, ViewHolder viewHolder,
                                  final int position)
    {
        // The student frame is hidden in both cases. Only the button row depends on the record's
        // flag.
        if (notification.isButtonsEnabled()) {
            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
            viewHolder.student.setVisibility(View.GONE);
        }else{
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.student.setVisibility(View.GONE);
        }


        viewHolder.messageContainer.setVisibility(View.VISIBLE);
        viewHolder.averageContainer.setVisibility(View.GONE);

        String studentName = notification.getStudentName();
        viewHolder.studentName.setText(studentName);

        String date = notification.getSendDatetime();
        viewHolder.date.setText(date);

        String msg = notification.getMessage();
        viewHolder.message.setText(msg);

        // The photo is loaded even though it is hidden a few lines below. The border color set
        // here is also overwritten by nothing visible in this layout.
        setImage(viewHolder, notification, position);

        String title = notification.getTitle();
        viewHolder.title.setText(title);
        viewHolder.photo.setVisibility(View.GONE);
        viewHolder.studentName.setVisibility(View.GONE);


        // Listeners are attached whether or not the buttons are shown. While the button row is
        // GONE, they cannot be clicked.
        setButtonListeners(viewHolder, notification);

        // An empty color string leaves the container with whatever background the recycled row
        // last had.
        String colorMain = notification.getColorMain();
        String colorSecondary = notification.getColorSecondary();
        if (!colorMain.equals(""))
        {
            // The server sends colors without an alpha byte. Prefixing "ff" makes them opaque in
            // Color.parseColor's #AARRGGBB form. For example, "336699" becomes "ff336699", then
            // "#ff336699".
            colorMain = "ff"+colorMain;
            if(!colorMain.contains("#")){
                colorMain = "#"+colorMain;
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // that exception would leave getView without a row.
            viewHolder.primary.setBackgroundColor(Color.parseColor(colorMain));
        }

        if (!colorSecondary.equals(""))
        {
            // Same opacity and "#" handling as the main color above.
            colorSecondary = "ff"+colorSecondary;

            if(!colorSecondary.contains("#")){
                colorSecondary = "#"+colorSecondary;
            }
            viewHolder.secondary.setBackgroundColor(Color.parseColor(colorSecondary));
        }

        viewHolder.infoContainer.setVisibility(View.GONE);
        viewHolder.messageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the views for notifications
     * @param notification
     * @param viewHolder
     * @param position
     */
    private void setNotificationViews(NotificationPojo notification, ViewHolder viewHolder,
                                      final int position)
    {
        // Base state for every notification type. Each branch below then overrides only what
        // differs. A type with no branch keeps this state without its buttons, along with
        // whatever title, name and photo the recycled row last showed.
        int typeId = notification.getType();
        String date = notification.getSendDatetime();
        viewHolder.date.setText(date);
        viewHolder.photo.setVisibility(View.VISIBLE);
        viewHolder.studentName.setVisibility(View.VISIBLE);
        viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
        viewHolder.student.setVisibility(View.GONE);
        viewHolder.messageContainer.setVisibility(View.GONE);
        viewHolder.averageContainer.setVisibility(View.GONE);
        viewHolder.infoContainer.setVisibility(View.VISIBLE);
        // AutofitHelper shrinks the title text to fit its width. getView resets the size to 14
        // when a row is reused.
        AutofitHelper.create(viewHolder.title);
        // Type 1 is the one branch that leaves the info container visible, showing arrival
        // distance, arrival time and distance. Its title also depends on whether the trip is a
        // morning one.
        if (typeId == 1)
        {
            boolean isMorning = notification.isMorning();
            int arrivalDistanceInt = notification.getArrivalDistance();
            int arrivalTimeInt = notification.getArrivalTime();
            int distanceInt = notification.getDistance();


            // Builds the label, a space, the number and a unit. For example, an arrival distance
            // of 350 gives the arrival_distance string followed by " 350 mt.".
            viewHolder.arrivalDistance.setText(activity.getString(R.string.arrival_distance) + " " + arrivalDistanceInt+" mt.");
            viewHolder.arrivalTime.setText(activity.getString(R.string.arrival_time) + " " + arrivalTimeInt + " " +activity.getString(R.string.minute_short));
            viewHolder.distance.setText(activity.getString(R.string.distance) + " " + distanceInt + " mt.");


            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            setImage(viewHolder, notification, position);


            // Setting type colors
            setNotificationType(notification, viewHolder);

            // Setting title
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, isMorning, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 2)
        {
            viewHolder.infoContainer.setVisibility(View.GONE);
            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            int arrivalDistanceInt = notification.getArrivalDistance();
            int arrivalTimeInt = notification.getArrivalTime();
            int distanceInt = notification.getDistance();

            viewHolder.arrivalDistance.setText(activity.getString(R.string.arrival_distance) + " " + arrivalDistanceInt+" mt.");
            viewHolder.arrivalTime.setText(activity.getString(R.string.arrival_time) + " " + arrivalTimeInt + " " + activity.getString(R.string.minute_short));
            viewHolder.distance.setText(activity.getString(R.string.distance) + " " + distanceInt + " mt.");


            boolean isMorning = notification.isMorning();

            setImage(viewHolder, notification,position);



            // Setting type colors
            setNotificationType(notification, viewHolder);

            // Setting title
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, isMorning, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 3)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.GONE);


            // Setting type colors
            setNotificationType(notification, viewHolder);
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.student.setVisibility(View.GONE);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);

            setImage(viewHolder, notification, position);
        }
        else if (typeId == 4)
        {
            viewHolder.infoContainer.setVisibility(View.GONE);
            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);;
            viewHolder.student.setVisibility(View.VISIBLE);
            viewHolder.studentBackground.setText(getContext().getString(R.string.studentLocationOn));
            viewHolder.imageViewStudent.setImageResource(R.drawable.student_icon);
            setNotificationType(notification, viewHolder);
            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification, position);
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 5)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.averageContainer.setVisibility(View.VISIBLE);

            // Setting type colors
            setNotificationType(notification, viewHolder);

            boolean isMorning = notification.isMorning();

            viewHolder.averageContainer.setVisibility(View.VISIBLE);
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.GONE);

            String avgStrLbl = activity.getString(R.string.average_time);
            String avgTime = notification.getAvgTime();

            // The average time is shown as sent, after the average_time label and a space, with no
            // unit added.
            viewHolder.averageTime.setText(avgStrLbl+" "+avgTime);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);;
            viewHolder.title.setText(schoolTitle);

            setImage(viewHolder, notification,position);

            // This second lookup passes isMorning, so the title left on screen for type 5 is the
            // morning-aware one. The earlier lookup used false.
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, isMorning, moveTypeId);
            viewHolder.title.setText(schoolTitle);
        }
        else if (typeId == 6)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);

            // Setting type colors
            setNotificationType(notification, viewHolder);
            viewHolder.infoContainer.setVisibility(View.GONE);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification, position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 7)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.GONE);

            // Setting type colors
            setNotificationType(notification, viewHolder);
            viewHolder.buttonsContainer.setVisibility(View.GONE);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification, position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
        }
        else if (typeId == 8)
        {
            viewHolder.infoContainer.setVisibility(View.GONE);

            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
            viewHolder.student.setVisibility(View.VISIBLE);
            viewHolder.studentBackground.setText(getContext().getString(R.string.studentLocationOn));
            viewHolder.imageViewStudent.setImageResource(R.drawable.student_icon);


            setNotificationType(notification, viewHolder);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 9)
        {
            viewHolder.infoContainer.setVisibility(View.GONE);
            setNotificationType(notification, viewHolder);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 10 || typeId == 28)
        {
            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
            viewHolder.infoContainer.setVisibility(View.GONE);

            viewHolder.student.setVisibility(View.VISIBLE);
            viewHolder.studentBackground.setText(getContext().getString(R.string.studentLocationOff));
            viewHolder.imageViewStudent.setImageResource(R.drawable.student_icon_off);
            setNotificationType(notification, viewHolder);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 13)
        {
            setNotificationType(notification, viewHolder);
            viewHolder.infoContainer.setVisibility(View.GONE);
            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 16)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);

            // Setting type colors
            setNotificationType(notification, viewHolder);

            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.GONE);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
        }
        else if (typeId == 21 || typeId == 20 || typeId == 22 || typeId == 23)
        {
            viewHolder.buttonsContainer.setVisibility(View.GONE);

            // Setting type colors
            setNotificationType(notification, viewHolder);

            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.GONE);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);

            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
        }
        else if (typeId == 25 || typeId == 24)
        {
            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
            viewHolder.infoContainer.setVisibility(View.GONE);
            viewHolder.student.setVisibility(View.VISIBLE);
            viewHolder.studentBackground.setText(getContext().getString(R.string.studentLocationOff));
            viewHolder.imageViewStudent.setImageResource(R.drawable.student_icon_off);
            setNotificationType(notification, viewHolder);

            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);
            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else if (typeId == 26)
        {
            viewHolder.buttonsContainer.setVisibility(View.VISIBLE);
            viewHolder.infoContainer.setVisibility(View.GONE);
            viewHolder.student.setVisibility(View.VISIBLE);
            viewHolder.studentBackground.setText(getContext().getString(R.string.studentLocationOff));
            viewHolder.imageViewStudent.setImageResource(R.drawable.student_icon_off);
            setNotificationType(notification, viewHolder);
            String studentName = notification.getStudentName();
            viewHolder.studentName.setText(studentName);

            String schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setImage(viewHolder, notification,position);
            schoolTitle = Helper.getNotificationTitleByTypeId(activity, typeId, false, moveTypeId);
            viewHolder.title.setText(schoolTitle);
            setButtonListeners(viewHolder, notification);
        }
        else
        {
            // No listeners are set for this type, so the recycled row's buttons are hidden.
            viewHolder.buttonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets listeners of buttons
     * @param viewHolder
     */
    private void setButtonListeners(final ViewHolder viewHolder, final NotificationPojo notification)
    {
        viewHolder.location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d("ServisCell Bilgi", "setButtonListeners mapActivity");
                // The server id is turned into a String here, so FollowOnMapTempActivity receives
                // "serverId" as a String. The camera screen receives it as an int.
                startMapActivity(notification.getServerId()+"",notification.getVehicleId(), notification.getStudentRecordId(), notification.getEndTime(), notification.getRouteId(), notification.getPointDetailId(), notification.getRoutePointId(), notification.getSendDatetime());
            }
        });

        viewHolder.camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVehicleCameraActivity(notification.getVehicleId(), notification.getEndTime(), notification.getServerId());
            }
        });

        viewHolder.student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A gps value of 0 means there is no position to show, so a Snackbar message
                // appears instead of the map.
                if (notification.getGps() == 0) {
                    Snackbar.make(viewHolder.imageViewStudent,activity.getString(R.string.noLocation), Snackbar.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(activity, StudentMapActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK starts the screen in a new task rather than on the
                    // adapter's own activity stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("StudentName", notification.getStudentName());
                    intent.putExtra("Latitude", notification.getLat());
                    intent.putExtra("Longitude", notification.getLon());
                    // Off is true exactly for the types that setNotificationViews shows with the
                    // "location off" icon: 10, 24, 25, 26 and 28.
                    intent.putExtra("Off", Arrays.asList(10, 24, 25, 26, 28).contains(notification.getType()));
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens the camera screen for a vehicle, but only while the current time has not passed
     * endTime. After that, it shows the not-suitable dialog.
     */
    private void startVehicleCameraActivity(int vehicleId, String endTime, int selectedServerId){

        // Following is only allowed until the end time
        if (!isTimeSuitableForWatch(endTime))
        {
            showTimeIsNotSuitableDialog(endTime);
            return;
        }

        Intent intent = new Intent(activity, VehicleCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extra keys and types must match what VehicleCameraActivity reads. Here serverId and
        // vehicleId are ints and endTime is a String.
        intent.putExtra("serverId", selectedServerId);
        intent.putExtra("vehicleId", vehicleId);
        intent.putExtra("endTime", endTime);
        activity.startActivity(intent);
    }

    /**
     * Starts FollowOnMapTempActivity
     * @param sendDatetime
     * @param studentRecordId
     * @param pointDetailId
     */
    private void startMapActivity(String serverId, int vehId, int studentRecordId, String endTime, int routeId, int pointDetailId, int routePointId, String sendDatetime)
    {
        // Following is only allowed until the end time
        if (!isTimeSuitableForWatch(endTime))
        {
            showTimeIsNotSuitableDialog(endTime);
            return;
        }

        Intent intent = new Intent(activity, FollowOnMapTempActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serverId", serverId);
        intent.putExtra("vehicleId", vehId);
        // The record id is sent as a String, while routeId, pointDetailId and routePointId are
        // sent as ints.
        intent.putExtra("recordId", studentRecordId+"");
        intent.putExtra("endTime", endTime);
        intent.putExtra("routeId", routeId);
        intent.putExtra("pointDetailId", pointDetailId);
        intent.putExtra("routePointId", routePointId);
        activity.startActivity(intent);
    }

    /**
     * Shows a dialog telling that the day has expired
     */
    private void showPassedDayDialog()
    {
        // Builds a title-less dialog from the custom_not_on_time layout, with the expired-day text
        // and one dismiss button.
        String msg = activity.getString(R.string.expired_day_message);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_not_on_time);
        dialog.setTitle("");

        // custom dialog
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        // The dialog is sized after show() to six sevenths of the screen width, multiplying before
        // dividing. For example, a width of 1080 gives 6480 / 7 = 925 px, while 1080 / 7 * 6 would
        // give 924.
        dialog.getWindow().setLayout(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When time has passed
     * @param endTime Vehicle end time(arrival time)
     */
    private void showTimeIsNotSuitableDialog(String endTime)
    {
        // The message is the not-suitable label, a space, and the end time exactly as the record
        // holds it.
        String msg = activity.getString(R.string.time_for_follow_not_suitable_for_until)+" "+endTime;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_not_on_time);
        dialog.setTitle("");

        // custom dialog
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        textView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same sizing as in showPassedDayDialog: six sevenths of the screen width and a height
        // that wraps the content.
        dialog.show();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        dialog.getWindow().setLayout(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Right time for following bus
     * @param endTime
     * @return
     */
    private boolean isTimeSuitableForWatch(String endTime)
    {
        // Reads the current time first. The Calendar made next is created after it, so its
        // milliseconds are never earlier.
        Calendar c = Calendar.getInstance();
        long currentTimeMillis = c.getTimeInMillis();

        // endTime must look like "HH:mm". Input without a colon throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] timeAr = endTime.split(":");
        // A fresh Calendar is taken, so the end time always falls on today's date. Its seconds and
        // milliseconds stay at the current values.
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeAr[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(timeAr[1]));

        // Because seconds carry over from now, the whole minute of endTime still counts as
        // allowed. With endTime "14:05", the check returns true at 14:05:59 and false from 14:06
        // on.
        long vehicleEndTime = c.getTimeInMillis();

        // Current time is past the vehicle end time
        if (currentTimeMillis > vehicleEndTime)
        {
            return false;
        }

        return true;
    }

    /**
     * Right day for following bus
     * @param notifDatetime
     * @return
     */
    private boolean isSameDay(String notifDatetime)
    {
        // Checks whether a notification's date is today. The date is taken from a "d.m.y time"
        // string, split first on a space and then on dots.
        UserInformation userInformation = Helper.getUserInformationPojo(activity);

        // A phone number containing any of the seven listed digit strings skips the date check and
        // always counts as the same day.
        if (userInformation.getPhoneNumber().contains("5550100001") || userInformation.getPhoneNumber().contains("5550100002") || userInformation.getPhoneNumber().contains("5550100003") || userInformation.getPhoneNumber().contains("5550100004") || userInformation.getPhoneNumber().contains("5550100005") || userInformation.getPhoneNumber().contains("5550100006") || userInformation.getPhoneNumber().contains("5550100007"))
            return true;

        Calendar end = Calendar.getInstance();

        String datetimeAr[] = notifDatetime.split(" ");
        String dayMonthYear = datetimeAr[0];

        // The dot is escaped because String.split takes a regular expression, in which a bare "."
        // matches any character.
        String[] dayMonthYearAr = dayMonthYear.split("\\.");

        // parseInt accepts leading zeros, so "07" gives 7, which is the value compared against
        // Calendar's fields.
        int day = Integer.parseInt(dayMonthYearAr[0]);
        int month = Integer.parseInt(dayMonthYearAr[1]);
        int year = Integer.parseInt(dayMonthYearAr[2]);

        int currentDay = end.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0 for January. Adding 1 puts it on the same 1-based scale as
        // the month in the string.
        int currentMonth = end.get(Calendar.MONTH)+1;
        int currentYear = end.get(Calendar.YEAR);

        if (currentDay == day && currentMonth == month && currentYear == year)
        {
            return true;
        }

        return false;
    }

    /**
     * Setting type of notification
     * @param gcmMessage
     * @param viewHolder
     */
    private void setNotificationType(NotificationPojo gcmMessage, ViewHolder viewHolder)
    {
        // Index 0 of the returned pair colors the primary container. Index 1 colors both the
        // secondary container and the average-time container.
        int typeId = gcmMessage.getType();
        ArrayList<Integer> colors = getSuitableBackgroundColorById(typeId);
        viewHolder.primary.setBackgroundColor(colors.get(0));
        viewHolder.secondary.setBackgroundColor(colors.get(1));
        viewHolder.averageContainer.setBackgroundColor(colors.get(1));

    }

    /**
     * Always returns exactly two ARGB colors as signed ints: index 0 is primary, index 1 is
     * secondary. Types not listed in the switch get the same pair as type 1.
     */
    private ArrayList<Integer> getSuitableBackgroundColorById(int typeId)
    {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();

        switch (typeId)
        {
            case 1:
                arrayList.add(-137396);
                arrayList.add(-68169);
                break;
            case 2:
                arrayList.add(-20375);
                arrayList.add(-8253);
                break;
            case 3:
            case 4:
            case 21:
                arrayList.add(-8332551);
                arrayList.add(-3346179);
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
            case 13:
            case 16:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                arrayList.add(-1749970);
                arrayList.add(-27263);
                break;
            case 8:
            case 10:
            case 28:
                arrayList.add(-5385404);
                arrayList.add(-2167372);
                break;
            default:
                arrayList.add(-137396);
                arrayList.add(-68169);
                break;
        }

        return arrayList;
    }

    /**
     * Sets student photo
     * @param viewHolder
     * @param gcmMessage
     */
    private void setImage(ViewHolder viewHolder, NotificationPojo gcmMessage, int index)
    {
        // The photo border uses the primary color of the record's type pair.
        ArrayList<Integer> bgList = getSuitableBackgroundColorById(gcmMessage.getType());
        viewHolder.photo.setBorderColor(bgList.get(0));

        // Builds the file name from server id and student record id. For example, server 3 and
        // record 42 give "S_3_42.jpg", loaded from a fixed image host.
        String imageName = "S_"+gcmMessage.getServerId()+"_"+gcmMessage.getStudentRecordId()+".jpg";
        String imagePath="http://images.busapp.example/"+imageName;

        // Glide loads the image asynchronously into the row's photo view and shows
        // default_person_icon if the load fails. DiskCacheStrategy.NONE skips Glide's disk cache,
        // so each uncached load goes back to the network.
        Glide
            .with(activity)
            .load(imagePath)
            .error(R.drawable.default_person_icon)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(viewHolder.photo);
    }


    @Override
    public NotificationPojo getItem(int position) {
        // Reads the constructor's list rather than the base adapter's empty storage, so callers of
        // getItem see the same records that getView shows.
        return arrayListGCMMessages.get(position);
    }

    @Override
    public int getCount()
    {
        // Row count follows the constructor's list. If this returned the base adapter's count, the
        // list would show no rows.
        return this.arrayListGCMMessages.size();
    }
}
