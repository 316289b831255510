/*
 * Static helpers for null-tolerant equality, hashing and null checks, plus lookups that return the
 * first value passing a filter, taken from either a list of suppliers or a list of objects, or a
 * default when none passes.
 */
package com.netease.android.extension.ext;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.func.NFunc1B;
import com.netease.android.extension.func.NFunc1R;

import java.util.Arrays;
import java.util.List;

public final class ObjectExt {

    public static int hash(Object... values) {
        // Hashes the varargs array element by element, so equal sequences of values give equal
        // hashes.
        return Arrays.hashCode(values);
    }

    public static boolean equals(Object a, Object b) {
        return isEquals(a, b);
    }

    public static boolean isEquals(Object a, Object b) {
        // The reference check covers the case where both are null; otherwise a's own equals
        // decides.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean allNonNull(Object... objs) {
        // An empty argument list returns false rather than true.
        if (objs.length <= 0) return false;
        if (objs.length == 1) return objs[0] != null;
        for (Object o : objs) {
            if (o == null) return false;
        }
        return true;
    }

    public static <T> T requireNonNull(T t) {
        if (t == null) throw new NullPointerException();
        return t;
    }

    /**
     * Suppliers are called in order, and the loop stops at the first value the filter accepts, so
     * later suppliers are never invoked. When CollectionExt.isEmpty reports the list as empty,
     * defValue is returned without calling the filter.
     */
    public static <T> T takeFirst(T defValue, NFunc1B<T> filter, List<NFunc0R<T>> suppliers) {
        if (CollectionExt.isEmpty(suppliers)) return defValue;
        for (NFunc0R<T> supplier : suppliers) {
            T value = supplier.call();
            if (filter.call(value)) {
                return value;
            }
        }
        return defValue;
    }

    public static <T> T takeFirstNotNull(T defValue, List<NFunc0R<T>> suppliers) {
        return takeFirst(defValue, item -> item != null, suppliers);
    }

    public static <T> T takeFirstObj(T defValue, @NonNull NFunc1R<T, Boolean> filter, List<T> objs) {
        if (CollectionExt.isEmpty(objs)) return defValue;
        for (T obj : objs) {
            Boolean result = filter.call(obj);
            // A null Boolean from the filter counts as a rejection.
            if (result != null && result) {
                return obj;
            }
        }
        return defValue;
    }

    public static <T> T takeFirstObjNotNull(T defValue, List<T> objs) {
        return takeFirstObj(defValue, (T item) -> item != null, objs);
    }
}
