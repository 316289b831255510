/*
 * Turns an HTTP response into the result its comms builder asks for. When the result class is
 * String, the raw UTF-8 body is returned. Otherwise the class must be a URSJsonResponse subtype:
 * LiteJson parses the body into it, the result code must be one of the builder's accept codes, and
 * validate() must pass. Any exception thrown inside the try block is handed to
 * URSException.throwError, including the URSExceptions raised there.
 */
package com.netease.am.http.reader;

import com.netease.am.expose.URSException;
import com.netease.am.expose.vo.URSErrorInfo;
import com.netease.am.http.CommsLog;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.am.library.URSBaseResponse;
import com.netease.am.library.URSJsonResponse;
import com.netease.am.util.Commons;
import com.netease.urs.android.http.HttpResponse;

import ray.toolkit.pocketx.tool.json.JsonParseException;
import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 *
 * 内建JSON响应参数检验与解析
 */
public class URSJSONReader implements ResponseReader {
    private static final String logTag = "["+ URSJSONReader.class.getSimpleName()+"]";

    @Override
    public Object read(HttpContext context, HttpResponse getResponse) throws URSException {
        // 检验业务结果类
        HttpCommsBuilder builder = context.getCommsBuilder();
        // A null builder is checked before the try block, so this exception is thrown directly
        // instead of going through throwError.
        if (builder == null)
            throw URSException.ofRuntime(-1, "用于解析的Comms Reader为空");

        try {
            // The log below reads this body, so its text is exactly what gets parsed or returned.
            String responseBody = getResponse.getResponseAsString("utf-8");

            // 记录日志
            if (builder.isLogPointEnabled(4))
                CommsLog.print("[RAW响应]：%s", responseBody);

            // 映射到Class
            Class<?> cls = builder.getResultClass();
            if (cls == null) {
                // This JsonParseException is caught below and converted by URSException.throwError
                // like every other failure in the block.
                throw new JsonParseException("用于JSON解析的Class为空");
            } else if (cls instanceof Class) {
                if (String.class.equals(cls)) {
                    // 若为String类型则直接返回
                    return responseBody;
                } else if (!URSJsonResponse.class.isAssignableFrom(cls)) {
                    throw URSException.ofIO(1020, "定义的返回类型不被支持");
                } else {
                    // 以定义的对象进行解析
                    URSBaseResponse result = (URSJsonResponse) LiteJson.fromJson(responseBody, cls);
                    if (result == null)
                        throw URSException.ofIO(1023, "解析返回数据失败");

                    // For example, with accept codes {201} and a parsed result code of 400, a
                    // business exception is thrown. It carries 400, the server message, all
                    // response headers and a URSErrorInfo built from the parsed result.
                    if (!Commons.inArray(result.getResultCode(), builder.getAcceptCode())) {
                        URSException exception = URSException.ofBusiness(result.getResultCode(),
                                result.getMessage(), getResponse.getAllHeaders());
                        exception.setUrsErrorInfo(URSErrorInfo.createURSErrorInfo(result));
                        throw exception;
                    }

                    // 数据合规校验
                    result.validate();
                    // validate() runs only after the result code was accepted, so a rejected code
                    // never reaches the data checks.
                    return result;
                }
            } else {
                return responseBody;
            }
        } catch (Exception e) {
            // The null returned after this block is reached only if throwError returns without
            // throwing.
            URSException.throwError(e);
        }
        return null;
    }
}
