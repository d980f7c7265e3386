package com.velvotro.serviscellbilgilendirme.pojo;

import java.util.ArrayList;

/**
 * The not-coming cache that Helper stores as Gson JSON. Callers use the list directly.
 */
public class NotCommingStudents {

    public ArrayList<NotCommingStudent> notCommingStudents;

    /**
     * Starts with an empty list, so a new cache can be added to at once.
     */
    public NotCommingStudents() {
        notCommingStudents = new ArrayList<NotCommingStudent>();
    }
}
