/*
 * Keeps one client process connected to the IPC communication service and routes incoming messages
 * to locally bound service keepers. initialize builds a ClientBinderWrapper around the local
 * IPCClient binder and binds the Android service. When the connection arrives, listeners are told,
 * and the wrapper is attached to the remote server under this client's serial; onAttach fires when
 * the server calls back. Incoming onReceive calls look up a message tick by name in every bound
 * keeper. An unexpected disconnect detaches, notifies listeners and reconnects, while destroy
 * detaches, unbinds and clears the keepers.
 */
package com.netease.android.extension.servicekeeper.service.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.listener.OnIPCConnectListener;
import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.util.ELog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * IPC客户端通道, 负责维护与IPC服务的连接，断开，重连
 */
public class IPCClientBinder implements IIPCClientBinder {

    /**
     * Identifies this client to the server; it is passed in both attach and detach and is also
     * wrapped inside the ClientBinderWrapper.
     */
    @NonNull
    private SKCSerial skcSerial;                            //SKC客户端序列号
    private Context applicationContext;                     //用于Bind
    /**
     * Set true on connection and false on disconnect, detach and destroy, whereas attached turns
     * true only after the server's attach callback.
     */
    private boolean connected;                              //连接以及断开
    private boolean attached;                               //attached及detached
    /**
     * A copy-on-write set lets onReceive iterate on a binder thread while keepers are bound or
     * unbound, without a ConcurrentModificationException.
     */
    private Set<IIPCServiceKeeper> bindServiceKeepers = new CopyOnWriteArraySet<>();          //绑定的服务管理
    private ServiceConnection serviceConnection = new ServiceConnection() {            //服务连接管理

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            // Reset because the new connection is not attached yet; it becomes true only in
            // onAttach.
            attached = false;
            //构造服务代理
            ipcServer = IPCServer.Stub.asInterface(service);

            ELog.i("[IPCClientBinder]" +
                    "serviceConnection.onServiceConnected, ipcServer: " + ipcServer + "");

            // connect always creates the wrapper before binding, so a null here means detach
            // cleared it and connect has not run since. The exception is thrown before any
            // listener hears of the connection.
            if (clientBinderWrapper == null) {
                throw new IllegalArgumentException("[" + this.getClass().getSimpleName() + "]" +
                        "serviceConnection.onServiceConnected, binderWrapper is null !");
            }

            //连接成功的回调
            IPCClientBinder.this.onServiceConnected(name);

            //绑定clientBinder
            try {
                if (ipcServer != null) {
                    // The server reports success by calling this IPCFunc back over binder, so
                    // onAttach may run on a binder thread rather than on this callback's thread.
                    ipcServer.attach(skcSerial, clientBinderWrapper, new IPCFunc.Stub() {
                        @Override
                        public void onCall() throws RemoteException {
                            //服务端绑定成功
                            onAttach();

                        }
                    });
                }
            } catch (RemoteException e) {
                ELog.e("[" + this.getClass().getSimpleName() + "]" +
                        "serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            ELog.i("[IPCClientBinder]" +
                    "serviceConnection, onServiceDisconnected, name: " + name + "");
            // The system calls this when the connection is lost, not when the service is unbound
            // on purpose; destroy handles deliberate unbinding itself.
            connected = false;
            attached = false;
            if (clientBinderWrapper == null) {
                ELog.e("[" + this.getClass().getSimpleName() + "]" +
                        "serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }

            //IPC服务异常, 注销远程服务以及客户端通道
            try {
                // Against a dead server the remote detach call will likely fail, but detach still
                // clears ipcServer and the wrapper in its finally block. Errors are only logged,
                // so reconnecting still happens.
                detach();
            } catch (Throwable e) {
                ELog.e("[" + this.getClass().getSimpleName() + "]" +
                        "serviceConnection.onServiceDisconnected detach error: ", e);
            }

            //通知既有的监听器连接断开
            onServiceDisconnectedException();
        }
    };
    @Nullable
    private ClientBinderWrapper clientBinderWrapper;        //客户端的通道
    @Nullable
    private IPCServer ipcServer;                            //远端服务代理
    @Nullable
    private Set<WeakReference<OnIPCConnectListener>> onIPCConnectedListeners;     //连接接口集


    /**
     * 创建{@link IPCClientBinder}
     *
     * @param applicationContext 用于绑定服务的上下文
     * @param skcSerial          SKC客户端序列号
     */
    public IPCClientBinder(@NonNull Context applicationContext, @NonNull SKCSerial skcSerial) {
        this.applicationContext = applicationContext;
        this.skcSerial = skcSerial;
    }

    @Override
    public void initialize() {
        // Starts the first connection only; later connections come from
        // onServiceDisconnectedException.
        connect();
    }

    private final IBinder binder = new IPCClient.Stub() {

        @Override
        public void onReceive(String messageServiceTickUniqueIdName, IPCPack pack) throws RemoteException {

            ELog.i("[IPCClientBinder]" +
                    "clientBinder, onReceive, type: " +
                    "" + messageServiceTickUniqueIdName + ", p: " + pack + ", pid: " + android.os.Process.myPid());

            //匹配客户端IPC的所有IServiceKeeper
            if (!CollectionExt.isEmpty(bindServiceKeepers)) {
                boolean success = false;
                for (IIPCServiceKeeper serviceKeeper : bindServiceKeepers) {
                    // Every bound keeper is asked by name, so a message reaches each keeper that
                    // holds a message tick with that name, not just the first one.
                    IIPCServiceTick serviceTick = serviceKeeper.obtainServiceOrNull(messageServiceTickUniqueIdName);
                    // instanceof also rejects null, so keepers without the tick are skipped. A
                    // tick that exists but is not a message tick counts as not found.
                    if (serviceTick instanceof IIPCMessageServiceTick) {
                        success = true;
                        //传递消息
                        ((IIPCMessageServiceTick) serviceTick).dispatchMessage(pack);
                    }
                }
                // Failure is only logged; nothing is reported back to the sender. When no keeper
                // is bound, the whole loop is skipped without any log.
                if (!success) {
                    ELog.e("[IPCClientBinder]" +
                            "binder.onReceive, the service uniqueId[" + messageServiceTickUniqueIdName + "] not found !" +
                            ", bindServiceKeepers.size: " + bindServiceKeepers.size());
                }
            }
        }
    };

    @Override
    public void bindServiceKeeper(IIPCServiceKeeper serviceKeeper) {
        bindServiceKeepers.add(serviceKeeper);
    }

    @Override
    public void unbindServiceKeeper(IIPCServiceKeeper serviceKeeper) {
        bindServiceKeepers.remove(serviceKeeper);
    }

    /**
     * 发起连接，并且绑定服务
     */
    private void connect() {

        //构造ClientBinderWrapper
        clientBinderWrapper = new ClientBinderWrapper(skcSerial, binder);

        //bind IPC service
        IPCCommunicationAndroidService.bindServerService(applicationContext, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void destroy() {
        try {
            // Detach runs before unbinding so the server can still be told while the connection is
            // up.
            detach();
            IPCCommunicationAndroidService.unbindServerService(applicationContext, serviceConnection);
            connected = false;
            // Listeners are notified here directly, because unbinding on purpose does not trigger
            // serviceConnection.onServiceDisconnected, so no reconnect follows.
            onServiceDisconnected();
        } catch (Throwable e) {
            // If detach or unbind throws, the connected flag and the listener notice are skipped,
            // but the keepers are still cleared below.
            ELog.e("[IIPCClientBinder]" +
                    "destroy, detach error, e: ", e);
        }
        bindServiceKeepers.clear();
    }

    /**
     * 客户端通道与服务端解除绑定, 相关引用置空
     */
    private void detach() throws RemoteException {

        // Both references are required; without them the method changes nothing, so calling it
        // again after a detach does nothing.
        if (ipcServer != null && clientBinderWrapper != null) {
            ELog.i("[IPCClientBinder]" +
                    "detach...");
            connected = false;
            try {
                ipcServer.detach(skcSerial, clientBinderWrapper, new IPCFunc.Stub() {
                    @Override
                    public void onCall() throws RemoteException {
                        //服务端解绑绑定成功
                        onDetach();
                    }
                });
            } catch (Throwable e) {
                ELog.e("[IPCClientBinder]" +
                        "detach, ipcServer.detach error: ", e);
            } finally {
                // Cleared even when the remote call fails, so this client never reuses a server
                // proxy from an old connection.
                ipcServer = null;
                clientBinderWrapper = null;
            }
        }
    }

    protected void onServiceConnected(ComponentName name) {
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> l : onIPCConnectedListeners) {
                // Weak references let listeners be garbage-collected without being removed.
                // Cleared references are skipped but stay in the set, since nothing here removes
                // them.
                if (l != null) {
                    OnIPCConnectListener ll = l.get();
                    if (ll != null) {
                        ll.onIPCConnected();
                    }
                }
            }
        }
    }

    protected void onServiceDisconnected() {
        if (ELog.showLog()) {
            ELog.i("[IPCClientBinder]" +
                    "onServiceDisconnected...");
        }
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> l : onIPCConnectedListeners) {
                if (l != null) {
                    OnIPCConnectListener ll = l.get();
                    if (ll != null) {
                        ll.onIPCDisconnected();
                    }
                }
            }
        }
    }

