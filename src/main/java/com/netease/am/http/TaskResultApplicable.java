/*
 * Callback that hands a finished task's result to an API object.
 */
package com.netease.am.http;

import com.netease.am.expose.URSAPI;

/**
 * 将任务的结果应用到 {@link URSAPI}.
 */
public interface TaskResultApplicable {

	public void applyResult(URSAPI api, Object result);
}
