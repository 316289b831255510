/*
 * A contract for objects that check their own parameters and throw URSException when a check
 * fails.
 */
package com.netease.am.expose;

public interface Verifiable {
    /**
     * 验证这个类的参数是否合法
     *
     * @throws URSException
     */
    void vertify() throws URSException;
}
