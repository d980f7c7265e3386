/*
 * Shows the agreement document in a WebView and lets the user close the screen once a page has
 * loaded. onCreate reads the intent extras into fields. init then prepares the WebView, the
 * progress dialog and the document address, and listener installs the client whose callbacks drive
 * the dialog, the toolbar-removing script and the agree button. The agree button, the back press
 * and the back key each finish the activity. parseStudentDetail stores student records and derives
 * a stored move type, and startMainActivity picks the next screen from the popup extras.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class UserAgreementActivity extends AppCompatActivity {

    WebView pdfViewer;
    Button btnAgree;

    ProgressDialog pDialog;

    private ArrayList<StudentDetailInfo> studentDetailInfos;

    String url;

    boolean isNeedPopup, isForWebPage = false;
    String popupURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        Intent intent = getIntent();
        isNeedPopup = intent.getBooleanExtra("isNeedPopup", false);
        isForWebPage = intent.getBooleanExtra("isForWebPage", false);
        popupURL = intent.getStringExtra("popupURL");
        // The student list arrives as a serializable extra under "login"; the field is null when
        // that extra is absent.
        this.studentDetailInfos = (ArrayList<StudentDetailInfo>) intent.getSerializableExtra("login");
        btnAgree = (Button) findViewById(R.id.btnAgree);

        // init must run before listener and the loadUrl calls below, because it assigns pdfViewer
        // and url; in any other order both would still be null here.
        init();
        listener();
        // Removes the document viewer's toolbar from the page
        pdfViewer.loadUrl("javascript:(function() { " +
                "document.querySelector('[role=\"toolbar\"]').remove();})()");
        pdfViewer.loadUrl(url);
        // The same script is also sent from onPageStarted and onPageFinished, so the toolbar
        // removal is attempted around every load and not only this first one.
        pdfViewer.loadUrl("javascript:(function() { " +
                "document.querySelector('[role=\"toolbar\"]').remove();})()");

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inserts every record into the local database; a failed insert is logged and skipped so the
     * remaining records still go in. It then stores a move type: a record with id 1 sets the first
     * flag and any other id sets the second. Example: ids [1, 3] give 99, [2, 2] give 2, and [1]
     * or an empty list give 1.
     */
    public void parseStudentDetail(ArrayList<StudentDetailInfo> studentDetailInfos) {
        try {
            DBManager dbManager = new DBManager(getApplicationContext());

            boolean isGotMoveTypeId1 = false;
            boolean isGotMoveTypeId2 = false;
            for (StudentDetailInfo studentDetailInfo : studentDetailInfos) {
                try {
                    dbManager.insertNewDataToStudents(studentDetailInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (studentDetailInfo.getMoveTypeId().intValue() == 1) {
                    isGotMoveTypeId1 = true;
                } else {
                    isGotMoveTypeId2 = true;
                }
            }

            // 1: only move type 1, 2: only other move types, 99: both
            int moveTypeId = 1;
            if (isGotMoveTypeId1 && isGotMoveTypeId2) {
                moveTypeId = 99;
            } else if (isGotMoveTypeId2) {
                moveTypeId = 2;
            }

            Helper.setMoveTypeId(getApplicationContext(), moveTypeId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isNeedPopup set, a popup screen opens instead of the main one: the web-page variant
     * receives popupURL as an extra, the other receives it as the intent's data Uri. Both paths
     * clear the task, so no earlier screen stays on the back stack.
     */
    private void startMainActivity() {
        if (isNeedPopup) {
            Intent intent;
            if (isForWebPage) {
                intent = new Intent(this, PopupWebviewActivityForWebPage.class);
                intent.putExtra("extraValueName", popupURL);
            } else {
                intent = new Intent(this, PopupWebviewActivity.class);
                intent.setData(Uri.parse(popupURL));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void init() {
        pdfViewer = (WebView) findViewById(R.id.webviewPdf);

        pdfViewer.getSettings().setSupportZoom(true);
        pdfViewer.getSettings().setJavaScriptEnabled(true);
        pdfViewer.setVerticalScrollBarEnabled(true);

        createDialog();

        url = "https://drive.google.com/file/d/USER_AGREEMENT_FILE_ID/view";
    }

    private void createDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PDF");
        pDialog.setMessage(getResources().getString(R.string.downloading_pdf_msg));
        pDialog.setIndeterminate(false);
        // Not cancelable, so only the dismiss in onPageFinished closes it.
        pDialog.setCancelable(false);
    }

    private void listener() {
        pdfViewer.setWebViewClient(new WebViewClient() {

            // Keeps every followed link inside this WebView; returning true reports that the load
            // was handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pdfViewer.loadUrl("javascript:(function() { " +
                        "document.querySelector('[role=\"toolbar\"]').remove();})()");
                // Shown on every page start and dismissed on every finish, so redirects and
                // followed links show it again.
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pdfViewer.loadUrl("javascript:(function() { " +
                        "document.querySelector('[role=\"toolbar\"]').remove();})()");
                // The button becomes usable only after a page has finished loading.
                btnAgree.setEnabled(true);
                pDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        // Returning false after finishing reports the key event as not consumed.
        return false;
    }
}
