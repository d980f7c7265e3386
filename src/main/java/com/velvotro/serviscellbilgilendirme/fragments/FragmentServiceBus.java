/*
 * Shows the students stored in the local database as a list and opens the bus route screen for a
 * tapped student, handing that student over as a Gson JSON extra. Tapping the photo view offers
 * camera or gallery through ImageFileSelector. The picked file is uploaded as multipart once a
 * network check passes, and the photo is then reloaded from the server. selectedStudent links the
 * two paths: onItemClick sets it, and the upload callbacks read it to build the file and image
 * names. The lifecycle overrides pass permission results, activity results and saved state on to
 * the selector so that its callback can fire.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.velvotro.serviscellbilgilendirme.DBManager;
import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.StudentBusRouteActivity;
import com.velvotro.serviscellbilgilendirme.adapters.StudentsBusAdapter;
import com.velvotro.serviscellbilgilendirme.listeners.IsNetworkAvailableListener;
import com.velvotro.serviscellbilgilendirme.listeners.networkListener;
import com.velvotro.serviscellbilgilendirme.showcase.ShowcaseView;
import com.velvotro.serviscellbilgilendirme.view.CheckNetwork;
import com.velvotro.serviscellbilgilendirme.view.NetworkDialog;
import com.velvotro.serviscellbilgilendirme.view.RoundedImageView;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.RetroClient;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the photo view (onClick) and for the student rows
 * (onItemClick).
 */
