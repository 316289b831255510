package com.netease.android.extension.ext;

import com.netease.android.extension.func.NFunc1R;

import java.util.Collection;

public final class CollectionExt {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Joins the items, each turned into text by toText, with the separator between them. A null
     * collection gives null.
     */
    public static <T> String join(Collection<T> items, String separator, NFunc1R<T, String> toText) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(toText.call(item));
        }
        return sb.toString();
    }
}
