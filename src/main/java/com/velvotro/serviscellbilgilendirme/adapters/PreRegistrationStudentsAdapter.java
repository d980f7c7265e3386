/*
 * Builds pre-registration result rows that show the student's name, the confirmation and payment
 * status with an ok or cancel icon, and a price line based on pay type. Each getView inflates a
 * fresh row and fills it from getItem. getPayType turns the pay type id into the label that begins
 * the price line.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPreRecordResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PreRegistrationStudentsAdapter extends ArrayAdapter<GetPreRecordResult> {

    Activity activity;

    DecimalFormat decimalFormat;

    public PreRegistrationStudentsAdapter(@NonNull Activity activity, @NonNull ArrayList<GetPreRecordResult> items) {
        super(activity, R.layout.listview_preregistration_student_item, items);
        this.activity = activity;

        // "0.##" keeps at most two fraction digits and drops trailing zeros, so 100.0 prints "100"
        // and 12.5 prints "12.5".
        decimalFormat = new DecimalFormat("0.##");

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View rowView = activity.getLayoutInflater().inflate(R.layout.listview_preregistration_student_item, parent, false);

        ImageView imageView = rowView.findViewById(R.id.imageView);
        ImageView imageViewArrow = rowView.findViewById(R.id.imageViewArrow);
        TextView textViewStudentName = rowView.findViewById(R.id.textViewStudentName);
        TextView textViewConfirm = rowView.findViewById(R.id.textViewConfirm);
        TextView textViewPrice = rowView.findViewById(R.id.textViewPrice);

        GetPreRecordResult studentInfo = getItem(position);

        textViewStudentName.setText(studentInfo.getStudentName());
        // The icon starts as ok and is switched to cancel when the record is unconfirmed or not
        // paid, so only confirmed and paid rows keep it.
        imageView.setImageResource(R.drawable.ok);

        if (studentInfo.isConfirmation()) {
            textViewConfirm.setText("Onaylandı");
        } else {
            textViewConfirm.setText("Onay bekliyor");
            imageView.setImageResource(R.drawable.cancel);
        }

        // Payment status is appended to the confirmation text. An unpaid record with a non-zero
        // paid amount shows that amount; for example, 150.0 paid appends " (150 TL Ödendi)".
        if (studentInfo.isPaid()) {
            textViewConfirm.setText(textViewConfirm.getText() + "(Ödendi)");
        }else{
            if (studentInfo.getPaidMoney() == 0) {
                textViewConfirm.setText(textViewConfirm.getText().toString() + " (Ödenmedi)");
            } else {
                textViewConfirm.setText(textViewConfirm.getText().toString() + " (" + decimalFormat.format(studentInfo.getPaidMoney()) + " TL Ödendi)");
            }
            imageView.setImageResource(R.drawable.cancel);
        }

        // A null or zero discount price means no price is set yet, and the arrow stays hidden.
        if (studentInfo.getDiscountPrice() == null || studentInfo.getDiscountPrice() == 0) {
            imageViewArrow.setVisibility(View.GONE);
            textViewPrice.setText("Ücreti belirlenmedi");
        } else {
            imageViewArrow.setVisibility(View.GONE);

            // Pay type 0 shows the remaining amount and the arrow: a discount price of 500 with
            // 200 paid ends the line with "- 300 TL". For this id getPayType returns one of two
            // waiting labels, chosen by confirmation.
            if (studentInfo.getPayTypeId() == 0) {
                imageViewArrow.setVisibility(View.VISIBLE);

                textViewPrice.setText(
                        getPayType(studentInfo.getPayTypeId(), studentInfo.isConfirmation()) +
                                " - " + decimalFormat.format((studentInfo.getDiscountPrice() - studentInfo.getPaidMoney())) + " TL");
            } else if (studentInfo.getPayTypeId() == 1) {//Kredi kartı
                // A null installment count leaves this part empty, so the line reads "Kredi Kartı
                // - /" followed by the price; a null card price is shown as 0.
                String installmentCount = "";

                if (studentInfo.getInstallmentCount() != null) {
                    installmentCount = studentInfo.getInstallmentCount() + " taksit";
                }

                Double creditCardPrice = studentInfo.getCreditCardPrice();
                if (creditCardPrice == null) {
                    creditCardPrice = 0.0;
                }

                textViewPrice.setText(
                        getPayType(studentInfo.getPayTypeId(), studentInfo.isConfirmation()) +
                                " - " + installmentCount + "/" + decimalFormat.format(creditCardPrice) + " TL");

            } else {
                // Any other pay type shows the full discount price.
                textViewPrice.setText(
                        getPayType(studentInfo.getPayTypeId(), studentInfo.isConfirmation()) +
                                " - " + decimalFormat.format(studentInfo.getDiscountPrice()) + " TL");
            }
        }

        return rowView;
    }

    /**
     * Maps pay type ids 1, 2, 3, 5 and 6 to fixed labels. Every other id, including 0 and 4, gets
     * a waiting label chosen by isConfirmation.
     */
    private String getPayType(int payTypeId, boolean isConfirmation) {
        if (payTypeId == 1) {
            return "Kredi Kartı";
        } else if (payTypeId == 2) {//Nakit
            return "Nakit";
        } else if (payTypeId == 3) {//Havale/Eft
            return "Havale/Eft";
        } else if (payTypeId == 5) {
            return "Nakit/Taksit";
        } else if (payTypeId == 6) {
            return "Kart ile aylık taksit ödeme";
        } else {
            if (isConfirmation) {
                return "Ödeme bekliyor";
            } else {
                return "Onay bekliyor";
            }
        }
    }
}
