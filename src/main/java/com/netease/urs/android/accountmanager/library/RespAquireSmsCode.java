/*
 * Response for an SMS code request; it adds no fields to BaseJsonResponse.
 */
package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;

public class RespAquireSmsCode extends BaseJsonResponse implements Serializable {

    public RespAquireSmsCode() {
    }

}
