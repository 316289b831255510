package com.netease.loginapi.expose;

import com.netease.loginapi.INELoginAPI;

/**
 * The SDK calls URSdk hands out.
 */
public interface URSAPIs extends INELoginAPI {
}
