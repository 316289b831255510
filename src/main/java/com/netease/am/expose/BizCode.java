/*
 * Business result codes counted from a zero base, so SUCCESS_0 is 200 and SUCCESS is 201.
 */
package com.netease.am.expose;

public interface BizCode {
    int BASE = 0;
    int SUCCESS_0 = BASE + 200;
    int SUCCESS = BASE + 201;
}
