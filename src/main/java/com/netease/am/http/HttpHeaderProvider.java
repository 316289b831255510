package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.http.Header;

import java.util.List;

/**
 * Http 头信息的提供器.
 */
public interface HttpHeaderProvider extends Reserved {

	/**
	 * 提供 Http 需要设置的头信息
	 */
    List<Header> provideHttpHeaders();
}
