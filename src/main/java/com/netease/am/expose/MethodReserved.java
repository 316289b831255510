package com.netease.am.expose;

/**
 * 暴露给外面使用, 但是方法却不能直接使用, 因为有些方法在运行时不能被使用
 */
public interface MethodReserved {
}
