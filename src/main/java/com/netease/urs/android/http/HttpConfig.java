/*
 * Holds the connection settings for HTTP requests: timeouts, redirect, cache, keep-alive, charset,
 * default headers, HTTPS trust manager and hostname verifier, plus a bitmask of log switches.
 * Every setter returns the same instance so calls can be chained, and create hands the finished
 * configuration to a new HttpExecutor. HttpRequest.applyHttpConfig copies these values onto each
 * connection it opens. clone gives an independent header list while sharing the HTTPS objects.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

public class HttpConfig implements Cloneable {
    /* 日志标记 */
    public static final int MASK_HEAD_LOG = 0x1;
    /* 全局日志开关,该值其实类似一个开关类型 */
    public static final int MASK_GLOBAL_LOG = 0x1 << 7;
    /* 是否开启Log,请看MASK_类型的值 */
    private int log = 0;
    /* 是否默认开启URL重定向 */
    private boolean redirect = true;
    /* 默认读取超时 */
    private int readTimeout = (int) TimeUnit.SECONDS.toMillis(5);
    /* 默认连接超时 */
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(3);
    /* 默认保持长连接 */
    private boolean keepAlive = true;

    // default:UTF-8
    private String charset = "utf-8";

    /**
     * Null until addDefaultHeader or setDefaultHeaders is called. getDefaultHeaders hands out a
     * copy, but setDefaultHeaders keeps the caller's own list, so later edits to that list show up
     * here.
     */
    private List<Header> defaultHeaders;
    /* 默认情况下不使用本地缓存 */
    private boolean useCache = false;

    /* 用于https构造SSLSocket,如果不指定,则使用默认的 */
    private TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;

    /**
     * 添加默认的请求头
     *
     * @param name
     * @param value
     * @return
     */
    public HttpConfig addDefaultHeader(String name, String value) {
        // The list is created lazily with room for five headers, so a config without default
        // headers keeps null.
        if (this.defaultHeaders == null) {
            defaultHeaders = new ArrayList<>(5);
        }
        defaultHeaders.add(new BasicHttpHeader(name, value));
        return this;
    }

    public HttpExecutor create() {
        return new HttpExecutor(this);
    }

    /**
     * 关闭日志，具体类型为MASK_XXX
     *
     * @param types
     *            日志类型
     * @return
     */
    public HttpConfig disabeLog(int... types) {
        for (int type : types) {
            // Clears each given bit: with log 0x81 and type MASK_HEAD_LOG, ~0x1 & 0x81 gives 0x80,
            // which leaves only the global switch set.
            this.log = (~type) & this.log;
        }
        return this;
    }

    /**
     * 开启日志，具体类型为MASK_XXX
     *
     * <pre>
     *
     * <b>注意日志只有在同时开启MASK_GLOBAL_LOG时才会输出</b>
     * </pre>
     *
     * @param types
     *            日志类型
     * @return
     */
    public HttpConfig enableLog(int... types) {
        for (int type : types) {
            // Bits accumulate, so enabling MASK_HEAD_LOG alone gives 0x1, which isLogEnabled still
            // rejects until MASK_GLOBAL_LOG (0x80) is also set.
            this.log |= type;
        }
        return this;
    }

    /**
     * 返回返回字符集默认是UTF-8
     *
     * @return the charset
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 返回连接超时
     *
     * @return the connectTimeout
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * @return the defaultHeaders
     */
    public List<Header> getDefaultHeaders() {
        // A copy is returned, so callers can add to or remove from the result without changing
        // this config.
        return defaultHeaders == null ? null : new ArrayList<Header>(
                defaultHeaders);
    }

    /**
     * @return the hostnameVerifier
     */
    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * @return the trustManager
     */
    public TrustManager getHttpsTrustManager() {
        return trustManager;
    }

    /**
     * 返回读取超时
     *
     * @return the readTimeout
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * @return the keepAlive
     */
    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * 判断某种类型的日志是否开启
     *
     * @param type
     * @return
     */
    public boolean isLogEnabled(int type) {
        // Both the global bit and some bit of type must be set: with log 0x81,
        // isLogEnabled(MASK_HEAD_LOG) is true, and with log 0x1 it is false. Passing
        // MASK_GLOBAL_LOG itself returns true whenever logging is switched on globally.
        return (this.log & MASK_GLOBAL_LOG) != 0 && (type & this.log) != 0;
    }

    /**
     * 是否自动重定向
     *
     * @return the redirect
     */
    public boolean isRedirect() {
        return redirect;
    }

    /**
     * @return the useCache
     */
    public boolean isUseCache() {
        return useCache;
    }

    /**
     * 字符集
     *
     * @param charset 字符集
     * @return 为了ok风格
     */
    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * 设置连接超时,单位是毫秒<br/>
     * .默认是3秒
     *
     * @param connectTimeout 连接超时
     * @return 为了ok风格
     * @see java.net.URLConnection#setConnectTimeout(int)
     */
    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * 设置全局默认请求头,而不是某次请求的
     *
     * @param headerList
     * @return for style
     */
    @SuppressWarnings("unchecked")
    public HttpConfig setDefaultHeaders(List<Header> headerList) {
        // The list reference is stored without copying, and null removes all default headers.
        this.defaultHeaders = headerList;
        return this;
    }

    /**
     * 设置Https Host验证
     *
     * @param hostnameVerifier
     * @return
     */
    public HttpConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * 设置Https信任管理器
     *
     * @param trustManager
     * @return 为了ok风格
     */
    public HttpConfig setHttpsTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

    public HttpConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * 设置读取超时,单位是毫秒<br/>
     * .默认是5秒
     *
     * @param readTimeout 读取超时
     * @return 为了ok风格
     * @see java.net.URLConnection#setReadTimeout(int)
     */
    public HttpConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 是否自动重定向,默认是开启的
     *
     * @param redirect
     * @return 为了ok风格
     * @see java.net.HttpURLConnection#setFollowRedirects(boolean)
     */
    public HttpConfig setRedirect(boolean redirect) {
        this.redirect = redirect;
        return this;
    }

    /**
     * 是否使用本地Cache
     *
     * @param useCache
     * @return
     */
    public HttpConfig setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    @Override
    public String toString() {
        // Reports only the timeouts, the default headers and whether a trust manager is set; the
        // other fields are left out.
        StringBuilder sb = new StringBuilder("HttpConfig[").append(super.toString()).append("]:").append("ConnTimeout:")
                .append(connectTimeout).append(", ").append("ReadTimeout:")
                .append(readTimeout).append(", ").append("DefaultHeaders:")
                .append(defaultHeaders == null ? "No" : defaultHeaders)
                .append(" HttpsSettings:").append(trustManager != null ? "Yes" : "No");
        return sb.append("\n").toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public HttpConfig clone() {
        HttpConfig cloned = null;
        try {
            // super.clone copies every field shallowly, so the header list is replaced below with
            // a fresh copy, letting the clone add headers without touching this instance.
            cloned = (HttpConfig) super.clone();
            if (defaultHeaders != null) {
                cloned.defaultHeaders = new ArrayList<>(defaultHeaders);
            }
            // The trust manager and hostname verifier remain shared between both instances.
            cloned.trustManager = this.trustManager;
            cloned.hostnameVerifier = this.hostnameVerifier;
        } catch (Exception ignored) {
            // If cloning throws, this same instance is returned instead of a copy.
            return this;
        }
        return cloned;
    }
}
