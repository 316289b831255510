/*
 * Base for internal callbacks: subclasses deliver either a result or an error, and each instance
 * records the Class of its response type, either passed in or read from its generic supertype.
 */
package com.netease.urs.callback;

import com.netease.urs.err.URSException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class InternalCallback<T> {

    public abstract void deliverResult(int r, T response);

    public abstract void deliverError(URSException e);

    private final Class<T> clazz;

    public Class<T> getClazz() {
        return clazz;
    }

    /**
     * Reads the first type argument of the first generic interface, or of the superclass when
     * there are no interfaces. Returns null when that type is not parameterized or on any failure,
     * since exceptions are swallowed.
     */
    public Class<T> resolveTypeArgument() {
        Class<T> clazz = null;
        try {
            Class<?> c = getClass();
            Type genericSuperClass = c.getGenericInterfaces().length > 0 ? getClass().getGenericInterfaces()
                    [0] : c.getGenericSuperclass();
            if (genericSuperClass instanceof ParameterizedType) {
                clazz = (Class<T>) ((ParameterizedType) genericSuperClass).getActualTypeArguments()[0];
            }
        } catch (Exception e) {
        }
        return clazz;
    }

    /**
     * Finds a type only when a subclass fixes T; for example, a subclass of
     * InternalCallback<String> gets String.class.
     */
    public InternalCallback() {
        clazz = resolveTypeArgument();
    }

    public InternalCallback(Class<T> clazz) {
        this.clazz = clazz;
    }
}
