/*
 * Base class for parsed JSON replies. The status code and message come from the retCode and
 * message keys, while headers, ssn and a CP version are set separately after parsing. Header
 * lookups go through a HeaderGroup built in setHeaders, so containsHeader, getFirstHeader and
 * getSessionId answer false or null until a non-null header list has been supplied.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.urs.android.accountmanager.tools.http.HeaderCollector;
import com.netease.urs.android.accountmanager.tools.http.ResponseReadEvent;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.message.HeaderGroup;

import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 通用的JSON响应
 */
public class BaseJsonResponse implements HeaderCollector, ResponseReadEvent {
    /**
     * 结果状态码
     */
    @JsonKey("retCode")
    private int resultCode;

    /**
     * 错误消息
     */
    @JsonKey("message")
    private String message;

    /**
     * CP的版本
     */
    private int cpVersion;

    /**
     * ssn
     */
    private transient String ssn;

    /**
     * 头信息组
     */
    private transient HeaderGroup headerGroup = null;

    /**
     * 判断是否包含这个头
     *
     * @param headerName 头的名
     */
    public boolean containsHeader(String headerName) {
        // Returns false rather than throwing when setHeaders has never received a list.
        return headerGroup == null ? false : headerGroup.containsHeader(headerName);
    }

    public int getCpVersion() {
        return cpVersion;
    }

    /**
     * 获取首个该名的头
     *
     * @return 首个头
     */
    public Header getFirstHeader(String headerName) {
        return headerGroup == null ? null : headerGroup.getFirstHeader(headerName);
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * 获取SessionId
     */
    public String getSessionId() {
        // Only the first SessionId header counts, and a missing header yields null.
        Header h = getFirstHeader("SessionId");
        return h != null ? h.getValue() : null;
    }

    public String getSsn() {
        return ssn;
    }

    public void setCpVersion(int cpVersion) {
        this.cpVersion = cpVersion;
    }

    @Override
    public void setHeaders(List<Header> list) {
        // A null list leaves any earlier header group in place, while a non-null list replaces it
        // with a fresh group.
        if (list != null) {
            headerGroup = new HeaderGroup();
            headerGroup.setHeaders(list);
        }
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    /**
     * Empty hook that subclasses may override to post-process fields once the response body has
     * been read.
     */
    @Override
    public void onResponseRead() {

    }
}
