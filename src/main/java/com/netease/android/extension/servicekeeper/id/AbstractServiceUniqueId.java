/*
 * Models a service identifier whose identity is only its name string. Equality and the hash code
 * use the name alone, so two ids of the same concrete class with equal names are interchangeable
 * as map keys. The expected scope plays no part in equality. The no-argument constructor uses a
 * random UUID string as the name.
 */
package com.netease.android.extension.servicekeeper.id;

import androidx.annotation.NonNull;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.ext.StringExt;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

/**
 * 抽象的{@link IServiceUniqueId}实现
 *
 * @param <ServiceKeeper>
 */
public abstract class AbstractServiceUniqueId<ServiceKeeper extends IServiceKeeper> implements IServiceUniqueId<ServiceKeeper> {

    @NonNull
    private String name;
    //希望的服务唯一标识的作用域（客户端看法）
    private ServiceUniqueIdScope expectServiceUniqueIdScope = ServiceUniqueIdScope.LOCAL;

    public AbstractServiceUniqueId() {
        this(StringExt.randomUUIDString());
    }

    public AbstractServiceUniqueId(@NonNull String name) {
        this.name = name;
    }

    /**
     * The scope defaults to LOCAL, and only this constructor stores a different one, exactly as
     * given.
     */
    public AbstractServiceUniqueId(@NonNull String name, ServiceUniqueIdScope expectServiceUniqueIdScope) {
        this.name = name;
        this.expectServiceUniqueIdScope = expectServiceUniqueIdScope;
    }

    @Override
    public ServiceUniqueIdScope getExpectServiceUniqueIdScope() {
        return expectServiceUniqueIdScope;
    }

    @Override
    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means ids of different subclasses never
        // match, even when their names are the same.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractServiceUniqueId<?> uniqueId = (AbstractServiceUniqueId<?>) obj;
        if (!ObjectExt.isEquals(name, uniqueId.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectExt.hash(name);
    }

    @NonNull
    @Override
    public String toString() {
        return "UniqueId{" +
                name + "}";
    }
}
