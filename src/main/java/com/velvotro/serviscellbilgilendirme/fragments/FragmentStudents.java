/*
 * Lists the students stored in the local database and lets the user set or remove each student's
 * photo on the server. Tapping a row records that student in selectedStudentForPhoto and offers
 * camera, library, delete or cancel. A camera or library choice goes through ImageFileSelector,
 * whose callback uploads the image once the network check passes. Delete sends an encrypted JSON
 * request. The selector needs the fragment's permission results, activity results and saved state
 * passed to it so it can finish a capture. After the first layout, a tutorial overlay points at
 * the first row's photo.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.StudentsAdapter;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.pojo.UserInformation;
import com.velvotro.serviscellbilgilendirme.showcase.ShowcaseView;
import com.velvotro.serviscellbilgilendirme.showcase.targets.ViewTarget;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.RoundedImageView;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.IApiService;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.RJData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStudents extends Fragment  {


    View rootView;
    DBManager dbManager;
    ListView listViewAllStudents;
    ArrayList<StudentDetailInfo> arrayListStudents;
    StudentsAdapter studentsAdapter;
    public int mFirstVisibleItem = 0, mVisibleItemCount = 0;
    /**
     * Started before each web request and stopped in every response and failure callback, so it
     * brackets one request at a time.
     */
    ServiceDialog serviceDialog = new ServiceDialog();

    Toast toast;
    /**
     * Null until a row is tapped. It is read later by the picker callback and by
     * deletePhotoOperation, so it must be set before either runs.
     */
    StudentDetailInfo selectedStudentForPhoto = null;
    public ImageFileSelector imageFileSelector;
    /**
     * Holds the most recent picked or captured image. Both the direct upload and the retry from
     * the network dialog read it.
     */
    private File selectedPhotoFile;
    /**
     * Stays null unless setTutorial finds a first row, which is why hideTutorialView checks it.
     */
    ShowcaseView tutorialView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_students, container, false);

        toast= Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT);

        try{
            dbManager=new DBManager(getActivity());
        }
        catch (Exception ex){ex.printStackTrace();}

        // The dialog gets the activity here, before any request can call start on it.
        serviceDialog.Create(getActivity());
        listViewAllStudents = (ListView) rootView.findViewById(R.id.listViewAllStudents);
        // Loaded once per view creation. refreshListView builds a new adapter over this same list
        // and does not reload it from the database.
        arrayListStudents=dbManager.getAllStudents();

        setLayouts();
        // Logs an analytics custom event each time the view is created.
        Answers.getInstance().logCustom(new CustomEvent("Students - ANDROID"));
        // The picker is built last. Its callback is the only path in this fragment that starts an
        // upload.
        initiatePicker();
        return rootView;
    }


    /**
     * Sets up the image selector at full quality with a square output size and registers the
     * callback that turns a chosen file into an upload.
     */
    private void initiatePicker(){
        imageFileSelector = new ImageFileSelector(getActivity());
        imageFileSelector.setQuality(100);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // Screen width sets both sides of the output, so a 1080-pixel-wide display asks for
        // 1080x1080 images.
        int length = outPoint.x;
        imageFileSelector.setOutPutImageSize(length, length);

        imageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(final String file) {
                // An empty path means the selector returned no usable file. Only an error toast is
                // shown.
                if (!TextUtils.isEmpty(file)) {
                    try {
                        selectedPhotoFile = new File(file);

                        // Upload name of the student photo: S_<serverId>_<recordId>
                        final String fileName="S_"+selectedStudentForPhoto.getServerId()+"_"+selectedStudentForPhoto.getRecordId();

                        // With serverId 12 and recordId 5 the upload name is "S_12_5". If the
                        // network is down, a NetworkDialog is shown, and its event retries the
                        // same upload with the same name and file.
                        IsNetworkAvailableListener netListener = new IsNetworkAvailableListener() {
                            public void isNetworkAvailable(boolean isAvailable) {
                                if (isAvailable) {
                                    SendPhotoService(fileName, selectedPhotoFile.toString());
                                }
                                else {
                                    NetworkDialog networkDialog = new NetworkDialog(getActivity());
                                    networkDialog.show();
                                    networkDialog.setCustomEventListener(new networkListener() {
                                        @Override
                                        public void onEvent() {
                                            SendPhotoService(fileName, selectedPhotoFile.toString());
                                        }
                                    });

                                }
                            }

                        };
                        // The network result comes back through netListener rather than as a
                        // return value.
                        new CheckNetwork().send(netListener);


                    } catch (Exception e) {
                        // Any exception here, including one from a null selectedStudentForPhoto,
                        // is only printed, so no upload starts.
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getActivity(), "select image file error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ErrorResult errorResult) {
                // Every ErrorResult falls through to default, so picker errors produce no message.
                switch (errorResult){
                    default:
                        break;
                }
            }
        });

    }

    private void setLayouts(){
        refreshListView();
    }




    /**
     * Rebuilds the adapter over arrayListStudents and reattaches it. It returns early when the
     * fragment is detached, because getActivity would then be unusable. The tutorial check and the
     * row click handler are reinstalled each time.
     */
    public void refreshListView(){

        if(!isAdded())
            return;

        studentsAdapter=new StudentsAdapter(getActivity(),R.layout.list_view_student_item,arrayListStudents,this);


        //Sets the adapter
        if (listViewAllStudents != null) {
            listViewAllStudents.setAdapter(studentsAdapter);
            ((BaseAdapter) listViewAllStudents.getAdapter()).notifyDataSetChanged();
            // The tutorial waits for a global layout pass, because row views do not exist until
            // the list has been laid out.
            listViewAllStudents.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            setTutorial();

                            // The listener removes itself after its first call, so each refresh
                            // tries the tutorial at most once.
                            listViewAllStudents.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                        }
                    });
            setListView();
        }

    }



    /**
     * Installs the row click handler that opens the photo action dialog for the tapped student.
     */
    private void setListView(){

        listViewAllStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideTutorialView();
                // The student is recorded before the dialog opens, because the picker and delete
                // callbacks fire later and read this field.
                selectedStudentForPhoto=arrayListStudents.get(position);

                final String takePhoto=getString(R.string.take_photo);
                final String camera=getString(R.string.camera);
                final String library=getString(R.string.library);
                final String deletePhotoStr=getString(R.string.delete_photo);
                final String cancel=getString(android.R.string.cancel);

                final CharSequence[] items = {camera, library,deletePhotoStr,cancel};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(takePhoto);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by label text, not by index, against the four
                        // strings captured above.
                        if (items[item].equals(camera)) {
                            // From API 23, camera access needs a runtime grant, so reqPermission
                            // decides whether to request it or open the camera.
                            if (Build.VERSION.SDK_INT >= 23)
                                reqPermission();
                            else
                                imageFileSelector.takePhoto(FragmentStudents.this, 1);

                        } else if (items[item].equals(library)) {
                            // Request codes 1 (camera) and 2 (library) go to the selector. The
                            // selector handles the matching activity results forwarded in
                            // onActivityResult.
                            imageFileSelector.selectImage(FragmentStudents.this, 2);

                        } else if (items[item].equals(cancel)) {
                            dialog.dismiss();
                        } else if (items[item].equals(deletePhotoStr)) {
                            deletePhotoOperation();
                            dialog.dismiss();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Removes the selected student's photo on the server using the stored phone number and
     * password. The network check and retry work the same way as the upload path.
     */
    private void deletePhotoOperation(){
        UserInformation userInformation=Helper.getUserInformationPojo(getActivity());
        final String phoneNumber=userInformation.getPhoneNumber();
        final String password=userInformation.getPassword();
        // Every ".jpg" in the name is removed, so a name such as "S_12_5.jpg" is sent as "S_12_5".
        final String filename= Helper.getPictureImageName(selectedStudentForPhoto).replace(".jpg","");

        Log.d("ServisCell Bilgi","deletePhotoOperation filename="+filename);
        IsNetworkAvailableListener netListener = new IsNetworkAvailableListener() {
            public void isNetworkAvailable(boolean isAvailable) {
                if (isAvailable) {
                    DeletePhotoService(phoneNumber, password, filename);
                }
                else {
                    NetworkDialog networkDialog = new NetworkDialog(getActivity());
                    networkDialog.show();
                    networkDialog.setCustomEventListener(new networkListener() {
                        @Override
                        public void onEvent() {
                            DeletePhotoService(phoneNumber, password, filename);
                        }
                    });

                }
            }

        };
        new CheckNetwork().send(netListener);

    }

    /**
     * Packs phone number, password and file name into JSON, encrypts the text with the key from
     * Helper, and sends it as one string to imageRemove. The busy dialog stays up until a callback
     * arrives.
     */
    public void DeletePhotoService(String phoneNumber,String password,String filename){



        serviceDialog.start();

        IApiService api = RetroClient.getApiServiceServisAracim();
        Map<String, String> paramObject = new HashMap<String, String>();
        paramObject.put("PhoneNumber", phoneNumber);
        paramObject.put("Password", password);
        paramObject.put("FileName", filename);

        // The map is a HashMap, so the order of keys in the JSON text is not fixed. Only the key
        // names carry meaning.
        JSONObject jsonObject = new JSONObject(paramObject);
        String parameters = jsonObject.toString();
        String key = Helper.getKeyForAndroidAES(getActivity());
        String encryptedText = Helper.encrypt(key, parameters);
        Call<RJData> call = api.imageRemove(encryptedText);
        call.enqueue(new Callback<RJData>() {
            @Override
            public void onResponse(Call<RJData> call, Response<RJData> response) {
                // The response body is not examined. Any HTTP response, success or not, stops the
                // dialog and rebuilds the list.
                serviceDialog.stop();
                refreshListView();
            }

            @Override
            public void onFailure(Call<RJData> call, Throwable t) {
                // A transport failure only stops the dialog. No message is shown and the list is
                // not rebuilt.
                serviceDialog.stop();
            }
        });
    }



    /**
     * Opens the camera straight away when permission is already granted. Otherwise it requests the
     * permission with code 543, and onRequestPermissionsResult opens the camera if the user grants
     * it.
     */
    private void reqPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            final int MY_PERMISSIONS_CK = 543;
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_CK);
        } else {
            imageFileSelector.takePhoto(FragmentStudents.this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The selector gets every result first, so permission requests it makes itself can still
        // complete.
        imageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The selector did not make request 543, so its grant opens the camera here.
        if (requestCode == 543 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            imageFileSelector.takePhoto(FragmentStudents.this, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results on lets the selector finish a camera or library request and then call
        // onSuccess or onError on the callback.
        imageFileSelector.onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selector's state is saved so a pending camera capture can be matched up after the
        // fragment is recreated.
        imageFileSelector.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restoring is skipped when there is no saved bundle or when the selector has not been
        // built yet.
        if (savedInstanceState == null || imageFileSelector == null) return;
        imageFileSelector.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Uploads the file as a multipart part named "file" of type image/jpg, together with a
     * plain-text part carrying the same name. The upload service answers with a string.
     */
    public void SendPhotoService(String fullName,String selectedFilePath){

        File file = new File(selectedFilePath);

        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fullName, RequestBody.create(MediaType.parse("image/jpg"), file));



        RequestBody name =
                RequestBody.create(MediaType.parse("text/plain"), fullName);

        // The dialog starts only after both request bodies are built, so an exception while
        // building them never leaves it showing.
        serviceDialog.start();
        IApiService api = RetroClient.getApiServiceUpload();
        Call<String> call = api.uploadFile(body, name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                serviceDialog.stop();
                // The dialog is stopped first, then the method returns if the fragment has
                // detached, because getString and the Snackbar anchor need an attached fragment.
                if (!isAdded())
                    return;
                if(response.isSuccessful()){
                    // Only a successful HTTP response whose body is exactly "1" counts as a
                    // successful upload and triggers a list refresh. Any other body, or any HTTP
                    // error, shows the failure message.
                    if(response.body().equals("1")){
                        Snackbar.make(listViewAllStudents,getString(R.string.upload_photo_success),Snackbar.LENGTH_LONG).show();
                        refreshListView();
                    }
                    else{
                        Snackbar.make(listViewAllStudents,getString(R.string.upload_photo_unsuccess),Snackbar.LENGTH_LONG).show();
                    }
                }
                else{
                    Snackbar.make(listViewAllStudents,getString(R.string.upload_photo_unsuccess),Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                serviceDialog.stop();
                if (isAdded())
                    Snackbar.make(listViewAllStudents,getString(R.string.upload_photo_unsuccess),Snackbar.LENGTH_LONG).show();
            }
        });

    }




    /**
     * Anchors a rectangular showcase to the photo view in the adapter's first row, with title and
     * message strings and an okay button. singleShot is given 1166.
     */
    private void setTutorial(){

        final String title=getString(R.string.tutorial_title_students);
        final String message=getString(R.string.tutorial_message_students);

        View view= studentsAdapter.getViewByPosition(0);

        // No view at position 0, for example with an empty student list, means no tutorial.
        if(view==null)
            return;
        final RoundedImageView roundedImageView=(RoundedImageView) view.findViewById(R.id.imageViewStudentPhoto);

        if(view!=null)
        {
            ViewTarget target = new ViewTarget(roundedImageView);
            tutorialView = new ShowcaseView.Builder(getActivity())
                    .isShowCaseCircle(false)
                    .setTarget(target)
                    .setContentTitle(title)
                    .setContentText(message)
                    .isOkayButtonEnabled(true)
                    .singleShot(1166)
                    .build();
        }
    }


    /**
     * Called on each row tap so the overlay is closed, if still showing, before the photo dialog
     * appears.
     */
    public void hideTutorialView(){
        if(tutorialView!=null && tutorialView.isShowing())
            tutorialView.hide();
    }
}
