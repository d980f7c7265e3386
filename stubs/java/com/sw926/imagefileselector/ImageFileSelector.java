// Stand-in for ImageFileSelector (com.sw926.imagefileselector), a library not served here;
// written from the app's calls.
package com.sw926.imagefileselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an image from the camera (takePhoto: the camera app's photo, returned as its result's
 * Bitmap extra "data") or the picker (selectImage: the picked content Uri) and hands the path of a
 * JPEG copy in the cache folder to the Callback: scaled down to fit the output size, at the set
 * quality.
 * The caller forwards its onActivityResult, onRequestPermissionsResult and saved state. takePhoto
 * without the camera permission asks for it (with the same request code) and goes on once granted.
 */
public class ImageFileSelector {
    public interface Callback {
        void onSuccess(String file);

        void onError(ErrorResult errorResult);
    }

    private static final String KEY_CAMERA_REQUEST = "imagefileselector_camera_request";
    private static final String KEY_PICK_REQUEST = "imagefileselector_pick_request";

    private final Context context;
    private Callback callback;
    private int quality = 80;
    private int outputWidth;
    private int outputHeight;
    private int cameraRequestCode = -1;
    private int pickRequestCode = -1;
    /** The Activity or Fragment whose takePhoto waits for the camera permission. */
    private Object waitingForPermission;

    public ImageFileSelector(Context context) {
        this.context = context;
    }

    /** JPEG quality 0..100 of the file handed to the callback. */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** The largest width and height of the file handed to the callback; the aspect ratio stays. */
    public void setOutPutImageSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void takePhoto(Activity activity, int requestCode) {
        takePhotoFrom(activity, requestCode);
    }

    public void takePhoto(Fragment fragment, int requestCode) {
        takePhotoFrom(fragment, requestCode);
    }

    public void selectImage(Activity activity, int requestCode) {
        pickRequestCode = requestCode;
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    public void selectImage(Fragment fragment, int requestCode) {
        pickRequestCode = requestCode;
        fragment.startActivityForResult(pickIntent(), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (waitingForPermission == null || requestCode != cameraRequestCode) return;
        Object caller = waitingForPermission;
        waitingForPermission = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            startCamera(caller);
        } else if (callback != null) {
            callback.onError(ErrorResult.permissionDenied);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        boolean fromCamera = requestCode == cameraRequestCode;
        if (!fromCamera && requestCode != pickRequestCode) return;
        if (callback == null) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(ErrorResult.canceled);
            return;
        }
        try {
            Bitmap image = fromCamera ? (Bitmap) data.getParcelableExtra("data") : decode(context, data.getData());
            if (image == null) {
                callback.onError(ErrorResult.error);
                return;
            }
            callback.onSuccess(write(context, image).getAbsolutePath());
        } catch (IOException e) {
            callback.onError(ErrorResult.error);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CAMERA_REQUEST, cameraRequestCode);
        outState.putInt(KEY_PICK_REQUEST, pickRequestCode);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        cameraRequestCode = savedInstanceState.getInt(KEY_CAMERA_REQUEST, cameraRequestCode);
        pickRequestCode = savedInstanceState.getInt(KEY_PICK_REQUEST, pickRequestCode);
    }

    private void takePhotoFrom(Object caller, int requestCode) {
        cameraRequestCode = requestCode;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(caller);
            return;
        }
        waitingForPermission = caller;
        String[] permissions = {Manifest.permission.CAMERA};
        if (caller instanceof Fragment) {
            ((Fragment) caller).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) caller, permissions, requestCode);
        }
    }

    /** Asks the camera app for a photo; it comes back as the Bitmap extra "data" of the result. */
    private void startCamera(Object caller) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (caller instanceof Fragment) {
            ((Fragment) caller).startActivityForResult(intent, cameraRequestCode);
        } else {
            ((Activity) caller).startActivityForResult(intent, cameraRequestCode);
        }
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** Decodes the picked image, sampled down by powers of two while it stays above the output size; null if it is no image. */
    private Bitmap decode(Context context, Uri source) throws IOException {
        if (source == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (outputWidth > 0 && outputHeight > 0
                && bounds.outWidth / (options.inSampleSize * 2) >= outputWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= outputHeight) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = open(context, source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Context context, Uri source) throws IOException {
        if ("file".equals(source.getScheme())) return new FileInputStream(source.getPath());
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) throw new IOException("cannot open " + source);
        return in;
    }

    /** Scales image down to fit the output size and writes it as a JPEG of the set quality into the cache folder. */
    private File write(Context context, Bitmap image) throws IOException {
        if (outputWidth > 0 && outputHeight > 0 && (image.getWidth() > outputWidth || image.getHeight() > outputHeight)) {
            float scale = Math.min(outputWidth / (float) image.getWidth(), outputHeight / (float) image.getHeight());
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        File folder = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File output = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return output;
    }
}
