package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;

/**
 * Unique id of an observable service that emits Emit values.
 */
public class ObservableServiceUniqueId<Emit> extends AbstractServiceUniqueId<IObservableServiceKeeper> {

    public ObservableServiceUniqueId(String name) {
        super(name);
    }
}
