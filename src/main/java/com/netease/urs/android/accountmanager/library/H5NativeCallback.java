/*
 * Parses callback URLs sent back from H5 pages into module, result, action, host and argument
 * fields, then answers questions about them. handleUrl must succeed first. It accepts only URLs
 * whose host is in the TRUSTED_HOSTS list and whose path ends with native_callback, and only then
 * does it fill module, result, action and args. showToast, isSuccess, isActionEndingWith and
 * isHost read the fields it leaves behind.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 原生执行的回调,用于H5页面通知APP
 * <p/>
 * URS_SCHEME://host/native_callback?module=xxx&result=yyy&action=zzz&args=[param1;param2;param3]
 */
public class H5NativeCallback implements H5Consts{

    //只处理这些主机的URL
    public final static String[] TRUSTED_HOSTS = new String[]{
            "security.example",
            "aq.accounts.example",
            "guard.example"
    };
    /**
     * 关联的模块
     *
     * @see H5Consts#MODULE_ACCOUNT_CHANGE
     */
    public String module;
    /**
     * 操作结果,1-成功
     */
    public String result;

    /**
     * 操作, close-关闭
     */
    public String action;
    public String host;

    /**
     * 额外参数
     */
    public String[] args;


    /**
     * An empty or null args value yields an empty array; otherwise, for example, "a;b;c" splits
     * into three elements.
     */
    private String[] splitArgs(String action, String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            return new String[0];
        }
        return paramStr.split(PARAM_SEPARATOR);
    }

    /**
     * 当前操作是否以指定字符串结尾
     *
     * @return true,以指定字符串结尾
     */
    public boolean isActionEndingWith(String action) {
        // Returns false when no action was parsed; for example, the action "close" ends with
        // "close" and also with "se".
        return TextUtils.isEmpty(this.action) ? false : this.action.endsWith(action);
    }

    /**
     * 解析URL
     *
     * @param url url
     * @return true解析成功
     */
    public boolean handleUrl(String url) {
        try {
            URL srcUrl = new URL(url);
            // host is recorded before the host check, so it keeps the parsed host even when the
            // URL is then rejected.
            host = srcUrl.getHost();
            String path = srcUrl.getPath();
            if (Toolkits.inArray(host, TRUSTED_HOSTS) && path.endsWith("native_callback")) {
                Map<String, String> param = Toolkits.parseURLQueryParam(srcUrl.getQuery());
                module = param.get("module");
                result = param.get("result");
                action = param.get("action");
                args = splitArgs(module, param.get("args"));
                if (!TextUtils.isEmpty(action)) {
                    // Strips every slash, so an action of "close/" becomes "close".
                    action = action.replace("/", "");
                }
                return true;
            }
        } catch (Exception e) {
            //ignore
        }

        // A malformed URL, a host outside the list or a different path all end here with false;
        // parse errors are swallowed.
        return false;
    }

    /**
     * 显示提示
     * @param ctx 上下文
     * @return true-显示成功
     */
    public boolean showToast(Context ctx) {
        if (MODULE_TOAST.equals(module)) {
            // Relies on handleUrl having set args. Only the first argument is shown, URL-decoded
            // as UTF-8, and a decode failure shows an empty message.
            if (args.length > 0) {
                String msg = "";
                try {
                    msg = URLDecoder.decode(args[0], "utf-8");
                } catch (Exception e) {
                    //ignore
                }
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * 根据处理结果判断是否为成功
     *
     * @return true为成功
     */
    public boolean isSuccess() {
        return RESULT_SUCCESS.equals(result);
    }

    /**
     * Returns false when no host was parsed; otherwise it makes an exact, case-sensitive
     * comparison.
     */
    public boolean isHost(String host1) {
        return TextUtils.isEmpty(host) ? false : this.host.equals(host1);
    }
}
