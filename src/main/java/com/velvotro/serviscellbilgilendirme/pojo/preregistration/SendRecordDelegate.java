package com.velvotro.serviscellbilgilendirme.pojo.preregistration;

/**
 * resultCode 0 means success. For -1, -2 and -3 the url3d value is null.
 */
public interface SendRecordDelegate {

    public void success(int resultCode,String url3d);
}
