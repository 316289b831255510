/*
 * Performs the actual network call at the end of the interceptor chain, so it never calls
 * chain.proceed. It moves GET fields into the query string, rewrites the address through
 * AppEnv.serverUrl, opens an HTTP or HTTPS connection through HttpInstrumentation, and applies the
 * client's timeouts and the request headers. POST fields are written as a JSON body, which is
 * gzip-compressed for one fixed endpoint. A 200 answer is wrapped with its open input stream in an
 * XResponse, and any other code disconnects and throws.
 */
package com.netease.urs.ext.http.interceptor;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.modules.sdklog.GZipCompress;
import com.netease.urs.utils.HttpDNSUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class CallServerInterceptor implements XInterceptor {

    @SuppressLint("BadHostnameVerifier")
    @SuppressWarnings("ConstantConditions")
    @Override
    public XResponse intercept(Chain chain) throws Exception {
        final XRequest request = chain.request();
        // For GET there is no body, so the fields are sent as query parameters instead.
        if("GET".equals(request.getMethod())) {
            Map<String,Object> fields = request.getFields();
            if(!fields.isEmpty()) {
                Uri.Builder urlBuilder = request.getUri().buildUpon();
                for (Map.Entry<String, Object> stringObjectEntry : fields.entrySet()) {
                    try {
                        // A null value makes toString throw, so that entry is silently left out of
                        // the query instead of failing the request.
                        urlBuilder.appendQueryParameter(stringObjectEntry.getKey(), stringObjectEntry.getValue().toString());
                    } catch (Exception ignored) {
                    }
                }
                // The rewritten URI is stored back on the request, so the address built below
                // includes the query.
                request.setUri(urlBuilder.build());
            }
        }

        // The server setting, when set, takes every host's place.
        Uri uri = Uri.parse(AppEnv.serverUrl(request.getUri().toString()));
        URL url = new URL(uri.toString());
        final String scheme = uri.getScheme();

        final HttpURLConnection conn;
        if("https".equals(scheme)) {
            // An https URL must yield an HttpsURLConnection here, otherwise the cast throws
            // ClassCastException.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) HttpInstrumentation.openConnection(url);
            conn = httpsURLConnection;
            final HostnameVerifier defaultVerifier = httpsURLConnection.getHostnameVerifier();
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Falls back to the platform default verifier when the connection had none, so
                    // the check is always delegated to a real verifier.
                    HostnameVerifier verifier = defaultVerifier != null ? defaultVerifier : HttpsURLConnection.getDefaultHostnameVerifier();
                    try {
                        // When the authority was swapped for a cached HTTP DNS IP, the certificate
                        // is checked against the original host name kept in headers under "host".
                        // The bracketed form covers IPv6 literals.
                        if(HttpDNSUtil.isIpCached(s) || HttpDNSUtil.isIpCached("[" + s + "]")) {
                            Map<String, Object> requestHeaders = request.getHeaders();
                            Object originalHost = requestHeaders == null ? null : requestHeaders.get("host");
                            if(originalHost != null) {
                                return verifier.verify(originalHost.toString(), sslSession);
                            }
                        }
                    }catch (Exception ignore) {}
                    // Any other peer name, and any error while looking up the cache or the
                    // headers, is verified exactly as given.
                    return verifier.verify(s, sslSession);
                }
            };
            httpsURLConnection.setHostnameVerifier(hostnameVerifier);
        } else if("http".equals(scheme)) {
            conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
        } else {
            // Schemes other than http and https are rejected before any connection is opened.
            throw URSException.create(772015, "http url无效:" + uri);
        }
        // The method string is passed through unchanged, and only GET and POST get special field
        // handling in this method.
        conn.setRequestMethod(request.getMethod());
        XHttpClient xHttpClient = request.getClient();
        conn.setConnectTimeout(xHttpClient.getConnectTimeout());
        conn.setReadTimeout(xHttpClient.getReadTimeout());

        // 添加请求头
        Map<String, Object> headers = request.getHeaders();
        // Null values are skipped. The "host" entry is sent too, so a request rewritten to an IP
        // still carries its original host name.
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                Object v = entry.getValue();
                if (v == null) continue;
                conn.setRequestProperty(entry.getKey(), v.toString());
            }
        }

        // Post请求
        if ("POST".equals(request.getMethod())) {
            // Must be set before getOutputStream, or the connection refuses to hand out a body
            // stream.
            conn.setDoOutput(true);
            // For POST, the fields are serialized as the JSON body in UTF-8.
            try(OutputStream outputStream = conn.getOutputStream()) {
                // getOutputStream会隐含的进行connect，故此处无需显示调用connect()

                Map<String, Object> fields = request.getFields();
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : fields.entrySet()) {
                    // On Android, JSONObject.put with a null value removes the key, so null fields
                    // are absent from the body.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                String jsonStr = jsonObject.toString();
                byte[] bytes = jsonStr.getBytes(StandardCharsets.UTF_8);
                // Only this one exact URI string gets a gzip-compressed body, and the comparison
                // is on the full URI, so an added query string sends plain bytes.
                if(request.getUri().toString().equals("https://factor.login.example/customers/access")) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                    GZipCompress.compress(inputStream, outputStream);
                } else {
                    outputStream.write(bytes);
                    outputStream.flush();
                }
            } catch (IOException e) {
                // Write failures are printed, the connection is released and the error is rethrown.
                e.printStackTrace();
                conn.disconnect();
                throw e;
            }
        }

        // Reading the response code completes the exchange, and for GET this is the first point
        // where the connection is made.
        int responseCode = conn.getResponseCode();

        // 判断请求码，并且实例化自定义响应体
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // Only exactly 200 counts as success. The connection stays open because the stream is
            // handed to XResponse to be read later.
            return new XResponse(request, conn.getInputStream());
        } else {
            conn.disconnect();
            // The error carries the HTTP code and only the path, not the full URL.
            throw URSException.create(772001, responseCode, uri.getPath(), "网络请求异常，code=" + responseCode, null);
        }


    }
}
