/*
 * Fallback factory that adds exactly one pair, built by the creator ParameterUtils returns.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.NameValueFactory;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 其余的字段: 一个参数, 值为 String.valueOf, null 为空串
 */
public class ObjectFactory implements NameValueFactory {

    @Override
    public boolean isMyJob(Field field, Class<?> type) {
        // Accepts every type; the array and collection subclasses override this to narrow it.
        return true;
    }

    @Override
    public void appendNameValuePair(Field field, String name, Object value, List<NameValuePair> pairs) {
        // Any object goes through String.valueOf, so its toString decides the text; for example,
        // 42 becomes "42" and null becomes "".
        pairs.add(ParameterUtils.getNameValueCreator().create(name, value == null ? "" : String.valueOf(value)));
    }
}
