/*
 * Expands an array field, primitive or object, into one same-named pair per element through
 * ObjectFactory.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 数组字段: 每个元素一个同名参数
 */
public class ArrayNameValueFactory extends ObjectFactory {

    @Override
    public boolean isMyJob(Field field, Class<?> type) {
        return type.isArray();
    }

    @Override
    public void appendNameValuePair(Field field, String name, Object value, List<NameValuePair> pairs) {
        if (value != null) {
            // For example, name "id" with int[]{1, 2} adds id=1 and id=2. A null array adds
            // nothing, and null elements become "".
            for (int i = 0; i < Array.getLength(value); i++) {
                super.appendNameValuePair(field, name, Array.get(value, i), pairs);
            }
        }
    }
}
