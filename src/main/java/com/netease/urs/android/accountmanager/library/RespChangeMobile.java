/*
 * Result of a mobile change request, with the number and text of an SMS that cancels the change.
 */
package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.tool.Toolkits;

public class RespChangeMobile extends BaseJsonResponse implements Serializable {

    /**
     * The repStatus value that means the change waits for audit.
     */
    public static final int CHANGE_NEED_AUDIT = 2;

    public String cancelUpNumber;

    public String cancelUpContent;

    @JsonKey("newRepMobile")
    public String displayMobile;

    @JsonKey("repStatus")
    public int state;



    /**
     * Copies the SMS number, SMS content and display mobile from a safe-mobile state query. It
     * always marks the change as needing audit.
     */
    public void from(RespQuerySafeMobileState respQuerySafeMobileState) {
        this.cancelUpNumber = respQuerySafeMobileState.getSmsNum();
        this.cancelUpContent = respQuerySafeMobileState.getSmsContent();
        this.displayMobile = respQuerySafeMobileState.getDisplayMobile();
        this.state = CHANGE_NEED_AUDIT;
    }

    public boolean needAudit() {
        return state == CHANGE_NEED_AUDIT;
    }

    public void setNeedAudit(boolean needAudit) {
        // Clearing the flag stores 0, not the server's original status.
        this.state = needAudit ? CHANGE_NEED_AUDIT : 0;
    }

    public boolean valid() {
        // True only when both the cancel content and the cancel number are non-empty, as checked
        // by Toolkits.notEmpty.
        return Toolkits.notEmpty(cancelUpContent, cancelUpNumber);
    }
}
