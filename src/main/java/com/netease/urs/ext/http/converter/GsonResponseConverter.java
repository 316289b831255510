/*
 * Turns a response body string into an object of the requested type by handing it to the shared
 * Gson instance from GsonHelper.
 */
package com.netease.urs.ext.http.converter;

import com.netease.urs.ext.http.XRequest;
import com.netease.urs.utils.GsonHelper;

import java.lang.reflect.Type;

public class GsonResponseConverter implements ResponseConverter {


    @Override
    public <T> T convert(XRequest request, String strBody, Type tClass) {
        return GsonHelper.INSTANCE.gson.get().fromJson(strBody, tClass);
    }
}
