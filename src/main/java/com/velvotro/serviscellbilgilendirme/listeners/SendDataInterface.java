package com.velvotro.serviscellbilgilendirme.listeners;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.Time;

import java.util.ArrayList;

/**
 * Implemented by the wizard's host activity (ViewPagerActivity) so that each step can hand the
 * chosen student, and the chosen days, on to the next step.
 */
public interface SendDataInterface {

    /**
     * Student list step to the today step.
     */
    void sendData(StudentDetailInfo student);

    /**
     * Today step to the date list step.
     */
    void sendDataDate(StudentDetailInfo student);

    /**
     * Date list step to the check step, with the chosen days.
     */
    void sendDataDate(StudentDetailInfo student, ArrayList<Time> days);
}
