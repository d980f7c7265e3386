/*
 * A ViewPager page that lists the seven days starting today, each with a checkbox, and collects
 * which dates were picked for one student. The titles and the parallel dateTimes list are built
 * together when the view is created. A row tap flips that day's selection in dateTimes and redraws
 * the list. The host activity must call sendData before the user presses next, because next hands
 * the stored student and dateTimes to the activity through SendDataInterface and then moves the
 * pager forward. Back moves the pager one page back.
 */
package com.velvotro.serviscellbilgilendirme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.adapters.StudentsDateAdapter2;
import com.velvotro.serviscellbilgilendirme.listeners.SendDataInterface;
import com.velvotro.serviscellbilgilendirme.view.ServiceDialog;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentDateList extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    View rootView;
    Button next, back;
    ListView dateListView;
    StudentsDateAdapter2 studentsDateAdapter;
    StudentDetailInfo studentDetailInfo;
    SendDataInterface sendDataInterface;
    ServiceDialog serviceDialog = new ServiceDialog();
    /**
     * Parallel to the title list: entry i holds the date string and selection flag for title i,
     * and the same list object is shown by the adapter and sent to the activity.
     */
    ArrayList<Time> dateTimes = new ArrayList<Time>();

    public FragmentDateList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_date_list, container, false);

        // The next and back buttons belong to the activity layout, not to this fragment, so other
        // pages share them. detachButtons detaches this fragment from them and attachButtons
        // attaches it.
        next = (Button) getActivity().findViewById(R.id.next);
        back = (Button) getActivity().findViewById(R.id.back);

        dateListView = (ListView) rootView.findViewById(R.id.dateListView);
        // getExpandableTitles is evaluated before the adapter is built, so dateTimes is already
        // filled with seven unselected entries when the adapter receives it.
        studentsDateAdapter = new StudentsDateAdapter2(getActivity(), R.layout.student_date_list_item, getExpandableTitles(), dateTimes);
        dateListView.setAdapter(studentsDateAdapter);
        dateListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceDialog.Create(getActivity());
    }

    /**
     * Detaching clears only the listeners; the enabled state and text colour set by attachButtons
     * stay as they were.
     */
    public void detachButtons(){
        next.setOnClickListener(null);
        back.setOnClickListener(null);
    }

    /**
     * Because the buttons are shared, this must run whenever this page becomes active, or the taps
     * reach whichever page attached last.
     */
    public void attachButtons(){
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setEnabled(true);
        back.setEnabled(true);
        back.setTextColor(ContextCompat.getColor(getActivity(), R.color.list_divider));
        next.setTextColor(ContextCompat.getColor(getActivity(), R.color.list_divider));
    }

    /**
     * Stores the student that next later forwards and shows the student's name as the toolbar
     * title; if this is never called, next sends a null student.
     */
    public void sendData(StudentDetailInfo studentDetailInfo) {
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(studentDetailInfo.getStudentName());
        this.studentDetailInfo = studentDetailInfo;
    }

    // Bu metot bugünden başlayarak 7 günün isimlerini döner ve dateTimes listesini doldurur
    private ArrayList<String> getExpandableTitles(){
        ArrayList<String> titleList = new ArrayList<String>();
        dateTimes.clear();

        // The loop starts from the current day, so if today is Friday the titles run Friday
        // through Thursday.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String dayName;

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        for (int i=0; i<7; i++) {
            dayName = getDayName(day, formatter.format(cal.getTime()));
            titleList.add(dayName);
            dateTimes.add(new Time(formatter.format(cal.getTime()), false));
            // Calendar.add rolls over month and year ends, so the seven dates stay consecutive
            // across those boundaries.
            cal.add(Calendar.DATE, 1);
            day = cal.get(Calendar.DAY_OF_WEEK);
        }

        return titleList;
    }

    // Bu metot Calendar'ın DAY_OF_WEEK metodundan aldığı integer değere göre günün ismini döner
    private String getDayName(int day, String date){
        switch (day) {
            case Calendar.SUNDAY:
                // Sunday
                return getString(R.string.sunday);
            case Calendar.MONDAY:
                // Monday
                return getString(R.string.monday);
            case Calendar.TUESDAY:
                // Tuesday
                return getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                // Wednesday
                return getString(R.string.wednesday);
            case Calendar.THURSDAY:
                // Thursday
                return getString(R.string.thursday);
            case Calendar.FRIDAY:
                // Friday
                return getString(R.string.friday);
            case Calendar.SATURDAY:
                // Saturday
                return getString(R.string.saturday);
            default:
                // Calendar.DAY_OF_WEEK yields only the seven constants above, so the empty result
                // does not occur for values read from a Calendar.
                return "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        TextView date = (TextView) v.findViewById(R.id.date);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        // The stored date is the row text up to its first "(", trimmed, so a label like
        // "dd.MM.yyyy (name)" is stored as "dd.MM.yyyy". The new flag is the opposite of what the
        // checkbox currently shows. The checkbox is not toggled here; notifyDataSetChanged redraws
        // it from the list.
        dateTimes.set(i, new Time(date.getText().toString().split("\\(")[0].trim(), !checkBox.isChecked()));

        studentsDateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        final ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewPager);

        switch (view.getId()){
            case R.id.back:
                viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                break;
            case R.id.next:
                // The cast requires the host activity to implement SendDataInterface; otherwise
                // next throws ClassCastException.
                sendDataInterface = (SendDataInterface) getActivity();
                sendDataInterface.sendDataDate(studentDetailInfo, dateTimes);

                // The data is sent before the page changes, so the next page can read it as soon
                // as it shows.
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                break;
        }
    }
}
