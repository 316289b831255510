/*
 * Lets a parameter object supply the text value of a field itself.
 */
package com.netease.urs.android.http.utils.parameter;

import java.lang.reflect.Field;

/**
 * 参数对象自己给出某个字段的值; 返回 null 时按常规方式转换
 */
public interface ParameterFactory {

    String work(Field field, String name, Object value);
}
