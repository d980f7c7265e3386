/*
 * Callbacks from a pre-registration student row: deleteStudent for its delete button and onClick
 * for a tap on the row.
 */
package com.velvotro.serviscellbilgilendirme.adapters;

import com.velvotro.serviscellbilgilendirme.pojo.preregistration.PreRecordStudentInfo;

public interface PreRegistrationStudentListener {

    void deleteStudent(PreRecordStudentInfo studentInfo);

    void onClick(PreRecordStudentInfo studentInfo);

}
