/*
 * Runs each request on a background executor and posts the outcome to the Android main thread. The
 * task first checks the network. It then passes the request through the client's interceptors and
 * a final server-calling interceptor, and turns the reply into a value. Errors are also reported
 * through SDK statistics, except failures of the log upload itself. The main-thread Handler and
 * the server interceptor are held per executor instance.
 */
package com.netease.urs.ext.http;

import android.os.Handler;
import android.os.Looper;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.usage.NLazy;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.chain.XInterceptorChain;
import com.netease.urs.ext.http.interceptor.CallServerInterceptor;
import com.netease.urs.ext.http.interceptor.XInterceptor;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class XHttpExecutor {
    /**
     * Main-thread Handler that posts deliverResult and deliverError, so callbacks run on the UI
     * thread whatever worker ran the request.
     */
    private final NLazy<Handler> mainHandler = new NLazy<>(new NFunc0R<Handler>() {
        @Override
        public Handler call() {
            return new Handler(Looper.getMainLooper());
        }
    });

    private final NLazy<XInterceptor> callServerInterceptor = new NLazy<>(new NFunc0R<XInterceptor>() {
        @Override
        public XInterceptor call() {
            return new CallServerInterceptor();
        }
    });
    private final ExecutorService defaultExecutor;
    private final WeakReference<IServiceKeeperMaster> serviceKeeperRef;

    public XHttpExecutor(ExecutorService executor, IServiceKeeperMaster serviceKeeper) {
        defaultExecutor = executor;
        serviceKeeperRef = new WeakReference<>(serviceKeeper);
    }

    public <T> void dispatch(ExecutorService executor, final XRequest request, final InternalCallback<T> callback) {
        // A null executor from the client falls back to the one given at construction.
        ExecutorService service = executor == null ? defaultExecutor : executor;
        service.execute(new URSRequestRunnable(request.getUri().toString()) {
            @Override
            public void run() {
                try {
                    // Fails before any interceptor runs when no network is available; the catch
                    // block below turns this into an error callback.
                    if (!NetworkUtil.isAvailable()) {
                        throw URSException.create(772002, "网络不可用");
                    }
                    XHttpClient client = request.getClient();

                    // The target type comes from the callback; with no callback, or a callback
                    // with no class, the body is converted to a HashMap.
                    Class<T> clazz = null;
                    if (callback != null) {
                        clazz = callback.getClazz();
                    }
                    if (clazz == null) {
                        //noinspection unchecked
                        clazz = (Class<T>) HashMap.class;
                    }
                    // executeChain also records clazz as the response type that the converter
                    // reads.
                    XResponse response = executeChain(client, request, clazz);
                    Object result;
                    // Requests whose URI starts with the device upload address skip conversion,
                    // and their reply stream is read as plain text.
                    if (request.getUri().toString().startsWith(XUrl.DEVICE.UPLOAD)) {
                        result = readStream(response.getStream());
                    } else {
                        result = convertResponse(client, request, response);
                    }
                    // A null result fails with 660003 only when retry is off; with retry on, null
                    // is delivered to the callback unchanged.
                    if (!request.isRetryEnabled()) {
                        if (result == null) {
                            throw URSException.create(660003,
                                    "Json error: Type = " + clazz + "; response data = " + response.getBody());
                        }
                    }

                    if (callback != null) {
                        // Copied into a final local so the posted Runnable can capture it.
                        final Object value = result;
                        mainHandler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.deliverResult(response.getStatusCode(), (T) value);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Every exception, including the ones thrown above, becomes a URSException
                    // whose code goes into the statistics report.
                    final URSException error = URSException.convert(e);
                    String failApi = request.getUri().toString();
                    // failures of the log upload itself are not reported again
                    if (!failApi.equals(XUrl.LOG.LOG_UPLOAD)) {
                        SDKStatisticsBuilder
                                .newInstance()
                                .setException(e)
                                .setCode(error.code)
                                .setDescription("BUSINESS_EXCEPTION:" + request.getUri().toString() + ":" + error)
                                .upload(serviceKeeperRef.get());
                    }
                    // Errors also reach the callback on the main thread.
                    if (callback != null) {
                        mainHandler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.deliverError(error);
                            }
                        });
                    }
                }
            }
        });
    }

    private <T> T convertResponse(XHttpClient client, XRequest request, XResponse response) {
        // Converts the body to the type that executeChain stored on the response, using the
        // client's converter.
        return (T) client.getResponseConverter().convert(request, response.getBody(), response.getResponseType());
    }

    /**
     * Builds a fresh list on each call: the client's interceptors in the order they were added,
     * then the server-calling interceptor last, so every client interceptor sees the request
     * before the network call. The chain starts at index 0 of this list.
     */
    private XResponse executeChain(XHttpClient client, XRequest request, Type type) throws Exception {
        List<XInterceptor> lists = new ArrayList<>();
        List<XInterceptor> interceptors = client.getInterceptors();
        if (interceptors != null) {
            lists.addAll(interceptors);
        }
        lists.add(callServerInterceptor.get());
        XInterceptorChain chain = new XInterceptorChain(lists, 0, request);
        XResponse response = chain.proceed(request);
        response.setResponseType(type);
        return response;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and closes the reader even when a read
     * throws; a null stream gives null, and an empty one gives an empty string.
     */
    public String readStream(InputStream inputStream) throws IOException {
        String respJson = null;
        if (inputStream != null) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            try {
                char[] buff = new char[1024];
                int read = -1;
                StringBuilder stringBuilder = new StringBuilder();
                while ((read = rd.read(buff)) != -1) {
                    stringBuilder.append(buff, 0, read);
                }
                respJson = stringBuilder.toString();
            } finally {
                rd.close();
            }
        }
        return respJson;
    }
}
