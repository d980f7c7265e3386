/*
 * Downloads one bitmap off the UI thread through Helper.download_Image, then either shows it in an
 * ImageView or caches it and reports it to a listener. The constructor used sets showInImageView,
 * and onPostExecute branches on it: the three-argument form targets the view, the five-argument
 * form the listener. On the listener path, a non-null bitmap is saved under imageName and the
 * student is marked as fetched for today's dd-MM-yyyy date before the listener runs.
 */
package com.velvotro.serviscellbilgilendirme.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.listeners.GetStudentPhotoListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {


    String studentRecordId;
    String url;
    ImageView imageView;
    GetStudentPhotoListener studentPhotoListener;
    boolean showInImageView = false;
    String imageName;
    Activity activity;

    public DownloadImageTask(Activity activity, String url, ImageView imageView) {
        this.showInImageView = true;
        this.url = url;
        this.imageView = imageView;
        this.activity = activity;
    }

    public DownloadImageTask(
            Activity activity,
            String url,
            GetStudentPhotoListener getStudentPhotoListener,
            String imageName,
            String studentRecordId) {
        this.studentPhotoListener = getStudentPhotoListener;
        this.url = url;
        this.imageName = imageName;
        this.activity = activity;
        this.studentRecordId = studentRecordId;
        this.showInImageView = false;
    }

    /**
     * Runs on a worker thread; the returned bitmap, possibly null, reaches onPostExecute on the UI
     * thread.
     */
    protected Bitmap doInBackground(Void... placeholders) {
        return Helper.download_Image(url);
    }

    protected void onPostExecute(Bitmap result) {
        if (this.showInImageView == false) {
            if (result != null) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String date = dateFormat.format(cal.getTime());
                Helper.setPhotoFetchedToday(activity, date, studentRecordId, true);
                Helper.savebitmapToExternal(activity, result, imageName);
            }
            // Called even when the result is null, so the listener always learns that the fetch
            // ended.
            this.studentPhotoListener.onFetchStudentPhotoFinished(result);
        }else{
            imageView.setImageBitmap(result);
        }
    }

}
