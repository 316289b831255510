/*
 * A single-method supplier that hands back an Object only when get is called, for lazy retrieval.
 */
package com.netease.am.expose;

/**
 * 用于lazy获取元素的接口
 */
public interface Getter {
    Object get();
}
