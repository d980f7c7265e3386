/*
 * Collects a pre-registration address: a city, district and neighborhood chosen in cascading list
 * dialogs, plus avenue, street, site and block typed into text fields. Each selection button
 * fetches its options through RetroClient asynchronously, with serviceDialog shown during the
 * call, then opens an AlertDialog. The pick is written into the shared countryInfo and onto the
 * button label. Districts need a chosen city id and neighborhoods a chosen district id, and
 * picking a higher level resets the lower ones to id 0. A host calls checkStep to validate, then
 * getData to copy the text fields into countryInfo and receive it.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.helper.gson.GsonCreator;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordCountryInfo;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetNeighborhoodRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsRequest.GetTownRequest;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetCityDetailResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetCityResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetNeighborhoodDetailResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetNeighborhoodResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTownDetailResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.GetTownResult;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPreRegistrationCountry extends Fragment implements View.OnClickListener {
    Button buttonCity, buttonDistrict, buttonNeighborhood;
    View view;
    /**
     * Holds the current selection, where an id of 0 means that level is not chosen; showDistrict,
     * showNeighborhood, loadCountry and checkStep all test for that 0.
     */
    PreRecordCountryInfo countryInfo;
    EditText textAvenue/*cadde*/, textStreet/*sokak*/, textSite, textBlock/*bloğu*/;
    String TAG = getClass().getName();
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * City list from the first successful fetch, reused by later clicks so the city request is not
     * sent again; district and neighborhood lists are not cached and are fetched on every click.
     */
    GetCityResult cityResult;

    public FragmentPreRegistrationCountry() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_preregistration_country, container, false);
        buttonCity = (Button) view.findViewById(R.id.buttonCity);
        buttonDistrict = (Button) view.findViewById(R.id.buttonDistrict);
        buttonNeighborhood = (Button) view.findViewById(R.id.buttonNeighborhood);

        // The progress dialog is created here against the activity, so the start and stop calls in
        // the request callbacks rely on onCreateView having run first.
        serviceDialog.Create(getActivity());

        buttonCity.setOnClickListener(this);
        buttonDistrict.setOnClickListener(this);
        buttonNeighborhood.setOnClickListener(this);
        // Each new view starts with an empty selection, which setCountryInfo can replace
        // afterwards.
        countryInfo = new PreRecordCountryInfo();

        textAvenue = (EditText) view.findViewById(R.id.textAvenue);
        textStreet = (EditText) view.findViewById(R.id.textStreet);
        textSite = (EditText) view.findViewById(R.id.textSite);
        textBlock = (EditText) view.findViewById(R.id.textBlok);
        return view;
    }

    /**
     * Opens the city dialog straight from cityResult when it is cached; otherwise fetches the list
     * first and caches it. An unsuccessful HTTP response shows a generic error and a transport
     * failure shows the internet error, both after the progress dialog is stopped.
     */
    private void showCity() {
        if (cityResult != null) {
            showCity(cityResult);
        } else {
            serviceDialog.start();
            RetroClient.getApiServiceServisAracim().getCity().enqueue(new Callback<RJData>() {
                @Override
                public void onResponse(Call<RJData> call, Response<RJData> response) {
                    serviceDialog.stop();
                    if (response.isSuccessful()) {
                        cityResult = response.body().getCityResult();
                        showCity(cityResult);
                    } else {
                        Helper.showErrorText(getActivity().findViewById(android.R.id.content), getActivity());
                    }
                }

                @Override
                public void onFailure(Call<RJData> call, Throwable t) {
                    serviceDialog.stop();
                    Helper.showInternetError(getActivity().findViewById(android.R.id.content), getActivity());
                }
            });
        }
    }

    /**
     * Replaces the selection with one supplied by the host and shows it on the buttons, so the
     * view and its buttons must already exist when this is called.
     */
    public void setCountryInfo(PreRecordCountryInfo countryInfo) {
        this.countryInfo = countryInfo;
        loadCountry();
    }

    /**
     * Only levels with a nonzero id relabel their button; a level with id 0 keeps whatever text
     * the button already shows.
     */
    private void loadCountry() {
        if (countryInfo.getCityId() != 0) {
            buttonCity.setText(countryInfo.getCity());
        }
        if (countryInfo.getDistrictId() != 0) {
            buttonDistrict.setText(countryInfo.getDistrict());
        }
        if (countryInfo.getNeighborhoodId() != 0) {
            buttonNeighborhood.setText(countryInfo.getNeighborhood());
        }
    }

    /**
     * Builds the dialog items in the same order as getCities(), so the index which handed to the
     * click listener maps straight back to the chosen entry.
     */
    private void showCity(final GetCityResult cityResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("İl Seçin");
        String[] items = new String[cityResult.getCities().size()];
        for (int i = 0; i < cityResult.getCities().size(); i++) {
            items[i] = cityResult.getCities().get(i).getCityName();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GetCityDetailResult city = cityResult.getCities().get(which);
                countryInfo.setCity(city.getCityName());
                countryInfo.setCityId(city.getCityId());
                buttonCity.setText(city.getCityName());
                // A new city makes the old district and neighborhood invalid, so both are cleared;
                // for example, after picking a city, tapping the neighborhood button shows the
                // İlçe seçiniz warning until a district is chosen again.
                setDefaultButtonText(true, true);
            }
        });
        builder.setNegativeButton("İptal", null);
        builder.show();
    }

    /**
     * Requires a city: with cityId 0 it warns and sends no request.
     */
    private void showDistrict() {
        if (countryInfo.getCityId() == 0) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "İl seçiniz");
            return;
        }
        serviceDialog.start();
        GetTownRequest param = new GetTownRequest();
        param.setCityId(countryInfo.getCityId());

        Gson gson = GsonCreator.Instance();

        // The request is serialized to JSON by the shared Gson instance and passed through
        // Helper.encrypt with the key from Helper.getKeyForAndroidAES before being sent.
        RetroClient.getApiServiceServisAracim().getTown(
                Helper.encrypt(Helper.getKeyForAndroidAES(getActivity()), gson.toJson(param))
        ).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                if (response.isSuccessful()) {
                    GetTownResult townResult = response.body().getTownResult();
                    // Beyond an HTTP success, the town result must carry resultId 0 before its
                    // list is shown; any other id shows the generic error text.
                    if (townResult.getResultId() == 0) {
                        showDistrict(response.body().getTownResult());
                    } else {
                        Helper.showErrorText(getActivity().findViewById(android.R.id.content), getContext());
                    }
                } else {
                    Helper.showErrorText(getActivity().findViewById(android.R.id.content), getActivity());
                }
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(getActivity().findViewById(android.R.id.content), getActivity());
            }
        });
    }

    /**
     * Resets the chosen levels below the current one to id 0 and a null name and restores the
     * button prompts; the city pick passes true for both, the district pick true only for the
     * neighborhood.
     */
    private void setDefaultButtonText(boolean district, boolean neighbor) {
        if (district) {
            buttonDistrict.setText("İlçe Seçin *");
            countryInfo.setDistrictId(0);
            countryInfo.setDistrict(null);
        }
        if (neighbor) {
            buttonNeighborhood.setText("Mahalle Seçin *");
            countryInfo.setNeighborhood(null);
            countryInfo.setNeighborhoodId(0);
        }
    }

    /**
     * Uses the same index mapping as the city dialog, with items in getTowns() order; the town's
     * name and id are stored as the district.
     */
    private void showDistrict(final GetTownResult townResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton("İptal", null);
        String[] items = new String[townResult.getTowns().size()];
        for (int i = 0; i < townResult.getTowns().size(); i++) {
            items[i] = townResult.getTowns().get(i).getTownName();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GetTownDetailResult town = townResult.getTowns().get(which);
                // The neighborhood is cleared before the new district is stored, since a
                // neighborhood chosen under the old district no longer belongs to it.
                setDefaultButtonText(false, true);
                buttonDistrict.setText(town.getTownName());
                countryInfo.setDistrict(town.getTownName());
                countryInfo.setDistrictId(town.getTownId());
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the city and district branches hide the keyboard before their
        // dialog, the neighborhood branch does not.
        if (v.getId() == R.id.buttonCity) {
            Helper.hideKeyboard(getActivity());
            showCity();

        } else if (v.getId() == R.id.buttonDistrict) {
            Helper.hideKeyboard(getActivity());
            showDistrict();

        } else if (v.getId() == R.id.buttonNeighborhood) {
            showNeighborhood();
        }
    }

    /**
     * Requires a district id; with 0 it warns and returns before starting the progress dialog, so
     * no stop call is needed.
     */
    private void showNeighborhood() {
        if (countryInfo.getDistrictId() == 0) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "İlçe seçiniz");
            return;
        }
        serviceDialog.start();
        GetNeighborhoodRequest param = new GetNeighborhoodRequest();
        param.setTownId(countryInfo.getDistrictId());
        // Unlike the district request, the request object and the activity are handed to a
        // Helper.encrypt overload directly.
        RetroClient.getApiServiceServisAracim().getNeighborhood(Helper.encrypt(param, getActivity())).enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                serviceDialog.stop();
                // Only a successful response opens the list. Other outcomes show the error, as
                // the city and district lookups do.
                if (response.isSuccessful()) {
                    GetNeighborhoodResult result = response.body().getNeighborhoodResult();
                    showNeighborhood(result.getNeighborhoods());
                } else
                    Helper.showErrorText(getActivity().findViewById(android.R.id.content), getActivity());
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                serviceDialog.stop();
                Helper.showInternetError(getActivity().findViewById(android.R.id.content), getActivity());
            }
        });

    }

    /**
     * Takes the neighborhood list itself; item order follows the list, so which indexes it
     * directly, and a pick stores name and id without touching city or district.
     */
    private void showNeighborhood(final ArrayList<GetNeighborhoodDetailResult> neighborhoods) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] items = new String[neighborhoods.size()];
        for (int i = 0; i < neighborhoods.size(); i++) {
            items[i] = neighborhoods.get(i).getNeighborhoodName();
        }
        builder.setTitle("Mahalle Seçin");
        builder.setNegativeButton("İptal", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GetNeighborhoodDetailResult neighborhood = neighborhoods.get(which);
                buttonNeighborhood.setText(neighborhood.getNeighborhoodName());
                countryInfo.setNeighborhoodId(neighborhood.getNeighborhoodId());
                countryInfo.setNeighborhood(neighborhood.getNeighborhoodName());
            }
        });
        builder.show();
    }

    /**
     * Validates in a fixed order and stops at the first failure with a warning: all three ids must
     * be nonzero, at least one of street or avenue must hold non-blank text, and the block field
     * must not be empty. For example, a street of only spaces with an empty avenue fails the
     * second check.
     */
    public boolean checkStep() {
        if (countryInfo.getCityId() == 0 || countryInfo.getDistrictId() == 0 || countryInfo.getNeighborhoodId() == 0) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "İl, ilçe, mahalle bilgisini giriniz");
            return false;
        }
        if (textStreet.getText().toString().trim().length() == 0 && textAvenue.getText().toString().trim().length() == 0) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "Cadde/Bulvar veya Sokak ismi giriniz");
            return false;
        }
        // This check does not trim, so text made only of spaces counts as filled.
        if (textBlock.getText().toString().length() == 0) {
            Helper.showWarning(getActivity().findViewById(android.R.id.content), "Blok ve daire no giriniz");
            return false;
        }
        return true;
    }

    /**
     * Copies the four text fields into countryInfo as typed, untrimmed, and returns that same
     * object, so edits by the caller change this fragment's selection too; call checkStep first
     * when the values must be valid.
     */
    public PreRecordCountryInfo getData() {
        countryInfo.setAvenue(textAvenue.getText().toString());
        countryInfo.setStreet(textStreet.getText().toString());
        countryInfo.setSite(textSite.getText().toString());
        countryInfo.setBlok(textBlock.getText().toString());
        return countryInfo;
    }
}
