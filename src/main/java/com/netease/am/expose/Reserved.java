package com.netease.am.expose;

/**
 * 保留的api，可以正常使用
 * 使用时需要注意，是reserved预留接口
 */
public interface Reserved {

}
