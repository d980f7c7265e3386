/*
 * Shows the bank's 3D verification page from the "url" extra in a JavaScript-enabled WebView and
 * checks the address of each page that finishes loading. On the success prefix it confirms the
 * payment and clears the task to the pre-registration list for guests, or to the main screen's
 * preregistration fragment for logged-in users. The error prefix shows a failure notice and closes
 * this screen. Any other page is left alone, so the user keeps working through the bank's forms.
 */
package com.velvotro.serviscellbilgilendirme.creditCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.MainFragmentActivity;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.preRegistration.ActivityPreRegistrationList;

public class ActivityCreditCard3d extends AppCompatActivity {

    String url = null;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a target address there is nothing to load, so the screen closes at once.
        if(!intent.hasExtra("url")){
            finish();
            return;
        }
        url = intent.getStringExtra("url");
        setContentView(R.layout.activity_creditcard_3d);
        webView = (WebView) findViewById(R.id.webview3d);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // A prefix match still fires when query parameters follow the endpoint path.
                if (url.startsWith("http://www.payments-host.example/api/CreditCardSuccess")) {
                    Toast.makeText(ActivityCreditCard3d.this,"Ödemeniz alınmıştır, kaydınız tamamlanmıştır", Toast.LENGTH_LONG).show();

                    // Guests have no main screen to go back to, so they land on the
                    // pre-registration list.
                    if(!Helper.isUserLoggedIn(ActivityCreditCard3d.this)) {
                        Intent intent = new Intent(ActivityCreditCard3d.this, ActivityPreRegistrationList.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ActivityCreditCard3d.this, MainFragmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("selectedFragment", "preregistration");
                        startActivity(intent);
                    }

                } else if(url.startsWith("http://www.payments-host.example/api/CreditCardError")){
                    Toast.makeText(ActivityCreditCard3d.this, "Ödeme işlemi yapılamamıştır", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }
}
