/*
 * A mobile-change verification result that starts out needing audit.
 */
package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;

public class RespCmaVerifyResult extends RespChangeMobile implements Serializable{
    public RespCmaVerifyResult() {
        // Every new instance sets state to CHANGE_NEED_AUDIT, so needAudit() is true until it is
        // changed.
        setNeedAudit(true);
    }

    /**
     * Sample data with a fixed cancel number and cancel content, so valid() returns true.
     */
    public static RespCmaVerifyResult testData() {
        RespCmaVerifyResult data = new RespCmaVerifyResult();
        data.cancelUpNumber = "163163163";
        data.cancelUpContent = "appsjyz";
        return data;
    }
}
