/*
 * Opens one route on the server's web map. The three ids from the intent and the stored phone and
 * password go into one JSON object, which is encrypted with the map key from Helper, URL-encoded
 * and sent as the mapInfo query parameter of MobileMap/Index under the base URL, loaded in a
 * full-screen WebView.
 */
package com.velvotro.serviscellbilgilendirme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows one route (extras routeId, customerId, serverId) on the web map, as FollowOnMapTempActivity
 * shows a followed vehicle.
 */
public class RouteMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        UserInformation user = Helper.getUserInformationPojo(getApplicationContext());
        JSONObject mapInfo = new JSONObject();
        try {
            // A missing extra becomes 0, and that 0 is still put into the object.
            mapInfo.put("RouteId", getIntent().getIntExtra("routeId", 0));
            mapInfo.put("CustomerId", getIntent().getIntExtra("customerId", 0));
            mapInfo.put("ServerId", getIntent().getIntExtra("serverId", 0));
            mapInfo.put("Phone", user.getPhoneNumber());
            mapInfo.put("Password", user.getPassword());
        } catch (JSONException e) {
            // If a put fails, the object keeps the keys already added and is still encrypted and
            // sent.
            e.printStackTrace();
        }
        String json = Helper.encrypt(Helper.getKMapKeyForAndroidAES(getApplicationContext()), mapInfo.toString());
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps links and redirects inside this WebView instead of
            // handing them to a browser.
            webView.setWebViewClient(new WebViewClient());
            // The encrypted text is URL-encoded so that any character with meaning in a query
            // string reaches the server unchanged.
            webView.loadUrl(Helper.getBaseURL(getApplicationContext()) + "MobileMap/Index?mapInfo=" + URLEncoder.encode(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is only there because encode declares the
            // exception.
            e.printStackTrace();
        }
    }
}
