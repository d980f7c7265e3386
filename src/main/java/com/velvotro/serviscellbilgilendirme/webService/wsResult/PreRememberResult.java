package com.velvotro.serviscellbilgilendirme.webService.wsResult;

/**
 * Reply of /Api/PreRemember. Adds no fields of its own; ResultId 0 means the password was sent.
 */
public class PreRememberResult extends Result {

}
