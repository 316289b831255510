/*
 * Makes sure the config holds an id and key, fetching them from the initSdk service only when
 * either is missing, and returns them as a map. Fetched values are written into the config and
 * persisted with saveConfig before the map is built. execute is synchronized, so calls on one
 * instance run one at a time, and a second call sees the values the first one stored.
 */
package com.netease.loginapi.impl.task;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AbstractPretask;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.tool.HttpUtil;
import com.netease.loginapi.library.vo.InitSdkRequest;
import com.netease.loginapi.library.vo.InitSdkResponse;
import com.netease.urs.android.http.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化预处理
 */
public class SdkInitTask extends AbstractPretask implements MethodReserved {

    public SdkInitTask(NEConfig config) {
        super(config);
    }

    @Override
    public synchronized Object execute() throws PretaskException {
        String id = mConfig.getId();
        String key = mConfig.getKey();
        // An id or key that is null or "" starts a new request. When both are present, no network
        // call is made and the stored pair is returned.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            // 未获取id和key，进行初始化
            try {
                String u = HttpUtil.buildUrl("/services/initSdk");
                InitSdkResponse response = (InitSdkResponse) URSHttp.sync()
                        .setURSAPIBuilder(new URSAPIBuilder(null).config(mConfig))
                        .want(InitSdkResponse.class).read(HttpMethod.POST, u, new InitSdkRequest(mConfig));
                // A reply that fails its signature check is rejected with business error 444
                // before anything is stored, so the config keeps its old values.
                if (!response.isSignValid()) {
                    throw URSException.ofBisuness(444, "Invalid sign");
                }
                // Each assignment inside the call updates both the config and the local variable,
                // so the map below holds the new values.
                mConfig.setId(id = response.getId());
                mConfig.setKey(key = response.getKey());
                // 保存id+key
                mConfig.saveConfig();
            } catch (Exception e) {
                // Any failure, including the signature error above, is wrapped in a
                // PretaskException that names this task.
                throw new PretaskException(this, URSException.from(e));
            }
        }

        // 返回id+key
        Map<String, String> idAndKey = new HashMap<String, String>(2);
        idAndKey.put("id", id);
        idAndKey.put("key", key);
        return idAndKey;
    }

    @Override
    public URSAPI getAPI() {
        return URSAPI.SDK_INIT;
    }
}
