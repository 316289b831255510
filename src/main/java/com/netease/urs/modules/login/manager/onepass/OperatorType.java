package com.netease.urs.modules.login.manager.onepass;

/**
 * The carrier of the SIM: China Mobile, China Unicom, China Telecom, or unknown.
 */
public enum OperatorType {
    CM,
    CU,
    CT,
    UNKNOWN
}
