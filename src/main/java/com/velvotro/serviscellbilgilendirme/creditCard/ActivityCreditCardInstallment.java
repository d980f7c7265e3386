/*
 * Shows the credit card installment options that the caller passes in. The activity reads a
 * PreRecordAll from the "prerecords" intent extra, gives its credit card options to
 * CreditCardInstallmentAdapter for the list, and closes when that extra is missing or the back
 * layout is tapped.
 */
package com.velvotro.serviscellbilgilendirme.creditCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.CreditCardInstallmentAdapter;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordAll;

public class ActivityCreditCardInstallment extends AppCompatActivity {
    ListView listView;
    CreditCardInstallmentAdapter adapter;
    PreRecordAll preRecordAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_installment);

        Intent intent = getIntent();

        if(intent != null){
            if(intent.hasExtra("prerecords")){
                // The extra is fetched with getExtras().get and cast, so the caller must put a
                // PreRecordAll under "prerecords" or the cast throws.
                preRecordAll = (PreRecordAll) intent.getExtras().get("prerecords");
                listView = (ListView) findViewById(R.id.listView);
                adapter = new CreditCardInstallmentAdapter(ActivityCreditCardInstallment.this, preRecordAll.getCreditCardOptions());
                listView.setAdapter(adapter);
            } else {
                // Without the extra the list is never set up and the screen closes, though the
                // back listener below is still attached first.
                finish();
            }
        }

        findViewById(R.id.linearLayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
