package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.http.HttpResponse;

/**
 * 应答读取规则 - 根据{@link HttpResponse}的内容选择合适的{@link ResponseReader}
 * <br>
 */
public interface ResponseReaderPicker extends Reserved {

    /**
     * 根据请求和应答选择对应的应答内容处理器{@link ResponseReader}
     *
     * @param builder {@link HttpCommsBuilder}对象，包含了此次请求的详细信息
     * @param response 此次请求的应答，包含了HTTP状态代码、应答变头等
     * @return {@link ResponseReader}对象。
     */
    ResponseReader pick(HttpCommsBuilder builder, HttpResponse response);
}
