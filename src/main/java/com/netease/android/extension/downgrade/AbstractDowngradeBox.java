package com.netease.android.extension.downgrade;

import androidx.annotation.NonNull;

/**
 * Holds a chain of interchangeable elements: current() is the one in use, and tryDowngrade() moves
 * on to the next one added.
 */
public abstract class AbstractDowngradeBox<T> {

    @NonNull
    public abstract T current();

    public abstract boolean tryDowngrade();

    public abstract AbstractDowngradeBox<T> addDistinctNext(@NonNull T downgradeElement);

    public abstract AbstractDowngradeBox<T> addNext(@NonNull T downgradeElement);
}
