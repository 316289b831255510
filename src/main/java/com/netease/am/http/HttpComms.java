package com.netease.am.http;

import com.netease.am.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * HTTP通信内核接口, 将基础方法暴露给上层调用.<br/>
 * 此接口只与{@link com.netease.urs.android.http}相关连.
 */
public interface HttpComms {
    /**
     * 执行一个请求
     *
     * @param httpPost    请求
     * @return HttpResponse 一个http结果
     * @throws URSException 当请求出现异常时.
     * 此异常封装了http请求时可能出现的所有异常, 并用错误码标志了这个异常具体所属的分类, 以便于调用者根据这个进行对应处理
     */
    HttpResponse execute(HttpRequest httpPost) throws URSException;

    /**
     * 在HTTP GET请求<br/>
     *
     * @param url   目标地址
     * @param props 参数列表
     * @return HttpResponse 一个http结果
     * @throws URSException 当请求出现异常时.
     * 此异常封装了http请求时可能出现的所有异常, 并用错误码标志了这个异常具体所属的分类, 以便于调用者根据这个进行对应处理
     */
    HttpResponse get(String url, List<NameValuePair> props) throws URSException;

    /**
     * 返回当前的{@link HttpExecutor}
     *
     * @return 一个HttpExecutor引用
     */
    HttpExecutor getHttpExecutor();

    /**
     * 在HTTP POST请求<br/>
     *
     * @param url 目标地址
     * @param entity 要发送的协议数据
     * @return HttpResponse 一个http结果
     */
    HttpResponse post(String url, HttpEntity entity) throws URSException;

    /**
     * 读取结果<br/>
     *
     * @param execResult 服务器端响应信息
     * @param <T> 返回类型
     * @return 转换后的结果<br/>
     */
    <T> T read(HttpReqBundle execResult);

    /**
     * 发送请求并读取结果<br/>
     *
     * @param method HTTP请求方式
     * @param url 目标地址
     * @param params 请求附带的参数
     * @param <T> 类型
     * @return 从服务器端读取到的结果<br/>
     * @throws URSException http时的异常
     */
    <T> T read(HttpMethod method, String url, Object params) throws URSException;

    /**
     * Configs from GlobalHttpBuilder are clones, so changing one passed here leaves the registered
     * config as it was.
     */
    void setHttpConfig(HttpConfig config);
}
