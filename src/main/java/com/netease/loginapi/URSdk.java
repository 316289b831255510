/*
 * Static entry point that keeps a registry of global error handlers keyed by error type and
 * creates API objects or builders for a product key. Each factory method reads the key's config
 * through SDKManager.getInstance, so an unknown key gets a fresh manager whose config is null, and
 * a destroyed manager still in the map makes the call throw. CompatCallback reads the handler
 * registry when an error comes back.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.am.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.am.util.Commons;

public class URSdk extends NELoginAPIFactory implements MethodReserved {

    /**
     * One handler per error type; adding another handler of the same type replaces the earlier
     * one.
     */
    private static final SparseArray<URSErrorHandler> globalErrorHandlers = new SparseArray<URSErrorHandler>();

    /**
     * Accepts the three URSException type constants plus 7, the type CompatCallback consults first
     * for every error.
     */
    private static boolean isValidErrorType(int errorType) {
        return Commons
                .inArray(
                        errorType,
                        new int[] {
                                com.netease.loginapi.expose.URSException.RUNTIME_EXCEPTION,
                                com.netease.loginapi.expose.URSException.IO_EXCEPTION,
                                com.netease.loginapi.expose.URSException.BUSINESS_EXCEPTION,
                                7
                        });
    }

    /**
     * A null handler is ignored; a handler whose type is not accepted throws a RuntimeException.
     */
    public static void addGlobalErrorHandler(URSErrorHandler errorHandler) {
        if (null != errorHandler) {
            if (!isValidErrorType(errorHandler.getErrorType())) {
                throw new RuntimeException("未知的的错误处理器被添加");
            }
            globalErrorHandlers.put(errorHandler.getErrorType(), errorHandler);
        }
    }

    /**
     * Builds the API immediately with default options; customize returns the builder instead so a
     * tag, progress or interval can be set first.
     */
    public static URSAPIs attach(String productKey,
            URSAPICallback ursapiCallback) {
        return new URSdkImpl(getContext(), new URSAPIBuilder(getContext(),
                ursapiCallback, productKey).config(getConfig(productKey)));
    }

    public static URSAPIBuilder customize(String productKey,
            URSAPICallback ursapiCallback) {
        return new URSAPIBuilder(getContext(), ursapiCallback, productKey)
                .config(getConfig(productKey));
    }

    public static NEConfig getConfig(String productKey) {
        return SDKManager.getInstance(productKey).getConfig();
    }

    public static Context getContext() {
        return SDKManager.getContext();
    }

    public static URSErrorHandler getGlobalErrorHandler(int errorType) {
        return globalErrorHandlers.get(errorType);
    }

    /**
     * Removal goes by the handler's type, so it removes whichever handler is currently registered
     * for that type.
     */
    public static void removeGlobalErrorHandler(URSErrorHandler errorHandler) {
        if (null != errorHandler) {
            globalErrorHandlers.remove(errorHandler.getErrorType());
        }
    }

}
