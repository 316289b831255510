package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;

/**
 * 介于用户请求与实际请求之间的任务
 * <br>
 * {@link #execute()}
 */
public interface Pretask extends Reserved {

    /**
     * 执行pretask的逻辑。
     * @throws PretaskException
     */
    Object execute() throws PretaskException;

    /**
     * 获取当前pretask对应的请求
     */
    URSAPI getAPI();
}
