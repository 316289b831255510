/*
 * Pulls a QR product and uuid out of scanned QR text, which is read either as a URL whose query
 * holds the values or, when the text is not a URL, as a JSON object. If a URL's query lacks them,
 * the URL is kept so the caller can handle the code remotely.
 */
package com.netease.urs.modules.login.manager.qr;

import android.text.TextUtils;

import com.netease.urs.err.URSException;
import com.netease.urs.utils.CommonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二维码信息
 */
class NEQRCodeInfo {
    public String urlParam;
    public String qrProduct;
    public String uuid;
    public URL url;
    public String url2Param;


    public NEQRCodeInfo(String qrCode) throws URSException {
        parseString(qrCode);
    }

    private void parseString(String qrCode) throws URSException {
        // Empty or null text leaves every field null, so isValid and hasUrl both return false.
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        URL url = null;
        try {
            url = new URL(qrCode);
        } catch (MalformedURLException e) {
            // ignore
        }

        if (url != null) {
            parseUrl(url);
        } else {
            parseJson(qrCode);
        }
    }

    private void parseJson(String json) throws URSException {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Map<String, String> kvs;
        try {
            JSONObject jsonObject = new JSONObject(json);
            kvs = new HashMap<>();
            kvs.put("", jsonObject.getString("qrProduct"));
            kvs.put("", jsonObject.getString(""));
        } catch (Exception e) {
            // Any JSON failure, such as a missing key, becomes error 660003.
            throw URSException.create(660003, "" + json, e);
        }

        this.uuid = kvs.get("");
        this.qrProduct = kvs.get("");
    }


    private void parseUrl(URL url) throws URSException {
        String query;
        try {
            query = url.getQuery();
        } catch (Exception e) {
            throw URSException.create(661008, "", e);
        }

        Map<String, String> kvs = CommonUtil.parseQuery(query);
        uuid = kvs.get("");
        qrProduct = kvs.get("");

        urlParam = kvs.get("url");

        url2Param = kvs.get("url2");
        // This is the fallback for URL codes without both values: uuid is read from the uuid
        // parameter and the URL is kept, which is what makes hasUrl true.
        if (!isValid()) {
            uuid = kvs.get("uuid");
            this.url = url;
        }
    }

    public boolean isValid() {
        return CommonUtil.allNotEmpty(uuid, qrProduct);
    }


    /**
     * 是否带有需要请求的url
     */
    public boolean hasUrl() {
        return CommonUtil.allNotEmpty(url);
    }
}
