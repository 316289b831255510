/*
 * Chooses how a response body is read from the result class configured on the builder; the
 * response itself is not inspected.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.HttpCommsBuilder;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.ResponseReaderPicker;
import com.netease.loginapi.http.reader.JsonResponseReader;
import com.netease.loginapi.http.reader.PlainResponseReader;
import com.netease.loginapi.library.AccessResponse;
import com.netease.loginapi.library.JsonResult;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpResponse;

public class URSRespReaderPicker implements ResponseReaderPicker {

    @Override
    public ResponseReader pick(HttpCommsBuilder builder, HttpResponse response) {
        ResponseReader reader;
        if (builder.getResultClass() != null) {
            Class<?> symbol = builder.getResultClass();
            // JsonResult is checked before AccessResponse, so a class matching both gets the JSON
            // reader; no result class, or one matching neither, yields null for the caller to
            // handle.
            if (Commons.classInstanceOf(symbol, JsonResult.class)) {
                reader = new JsonResponseReader();
            } else if (Commons.classInstanceOf(symbol,AccessResponse.class)) {
                reader = new PlainResponseReader();
            } else {
                reader = null;
            }
        } else {
            reader = null;
        }
        return reader;
    }
    
}
