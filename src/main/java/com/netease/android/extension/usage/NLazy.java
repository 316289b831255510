package com.netease.android.extension.usage;

import com.netease.android.extension.func.NFunc0R;

/**
 * A value built by its supplier on the first get(), then kept.
 */
public class NLazy<T> {

    private final NFunc0R<T> supplier;
    private volatile T value;

    public NLazy(NFunc0R<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        T v = value;
        if (v == null) {
            synchronized (this) {
                if (value == null) {
                    value = supplier.call();
                }
                v = value;
            }
        }
        return v;
    }

    /**
     * Replaces the value, built or not; the supplier is not called for it.
     */
    public synchronized void update(T value) {
        this.value = value;
    }
}
