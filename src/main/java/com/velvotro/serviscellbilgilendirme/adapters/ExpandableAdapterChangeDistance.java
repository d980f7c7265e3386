/*
 * Drives an expandable list with one group per student and exactly one child under each group,
 * where the child is an editable notification distance. Group rows show the student's name, a
 * photo loaded by Glide and an arrow and background that follow the expanded state. The data list
 * holds one distance string per group position, parallel to arrayListTitles; the child's EditText
 * starts from that string, and a TextWatcher writes valid edits back to data and to the static
 * hashtableDistances. Group and child views are inflated fresh on every call rather than recycled.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.asynctask.DownloadImageTask;
import com.velvotro.serviscellbilgilendirme.listeners.GetStudentPhotoListener;
import com.velvotro.serviscellbilgilendirme.view.RoundedImageView;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/******************************************************
 * bu siniftan turemis sinif yapisinda eger üst kisim grouba aitse getGrupView altindaki kisim childa aitse getChildView() altinda bulunur.
 * getChildView()da parametre olan bolum getChild() metodu ile getirilir. oradan gonderebildigin yerden gelen verilerle bir obje gelir.
 * bir obje mi dondurulecek yoksa arraylist mi context vs seklinde modelinizi iyi yapmaniz gereklidir. dikkat edilmesi gereken en onemli noktalardan birisi.
 * *********************************************/
public class ExpandableAdapterChangeDistance extends BaseExpandableListAdapter implements ExpandableListAdapter {
    private LayoutInflater layoutInflater;
    private static final int GROUP_ITEM_RESOURCE = R.layout.expandable_list_parent_change_dis;
    private static final int CHILD_ITEM_RESOURCE = R.layout.expandable_list_child_change_dis;
    /**
     * Student records indexed by group position; its size sets the group count, and data must hold
     * at least as many entries because both are read with the same index.
     */
    ArrayList<StudentDetailInfo> arrayListTitles = new ArrayList<>();

    public Context context;

    public Activity activity;

    /**
     * Static, so it is shared by every instance of this adapter and outlives any one of them; it
     * maps a group position to the last distance from 500 to 7000 typed for that group.
     */
    public static Hashtable<Integer, Integer> hashtableDistances = new Hashtable<>();

    Hashtable<Integer, Bitmap> hashtableImage = new Hashtable<>();

    /**
     * Distance strings indexed by group position; edits that pass validation overwrite the
     * matching entry.
     */
    ArrayList<String> data;

