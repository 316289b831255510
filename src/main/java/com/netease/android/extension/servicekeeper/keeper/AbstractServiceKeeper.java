/*
 * Keeps a concurrent map from service id to registered service tick, and offers lookup,
 * registration and removal over it. register keys each tick by its own unique id, refuses
 * duplicates in one atomic step and then calls onRegister. unregister removes by id and calls
 * onUnregister only when something was actually removed. Lookups by id go through the overridable
 * getServiceOrNullInternal, while lookups by name scan every entry and compare id names. The
 * controller is only stored here for subclasses to use.
 */
package com.netease.android.extension.servicekeeper.keeper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceAlreadyRegisteredException;
import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.util.ELog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 所有本地{@link IServiceKeeper}的默认基类，你可以继承重写本类的逻辑
 *
 * @param <ServiceUniqueId>
 * @param <ServiceTick>
 */
public abstract class AbstractServiceKeeper<ServiceUniqueId extends IServiceUniqueId, ServiceTick extends IServiceTick> implements IServiceKeeper<ServiceUniqueId, ServiceTick> {

    //注册的service集
    protected ConcurrentHashMap<ServiceUniqueId, ServiceTick> services = new ConcurrentHashMap<>();

    //服务管理的控制器
    protected IServiceKeeperController serviceKeeperController;

    @Override
    public void initialize() {

    }

    @Override
    public void destroy() {
        // Clearing the map directly bypasses unregister, so the removed ticks receive no
        // onUnregister callback and nothing is logged.
        services.clear();
    }

    /**
     * 注入{@link IServiceKeeperController}
     *
     * @param serviceKeeperController
     */
    @Override
    public void injectServiceKeeperController(@NonNull IServiceKeeperController serviceKeeperController) {

        this.serviceKeeperController = serviceKeeperController;
    }

    /**
     * 获取{@link IServiceTick}, 如果获取不到就抛出异常
     *
     * @param uniqueId 服务唯一标识
     * @return 如果找不到就抛出异常
     * @throws SDKServiceNotFoundException 如果服务找不到，就抛出该异常
     */
    @Override
    public ServiceTick obtainService(@NonNull ServiceUniqueId uniqueId) throws SDKServiceNotFoundException {
        return getServiceOrThrow(uniqueId, "obtainService");
    }

    /**
     * 获取{@link IServiceTick}，如果获取不到，null
     *
     * @param serviceUniqueId
     * @return null, 如果找不到
     */
    @Nullable
    @Override
    public ServiceTick obtainServiceOrNull(@NonNull ServiceUniqueId serviceUniqueId) {
        return getServiceOrNull(serviceUniqueId);
    }

    /**
     * 注册{@link IServiceTick}
     *
     * @param serviceTick
     * @return
     */
    @Override
    public ServiceTick register(@NonNull ServiceTick serviceTick) throws SDKServiceAlreadyRegisteredException {
        // The key is taken from the tick itself, so a tick's id must not change while it is
        // registered, or unregister(tick) will miss it.
        ServiceUniqueId serviceUniqueId = (ServiceUniqueId) serviceTick.getUniqueId();
        // putIfAbsent makes the check and the insert one atomic step, so of two concurrent
        // registrations with equal ids exactly one wins. The loser throws, and its tick never gets
        // onRegister. Equality follows the id's equals; for AbstractServiceUniqueId that means the
        // class and the name.
        if (services.putIfAbsent(serviceUniqueId, serviceTick) != null) {
            throw new SDKServiceAlreadyRegisteredException("[" + this.getClass().getSimpleName() + "]" +
                    "Error: Duplicate services uniqueId named " + serviceUniqueId + " to register !");
        }
        if (ELog.showLog()) {
            ELog.i("[" + this.getClass().getSimpleName() + "]" +
                    "---> register, service uniqueId: " + serviceUniqueId +
                    ", service: " + serviceTick.getClass().getSimpleName());
        }
        // onRegister runs after the tick is already visible in the map, so another thread may
        // obtain the tick before this callback finishes.
        serviceTick.onRegister();
        return serviceTick;
    }

