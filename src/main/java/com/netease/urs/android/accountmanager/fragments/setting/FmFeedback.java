/*
 * Shows a feedback web page in FmWebView and installs a JavaScript bridge named "ursapp" once the
 * WebView is ready. The page calls jsonp with a JSON string that names an API and a callback. Only
 * getRequestHeader is answered: the callback receives two request headers built by
 * BaseJsonRequest.
 */
package com.netease.urs.android.accountmanager.fragments.setting;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.req.BaseJsonRequest;
import com.netease.urs.android.accountmanager.tools.MASCHelper;
import com.netease.urs.android.http.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 意见反馈
 */

public class FmFeedback extends FmWebView {
    /**
     * Serves as the owner class for Tracker.logError.
     */
    static final Class ownerClass = FmFeedback.class;
    static final String getRequestHeaderApi = "getRequestHeader";

    @Override
    protected String getDefaultUrl() {
        return "https://help.example/faq/feedback.html";
    }

    @Override
    public void onWebViewReady(WebView webView) {
        addJsBridge(webView);
    }

    public class HNBridge {

        @JavascriptInterface
        public void jsonp(String jsonPram) {
            try {
                JSONObject obj = new JSONObject(jsonPram);
                String apiName = obj.optString("apiName");
                String callbackName = obj.optString("callback");
                JSONObject params = new JSONObject();
                // A request with no callback name, or with any other apiName, falls through to the
                // error log below.
                if (!TextUtils.isEmpty(callbackName)) {
                    if (getRequestHeaderApi.equals(apiName)) {
                        BaseJsonRequest invoker = new BaseJsonRequest();
                        Header header = invoker.createBizHeader();
                        params.put(header.getName(), header.getValue());
                        header = invoker.createDeviceInfoHeader();
                        params.put(header.getName(), header.getValue());
                        MASCHelper.callJavascript(webView, callbackName, params.toString());
                        // Returning here skips the error log that every other non-exception path
                        // reaches.
                        return;
                    }
                }
                Tracker.logError(ownerClass, "Resolve input json error: %s", jsonPram);
            } catch (JSONException e) {
                // malformed input is ignored
            }
        }
    }

    private void addJsBridge(WebView webView) {
        webView.addJavascriptInterface(new HNBridge(), "ursapp");
    }
}
