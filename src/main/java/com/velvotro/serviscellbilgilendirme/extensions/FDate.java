package com.velvotro.serviscellbilgilendirme.extensions;

import java.util.Calendar;
import java.util.Date;

/**
 * Day and month parts of a date, as the not-coming cache keys its records.
 */
public class FDate {

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month of the year, 1 (January) to 12.
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }
}