    /**
     * 取消注册{@link IServiceTick}
     *
     * @param serviceTick
     * @return 如果存在就已注册的ServiceTick，就返回
     */
    @Override
    public ServiceTick unregister(@NonNull ServiceTick serviceTick) {
        ServiceUniqueId serviceUniqueId = (ServiceUniqueId) serviceTick.getUniqueId();
        // Delegates to the id-based overload, so a different tick instance with an equal id is
        // also removed, and that instance is what gets returned.
        return unregister(serviceUniqueId);
    }

    /**
     * 获取{@link IServiceTick}
     *
     * @param serviceUniqueId
     * @return
     */
    @Nullable
    protected final ServiceTick getServiceOrNull(ServiceUniqueId serviceUniqueId) {
        // Because this is final, id lookups made through it always reach getServiceOrNullInternal,
        // which subclasses may override to change where ticks are found.
        return getServiceOrNullInternal(serviceUniqueId);
    }

    @Nullable
    protected ServiceTick getServiceOrNullInternal(ServiceUniqueId serviceUniqueId) {
        // ConcurrentHashMap.get throws NullPointerException for a null key rather than returning
        // null.
        return services.get(serviceUniqueId);
    }

    /**
     * 获取{@link IServiceTick}，如果获取不到，就抛出{@link SDKServiceNotFoundException}
     *
     * @param serviceUniqueId
     * @return
     * @throws SDKServiceNotFoundException 如果服务找不到，就抛出该异常
     */
    @NonNull
    protected final ServiceTick getServiceOrThrow(ServiceUniqueId serviceUniqueId, String methodName) throws SDKServiceNotFoundException {
        ServiceTick serviceTick = getServiceOrNullInternal(serviceUniqueId);
        if (serviceTick == null) {
            throw new SDKServiceNotFoundException("[" + this.getClass().getSimpleName() + "]" +
                    methodName + " error: can not found serviceTick uniqueId " + serviceUniqueId + "!");
        }
        return serviceTick;
    }

    @Nullable
    @Override
    public ServiceTick obtainServiceOrNull(@NonNull String uniqueIdName) {
        return getServiceOrNull(uniqueIdName);
    }

    @Override
    public ServiceTick unregister(@NonNull ServiceUniqueId serviceUniqueId) {
        // remove is atomic, so when two threads unregister the same id, only one receives the tick
        // and fires onUnregister; the other gets null.
        ServiceTick serviceTick = services.remove(serviceUniqueId);
        if (serviceTick != null) {
            serviceTick.onUnregister();
            if (ELog.showLog()) {
                ELog.i("[ServiceKeeper]---> unregister, service uniqueId: " + serviceUniqueId +
                        ", service: " + serviceTick.getClass().getSimpleName());
            }
        }
        return serviceTick;
    }

    /**
     * 获取{@link IServiceTick}
     *
     * @param serviceUniqueIdName
     * @return
     */
    @Nullable
    protected ServiceTick getServiceOrNull(@NonNull String serviceUniqueIdName) {
        // Linear scan over a weakly consistent view of the map. If several ids share the name,
        // whichever entry the iteration reaches first is returned, and that order is not defined.
        // Returns null when nothing matches or the map is empty.
        for (Map.Entry<ServiceUniqueId, ServiceTick> entry : services.entrySet()) {
            if (ObjectExt.isEquals(entry.getKey().getName(), serviceUniqueIdName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 获取{@link IServiceTick}，如果获取不到，就抛出{@link SDKServiceNotFoundException}
     *
     * @param serviceUniqueIdName
     * @return
     * @throws SDKServiceNotFoundException 如果服务找不到，就抛出该异常
     */
    @NonNull
    protected ServiceTick getServiceOrThrow(@NonNull String serviceUniqueIdName, String methodName) throws SDKServiceNotFoundException {
        // Uses the name-based scan, not getServiceOrNullInternal, so overriding the id lookup has
        // no effect on this path.
        ServiceTick serviceTick = getServiceOrNull(serviceUniqueIdName);
        if (serviceTick == null) {
            throw new SDKServiceNotFoundException("[" + this.getClass().getSimpleName() + "]" +
                    methodName + " error: can not found serviceTick uniqueIdName " + serviceUniqueIdName + "!");
        }
        return serviceTick;
    }
}
