/*
 * Safe email binding state. The address counts as available only when it is both activated and
 * non-empty.
 */
package com.netease.urs.android.accountmanager.library;

import android.text.TextUtils;

import ray.toolkit.pocketx.annotation.JsonKey;

public class RespSafeEmailBindState extends BaseJsonResponse {

    @JsonKey("securityMailActivated")
    private boolean active;
    @JsonKey("securityMail")
    private String safeEmail;


    public boolean isActive() {
        return active;
    }

    public boolean hasSafeEmail() {
        return !TextUtils.isEmpty(safeEmail);
    }

    /**
     * Fills in the sample address before marking the email active, so isAvailable() becomes true.
     */
    public RespSafeEmailBindState activate() {
        this.setSampleSafeEmail();
        active = true;
        return this;
    }

    public RespSafeEmailBindState setSampleSafeEmail() {
        // Overwrites any parsed address with a fixed sample string.
        safeEmail = "demo*****user@mail.example";
        return this;
    }

    public String getSafeEmail() {
        return safeEmail;
    }

    public boolean isAvailable() {
        // An activated binding with an empty address still counts as unavailable.
        return isActive() && hasSafeEmail();
    }
}
