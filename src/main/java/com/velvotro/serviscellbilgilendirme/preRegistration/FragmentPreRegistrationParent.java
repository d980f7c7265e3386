/*
 * Collects the guardian's details for pre-registration. onCreateView binds six text fields,
 * checkStep validates them and shows a warning on the activity's content view, and getData copies
 * their text into a PreRecordParentInfo. getData runs no checks of its own.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordParentInfo;

public class FragmentPreRegistrationParent extends Fragment {

    /**
     * The second phone field is the only one that checkStep treats as optional.
     */
    EditText textParentName,textPhoneNumber,textPhoneNumber2,textMail,textMother,textFather;
    View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_preregistration_parent, container, false);
        textParentName = view.findViewById(R.id.textAvenue);
        textPhoneNumber = view.findViewById(R.id.textPhoneNumber);
        textPhoneNumber2 = view.findViewById(R.id.textPhoneNumber2);
        textMail = view.findViewById(R.id.textMail);
        textMother = view.findViewById(R.id.textMother);
        textFather = view.findViewById(R.id.textFather);

        return view;
    }

    /**
     * Returns false at the first failed rule, so only one warning shows: any required field that
     * is empty after trimming, then a first phone number shorter than 10 characters. getActivity()
     * must be non-null here, so the fragment has to be attached.
     */
    public boolean checkStep(){

        if ( textParentName.getText().toString().trim().length() == 0 ||
                textPhoneNumber.getText().toString().trim().length() == 0 ||
                textMail.getText().toString().trim().length() == 0 ||
                textMother.getText().toString().trim().length() == 0 ||
                textFather.getText().toString().trim().length() == 0){

            Helper.showWarning(getActivity().findViewById(android.R.id.content),"Boş alanları doldurunuz");
            return false;
        }else if ( textPhoneNumber.getText().toString().length() < 10){
            Helper.showWarning(getActivity().findViewById(android.R.id.content),"Telefon numaranız yanlış");
            return false;
        }else
        return true;
    }

    /**
     * Text is copied as typed, without trimming. A phone number of exactly 10 characters gets a
     * leading 0, so "1234567890" becomes "01234567890"; other lengths pass unchanged, including an
     * empty second number.
     */
    public PreRecordParentInfo getData(){
        PreRecordParentInfo parentInfo = new PreRecordParentInfo();
        parentInfo.setParentName(textParentName.getText().toString());
        parentInfo.setFatherName(textFather.getText().toString());
        parentInfo.setMotherName(textMother.getText().toString());
        String phoneNumber = textPhoneNumber.getText().toString();
        String phoneNumber2 = textPhoneNumber2.getText().toString();
        if ( phoneNumber.length() == 10)
            phoneNumber = "0" + phoneNumber;
        if ( phoneNumber2.length() == 10)
            phoneNumber2 = "0" + phoneNumber2;
        parentInfo.setPhoneNumber1(phoneNumber);
        parentInfo.setPhoneNumber2(phoneNumber2);



        return parentInfo;
    }
}
