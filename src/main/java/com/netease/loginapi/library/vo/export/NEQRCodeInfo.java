package com.netease.loginapi.library.vo.export;

/**
 * 二维码描述数据 模型 。
 */
public class NEQRCodeInfo {

}
