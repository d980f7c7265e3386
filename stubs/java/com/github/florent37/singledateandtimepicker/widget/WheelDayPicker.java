// Stand-in for WheelDayPicker (com.github.florent37:singledateandtimepicker), a library not served
// here; written from the app's calls.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A wheel of days: a week back to two weeks ahead, today selected at first. Each day is the
 * moment the view was made, moved by whole days. The user turns the wheel; getCurrentDate is the
 * chosen day.
 */
public class WheelDayPicker extends NumberPicker {
    private static final int DAYS_BEFORE = 7;
    private static final int DAYS_AFTER = 14;

    private final Date[] days = new Date[DAYS_BEFORE + 1 + DAYS_AFTER];

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < days.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i - DAYS_BEFORE);
            days[i] = day.getTime();
        }
        setMinValue(0);
        setMaxValue(days.length - 1);
        setWrapSelectorWheel(false);
        setDayFormatter(android.text.format.DateFormat.getMediumDateFormat(context));
        setValue(DAYS_BEFORE);
    }

    /** How each day is written on the wheel. */
    public void setDayFormatter(DateFormat formatter) {
        String[] labels = new String[days.length];
        for (int i = 0; i < days.length; i++) labels[i] = formatter.format(days[i]);
        setDisplayedValues(labels);
    }

    /** The chosen day. */
    public Date getCurrentDate() {
        return new Date(days[getValue()].getTime());
    }
}
