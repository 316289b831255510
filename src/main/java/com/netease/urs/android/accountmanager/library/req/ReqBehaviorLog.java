/*
 * Packs a list of log lines into a JSON call for a log service, with a signed token as the first
 * parameter. toJson builds the root object. buildSignedToken produces the token from a key fetched
 * through NELoginJni. newSingleEntry wraps each parameter in its own one-key object.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.am.expose.URSException;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.am.util.NELoginJni;
import com.netease.am.util.NetEaseSignUtil;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.entity.ContentType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;

public class ReqBehaviorLog implements Json {

    List<String> logs;

    /**
     * Only the reference is stored, and the lines are joined when toJson runs.
     */
    public ReqBehaviorLog(List<String> logs) throws URSException {
        this.logs = logs;
    }

    @Override
    public String toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("serviceName", "ursapp-log-service");
            root.put("methodName", "printLog");

            JSONArray array = new JSONArray();
            // A new token is built on each toJson call, so two calls give different bodies.
            array.put(newSingleEntry("index_1", buildSignedToken()));
            // The lines are joined with the two characters \n\r and then URL-encoded as utf-8. For
            // example, lines a and b become a%0A%0Db.
            array.put(newSingleEntry("index_2", URLEncoder.encode(Toolkits.concat(logs, "\n\r"),"utf-8")));
            // parameters holds the array serialized as a string, not as a nested JSON array.
            root.put("parameters", array.toString());
        } catch (Exception e) {
            XTrace.pStack(ReqBehaviorLog.class, e);
            URSException.throwError(e);
        }
        return root.toString();
    }

    /**
     * 生成验证Token：uuid、uuid、当前时间与其签名以"\n\r"连接后URL编码，
     * 签名内容为 uuid + uuid + 当前时间。
     */
    private String buildSignedToken() throws URSException {
        // The same UUID appears twice, both in the signed text and in the token.
        final String uuid = UUID.randomUUID().toString();
        final String time = "" + System.currentTimeMillis();
        String key = null;
        try {
            key = NELoginJni.getConsts(1);
            final String method = String.format("%s%s%s", uuid, uuid, time);
            // The signature is URL-encoded on its own first. The whole four-part string is then
            // encoded a second time.
            return URLEncoder.encode(String.format("%s\n\r%s\n\r%s\n\r%s",
                uuid, uuid, time, URLEncoder.encode(NetEaseSignUtil.sign(key, method), "utf-8")), "utf-8");
        } catch (Exception e) {
            // Any failure in the block, including fetching the key, is reported as HttpIOError
            // 2114.
            throw new HttpIOError(2114, "Can not resolve key parameter");
        }
    }

    private JSONObject newSingleEntry(final String key, final Object value) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION_JSON;
    }

    /**
     * A HashMap sized for one entry and seeded with the given pair.
     */
    class KeyValueMap extends HashMap<String, String>{
        KeyValueMap(String key, String value) {
           super(1);
            put(key,value);
        }
    }
}
