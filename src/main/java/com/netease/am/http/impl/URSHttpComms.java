/*
 * Performs blocking HTTP requests: it turns a method, URL and parameter object into an
 * HttpRequest, sends it through an HttpExecutor with retries, and converts the response into a
 * typed result. read is the main path: it logs, collects headers from the parameters, calls
 * buildRequest, then execute, then a ResponseReader chosen by pickReader, and finally closes the
 * response. get and post skip the reader and return the raw response. The HttpCommsBuilder is
 * shared by all these steps; it supplies headers, mock settings, log points, compression and
 * readers, and failures surface as URSException.
 */
package com.netease.am.http.impl;

import android.text.TextUtils;

import com.netease.am.AMURSdk;
import com.netease.am.expose.URSAPI;
import com.netease.am.expose.URSException;
import com.netease.am.expose.Verifiable;
import com.netease.am.http.CommsLog;
import com.netease.am.http.GlobalHttpBuilder;
import com.netease.am.http.HttpComms;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.HttpHeaderProvider;
import com.netease.am.http.HttpReqBundle;
import com.netease.am.http.HttpRetryHelper;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.refactor.error.local.ConnectError;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.am.http.tool.HttpUtils;
import com.netease.am.library.URSBaseResponse;
import com.netease.am.util.Devices;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class URSHttpComms implements HttpComms {

    /**
     * 最大重试次数
     */
    static final int MAX_RETRIES = 10;
    static final String RETRY_TAG = "HTTP_RETRY";
    /**
     * Source of headers, mock state, log points, readers and compression for every request this
     * instance sends.
     */
    private HttpCommsBuilder builder;
    /**
     * Sends every request; its config also supplies the charset for form-encoded POST bodies.
     */
    private HttpExecutor executor;

    public URSHttpComms() {
        this(null, null);
    }

    public URSHttpComms(HttpCommsBuilder builder) {
        this(null, builder);
    }

    /**
     * @param config HTTP执行器的配置
     * @param builder 构建器
     */
    public URSHttpComms(HttpConfig config, HttpCommsBuilder builder) {
        // Log point 16 turns on executor logging in the config passed as an argument.
        if (builder != null && builder.isLogPointEnabled(16) && config != null) {
            config.enableLog(128, 1);
        }
        // A config held by the builder takes precedence over the argument.
        config = builder != null && builder.getHttpConfig() != null ? builder.getHttpConfig()
                : config;
        executor = new HttpExecutor(config);
        this.builder = builder;
    }

    /**
     * <pre>
     * 依据HTTP 方法及参数构造HTTP请求
     * {@link HttpGet}需要传入{@link List}的{@link NameValuePair}方为有效参数
     * {@link HttpPost}需要传入{@link List}的{@link NameValuePair}或
     * {@link HttpEntity}方为有效參數
     * </pre>
     */
    @SuppressWarnings("unchecked")
    private HttpRequest buildRequest(HttpMethod method, String requestUrl,
            Object queryParams) throws Exception {
        // A missing method defaults to GET.
        if (method == null) {
            method = HttpMethod.GET;
        }
        // Parameters are normalised first: Parameterizable objects are flattened by
        // ParameterUtils, Json becomes a JsonEntity, and null becomes an empty list; other objects
        // pass unchanged to the method switch.
        if (queryParams != null) {
            if (queryParams instanceof Parameterizable) {
                queryParams = ParameterUtils
                        .parameterize((Parameterizable) queryParams);
            } else if (queryParams instanceof List) {
                // An empty list is replaced with a fresh empty list; for a non-empty list, only
                // the first element is checked for NameValuePair.
                if (((List<NameValuePair>) queryParams).size() == 0) {
                    queryParams = new ArrayList<NameValuePair>(0);
                } else if (!(((List<?>) queryParams).get(0) instanceof NameValuePair)) {
                    throw new HttpIOError(HttpIOError.UNSUPPORT_REQUEST_PARAMS,
                            "http query parameter must be instanceof List<NameValuePair>");
                }
            } else if (queryParams instanceof Json) {
                queryParams = new JsonEntity((Json) queryParams);
            }
        } else {
            queryParams = new ArrayList<NameValuePair>(0);
        }
        switch (method) {
            case GET:
                // GET accepts only a list, whose pairs are appended to the URL as a query string;
                // an entity such as a JsonEntity is rejected here.
                if (!(queryParams instanceof List)) {
                    throw new HttpIOError(HttpIOError.UNSUPPORT_REQUEST_PARAMS,
                            "Invalid parameter for GET");
                } else {
                    List<NameValuePair> params = (List<NameValuePair>) queryParams;
                    return new HttpGet(HttpUtils.appendQuery(requestUrl, params));
                }
            case POST:
                HttpRequest request = null;
                HttpEntity entity = null;
                // POST sends a list as a form body in the executor's charset, or an HttpEntity as
                // it is; anything else is rejected.
                if (queryParams instanceof List) {
                    List<NameValuePair> params = (List<NameValuePair>) queryParams;
                    entity = new UrlEncodedFormEntity(params, executor
                            .getConfig().getCharset());
                } else if (queryParams instanceof HttpEntity) {
                    entity = (HttpEntity) queryParams;
                } else {
                    throw new HttpIOError(HttpIOError.UNSUPPORT_REQUEST_PARAMS,
                            "Invalid parameter for POST");
                }
                request = new HttpPost(requestUrl);
                // Compression is enabled only for StringEntity bodies, and only when the builder
                // returns a compression setting.
                if (entity instanceof StringEntity
                        && builder.getCompress() != null) {
                    ((StringEntity) entity).enableCompress(builder.getCompress());
                }
                ((HttpPost) request).setHttpEntity(entity);
                return request;
        }
        // Methods other than GET and POST produce no request.
        return null;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws URSException {
        // HTTP_RETRY: 这里要添加重试机制，最大重试次数MAX_RETRIES=10
        int retries = 0;
        // A retry helper registered on the global builder under this builder's name is preferred;
        // otherwise a default helper is built from a primary host and one fallback host resolved
        // through AppEnv.
        GlobalHttpBuilder globalHttpBuilder = GlobalHttpBuilder
                .obtain(builder.getHttpGlobalBuilderName());
        HttpRetryHelper helper = null;
        if (globalHttpBuilder == null
                || globalHttpBuilder.getHttpRetryHelper() == null) {
            helper = new HttpRetryHelper(AppEnv.serverHost("sdk2.reg.163.com"),
                    new String[] { AppEnv.serverHost("sdk.reg.163.com") });
        } else {
            helper = globalHttpBuilder.getHttpRetryHelper();
        }
        // HTTP_RETRY: 所有的网络IO相关的异常最终都会转换成URSException
        // 所以此-函数只抛出URSException
        try {
            // retries is tested before it is incremented, so the body runs at most ten times
            // (values 0 to 9 pass the test); if every attempt fails and the helper allows each
            // retry, the loop ends and null is returned.
            while (retries++ < URSHttpComms.MAX_RETRIES) {

                try {
                    // 先检测网络环境
                    int network = Devices.getNetworkState(AMURSdk.getContext());
                    // The network is checked on every attempt, so a connection lost between
                    // retries yields a ConnectError that the retry helper then judges.
                    if (network == Devices.NO_NETWORK) {
                        throw new ConnectError(ConnectError.NETWORK_INVALID);
                    } else if (network == Devices.NO_PERMISSION) {
                        throw new ConnectError(ConnectError.NO_PERMISSION);
                    }
                    // In mock mode no request is sent: request headers may be logged, the thread
                    // waits one second and the loop ends, so execute returns null and read
                    // supplies the mock result.
                    if (builder.isMockEnabled()) {
                        if (isLogEnabled(16)) {
                            logRequestHeaders(builder.getHeaders());
                        }
                        Thread.sleep(1000);
                        break;
                    } else {
                        // The builder's headers are added to the executor before each attempt.
                        HttpResponse response = getHttpExecutor().addExtraHeaders(
                                builder.getHeaders()).execute(request);
                        StatusLine statusLine = response.getStatusLine();
                        if (response != null
                                && isLogEnabled(32))
                            logResponseHeaders(response.getAllHeaders());
                        // Only 2xx responses are returned; a 503, for example, closes the response
                        // and raises an HttpIOError with message "503", which then goes to the
                        // retry check below.
                        if (statusLine.getStatusCode() >= 200
                                && statusLine.getStatusCode() < 300) {
                            return response;
                        } else {
                            response.close();
                            throw new HttpIOError(HttpIOError.STATUS_CODE_INVALID,
                                    String.valueOf(statusLine.getStatusCode()));
                        }
                    }
                } catch (Exception ex) {
                    // 这里处理retry分支
                    if (!helper.canRetry(request, ex)) {
                        // When the helper refuses a retry, the exception is rethrown and the loop
                        // ends.
                        URSException.throwError(ex);
                    }
                }
            }
        } finally {
            try {
                TextUtils.isEmpty(helper.toString());
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    @Override
    public <T> T read(HttpReqBundle bundle) throws URSException {
        URSAPI.from(builder.getFrom());
        String url = null;
        HttpResponse response = null;
        try {
            // Same rule as the async path: the bundle's result type is used only when no result
            // symbol is set.
            if (builder.getResultSymbol() == null) {
                builder.setResultType(bundle.getResultType());
            }
            HttpMethod method = bundle.getHttpMethod();
            url = bundle.getURL();

            Object params = bundle.getParams();
            // Log point 1 prints the request URL with a mock marker, and log point 2 prints the
            // parameters.
            if (isLogEnabled(1)) {
                CommsLog.print("[%s请求%s]:%s",
                        builder.getHttpGlobalBuilderName(),
                        builder.isMockEnabled() ? "@Mock" : "", url);
            }
            if (isLogEnabled(2)) {
                CommsLog.print("[参数]:%s", params == null ? "##EMPTY##"
                        : params.toString());
            }
            // Headers provided by the parameters are added to the builder before the request is
            // built, so execute sends them on every attempt; null entries are skipped.
            if (params instanceof HttpHeaderProvider) {
                List<Header> headers = ((HttpHeaderProvider) params).provideHttpHeaders();
                if (headers != null) {
                    for (Header header : headers) {
                        if (header != null) {
                            builder.addHeader(header.getName(), header.getValue());
                        }
                    }
                }
            }
            // http请求，首先构建请求类型
            HttpRequest request = buildRequest(method, url, params);

            // 这里继续检测一下mock与否
            response = execute(request);
            Object mockResult = null;
            // In mock mode a configured mock result replaces the response; an Exception mock is
            // thrown and reaches the catch below as if the request had failed.
            if (builder.isMockEnabled()
                    && (mockResult = builder.getMockResult()) != null) {
                if (mockResult instanceof Exception) {
                    throw (Exception) mockResult;
                } else {
                    return (T) mockResult;
                }
            } else if (response != null) {
                ResponseReader reader = pickReader(response, builder);
                // Without a reader the response cannot be decoded, so the call fails with an
                // HttpIOError.
                if (reader == null) {
                    throw new HttpIOError(HttpIOError.UNDETEMINED_RESPONSE_READER,
                            "无法找到合适的ResponseReader");
                } else {
                    HttpContext context = new HttpContext(request, builder);
                    Object result = reader.read(context, response);
                    // Results that implement Verifiable check themselves here and may throw, and
                    // the catch turns that into a URSException.
                    if (result instanceof Verifiable) {
                        ((Verifiable) result).vertify();
                    }
                    // URSBaseResponse results also receive the response headers.
                    if (result instanceof URSBaseResponse) {
                        URSBaseResponse resp = (URSBaseResponse) result;
                        resp.setHeaders(response.getAllHeaders());
                    }

                    if (isLogEnabled(8)) {
                        // 打印输出
                        CommsLog.print("[响应]：%s", result != null ? result : "##EMPTY##");
                    }
                    return (T) result;
                }
            }
            // Reached when execute returned null, either in mock mode with no mock result or after
            // all retries.
            return null;
        } catch (Exception e) {
            // Every failure, including a thrown mock exception, leaves as a URSException.
            URSException ex = URSException.from(e);
            try {
                // For a network-invalid error with a code other than -1 and a non-empty URL,
                // network diagnosis runs against the request host; any failure there is printed,
                // and the original error is still thrown.
                if (ex.getType() == ConnectError.NETWORK_INVALID && ex.getCode() != -1 && !TextUtils.isEmpty(url)) {
                    URL parsedUrl = new URL(url);
                    String host = parsedUrl.getHost();
                    AMURSdk.netDiagno(host);
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            throw ex;
        } finally {
            // The response is closed after the reader has consumed it, on success and failure
            // alike.
            if (response != null)
                response.close();
        }
    }

    @Override
    public <T> T read(HttpMethod httpMethod, String url, Object queryParam)
            throws URSException {
        // The wrapping bundle carries a null result type, so with no result symbol set, read
        // passes null as the builder's result type.
        return read(new SimpleReqBundle(httpMethod, url, queryParam));
    }

    /**
     * Writes to standard output rather than CommsLog; null header values print as empty strings.
     */
    private void logRequestHeaders(List<Header> requestHeaders) {
        StringBuilder sb = new StringBuilder("[请求头]:[\n");
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            Iterator<Header> iter = requestHeaders.iterator();
            while (iter.hasNext()) {
                Header header = iter.next();
                sb.append(header.getName()).append("=").append(header.getValue() == null ? "" : header.getValue()).append("\n");
            }
        } else {
            sb.append("###EMPTY###\n");
        }
        sb.append("]\n");
        System.out.println(sb.toString());
    }

    /**
     * reqPath is used as the request URL without a URL builder, and the response is returned
     * unread and open, so closing it falls to the caller.
     */
    @Override
    public HttpResponse get(String reqPath, List<NameValuePair> queryParams)
            throws URSException {
        try {
            return execute(buildRequest(HttpMethod.GET, reqPath, queryParams));
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return executor;
    }

    /**
     * Same as get but with a POST body; a null entity becomes an empty form body.
     */
    @Override
    public HttpResponse post(String reqPath, HttpEntity postEntity)
            throws URSException {
        try {
            return execute(buildRequest(HttpMethod.POST, reqPath, postEntity));
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    /**
     * Accept-Charset headers are left out of the printout.
     */
    private void logResponseHeaders(List<Header> headers) {
        StringBuilder sb = new StringBuilder("[响应头]=>[\n");
        if (headers == null || headers.size() == 0) {
            sb.append("##EMPTY##");
        } else {
            Iterator<Header> iter = headers.iterator();
            while (iter.hasNext()) {
                Header header = iter.next();
                if ("Accept-Charset"
                        .equalsIgnoreCase(header.getName())) {
                    // do nothing
                    continue;
                }
                sb.append(header.getName()).append("=").append(header.getValue()).append("\n");
            }
        }
        sb.append("]\n");
        CommsLog.print(sb.toString());
    }

    @Override
    public void setHttpConfig(HttpConfig httpConfig) {
        // Later requests use the new config, including the form charset read in buildRequest.
        executor.setConfig(httpConfig);
    }

    private ResponseReader pickReader(HttpResponse response,
            HttpCommsBuilder builder) {
        // A reader fixed on the builder wins; otherwise the picker chooses one from the response;
        // with neither, null is returned and read fails.
        return (builder.getReader() == null ? (builder.getReaderPicker() != null ? builder
                .getReaderPicker().pick(builder, response) : null) : builder
                .getReader());
    }

    private boolean isLogEnabled(int logPoint) {
        // Always false when no builder was given.
        return builder != null && builder.isLogPointEnabled(logPoint);
    }
}
