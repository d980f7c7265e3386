package com.velvotro.serviscellbilgilendirme.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.velvotro.serviscellbilgilendirme.R;

/**
 * Progress dialog for web service calls. start() is called when a request begins and stop() when
 * it ends; the dialog is shown while at least one request is running.
 *
 * The callers need it to cope with three things: start() may come before Create() (the dialog
 * then appears as soon as it is created, and without Create() only the count is kept), stop() is
 * called more often than start() (the count never drops below zero), and stop() may come from a
 * worker thread (the dialog itself is always shown and hidden on the UI thread).
 */
public class ServiceDialog {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ProgressDialog progressDialog;
    private int runningCount = 0;

    public synchronized void Create(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing() && !this.activity.isDestroyed()) {
            progressDialog.dismiss();
        }
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        update();
    }

    public synchronized void start() {
        runningCount++;
        update();
    }

    public synchronized void stop() {
        if (runningCount > 0) {
            runningCount--;
        }
        update();
    }

    private void update() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOrHide();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showOrHide();
                }
            });
        }
    }

    private synchronized void showOrHide() {
        if (progressDialog == null) {
            return;
        }
        if (runningCount > 0) {
            if (!progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog.isShowing() && !activity.isDestroyed()) {
            // A destroyed activity has already taken the dialog's window away.
            progressDialog.dismiss();
        }
    }
}
