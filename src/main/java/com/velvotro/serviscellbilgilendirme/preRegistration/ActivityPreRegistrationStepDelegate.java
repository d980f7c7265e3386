/*
 * Lets a wizard step fragment change the host activity's Next button label.
 */
package com.velvotro.serviscellbilgilendirme.preRegistration;

public interface ActivityPreRegistrationStepDelegate {
    void setNextButtonText(String message);
}
