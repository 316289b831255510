package ray.toolkit.pocketx.tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reflection helpers for LiteJson and the cache.
 */
public class Reflects {

    /** Primitives, their boxes and String: the types stored as plain values. */
    public static boolean isBasicType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class
                || type == Character.class || (Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang."));
    }

    public static boolean isGenericType(Type type) {
        return type instanceof ParameterizedType;
    }

    /**
     * A new instance through the no-argument constructor, private ones included. The collection
     * interfaces get ArrayList, HashSet or HashMap; null when it cannot be made.
     */
    public static Object newInstance(Class<?> type) {
        if (type == List.class || type == Collection.class) {
            return new ArrayList<Object>();
        } else if (type == Set.class) {
            return new HashSet<Object>();
        } else if (type == Map.class) {
            return new HashMap<Object, Object>();
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
