/*
 * Keeps an ordered list of alternatives together with a current choice, which starts at the first
 * element and moves forward one step on each tryDowngrade. The current value is computed lazily:
 * the first current() call sets the index to 0 and returns element 0. next() advances the index
 * under the object lock and pushes the new element into the lazy holder. addNext appends any
 * non-null element, while addDistinctNext skips an element whose runtime class matches one already
 * in the list.
 */
package com.netease.android.extension.downgrade;

import androidx.annotation.NonNull;

import com.netease.android.extension.annotation.Experimental;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.usage.NLazy;

import java.util.ArrayList;
import java.util.List;

@Experimental
public class DefaultDowngradeBox<T> extends AbstractDowngradeBox<T> {
    /**
     * Marks that no element has been chosen yet. next() adds one to the index, so from this state
     * it moves to index 0.
     */
    private static final int INVALIDATE_INDEX = -1;
    private List<T> downgradableList = new ArrayList<>(2);
    private int currentDowngradableIndex = INVALIDATE_INDEX;

    /**
     * Calling current() while the list is empty makes get(0) throw IndexOutOfBoundsException.
     */
    private NLazy<T> current = new NLazy<>(new NFunc0R<T>() {
        @Override
        public T call() {
            currentDowngradableIndex = 0;
            return downgradableList.get(currentDowngradableIndex);
        }
    });

    private OnDowngradeListener<T> onDowngradeListener;
    private OnDowngradeFailListener<T> onDowngradeFailListener;

    /**
     * With two elements and the index at 0, next() moves to index 1 and returns true. A further
     * call computes index 2, which is out of range, so it returns false and the index stays at 1.
     */
    private boolean next() {
        synchronized (this) {
            int index = currentDowngradableIndex + 1;
            if (index < 0 || index >= downgradableList.size()) {
                return false;
            }
            currentDowngradableIndex = index;
            T downgradable = downgradableList.get(currentDowngradableIndex);
            if (downgradable != null) {
                current.update(downgradable);
                return true;
            }
            return false;
        }
    }

    @NonNull
    @Override
    public T current() {
        return current.get();
    }

    public DefaultDowngradeBox<T> setOnDowngradeFailListener(OnDowngradeFailListener<T> listener) {
        onDowngradeFailListener = listener;
        return this;
    }

    public DefaultDowngradeBox<T> setOnDowngradeListener(OnDowngradeListener<T> listener) {
        onDowngradeListener = listener;
        return this;
    }

    @Override
    public boolean tryDowngrade() {
        return next();
    }

    @Override
    public DefaultDowngradeBox<T> addDistinctNext(@NonNull T downgradeElement) {
        if (downgradeElement == null) {
            throw new IllegalArgumentException("Downgradable can not be null!");
        }
        boolean exist = false;
        for (T element : downgradableList) {
            // Duplicates are matched by exact runtime class, not by equals. Two instances of the
            // same class count as duplicates, but a subclass does not.
            if (element.getClass() == downgradeElement.getClass()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            downgradableList.add(downgradeElement);
        }
        return this;
    }

    @Override
    public DefaultDowngradeBox<T> addNext(@NonNull T downgradeElement) {
        if (downgradeElement == null) {
            throw new IllegalArgumentException("Downgradable can not be null!");
        }
        downgradableList.add(downgradeElement);
        return this;
    }
}
