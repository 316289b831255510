package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.am.expose.URSAPI;

/**
 * 前置任务
 */
public interface Pretask extends Reserved {

	/**
	 * 执行前置任务.
	 * @return 预处理任务的结果
	 * @throws PretaskException 前置任务执行失败
	 */
	public Object execute() throws PretaskException;

	/**
	 * 主任务的接口
	 * @return 主任务的接口
	 */
	public URSAPI getAPI();
}
