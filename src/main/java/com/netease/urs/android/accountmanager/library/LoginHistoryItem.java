/*
 * One login record from JSON, exposed to history lists as an IHistoryItem with the product as
 * title and the location as content. The login time arrives in seconds, and getTimeInMillis scales
 * it to milliseconds for date grouping.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;

import com.netease.am.expose.Reserved;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 登录历史记录条目
 */
public class LoginHistoryItem implements IHistoryItem, Serializable,Cloneable,Reserved {

    /**
     * 是否异常, 0:否, 1:是
     */
    @JsonKey("exceptionFlag")
    private int flagAbnormal;
    /**
     * 国家,地区
     */
    @JsonKey("location")
    private String location;
    /**
     * 记录的登录时间,单位为秒
     */
    @JsonKey("loginTimeMills")
    private long loginTimeInSeconds;
    /**
     * 产品
     */
    @JsonKey("productName")
    private String productName;

    public LoginHistoryItem() {
    }

    @Override
    public String getContent() {
        return location;
    }
    @Override
    public String getTitle() {
        return productName;
    }

    @Override
    public int getCircleTagColor(Context context) {
        return 0;
    }

    public int getFlagAbnormal() {
        // Maps the raw flag to 1 when it is 0 and to 2 for any other value, including values other
        // than 1.
        return flagAbnormal == 0 ? 1 : 2;
    }

    public String getLocation() {
        return location;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public long getTimeInMillis() {
        // Example: 1500000000 seconds becomes 1500000000000 ms. A zero time stays zero and is
        // skipped by the grouping in HistoryGroup.
        return loginTimeInSeconds * 1000;
    }

    public boolean isAbnormal(){
        // Only exactly 1 counts as abnormal, so a raw value such as 2 gives false here while
        // getFlagAbnormal reports 2.
        return flagAbnormal ==1;
    }

    public void setFlagAbnormal(int flagAbnormal) {
        this.flagAbnormal = flagAbnormal;
    }

    public LoginHistoryItem(int flagAbnormal, String location, long loginTimeInSeconds, String productName) {
        this.flagAbnormal = flagAbnormal;
        this.location = location;
        this.loginTimeInSeconds = loginTimeInSeconds;
        this.productName = productName;
    }

    @Override
    protected LoginHistoryItem clone() {
        try{
            // Object.clone makes a shallow field copy; null is returned if that copy throws.
            return (LoginHistoryItem) super.clone();
        }catch (Exception e){

        }
        return null;
    }
}
