/*
 * Opens a deep-link URL from the launching intent's data in a WebView popup for logged-in users.
 * Other users go to LoginActivity, which receives the URL so the popup can be shown after login.
 * While the page loads, a wait container is shown. When loading finishes, the main container with
 * the close and open-app buttons replaces it.
 */
package com.velvotro.serviscellbilgilendirme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class PopupWebviewActivity extends Activity implements View.OnClickListener {

    WebView webviewFragment;
    LinearLayout waitContainer, mainContainer;
    TextView closeButton, applicationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_webview);

        webviewFragment = (WebView)findViewById(R.id.webviewFragment);
        waitContainer = (LinearLayout)findViewById(R.id.waitContainer);
        mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        closeButton = (TextView)findViewById(R.id.closeButton);
        applicationButton = (TextView)findViewById(R.id.applicationButton);
        closeButton.setOnClickListener(this);
        applicationButton.setOnClickListener(this);

        // The launching intent must carry a data URI; it is the page to show.
        String url = getIntent().getData().toString();

        if (Helper.isUserLoggedIn(getApplicationContext())) {
            // Appends mt=t, using '&' when the URL already has a query: "/page" becomes
            // "/page?mt=t" and "/page?a=1" becomes "/page?a=1&mt=t".
            String urlString = url + (url.contains("?") ? "&" : "?") + "mt=t";
            Log.d("ServisCell Bilgi", " deep link urlString=" + urlString);
            setWebView(urlString);
        } else {
            Intent goToLogin = new Intent(PopupWebviewActivity.this, LoginActivity.class);
            // false marks the URL as coming from a deep link rather than from the web-page popup,
            // which sets this extra to true.
            goToLogin.putExtra("isNeedPopup", true);
            goToLogin.putExtra("isForWebPage", false);
            goToLogin.putExtra("popupURL", url);
            startActivity(goToLogin);
            finish();
        }
        Answers.getInstance().logCustom(new CustomEvent("Deeplink - ANDROID"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ServisCell Bilgi", "onDestroy");
        if (webviewFragment != null) {
            webviewFragment.destroy();
        }
    }

    public void setWebView(String urlString){
        // Finds the view again if the field is null, so the method also works when called on its
        // own.
        if(webviewFragment==null) {
            webviewFragment = (WebView) findViewById(R.id.webviewFragment);
        }
        waitContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        webviewFragment.getSettings().setJavaScriptEnabled(true);
        webviewFragment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String urlString) {
                super.onPageFinished(webview, urlString);
                // Swaps the wait view for the page once loading finishes.
                waitContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        webviewFragment.loadUrl(urlString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            case R.id.applicationButton:
                Intent goToMainFragment = new Intent(PopupWebviewActivity.this, MainFragmentActivity.class);
                // Opens the main screen in a new task and closes the popup.
                goToMainFragment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMainFragment);
                finish();
                break;
        }
    }
}
