/*
 * Checked exception wrapping the cause of a failed parameter conversion.
 */
package com.netease.urs.android.http.utils.parameter;

/**
 * 把对象转换为请求参数时失败
 */
public class ParameterSerializeException extends Exception {

    public ParameterSerializeException(Throwable cause) {
        super(cause);
    }
}
