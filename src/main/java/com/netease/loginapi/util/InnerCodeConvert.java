/*
 * Translates the numeric code carried by a URSException into an older error-code scheme through
 * one static switch, keeping no state between calls.
 */
package com.netease.loginapi.util;

import com.netease.urs.err.URSException;

public class InnerCodeConvert {

    /**
     * 将URSException的错误码转换为老版本错误码
     *
     * @param ex 待转换的异常, 为空时返回-1
     * @return 老版本错误码, 未定义转换的错误码原样返回
     */
    public static int convertToLegacyCode(URSException ex) {
        if (ex == null) {
            return -1;
        }
        // The lookup uses only the exception's code field, except in the two cases that forward
        // aideCode. Several distinct codes collapse onto one legacy value, so the mapping cannot
        // be reversed: 660002, 661009 and 661010 all yield 1003.
        switch (ex.code) {
            // -1 is both the result for null input and the mapping for several codes: 660001,
            // 661004, 661014, the 662001-662002 and 669011-669017 groups, and 772015-772016. A
            // caller receiving -1 therefore cannot tell which of these cases occurred.
            case 660001:
                return -1;
            case 660002:
                return 1003;
            case 660003:
                return 1004;
            case 660004:
                return 1022;
            case 660005:
                return 1023;
            case 661001:
                return 4444;
            case 661002:
                return 1006;
            case 661003:
                return 1007;
            case 661004:
                return -1;
            case 661005:
            case 661006:
                return 502;
            case 661007:
                return 4400;
            case 661008:
                return 1001;
            case 661009:
            case 661010:
                return 1003;
            case 661011:
                return -16;
            case 661012:
                return -30;
            case 661013:
                return -76;
            case 661014:
                return -1;
            case 662001:
            case 662002:
                return -1;
            case 662040:
                return 3601;
            case 662011:
                // 662011 and 662023 pass through the exception's aideCode instead of a fixed
                // number, so the result here is whatever that field holds.
                return ex.aideCode;
            case 662010:
                return 3400;
            case 662012:
                return 3410;
            case 662020:
                return 3300;
            case 662022:
                return 3302;
            case 662021:
                return 3301;
            case 662023:
                return ex.aideCode;
            case 662033:
                return 3501;
            case 662031:
                return 3500;
            case 662032:
                return 3502;
            case 662030:
                return 3503;
            case 669011:
            case 669012:
            case 669013:
            case 669014:
            case 669015:
            case 669016:
            case 669017:
                return -1;
            case 772001:
                return 2016;
            case 772016:
            case 772015:
                return -1;
            case 772014:
                return 2014;
            case 772005:
                return 2005;
            case 772004:
                return 2004;
            case 772003:
                return 2003;
            case 772002:
                return 2002;
            case 772011:
                return 2011;
            case 772010:
                return 2010;
            case 772012:
                return 2012;
            case 772013:
                return 2013;
            default:
                return ex.code;
        }
    }
}
