package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;

/**
 * Reply of an SMS code request. needUpMessage (or result 12020) means no code was sent: the user
 * must send upMessage to upCode to get one.
 */
@SDKExport
public class ReceiveSMSResult extends CaptchaType {

    private String upMessage;
    private String upCode;
    private boolean needUpMessage;

    public String getUpMessage() {
        return upMessage;
    }

    public String getUpCode() {
        return upCode;
    }

    public boolean isNeedUpMessage() {
        return needUpMessage;
    }
}