    public ExpandableAdapterChangeDistance(Context context, Activity activity, ArrayList<String> data, ArrayList<StudentDetailInfo> arrayListStudentInfo) {

        this.arrayListTitles = arrayListStudentInfo;
        this.data = data;
        this.context = context;

        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ArrayList<String> getChild(int parentItemPosition, int childItemPosition) {
        // Ignores both positions and returns the whole distance list; getChildView then picks the
        // entry by group position.
        return this.data;
    }

    @Override
    public long getChildId(int parentItemPosition, int childItemPosition) {
        return childItemPosition;
    }

    @Override
    public View getChildView(final int parentItemPosition, final int childItemPosition, boolean lastChild, View convertView, ViewGroup parent) {
        ArrayList<String> distances = getChild(parentItemPosition, childItemPosition);
        StudentDetailInfo info = arrayListTitles.get(parentItemPosition);

        if (distances != null) {
            // A new view is inflated on every call, so each EditText gets exactly one watcher, the
            // one added below.
            convertView = layoutInflater.inflate(CHILD_ITEM_RESOURCE, null);
            EditText editTextDistance = convertView.findViewById(R.id.editTextChangeNotiDistance);
            // The text is set before the watcher is attached, so filling in the stored value does
            // not run validation or write back to data.
            editTextDistance.setText(distances.get(parentItemPosition));

            setEdittextListeners(editTextDistance, info, parentItemPosition);

        }
        return convertView;
    }

    /**
     * Parses every change to the field; only whole numbers from 500 to 7000 inclusive are saved to
     * data and hashtableDistances under groupPosition, and anything else only sets an error on the
     * field.
     */
    private void setEdittextListeners(final EditText editTextDistance, StudentDetailInfo info, final int groupPosition) {

        editTextDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String text = charSequence.toString();
                try {

                    int distance = Integer.parseInt(text);
                    // Both bounds are inclusive: 450 and 7001 show the range error, while 500 and
                    // 7000 are stored.
                    if (distance < 500 || distance > 7000)
                        editTextDistance.setError(activity.getString(R.string.edittext_500_7000_error));
                    else {
                        editTextDistance.setError(null);
                        data.set(groupPosition, distance + "");
                        Log.d("ServisCell Bilgi", "onTextChanged 1 distance=" + distance + " groupPosition=" + groupPosition);
                        hashtableDistances.put(groupPosition, distance);
                    }
                } catch (Exception e) {
                    // Non-digit input and an emptied field both make parseInt throw, so clearing
                    // the field shows the numbers-only error and leaves the last saved value in
                    // data and hashtableDistances unchanged.
                    editTextDistance.setError(activity.getString(R.string.edittext_just_numbers_error));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //üst title'ı döndürür.
    @Override
    public String getGroup(int groupPosition) {

        // Returns a label, not the student record; group 3 yields "group-3".
        return "group-" + groupPosition;
    }

    //üst title sayısını dondürür.
    @Override
    public int getGroupCount() {

        return arrayListTitles.size(); //title sayısını döndürür.
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StudentDetailInfo info = arrayListTitles.get(groupPosition);
        // If the record at this position is null, the view passed in is returned as it was.
        if (info != null) {
            convertView = layoutInflater.inflate(GROUP_ITEM_RESOURCE, null);
            ImageView imageViewArrow = convertView.findViewById(R.id.imageViewExpandableArrow);
            // The arrow follows isExpanded on every bind, since the view was just inflated.
            setArrowImage(isExpanded, imageViewArrow);

            String title = info.getStudentName();

            TextView textViewTitle = convertView.findViewById(R.id.textviewExpandableChangeDisTitle);
            textViewTitle.setText(title);//üst kisimta cikan studentin ismini aldik.

            RoundedImageView imageViewStudent = convertView.findViewById(R.id.imageViewChangeDistanceImage);
            // The picture name comes from Helper for this student and is appended to a fixed base
            // address.
            String imageUrl = "http://images.example/" + Helper.getPictureImageName(info);

            // Disk caching is turned off, so the photo is not served from a disk copy; a failed
            // load shows the default person icon.
            Glide.with( activity )
                    .load( imageUrl )
                    .error(R.drawable.default_person_icon)
                    .diskCacheStrategy( DiskCacheStrategy.NONE )
                    .into(imageViewStudent);

            LinearLayout linearlayoutExpandableTitleContainer = convertView.findViewById(R.id.linearlayoutExpandableTitleContainer);

            // Expanded groups get a white header; collapsed ones get the fixed opaque ARGB colour
            // below.
            if (isExpanded)
                linearlayoutExpandableTitleContainer.setBackgroundColor(Color.WHITE);
            else {
                linearlayoutExpandableTitleContainer.setBackgroundColor(0xfff2f2ed);
            }

            String distanceStr = data.get(groupPosition);
        }
        return convertView;
    }

    private void setImage(final RoundedImageView imageViewStudent, String url, String pictureName, String folderName, final int groupPosition) {

        Bitmap bitmap = Helper.getBitmapFromExternal(context, pictureName);

        if (bitmap != null) {
            hashtableImage.put(groupPosition, bitmap);
            imageViewStudent.setImageBitmap(bitmap);
        } else {

            GetStudentPhotoListener getStudentPhotoListener = new GetStudentPhotoListener() {
                @Override
                public void onFetchStudentPhotoFinished(Bitmap bitmap) {
                    if (hashtableImage == null)
                        hashtableImage = new Hashtable<>();
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_person_icon);

                    hashtableImage.put(groupPosition, bitmap);
                    imageViewStudent.setImageBitmap(bitmap);
                }
            };

            new DownloadImageTask(activity, url, getStudentPhotoListener, pictureName, folderName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Also stores the drawable id as the arrow's tag, so code holding the ImageView can tell which
     * arrow is showing without comparing drawables.
     */
    public void setArrowImage(boolean isExpanded, ImageView imageViewArrow) {
        if (isExpanded) {
            imageViewArrow.setImageResource(R.drawable.expandable_arrow_up);
            imageViewArrow.setTag(R.drawable.expandable_arrow_up);
        } else {
            imageViewArrow.setImageResource(R.drawable.expandable_arrow_down);
            imageViewArrow.setTag(R.drawable.expandable_arrow_down);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group: the single distance editor.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their positions, and the list is told to treat them as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
