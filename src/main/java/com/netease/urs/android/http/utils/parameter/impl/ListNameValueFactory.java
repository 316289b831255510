/*
 * Expands any Collection field, not only lists, into one same-named pair per element, in the
 * collection's iteration order.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/**
 * 集合字段: 每个元素一个同名参数
 */
public class ListNameValueFactory extends ObjectFactory {

    @Override
    public boolean isMyJob(Field field, Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    @Override
    public void appendNameValuePair(Field field, String name, Object value, List<NameValuePair> pairs) {
        if (value != null) {
            // A null collection adds nothing. Each element, null included, goes through
            // ObjectFactory, so a null element becomes an empty value.
            for (Object item : (Collection<?>) value) {
                super.appendNameValuePair(field, name, item, pairs);
            }
        }
    }
}
