/*
 * Chooses how a response body is read, based on the request's result symbol: only a Class
 * assignable to BaseJsonResponse gets a PrimaryResponseReader.
 */
package com.netease.urs.android.accountmanager.tools.http;

import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.ResponseReaderPicker;
import com.netease.urs.android.accountmanager.library.BaseJsonResponse;
import com.netease.urs.android.accountmanager.tools.http.reader.PrimaryResponseReader;
import com.netease.urs.android.accountmanager.tools.http.reader.StringReader;
import com.netease.urs.android.http.HttpResponse;

public class ResponseReaderPickerImpl implements ResponseReaderPicker {
    @Override
    public ResponseReader pick(HttpCommsBuilder b, HttpResponse response) {
        Object resultSymbol = b.getResultSymbol();
        // Null, non-Class symbols, String.class and any other class all fall back to a
        // StringReader; for example an Integer.class symbol gets a StringReader.
        if (!(resultSymbol instanceof Class)) {
            return new StringReader();
        }

        Class<?> clazz = (Class<?>) resultSymbol;
        if (String.class.isAssignableFrom(clazz)) {
            return new StringReader();
        } else if (BaseJsonResponse.class.isAssignableFrom(clazz)) {
            return new PrimaryResponseReader();
        } else {
            return new StringReader();
        }
    }
}
