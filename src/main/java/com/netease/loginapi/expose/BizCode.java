/*
 * Business result codes: two success values, 200 and 201, and SDK codes counted up from 700, so
 * SDK_ALREADY_INIT is 701.
 */
package com.netease.loginapi.expose;

public interface BizCode {
    
    int BASE = 0;
    int SUCCESS_0 = BASE + 200;
    int SUCCESS = BASE + 201;
    
    int SDK_BIZ_CODE_BASE = 700;
    int SDK_ALREADY_INIT = SDK_BIZ_CODE_BASE + 1;
}
