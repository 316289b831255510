package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.http.HttpResponse;

/**
 * 返回值读取方式的选择器
 */
public interface ResponseReaderPicker extends Reserved {

	/**
	 * 选择一个 ResponseReader
	 * @param comms Http 请求描述
	 * @param response Http 请求的返回值
	 * @return 合适的返回值读取器
	 */
	public ResponseReader pick(HttpCommsBuilder comms, HttpResponse response);
}
