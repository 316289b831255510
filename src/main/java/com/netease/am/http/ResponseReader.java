package com.netease.am.http;

import com.netease.am.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

/**
 * 用户自定义返回值读取方式.<br/>
 * 可用于实现解析网络返回的结果.
 */
public interface ResponseReader {

	/**
	 * 默认的网络传输字符集
	 */
	public static final String DEFAULT_CHARSET = "utf-8";

	/**
	 * 用户自行完成网络返回值的解释
	 * @param context 网络请求上下文
     * @param response 网络返回值
	 * @return 封装好的结果对象
	 * @throws URSException URSDK 中定义的异常类
	 */
    public Object read(HttpContext context, HttpResponse response) throws URSException;
}
