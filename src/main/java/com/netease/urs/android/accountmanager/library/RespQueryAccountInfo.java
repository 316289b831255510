/*
 * Account info response carrying the secure phone number.
 */
package com.netease.urs.android.accountmanager.library;

import android.text.TextUtils;

public class RespQueryAccountInfo extends BaseJsonResponse {

    private String securePhone;

    public RespQueryAccountInfo(String securePhone) {
        this.securePhone = securePhone;
    }

    public String getSecurePhone() {
        return securePhone;
    }

    public boolean hasSecurePhone() {
        // A null or empty phone both count as having no secure phone.
        return !TextUtils.isEmpty(securePhone);
    }

    public RespQueryAccountInfo() {
    }
}
