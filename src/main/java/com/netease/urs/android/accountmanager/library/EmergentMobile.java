/*
 * Holds whether a preset mobile number is set, its display form and a reminder tag; these are
 * filled from JSON keys and can be passed between components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order (byte flag, then display number, then
 * tag), and CREATOR rebuilds instances through that constructor.
 */
package com.netease.urs.android.accountmanager.library;

import android.os.Parcel;
import android.os.Parcelable;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 预设手机
 */
public class EmergentMobile extends BaseJsonResponse implements Parcelable {

    @JsonKey("hasSetEmergentMobile")
    boolean isSet;

    /**
     * 用于展示的预设手机号
     */
    @JsonKey("displayEmergentMobile")
    String displayMobile;

    @JsonKey("emergentMobileTag")
    String remindTag;

    public void setSet(boolean set) {
        isSet = set;
    }

    public boolean isSet() {
        return isSet;
    }

    public String getDisplayMobile() {
        return displayMobile;
    }

    public void setDisplayMobile(String displayMobile) {
        this.displayMobile = displayMobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSet ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayMobile);
        dest.writeString(this.remindTag);
    }

    public EmergentMobile() {
    }

    public EmergentMobile(boolean isSet, String displayMobile, String remindTag) {
        this.isSet = isSet;
        this.displayMobile = displayMobile;
        this.remindTag = remindTag;
    }

    public String getRemindTag() {
        return remindTag;
    }

    public void setRemindTag(String remindTag) {
        this.remindTag = remindTag;
    }

    /**
     * Reads in exactly the order that writeToParcel writes, so reordering either side shifts every
     * later field.
     */
    protected EmergentMobile(Parcel in) {
        this.isSet = in.readByte() != 0;
        this.displayMobile = in.readString();
        this.remindTag = in.readString();
    }

    public static final Creator<EmergentMobile> CREATOR = new Creator<EmergentMobile>() {
        @Override
        public EmergentMobile createFromParcel(Parcel source) {
            return new EmergentMobile(source);
        }

        @Override
        public EmergentMobile[] newArray(int size) {
            return new EmergentMobile[size];
        }
    };
}
