/*
 * Keeps a list of people for pre-registration and shows it in a ListView through an adapter that
 * works on that same list. The add button and a tap on a row both open one dialog with name and ID
 * fields plus pickers for gender, status and class. The picker callbacks write straight into
 * preRecordStudentInfo, the object being edited. Save checks the fields and appends the object
 * only for a new entry, because an edited row is already in the list. Status index 0 ("Öğrenci")
 * is the only choice that shows the class picker, and Save requires a class when the status is
 * that label.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velvotro.serviscellbilgilendirme.Helper;
import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.PreRegistrationStudentAdapter;
import com.velvotro.serviscellbilgilendirme.adapters.PreRegistrationStudentListener;
import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;

import java.util.ArrayList;

public class FragmentPreRegistrationNewStudent extends Fragment implements View.OnClickListener {

    ListView listViewStudents;
    Button buttonAddStudent;
    PreRegistrationStudentAdapter preRegistrationStudentAdapter;

    View view;
    AlertDialog dialogNewStudent;

    Button buttonGender, buttonStatu, buttonClass;
    EditText editName, editTC;

    /**
     * True when the dialog was opened from a list row. Save then only refreshes the list, because
     * the object is already in it.
     */
    Boolean editStudent = false;

    /**
     * Labels for the pick dialogs, filled once by createNewStudentDialog(true).
     */
    final ArrayList<String> genderItems = new ArrayList<String>();
    final ArrayList<String> statuItems = new ArrayList<String>();
    /**
     * classItems and classIdItems run in parallel, so one index gives both the label and its id.
     * For example, index 12 gives "Ana Okulu" and id 13.
     */
    final ArrayList<String> classItems = new ArrayList<>();
    final ArrayList<Integer> classIdItems = new ArrayList<>();

    /**
     * The list the host reads the entries from. The adapter is built on this same list, so
     * notifyDataSetChanged is enough to show changes.
     */
    public ArrayList<PreRecordStudentInfo> preRecordStudentInfos = new ArrayList<PreRecordStudentInfo>();

    /**
     * The entry the open dialog edits. Picker choices are written to it immediately, before Save
     * is pressed.
     */
    PreRecordStudentInfo preRecordStudentInfo = null;

    private String TAG = this.getClass().getName();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_preregistration_newstudent, container, false);

        listViewStudents = (ListView)view.findViewById(R.id.listViewStudents);
        buttonAddStudent = (Button)view.findViewById(R.id.buttonAddStudent);

        buttonAddStudent.setOnClickListener(this);

        // Only the first build of the page fills the pick lists; the pager builds the page again
        // when it comes back, and then the lists are already full and are not added twice.
        createNewStudentDialog(genderItems.isEmpty());

        // A row tap makes that row's own object the one being edited and copies its values into
        // the dialog. The class button is shown only when the entry has a class name.
        preRegistrationStudentAdapter = new PreRegistrationStudentAdapter(getActivity(), preRecordStudentInfos, new PreRegistrationStudentListener() {
            @Override
            public void onClick(PreRecordStudentInfo studentInfo) {
                Log.d(TAG, "onClick: student name" + studentInfo.getStudentNameSurname());
                preRecordStudentInfo = studentInfo;
                editStudent = true;
                dialogNewStudent.show();

                editTC.setText(studentInfo.getTcKimlikNo());
                editName.setText(studentInfo.getStudentNameSurname());

                if(studentInfo.getClassName() != null) {
                    buttonClass.setText(studentInfo.getClassName());
                    buttonClass.setVisibility(View.VISIBLE);
                } else {
                    buttonClass.setVisibility(View.GONE);
                }

                buttonGender.setText(studentInfo.getGender());

                buttonStatu.setText(studentInfo.getStatus());
            }

            @Override
            public void deleteStudent(final PreRecordStudentInfo studentInfo) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Uyarı");
                alertDialog.setMessage("Öğrenciyi silmek istediğinize eminmisiniz?");
                alertDialog.setNegativeButton("Hayır", null);
                alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preRecordStudentInfos.remove(studentInfo);
                        preRegistrationStudentAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.show();
            }
        });

        listViewStudents.setAdapter(preRegistrationStudentAdapter);

        return view;
    }


    /**
     * Builds a new dialog from a fresh layout each time and points the button and text fields at
     * it. An added entry therefore starts with empty fields and default button labels. fillItems
     * adds the pick labels, and calling it with true a second time would add them again.
     */
    public void createNewStudentDialog(boolean fillItems) {
        dialogNewStudent = new AlertDialog.Builder(getActivity()).create();
        View dialogLayout = getLayoutInflater().inflate(R.layout.custom_preregistration_newstudent, null);
        dialogNewStudent.setView(dialogLayout);
        dialogLayout.findViewById(R.id.buttonCancel).setOnClickListener(this);
        dialogLayout.findViewById(R.id.buttonSave).setOnClickListener(this);

        buttonGender = (Button)dialogLayout.findViewById(R.id.buttonGender);
        buttonGender.setOnClickListener(this);

        editName = (EditText)dialogLayout.findViewById(R.id.textNameSurname);
        editTC = (EditText)dialogLayout.findViewById(R.id.textTC);

        buttonStatu = (Button)dialogLayout.findViewById(R.id.buttonStatu);
        buttonStatu.setOnClickListener(this);

        buttonClass = (Button)dialogLayout.findViewById(R.id.buttonClass);
        buttonClass.setOnClickListener(this);
        buttonClass.setVisibility(View.GONE);

        if(fillItems) {
            // The labels are added in display order, so a picker's index maps straight to its list
            // position.
            genderItems.add("Erkek");
            genderItems.add("Kız");

            statuItems.add("Öğrenci");
            statuItems.add("Öğretmen");
            statuItems.add("Personel");
            statuItems.add("Yönetici");

            classItems.add("1. Sınıf");
            classIdItems.add(1);

            classItems.add("2. Sınıf");
            classIdItems.add(2);

            classItems.add("3. Sınıf");
            classIdItems.add(3);

            classItems.add("4. Sınıf");
            classIdItems.add(4);

            classItems.add("5. Sınıf");
            classIdItems.add(5);

            classItems.add("6. Sınıf");
            classIdItems.add(6);

            classItems.add("7. Sınıf");
            classIdItems.add(7);

            classItems.add("8. Sınıf");
            classIdItems.add(8);

            classItems.add("9. Sınıf");
            classIdItems.add(9);

            classItems.add("10. Sınıf");
            classIdItems.add(10);

            classItems.add("11. Sınıf");
            classIdItems.add(11);

            classItems.add("12. Sınıf");
            classIdItems.add(12);

            classItems.add("Ana Okulu");
            classIdItems.add(13);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonAddStudent) {
            // A new entry gets a new object and a new, empty dialog, which replaces the one built
            // in onCreateView.
            preRecordStudentInfo = new PreRecordStudentInfo();

            createNewStudentDialog(false);
            editStudent = false;
            buttonClass.setVisibility(View.GONE);
            dialogNewStudent.show();
        }  else if(v.getId() == R.id.buttonCancel) {
            dialogNewStudent.dismiss();
        } else if (v.getId() == R.id.buttonSave) {
            // check
            Helper.hideKeyboard(getActivity());

            // Both text fields must be filled and a gender and status must be chosen. A class is
            // needed only for the status "Öğrenci". For example, "Öğretmen" without a class passes
            // this check.
            if(!editTC.getText().toString().equals("") && !editName.getText().toString().equals("")
            && preRecordStudentInfo.getGender() != null && preRecordStudentInfo.getStatus() != null
            && (!preRecordStudentInfo.getStatus().equals("Öğrenci") || preRecordStudentInfo.getClassInfo() != null))
            {
                // An ID of fewer than 11 characters is rejected. For example, "1234567890" (10
                // characters) gets the warning and the dialog stays open.
                if(editTC.getText().toString().length() < 11) {
                    Helper.showWarning(editTC, "TC Kimlik Numaranızı doğru giriniz");
                    return;
                }

                preRecordStudentInfo.setTcKimlikNo(editTC.getText().toString());
                preRecordStudentInfo.setStudentNameSurname(editName.getText().toString());

                // Only a new entry is appended. An edited one is already in the list, and its
                // changes are shown by the refresh below.
                if(!editStudent) preRecordStudentInfos.add(preRecordStudentInfo);

                preRegistrationStudentAdapter.notifyDataSetChanged();

                dialogNewStudent.dismiss();

            } else {
                Helper.showWarning(editTC, "Boş alanarı doldurun");
            }

        } else if(v.getId() == R.id.buttonGender) {
            AlertDialog.Builder genderDialog = new AlertDialog.Builder(getActivity());
            genderDialog.setTitle("Cinsiyet Seçin");
            // convert to simple array
            genderDialog.setItems(genderItems.toArray(new String[2]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selected = genderItems.get(which);
                    buttonGender.setText(selected);

                    preRecordStudentInfo.setGender(selected);
                }
            });
            genderDialog.setNegativeButton("İptal", null);
            genderDialog.show();
        } else if(v.getId() == R.id.buttonStatu) {

            AlertDialog.Builder statuDialog = new AlertDialog.Builder(getActivity());
            statuDialog.setTitle("Statü Seçin");
            statuDialog.setNegativeButton("İptal", null);
            statuDialog.setItems(statuItems.toArray(new String[statuItems.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is "Öğrenci" in statuItems, and only that choice shows the class
                    // button. The status is then read back from the button text set just before.
                    if(which != 0) {
                        buttonClass.setVisibility(View.GONE);
                    } else {
                        buttonClass.setVisibility(View.VISIBLE);
                    }
                    buttonStatu.setText(statuItems.get(which));
                    preRecordStudentInfo.setStatus(buttonStatu.getText().toString());
                }
            });

            statuDialog.show();

        } else if(v.getId() == R.id.buttonClass) {
            AlertDialog.Builder classDialog = new AlertDialog.Builder(getActivity());
            classDialog.setTitle("Sınıf Seçin");
            classDialog.setNegativeButton("İptal", null);
            // The same index picks both the class label and its numeric id from the parallel
            // lists.
            classDialog.setItems(classItems.toArray(new String[classItems.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selected = classItems.get(which);
                    buttonClass.setText(selected);
                    preRecordStudentInfo.setClassName(classItems.get(which));
                    preRecordStudentInfo.setClassInfo(classIdItems.get(which));
                }
            });

            classDialog.show();
        }
    }
}
