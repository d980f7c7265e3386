/*
 * Runs a five-step pre-registration wizard for the firm passed in the intent extra firmInfo:
 * students, parent, address, map location and payment. setDefault builds one fragment per step
 * into a ViewPager tied to a StepperIndicator. Next validates the current step with checkStep,
 * advances the pager and calls setTitleText(true), which copies the data of the step just left
 * from its fragment into the activity's fields. Those fields feed later steps and finally
 * FragmentPreRegistrationPayment. On the last page Next is handed to the payment fragment instead,
 * while Back and the system back key move the pager backwards.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.badoualy.stepperindicator.StepperIndicator;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.StepAdapter;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordCountryInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordMapInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordParentInfo;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetPnrCodeResult;

import java.util.ArrayList;

public class ActivityPreRegistrationStep extends AppCompatActivity implements View.OnClickListener {
    private String TAG = getClass().getName();
    StepperIndicator indicator;
    ViewPager vpPager;

    TextView textViewTopTitle, textViewTitle;
    Button buttonNext;

    StepAdapter stepAdapter;
    /**
     * Firm data from the launching intent; it is required and supplies the top title and the
     * payment step's data.
     */
    GetPnrCodeResult getPnrCodeResult;
    /**
     * These fields are filled only when Next moves past a step: students after step 0, parentInfo
     * after 1, countryInfo after 2 and mapInfo after 3. Until then they stay null.
     */
    ArrayList<PreRecordStudentInfo> studentInfos;
    PreRecordParentInfo parentInfo;
    PreRecordCountryInfo countryInfo;
    PreRecordMapInfo mapInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregistration_step);

        vpPager = (ViewPager) findViewById(R.id.frame);
        indicator = (StepperIndicator) findViewById(R.id.indicator);

        Intent intent = getIntent();
        // Without firmInfo the wizard cannot run, and the return keeps the rest of onCreate from
        // reading the missing result.
        if (intent == null || !intent.hasExtra("firmInfo")) {
            Helper.showError(vpPager, "Firma bilgileri bulunamadı");
            finish();
            return;
        }

        getPnrCodeResult = (GetPnrCodeResult) intent.getExtras().get("firmInfo");

        findViewById(R.id.buttonBack).setOnClickListener(this);

        buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(this);

        // setDefault must run before setTitleText, which reads the indicator and the adapter that
        // setDefault sets up.
        setDefault();

        textViewTopTitle = (TextView) findViewById(R.id.textViewTopTitle);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTopTitle.setText(getPnrCodeResult.getCustomerTitle());
        setTitleText(false);
    }

    /**
     * Validates the step about to be left. Step 0 needs at least one student, steps 1 to 3 defer
     * to their fragment's own checkStep, and any other step passes.
     */
    private boolean checkStep() {
        if (indicator.getCurrentStep() == 0) {
            FragmentPreRegistrationNewStudent fragment = (FragmentPreRegistrationNewStudent) stepAdapter.getItem(0);
            if (fragment.preRecordStudentInfos.size() == 0) {
                Helper.showWarning(findViewById(android.R.id.content), "En az 1 öğrenci eklemelisiniz");
                return false;
            }
        } else {
            if (indicator.getCurrentStep() == 1) {
                FragmentPreRegistrationParent fragment = (FragmentPreRegistrationParent) stepAdapter.getItem(1);
                return fragment.checkStep();
            } else if (indicator.getCurrentStep() == 2) {
                FragmentPreRegistrationCountry fragment = (FragmentPreRegistrationCountry) stepAdapter.getItem(2);
                return fragment.checkStep();
            } else if (indicator.getCurrentStep() == 3) {
                FragmentPreRegistrationMap fragment = (FragmentPreRegistrationMap) stepAdapter.getItem(3);
                return fragment.checkStep();
            }
        }

        return true;
    }

    /**
     * Sets the heading for the step now shown, reading the step from the indicator that setDefault
     * attaches to the pager. With isNextClick true, the step just left is first copied into
     * fields, so nextButtonClick must advance the pager before calling this.
     */
    private void setTitleText(boolean isNextClick) {
        if (indicator.getCurrentStep() == 0) {
            textViewTitle.setText("Öğrenci Bilgileri");
        } else if (indicator.getCurrentStep() == 1) {
            textViewTitle.setText("Veli Bilgileri");
            if (isNextClick) {
                FragmentPreRegistrationNewStudent fragment = (FragmentPreRegistrationNewStudent) stepAdapter.getItem(0);
                studentInfos = fragment.preRecordStudentInfos;
            }
        } else if (indicator.getCurrentStep() == 2) {
            textViewTitle.setText("Adres Bilgileri");
            if (isNextClick) {
                FragmentPreRegistrationParent fragment = (FragmentPreRegistrationParent) stepAdapter.getItem(1);
                parentInfo = fragment.getData();
            }
            // On any arrival at step 2, saved address data is pushed back into the fragment.
            if (countryInfo != null) {
                FragmentPreRegistrationCountry fragment = (FragmentPreRegistrationCountry) stepAdapter.getItem(2);
                fragment.setCountryInfo(countryInfo);
            }
        } else if (indicator.getCurrentStep() == 3) {
            textViewTitle.setText("Adres Konumunuz");
            // Resets the Next label on reaching the map step, since the payment step can change it
            // through delegate.
            buttonNext.setText("İleri");
            if (isNextClick) {
                FragmentPreRegistrationCountry fragment = (FragmentPreRegistrationCountry) stepAdapter.getItem(2);
                countryInfo = fragment.getData();
                // Example: neighborhood N, avenue "Lale", an empty street, city C and district D
                // give "N Lale cadde C/D". Any "sokak" or "cadde" already typed in a field is
                // removed before its suffix is added.
                String address = countryInfo.getNeighborhood();
                if (countryInfo.getAvenue() != null && !countryInfo.getAvenue().trim().equals(""))
                    address += " " + countryInfo.getAvenue().replace("sokak", "").replace("cadde", "") + " cadde";

                if (countryInfo.getStreet() != null && !countryInfo.getStreet().trim().equals(""))
                    address += " " + countryInfo.getStreet().replace("sokak", "").replace("cadde", "") + " sokak";

                address += " " + countryInfo.getCity() + "/" + countryInfo.getDistrict();

                FragmentPreRegistrationMap fragmentMap = (FragmentPreRegistrationMap) stepAdapter.getItem(3);
                // The second argument is true only while no map location has been saved yet.
                fragmentMap.setAddress(address, mapInfo == null);
            }
        } else if (indicator.getCurrentStep() == 4) {
            textViewTitle.setText("Servis Ücretiniz");
            if (isNextClick) {
                FragmentPreRegistrationMap fragment = (FragmentPreRegistrationMap) stepAdapter.getItem(3);
                mapInfo = fragment.getData();
            }
            // Runs on every arrival at step 4, forward or back, so payment always gets the latest
            // saved data and the delegate.
            FragmentPreRegistrationPayment fragmentPayment = (FragmentPreRegistrationPayment) stepAdapter.getItem(4);
            fragmentPayment.setData(getPnrCodeResult,studentInfos,parentInfo,countryInfo,mapInfo,delegate);
        }
    }

    /**
     * Five fragments in step order; checkStep, setTitleText and the casts rely on indices 0 to 4
     * holding exactly these types.
     */
    private void setDefault() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentPreRegistrationNewStudent());
        fragmentList.add(new FragmentPreRegistrationParent());
        fragmentList.add(new FragmentPreRegistrationCountry());
        fragmentList.add(new FragmentPreRegistrationMap());
        fragmentList.add(new FragmentPreRegistrationPayment());

        stepAdapter = new StepAdapter(getSupportFragmentManager(), fragmentList);

        vpPager.setAdapter(stepAdapter);
        indicator.setViewPager(vpPager);

        // Five pages give five indicator steps, starting at the first.
        int pageCount = vpPager.getAdapter().getCount();

        indicator.setViewPager(vpPager, pageCount - 1);
        indicator.setStepCount(pageCount);
        indicator.setCurrentStep(0);
        vpPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonBack) {
            backButtonClick();
        } else if (v.getId() == R.id.buttonNext) {
            nextButtonClick();
        }
    }

    public void backButtonClick() {
        // On the first page the wizard closes.
        if (vpPager.getCurrentItem() == 0) {
            finish();
        }

        vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
        // Passing false means going back copies nothing; it only updates the heading and pushes
        // saved data to the page shown.
        setTitleText(false);

        Helper.hideKeyboard(this);
    }

    public void nextButtonClick() {
        // On the last page Next is forwarded to the payment fragment instead of advancing.
        if (vpPager.getCurrentItem() >= vpPager.getAdapter().getCount() - 1) {
            FragmentPreRegistrationPayment fragment = (FragmentPreRegistrationPayment) stepAdapter.getItem(indicator.getCurrentStep());
            fragment.nextClick();
        } else if (checkStep()) {
            vpPager.setCurrentItem(vpPager.getCurrentItem() + 1);
            setTitleText(true);
            Helper.hideKeyboard(this);
        }
    }

    /**
     * Passed to the payment fragment through setData so it can relabel the Next button.
     */
    ActivityPreRegistrationStepDelegate delegate = new ActivityPreRegistrationStepDelegate() {
        @Override
        public void setNextButtonText(String message) {
            buttonNext.setText(message);

        }
    };

    @Override
    public void onBackPressed() {
        // The system back key steps back through the wizard just like the on-screen button.
        backButtonClick();
    }
}