public class FragmentServiceBus extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    View rootView;
    private ExpandableListView expandableListView;
    LinearLayout listViewServiceBusStudentsContainer;
    RelativeLayout linearLayoutStudentServiceInformationContainer;
    public RoundedImageView roundedImageStudentDetailPhoto;
    TextView textViewStudentServiceInfo1, textViewStudentServiceInfo2, textViewStudentServiceInfo3;
    int previousGroup = -1;
    StudentsBusAdapter studentsBusAdapter;
    /**
     * Set only in onItemClick. Both the upload file name and the reloaded image name read it, so a
     * row must have been tapped before a picked image arrives.
     */
    StudentDetailInfo selectedStudent;
    String selectedStudentName, selectedStudentImageName;
    DBManager dbManager;
    ListView studentListView;
    ArrayList<StudentDetailInfo> studentArrayList;
    ServiceDialog serviceDialog = new ServiceDialog();
    public static String studentImageName = "";
    public static String studentServerId="";
    public static String studentRecordId="";
    private File selectedPhotoFile;
    public ImageFileSelector imageFileSelector;
    Toast toast;
    ShowcaseView tutorialChild;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The host activity must be an AppCompatActivity with a support action bar whose custom
        // layout contains action_title, or the casts and lookups below fail.
        rootView = inflater.inflate(R.layout.fragment_service_bus, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_action_free);
        TextView title = (TextView) (actionBar.getCustomView()).findViewById(R.id.action_title);
        title.setText(getResources().getString(R.string.tutorial_title_menu_item));
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Must run before SendPhotoService calls start and stop on the dialog.
        serviceDialog.Create(getActivity());
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        listViewServiceBusStudentsContainer = (LinearLayout) rootView.findViewById(R.id.listViewServiceBusStudentsContainer);
        linearLayoutStudentServiceInformationContainer = (RelativeLayout) rootView.findViewById(R.id.linearLayoutStudentServiceInformationContainer);
        roundedImageStudentDetailPhoto = (RoundedImageView) rootView.findViewById(R.id.roundedImageStudentDetailPhoto);
        roundedImageStudentDetailPhoto.setOnClickListener(this);
        textViewStudentServiceInfo1 = (TextView) rootView.findViewById(R.id.textViewStudentServiceInfo1);
        textViewStudentServiceInfo2 = (TextView) rootView.findViewById(R.id.textViewStudentServiceInfo2);
        textViewStudentServiceInfo3 = (TextView) rootView.findViewById(R.id.textViewStudentServiceInfo3);
        studentListView = (ListView) rootView.findViewById(R.id.studentListView);
        studentListView.setOnItemClickListener(this);

        try {
            // Built here, ahead of onResume, because setStudents reads every student through it.
            dbManager = new DBManager(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Registers the selector callback while the view is created, so a result forwarded later
        // through onActivityResult has somewhere to go.
        initiatePicker();

        Answers.getInstance().logCustom(new CustomEvent("Service Bus - ANDROID"));
        return rootView;
    }

    @Override
    public void onResume() {
        // Rebuilds the list from the database each time the fragment resumes, including after
        // coming back from the route screen.
        super.onResume();
        setStudents();
    }

    /**
     * Output is a square whose side equals the display width. On a display 1080 px wide the picked
     * image is sized to 1080 x 1080 at quality 100.
     */
    private void initiatePicker() {
        imageFileSelector = new ImageFileSelector(getActivity());
        imageFileSelector.setQuality(100);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageFileSelector.setOutPutImageSize(width, width);
        imageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                // An empty path shows an error toast and uploads nothing.
                if (!TextUtils.isEmpty(file)) {
                    try {
                        selectedPhotoFile = new File(file);
                        // The upload name joins the selected student's ids. For server id 12 and
                        // record id 7 it is "S_12_7".
                        final String fileName = "S_" + selectedStudent.getServerId() + "_" + selectedStudent.getRecordId();
                        // When online the upload starts at once. When offline a NetworkDialog is
                        // shown and the same upload runs when that dialog fires its event.
                        IsNetworkAvailableListener listener = new IsNetworkAvailableListener() {
                            @Override
                            public void isNetworkAvailable(boolean isInternetAvailable) {
                                if (isInternetAvailable) {
                                    SendPhotoService(fileName, selectedPhotoFile.toString());
                                } else {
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
                        // CheckNetwork reports its answer through the listener above; nothing is
                        // uploaded until it does.
                        new CheckNetwork().send(listener);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "select image file error", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(ErrorResult error) {

            }
        });
    }

    /**
     * Sends the image as a multipart part named "file" with photoName as its file name, plus a
     * separate plain-text part that carries the same name. It shows the progress dialog for the
     * length of the call.
     */
    public void SendPhotoService(final String photoName, String imagePath) {
        File photo = new File(imagePath);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", photoName, RequestBody.create(MediaType.parse("image/jpg"), photo));
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), photoName);
        serviceDialog.start();
        // enqueue runs the request off the main thread and delivers onResponse or onFailure later
        // on the main thread.
        Call<String> call = RetroClient.getApiServiceUpload().uploadFile(fileToUpload, filename);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is stopped before the isAdded check, so it closes even when the
                // fragment has been detached while the request ran.
                serviceDialog.stop();
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    // The server replies with plain text, and only "1" counts as success. Any
                    // other body, or a non-2xx status, shows the failure snackbar.
                    if (response.body().equals("1")) {


                        Snackbar.make(expandableListView, getString(R.string.upload_photo_success), Snackbar.LENGTH_LONG).show();
                        String imageName = Helper.getPictureImageName(selectedStudent);

                        String imageURL = "http://images.photohost.example/" + imageName;
                        // The disk cache is skipped so that Glide fetches the image that was just
                        // uploaded. If the load fails it falls back to default_person_icon.
                        Glide.with(getActivity())
                                .load(imageURL)
                                .error(R.drawable.default_person_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(roundedImageStudentDetailPhoto);
                    } else {
                        Snackbar.make(expandableListView, getString(R.string.upload_photo_unsuccess), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(expandableListView, getString(R.string.upload_photo_unsuccess), Snackbar.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                serviceDialog.stop();
                if (isAdded())
                    Snackbar.make(expandableListView, getString(R.string.upload_photo_unsuccess), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {



            case R.id.roundedImageStudentDetailPhoto:
                final CharSequence[] items = {getString(R.string.camera), getString(R.string.library), getString(android.R.string.cancel)};
                final String title = getString(R.string.take_photo);
                final String camera = getString(R.string.camera);
                final String library = getString(R.string.library);
                final String cancel = getString(android.R.string.cancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice is matched by comparing the tapped item with the localized
                        // label strings, not by its index.
                        if (items[which].equals(camera)) {
                            // From API 23 the camera needs a runtime permission first. Older
                            // versions open the camera directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                reqPermission();
                            } else {
                                // Request code 1 is used for the camera and 2 for the gallery; the
                                // selector matches these when the result comes back.
                                imageFileSelector.takePhoto(FragmentServiceBus.this, 1);
                            }
                        } else if (items[which].equals(library)) {
                            imageFileSelector.selectImage(FragmentServiceBus.this, 2);
                        } else if (items[which].equals(cancel)) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.create().show();
                break;
        }
    }

    private void reqPermission() {
        // Request code 543 comes back in onRequestPermissionsResult, which opens the camera once
        // the permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    543);
        } else {
            // 有权限了，去放肆吧。
            imageFileSelector.takePhoto(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the selector can handle the permission requests it made itself.
        imageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The selector did not make request 543, so its grant opens the camera here.
        if (requestCode == 543 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            imageFileSelector.takePhoto(this, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector turns a matching result into a file path and passes it to the callback's
        // onSuccess, which starts the upload.
        imageFileSelector.onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the selector save its own state, so a result that arrives after the fragment is
        // recreated can still be handled.
        imageFileSelector.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores only when there is a saved bundle, which is absent on a first start.
        if (imageFileSelector != null && savedInstanceState != null) {
            imageFileSelector.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Replaces the adapter with a fresh one on each call, so the rows always reflect what
     * getAllStudents returns at that moment.
     */
    private void setStudents() {
        ArrayList<StudentDetailInfo> students = new ArrayList<>();
        studentArrayList = dbManager.getAllStudents();
        studentsBusAdapter = new StudentsBusAdapter(getActivity(), R.layout.servicebus_student_list_item, studentArrayList, -1);
        studentListView.setAdapter(studentsBusAdapter);
    }

    public void hideTutorialChild() {
        // Does nothing when there is no tutorial view or it is already hidden.
        if (tutorialChild != null && tutorialChild.isShowing()) tutorialChild.hide();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Gson gson = new Gson();
        // Records the tapped student so that a later photo upload is named after this row.
        selectedStudent = studentArrayList.get(pos);
        Intent intent = new Intent(getActivity(), StudentBusRouteActivity.class);
        // The student is passed as a JSON string under the key "student" for the route activity to
        // parse.
        intent.putExtra("student", gson.toJson(studentArrayList.get(pos)));
        startActivity(intent);
    }
}
