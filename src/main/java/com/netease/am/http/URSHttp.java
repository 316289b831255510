/*
 * Entry point for the SDK's HTTP calls. Its static initializer runs once, before the first static
 * call, and installs the JSON converter for parameters. It then saves, under "URSDK", a global
 * builder holding the default config, the default async builder and the retry helper. async() and
 * sync() create builders bound to that name, so they start from those defaults.
 */
package com.netease.am.http;

import com.netease.am.expose.MethodReserved;
import com.netease.am.expose.URSAPI;
import com.netease.am.http.impl.URSRespReaderPicker;
import com.netease.am.http.impl.URSURLBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;
import com.netease.urs.android.http.utils.parameter.library.JsonConverter;

import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * Ursdk 中的 http 辅助器
 */
public class URSHttp implements MethodReserved {

    public static final String SDK_NAME = "URSDK";

    static {
        ParameterUtils.setJsonConverter(new JsonConverter() {
			@Override
			public String toJson(Object object) {
				return LiteJson.toJson(object);
			}
		});

        // Charset utf-8, two version headers, and 5000 ms connect and read timeouts apply to every
        // request made through this global.
        HttpConfig defaultConfig = new HttpConfig()
                .setCharset(ResponseReader.DEFAULT_CHARSET)
                .addDefaultHeader("yd-version", "1.0.0")
                .addDefaultHeader("yd-version-code", String.valueOf(1))
                .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5))
                .setReadTimeout((int) TimeUnit.SECONDS.toMillis(5));

        // 默认创建一个异步请求的创建者
        AsyncCommsBuilder builder = new AsyncCommsBuilder()
                .setCommsLog(new CommsLog(1, 4))
                .setURLBuilder(new URSURLBuilder())
                .setAcceptCode(201, 200)
                .setResponseReaderPicker(new URSRespReaderPicker())
                .setHttpProtocal("https");
        
        // 初始化全局请求器
        new GlobalHttpBuilder()
        		// 设置备份 Host
        		.setHttpRetryHelper(new HttpRetryHelper(AppEnv.serverHost("sdk2.login.example"),
        				new String[]{ AppEnv.serverHost("sdk.login.example") }))
                .setDefAsyncCommsBuilder(builder)
                .setHttpConfig(defaultConfig)
                .save(SDK_NAME);
    }

    /**
     * 发起一个异步请求
     */
    public static AsyncCommsBuilder async(int from, AsyncHttpComms.AsyncCommsCallback callback) {
        // Every async overload ends here; the others pass the API's code, 0 as id, or a null
        // callback.
        return new AsyncCommsBuilder(URSHttp.SDK_NAME, from, callback);
    }

    public static AsyncCommsBuilder async(URSAPI from, AsyncHttpComms.AsyncCommsCallback callback) {
        return async(from.code, callback);
    }

    public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback callback) {
        return async(0, callback);
    }

    public static AsyncCommsBuilder async() {
        return async((AsyncHttpComms.AsyncCommsCallback) null);
    }

    public static SyncCommsBuilder sync() {
        // The static block has run by this point, so the new builder finds the saved global and
        // copies its default async settings.
        return new SyncCommsBuilder(URSHttp.SDK_NAME);
    }
}
