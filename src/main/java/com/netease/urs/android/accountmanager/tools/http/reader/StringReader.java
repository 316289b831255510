/*
 * Returns the response body decoded as UTF-8 without any status or header checks, and prints it
 * through CommsLog when the request's builder enables log point 4.
 */
package com.netease.urs.android.accountmanager.tools.http.reader;

import com.netease.am.expose.URSException;
import com.netease.am.http.CommsLog;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.urs.android.http.HttpResponse;

import java.io.IOException;

public class StringReader implements ResponseReader {

    @Override
    public Object read(HttpContext httpContext, HttpResponse httpResponse) throws URSException {
        try {
            HttpCommsBuilder commsBuilder = httpContext.getCommsBuilder();
            String payload = httpResponse.getResponseAsString("utf-8");
            if(commsBuilder.isLogPointEnabled(4)) {
                CommsLog.print("[响应]:%s", payload);
            }
            return payload;
        } catch (IOException e) {
            // An IOException while reading the body is rethrown as a URSException by throwError;
            // the null below is reached only if that call returns.
            URSException.throwError(e);
        }
        return null;
    }
}
