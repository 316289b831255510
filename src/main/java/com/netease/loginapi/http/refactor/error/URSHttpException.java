/*
 * URSException subtype for the HTTP layer, plus a reflective helper that turns a numeric error
 * code back into the name of the constant that declares it.
 */
package com.netease.loginapi.http.refactor.error;

import android.support.annotation.NonNull;

import com.netease.loginapi.expose.URSException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class URSHttpException extends URSException {

    public URSHttpException(int code, String message) {
        super(0, code, message);
    }

    public URSHttpException(int code, Throwable e) {
        super(0, code, e);
    }

    @Deprecated
    public URSHttpException(int category, int code, String message) {
        super(category, code, message);
    }

    @Deprecated
    public URSHttpException(int category, int code, Throwable e) {
        super(category, code, e);
    }

    @NonNull
    public static String codeToName(int code, Class<?> clazz) {
        return codeToName(code, clazz, "");
    }

    @NonNull
    public static String codeToName(int code, Class<?> clazz, @NonNull String defaultVal) {
        // Scans only the fields declared by clazz itself, not inherited ones, and returns the name
        // of the first static final int or Integer field equal to code; for example 2001 with
        // ConnectError.class gives CONNECT_TIMEOUT. Any reflection failure falls back to
        // defaultVal.
        try {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                int mod = field.getModifiers();
                if (Modifier.isFinal(mod) && Modifier.isStatic(mod)) {
                    if ((field.getType() == int.class || field.getType() == Integer.class)) {
                        if ((Integer) field.get(null) == code) {
                            return field.getName();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultVal;
    }
}
