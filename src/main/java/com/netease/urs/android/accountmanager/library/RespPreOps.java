/*
 * Response naming which verification, if any, an operation needs before it runs.
 */
package com.netease.urs.android.accountmanager.library;

public class RespPreOps extends BaseJsonResponse {

    /**
     * 不需要验证
     */
    public static final String SKIP_VERIFY = "doNotNeed";

    /**
     * 需要密保验证
     */

    public static final String VERIFY_MIBAO = "verifyPpc";



    /**
     * 需要口令验证
     */
    public static final String VERIFY_EKEY  = "verifyOtp";

    /**
     * 需要密保问题验证
     */
    public static final String VERIFY_QUESTIONS = "verifyQues";


    /**
     * 需要密码验证
     */
    public static final String VERIFY_PWD = "verifyPwd";

    /**
     * 需要手机验证
     */
    public static final String VERIFY_MOB = "verifyMob";

    /**
     * Holds one of the constants above. Any other value, or null, makes isSkipVerify false.
     */
    String verifyType;

    public boolean isSkipVerify() {
        // The comparison is written as constant.equals so that a null verifyType gives false.
        return SKIP_VERIFY.equals(verifyType);
    }

    public String getVerifyType() {
        return verifyType;
    }
}
