package com.velvotro.serviscellbilgilendirme.listeners;

import android.graphics.Bitmap;

/**
 * Gets the photo DownloadImageTask fetched, or null when the download failed.
 */
public interface GetStudentPhotoListener {

    void onFetchStudentPhotoFinished(Bitmap bitmap);
}