    protected void onServiceDisconnectedException() {
        ELog.w("[IPCClientBinder]" + "onServiceDisconnectedException, reconnect()...");
        // 通知连接断开
        onServiceDisconnected();
        // 断开连接后，主动发起重新连接
        connect();
    }

    /**
     * 通知客户端进行attach
     */
    private void onAttach() {
        // The flag is set before listeners hear onIPCAttached, so they see attached already true.
        attached = true;
        // notify to client binder has attached.
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> l : onIPCConnectedListeners) {
                if (l != null) {
                    OnIPCConnectListener ll = l.get();
                    if (ll != null) {
                        ll.onIPCAttached();
                    }
                }
            }
        }
    }

    /**
     * 通知客户端进行detach
     */
    private void onDetach() {
        // Cleared before listeners hear onIPCDetached, mirroring onAttach.
        attached = false;
        //notify to client binder has detached.
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> l : onIPCConnectedListeners) {
                if (l != null) {
                    OnIPCConnectListener ll = l.get();
                    if (ll != null) {
                        ll.onIPCDetached();
                    }
                }
            }
        }
    }

    /**
     * @param onIPCConnectedListener add 传入{@link OnIPCConnectListener}, 用于监听IPC的连接建立和断开的过程
     *                               <p>
     */
    public void addOnIPCConnectedListener(OnIPCConnectListener onIPCConnectedListener) {
        // Created lazily on the first add; until then, each notify method checks the set through
        // CollectionExt.isEmpty before iterating.
        if (onIPCConnectedListeners == null) {
            onIPCConnectedListeners = new LinkedHashSet<>();
        }
        for (WeakReference<OnIPCConnectListener> weak : onIPCConnectedListeners) {
            // Two WeakReference objects never compare equal, so duplicates are found by comparing
            // each live referent instead; a listener added twice is kept once.
            if (ObjectExt.equals(weak.get(), onIPCConnectedListener)) {
                return;
            }
        }
        onIPCConnectedListeners.add(new WeakReference<>(onIPCConnectedListener));
    }


    @Override
    @NonNull
    public SKCSerial getSKCSerial() {
        return skcSerial;
    }

    @Override
    @Nullable
    public IPCServer getIPCServerOrNull() {
        // Null before the first connection and after any detach, so callers must check it before
        // use.
        return ipcServer;
    }
}
