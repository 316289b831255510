/*
 * HTTP exception based on URSException whose constructors take an explicit category or use 0.
 * codeToName lets subclasses turn an error code into a readable message: it finds the static final
 * int constant that holds that code.
 */
package com.netease.am.http.refactor.error;

import android.support.annotation.NonNull;

import com.netease.am.expose.URSException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 处理或自定义网络异常
 * 主要处理网络异常的抛出、转换逻辑
 */
public class URSHttpException extends URSException {


    @Deprecated
    public URSHttpException(int category, int errorCode, String msg) {
        super(category, errorCode, msg);
    }

    @Deprecated
    public URSHttpException(int category, int errorCode, Throwable tr) {
        super(category, errorCode, tr);
    }

    @NonNull
    public static String codeToName(int errorCode, Class exceptionClass) {
        // When no constant matches, the message becomes the empty default.
        return codeToName(errorCode, exceptionClass, "");
    }

    /**
     * Only fields declared directly on the given class are searched, so inherited constants are
     * not. The first static final int or Integer field whose value equals errorCode wins; for
     * example, 2001 on ConnectError gives "CONNECT_TIMEOUT". With duplicate values, which name
     * comes back depends on getDeclaredFields order, and the Java API does not specify that order.
     */
    @NonNull
    public static String codeToName(int errorCode, Class exceptionClass, @NonNull String defaultValue) {
        try {
            for (Field field : exceptionClass.getDeclaredFields()) {
                field.setAccessible(true);
                int fModifiers = field.getModifiers();
                if (Modifier.isFinal(fModifiers) && Modifier.isStatic(fModifiers)) {
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        // A static read passes null as the instance. Any exception here ends the
                        // whole search, and the default value is returned.
                        int value = (int) field.get(null);
                        if (value == errorCode) {
                            return field.getName();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public URSHttpException(int errorCode,String message){
        super(0,errorCode,message);
    }

    public URSHttpException(int errorCode, Throwable throwable) {
        super(0,errorCode,throwable);
    }

}
