/*
 * Hosts a share-login page inside a WebView and relays calls between the page's JavaScript and a
 * Callback supplied by the caller. open installs the JS bridge and both web clients, stores the
 * pending data, login type and callback, then loads the login URL built from the SDK config.
 * Bridge messages arrive on jsHandler and are dispatched by method name, and replies go back
 * through JsMessage.send tagged with the stored messageId. Each time a page on the login host
 * finishes loading, the pending data is passed to the page's dataready function. Detaching from
 * the window drops queued handler messages and releases the bridge.
 */
package com.netease.loginapi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.SdkLog;
import com.netease.loginapi.jsbridge.JsMessage;
import com.netease.loginapi.jsbridge.JsBridge;
import com.netease.loginapi.jsbridge.JsBridgeSetup;
import com.netease.loginapi.library.vo.ConfigRequest;
import com.netease.loginapi.http.tool.HttpUtil;
import com.netease.loginapi.util.DebugLog;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoginWebView extends WebView {

    private final static String LOG_TAG = "LoginWebView";

    private WebChromeClient chromeClient;
    private JsBridge jsBridge;
    private int messageId;
    private Callback callback;
    private String pendingData;
    private int loginType;

    /**
     * Receives the messages the bridge posts once jsBridge.init has been given this handler; only
     * what 1000 is acted on, and other codes are ignored. It is set to null on detach.
     */
    private Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SdkLog.d(LOG_TAG, "handle js message");
            switch (msg.what) {
                case 1000: {
                    handleJsMessage((JsMessage) msg.obj);
                    break;
                }
            }
        }
    };

    public ShareLoginWebView(Context context) {
        this(context, null);
    }

    public ShareLoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setupWebView runs first so the bridge and clients are in place before loadLoginPage starts
     * navigation, and the fields are set before loading because onPageFinished reads pendingData
     * and handleJsMessage calls callback, which must not be null.
     */
    public void open(String pendingData, int loginType, Callback callback, String nickname) {
        setupWebView();
        this.pendingData = pendingData;
        this.loginType = loginType;
        this.callback = callback;
        loadLoginPage(nickname);
    }

    /**
     * replyOk and replyResult answer this id; handleJsMessage also overwrites it with each
     * selectTicket message's id, so by default a reply goes to the latest selectTicket.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }


    @Override
    protected void onDetachedFromWindow() {
        // The null check matters because the first detach nulls the handler, so a later detach
        // skips this block.
        if (jsHandler != null) {
            jsHandler.removeCallbacksAndMessages(null);
            jsHandler = null;
        }
        if (jsBridge != null) {
            jsBridge.release();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Every method is an empty default, so callers override only the events they need.
     */
    public static class Callback {
        public void onTicketSelected(String ticket) {
        }

        public void onClose() {
        }
    }


    /**
     * Sends {"code":0} as the answer to the current messageId; a JSONException is only logged and
     * nothing is sent.
     */
    public void replyOk() {
        JSONObject retval = new JSONObject();
        try {
            retval.put("code", 0);
            JsMessage.send(retval, messageId);
        } catch (JSONException ex) {
            SdkLog.e(LOG_TAG, SdkLog.stackTraceOf(ex));
        }
    }

    public void replyResult(int status, Object result) {
        JSONObject retval = new JSONObject();
        try {
            retval.put("code", status);
            // The message key is added only for a non-null result, using its toString; for example
            // status 2 with result "x" sends {"code":2,"message":"x"}, while a null result sends
            // only {"code":2}.
            if (result != null) {
                retval.put("message", result.toString());
            }
            JsMessage.send(retval, messageId);
        } catch (JSONException ex) {
            SdkLog.e(LOG_TAG, SdkLog.stackTraceOf(ex));
        }
    }


    private void handleJsMessage(JsMessage message) {
        String method = message.method;

        // The body must be JSON with a string field "ticket"; invalid JSON or a missing field
        // throws JSONException, which is logged, and the callback is not called. The id is stored
        // before parsing so a later reply targets this message.
        if (method.equals("selectTicket")) {
            String ticket = message.body;
            this.messageId = message.id;
            SdkLog.d(LOG_TAG, ticket);
            try {
                JSONObject object = new JSONObject(ticket);
                String str = object.getString("ticket");
                SdkLog.d(LOG_TAG, "select ticket: " + str);
                this.callback.onTicketSelected(str);
            } catch (JSONException e) {
                SdkLog.e(LOG_TAG, SdkLog.stackTraceOf(e));
            }

        } else if (method.equals("close")) {
            // Both "close" and "closeWebView" end in the same onClose call.
            this.callback.onClose();
        } else if (method.equals("closeWebView")) {
            this.callback.onClose();
        } else {
            SdkLog.d(LOG_TAG, "cannot find methiod: " + method);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        //设置WebView是否支持Javascript
        getSettings().setJavaScriptEnabled(true);
        // Order matters: install prepares this view, then the shared bridge instance is bound to
        // jsHandler and this view.
        JsBridgeSetup.install(this);
        jsBridge = JsBridge.getInstance();
        jsBridge.init(jsHandler, this);
        chromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The application context is attached when progress reaches 100, which can happen
                // more than once as pages load.
                if (newProgress == 100) {
                    if (jsBridge != null) {
                        jsBridge.attachContext(getContext().getApplicationContext());
                    }
                }
            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                SdkLog.e("jsbridge", consoleMessage.message());
                SdkLog.e("jsbridge", "linenubmer  is :\t" + consoleMessage.lineNumber());
                // Returning false leaves the WebView's default console handling in place after
                // logging.
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                //handle The JS bridge called.
                if (jsBridge != null && jsBridge.handlePrompt(message)) {
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };
        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true always stops the WebView from navigating by itself, so only URLs
                // on the login host are loaded (again, explicitly) and all other links are
                // dropped.
                if (isLoginHost(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SdkLog.d(LOG_TAG, "onPageFinished");
                // Pages from other hosts never receive dataready.
                if (isLoginHost(url)) {
                    notifyDataReady();
                }
            }
        });
    }


    private void loadLoginPage(String nickname) {
        // Any loginType above 1 maps to 2 and everything else, including 0 and negatives, to 1;
        // for example 3 gives 2 and 1 gives 1.
        int type = this.loginType > 1 ? 2 : 1;
        String url = "https://share.login.example/sharelg/view.do";
        // The ConfigRequest is turned into query parameters and appended to the fixed page URL.
        String paramUrl = HttpUtil.appendParams(url, ParameterUtils.parameterize(new ConfigRequest(type, URSdk.getConfig(nickname))));
        DebugLog.print(LOG_TAG, paramUrl);
        loadUrl(paramUrl);
    }

    private static boolean isLoginHost(String url) {
        // A null URL yields a null host, which makes the comparison false; the match is exact, so
        // subdomains or different letter case do not count.
        String host = url == null ? null : Uri.parse(url).getHost();
        return "share.login.example".equals(host);
    }

    private void notifyDataReady() {
        // String.valueOf turns a null pendingData into the text null before quoting, and quote
        // adds JSON string quotes and escapes. Each '%' becomes '%25' so the page receives literal
        // percent signs when the javascript: URL is percent-decoded; for example a%b is sent as
        // "a%25b".
        String arg = JSONObject.quote(String.valueOf(pendingData)).replace("%", "%25");
        String js = "javascript:dataready(" + arg + ")";
        SdkLog.d(LOG_TAG, js);
        loadUrl(js);
    }

}
