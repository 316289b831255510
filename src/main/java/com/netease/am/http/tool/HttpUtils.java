/*
 * Helpers for query strings. toQueryString joins name/value pairs as name=value separated by "&",
 * URL-encoding each value as UTF-8. appendQuery attaches that string to a URL, choosing "?" or "&"
 * depending on whether the URL already holds a "?".
 */
package com.netease.am.http.tool;

import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * HTTP工具类
 */
public class HttpUtils {

    /**
     * 按请求方法分支检查参数，目前各分支均不做处理
     */
    public static void checkMethod(HttpRequest request, String key, Object value) {
        switch (request.getMethod()) {
            case GET:
                break;
            case POST:
            default:
                break;
        }
    }

    /**
     * 将请求参数拼接到URL
     */
    public static String appendQuery(String absoluteUrl, Collection<NameValuePair> paramsList) {
        String queryString = HttpUtils.toQueryString(paramsList);
        // When Strings.isEmpty reports the query empty, the URL comes back unchanged with no
        // separator added.
        if (!Strings.isEmpty(queryString)) {
            if (!absoluteUrl.contains("?"))
                return absoluteUrl + "?" + queryString;
            else
                return absoluteUrl + "&" + queryString;
        }
        return absoluteUrl;
    }

    /**
     * 将当前参数列表转换为查询字符串
     */
    public static String toQueryString(Collection<NameValuePair> paramsList) {
        if (paramsList != null) {
            int i=0;
            //noinspection MismatchedReadAndWriteOfArray
            String[] paramsAssignArray = new String[paramsList.size()];
            for (NameValuePair pair : paramsList) {
                // Names are joined as given and values are URL-encoded as UTF-8; a null value
                // appears as the text "null".
                paramsAssignArray[i++] = pair.getName() + "=" + encodeValue(String.valueOf(pair.getValue()));
            }

            return Strings.implode("&", paramsAssignArray);
        }
        // A null list yields null rather than an empty string; appendQuery's isEmpty check handles
        // both.
        return null;
    }

    private static String encodeValue(String value) {
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so "a b&c" becomes
            // "a+b%26c". Every Java platform must support UTF-8, so the catch is not expected to
            // run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
