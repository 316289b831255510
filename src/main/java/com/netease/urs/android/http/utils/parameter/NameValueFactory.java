/*
 * Turns one object field into parameters. isMyJob says whether a field type is handled, and
 * appendNameValuePair adds the resulting pairs to the list.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 把某类字段转换为参数
 */
public interface NameValueFactory {

    boolean isMyJob(Field field, Class<?> type);

    void appendNameValuePair(Field field, String name, Object value, List<NameValuePair> pairs);
}
