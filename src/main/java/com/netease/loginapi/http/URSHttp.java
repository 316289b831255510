/*
 * Sets up the SDK's HTTP layer once, in a static initializer that runs when the class is first
 * loaded. The initializer registers the JSON converter, builds the shared HttpConfig, the default
 * async builder and the retry helper, and saves them under GLOBAL_BUILDER_NAME. The factory
 * methods then create async or sync builders bound to that name, so each starts from the saved
 * defaults.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.http.AsyncHttpComms.AsyncCommsCallback;
import com.netease.loginapi.http.impl.DefaultURLBuilder;
import com.netease.loginapi.http.impl.URSRespReaderPicker;
import com.netease.loginapi.impl.task.SdkInitTask;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;
import com.netease.urs.android.http.utils.parameter.library.JsonConverter;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 通行证校验模块HTTP组件配置中心
 */
public class URSHttp implements MethodReserved {

    public static final String GLOBAL_BUILDER_NAME = "URSDK";

    static {
        ParameterUtils.setJsonConverter(new JsonConverter() {
            @Override
            public String toJson(Object object) {
                return LiteJson.toJson(object);
            }
        });

        // Both timeouts are 5 seconds, converted to 5000 ms; the charset comes from
        // ResponseReader.
        HttpConfig httpConfig = new HttpConfig()
        .setCharset(ResponseReader.DEFAULT_CHARSET)
        .addDefaultHeader("yd-version", "2.4.5")
        .addDefaultHeader("yd-version-code", String.valueOf(20051501))
        .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5))
        .setReadTimeout((int) TimeUnit.SECONDS.toMillis(5));


        // Read once at class load and captured by the SdkInitTask pretask.
        NEConfig sdkConfig = URSdk.getConfig(URSdk.gjProduct());
        // Responses with code 201 or 200 are accepted; the protocol is chosen from
        // NEConfig.isHttpsEnabled only at this point.
        AsyncCommsBuilder defCommsBuilder = new AsyncCommsBuilder()
        .setCommsLog(new CommsLog(1, 4))
        .setURLBuilder(new DefaultURLBuilder())
        .setAcceptCode(201, HttpURLConnection.HTTP_OK)
        .addPretask(new SdkInitTask(sdkConfig))
        .setResponseReaderPicker(new URSRespReaderPicker())
        .setHttpProtocal(NEConfig.isHttpsEnabled() ? "https" : "http");

        // The retry helper may switch requests from the listed primary host to the secondary one.
        GlobalHttpBuilder globalHttpBuilder = new GlobalHttpBuilder()
        .setHttpRetryHelper(
            new HttpRetryHelper("sdk2.login.example", new String[]{"sdk.login.example"}))
        .setDefAsyncCommsBuilder(defCommsBuilder)
        .setHttpConfig(httpConfig);
        // Saving must happen before getGlobalHttpBuilder or any builder looks the name up;
        // referring to URSHttp triggers this block first.
        globalHttpBuilder.save(GLOBAL_BUILDER_NAME);
    }

    /**
     * 获取全局HTTP组件构造器，它包含了全局HTTP配置、{@link HttpCommsBuilder}默认属性等。
     */
    public static GlobalHttpBuilder getGlobalHttpBuilder() {
        return GlobalHttpBuilder.obtain(GLOBAL_BUILDER_NAME);
    }

    /**
     * 获取异步HTTP组件构造器
     *
     * @param api 对应处理请求和应答的接口
     * @param callback {@link AsyncCommsCallback}，请求完成后回调
     */
    public static AsyncCommsBuilder async(int api, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(GLOBAL_BUILDER_NAME, api, callback);
    }

    public static AsyncCommsBuilder async(URSAPI api, AsyncCommsCallback callback) {
        // api must not be null, since its code is read directly.
        return async(api.code, callback);
    }

    public static AsyncCommsBuilder async(AsyncCommsCallback callback) {
        // Code 0 stands for a request with no API.
        return async(0, callback);
    }

    public static AsyncCommsBuilder async() {
        // The callback is null here.
        return async(null);
    }

    /**
     * 获取同步HTTP组件构造器
     *
     * @see HttpCommsBuilder#create()
     */
    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder(GLOBAL_BUILDER_NAME);
    }
}
