/*
 * Renders a flat list of card options in which type-1 entries are bank header rows and every other
 * entry is an installment row. Each getView call inflates a new row from the layout matching the
 * entry's type and ignores any recycled view, so a header layout is never reused for an
 * installment or the reverse. Header rows start a DownloadImageTask for the bank logo, and
 * installment rows format amounts with two decimals.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.asynctask.DownloadImageTask;
import com.velvotro.serviscellbilgilendirme.pojo.creditCard.CreditCardOption;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CreditCardInstallmentAdapter extends ArrayAdapter<CreditCardOption> {
    ArrayList<CreditCardOption> options;
    Activity activity;
    View item, title;

    public CreditCardInstallmentAdapter(Activity activity, ArrayList<CreditCardOption> options) {
        super(activity, R.layout.list_view_preregistration_student_item);

        this.activity = activity;
        this.options = options;

    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {

        CreditCardOption option = options.get(position);
        // Type 1 marks a bank header; any other type value falls through to the installment
        // layout.
        if (option.getType() == 1) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(R.layout.listview_creditcard_installment_title, parent, false);

            TextView textViewBankName = itemView.findViewById(R.id.textViewBankName);
            ImageView bankImage = itemView.findViewById(R.id.imageViewBank);
            textViewBankName.setText(option.getCreditCardName());
            // The logo download is started here and not awaited, so the row is returned before its
            // image is set.
            new DownloadImageTask(activity, option.getCreditCardImage(), bankImage).execute();

        } else {
            LayoutInflater inflater = activity.getLayoutInflater();

            itemView = inflater.inflate(R.layout.listview_creditcard_installment, parent, false);

            TextView textViewInstallment = itemView.findViewById(R.id.textviewInstallment);
            TextView textViewInstallmentPay = itemView.findViewById(R.id.textviewInstallmentPay);
            TextView textViewTotalPay = itemView.findViewById(R.id.textviewTotalPay);

            // The pattern "#.00" always prints two decimals and drops a lone leading zero: 1234.5
            // becomes "1234.50" and 0.5 becomes ".50".
            DecimalFormat form = new DecimalFormat("#.00");
            textViewInstallment.setText(option.getOptionNumber().toString());

            // With no installment amount the pay field keeps whatever text the layout defines.
            if (option.getInstallment() != null)
                textViewInstallmentPay.setText(form.format(option.getInstallment()));

            // The total column is filled from getRate, with the same two-decimal format.
            textViewTotalPay.setText(form.format(option.getRate()));
        }

        return itemView;
    }

    ///////////////////////////////****************** ArrayAdapter'ın diğer metodları ********************//////////////////////

    @Override
    public int getCount()   //Üst classta (ArrayAdapter) bulunan getCount metodu yazılanlara göre ezilerek(çünkü aynı isimli) sadece bu sınıfta çalışıyor.
    {
        // A null options list reports zero rows, so the list draws nothing.
        if (this.options == null)
            return 0;
        else
            return this.options.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public CreditCardOption getItem(int position) {
        return options.get(position);
    }
}
