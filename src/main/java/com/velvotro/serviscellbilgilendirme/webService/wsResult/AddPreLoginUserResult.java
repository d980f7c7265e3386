/*
 * Response type that adds no fields of its own, so parsing fills only what Result inherits.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult;

public class AddPreLoginUserResult extends Result {

}
