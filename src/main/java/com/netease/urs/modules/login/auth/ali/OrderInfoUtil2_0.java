package com.netease.urs.modules.login.auth.ali;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the auth info string of an Alipay login (app login, "kuaijie" scope): the parameters,
 * then their signature with the client's private key.
 */
class OrderInfoUtil2_0 {

    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId, boolean rsa2) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("pid", pid);
        map.put("apiname", "com.alipay.account.auth");
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", AlipayAuthConfig.DEFAULT_SCOPE);
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /**
     * key=value pairs in key order, values URL-encoded, joined by "&".
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * "sign=" and the URL-encoded signature of the pairs (values as they are) in key order.
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        return "sign=" + encode(SignUtils.sign(join(map, false), privateKey, rsa2));
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            sb.append(key).append('=').append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
