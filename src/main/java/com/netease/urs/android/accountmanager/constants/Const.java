/*
 * Shared constants: numeric codes and options, string keys and key prefixes. The interface extends
 * AppSetting, so every AppSetting value can also be read through Const, as
 * Const.REQUEST_MIN_INTERVAL is in the login notice page. All fields are implicit public static
 * final compile-time constants, inlined into the code that uses them.
 */
package com.netease.urs.android.accountmanager.constants;

public interface Const extends AppSetting {

    /**
     * Several names share a value: CODE_NEG_ONE and NONE are both -1, CODE_ONE and OPTION_ONE are
     * both 1, and CODE_TWO and OPTION_TWO are both 2, so a comparison by value cannot tell them
     * apart.
     */
    int CODE_THREE = 3;

    int CODE_200 = 200;

    int CODE_NEG_ONE = -1;

    int CODE_201 = 201;

    int CODE_NEG_TWO = -2;

    int CODE_202 = 202;

    int CODE_NEG_101 = -101;

    String GS_PREFIX = "gs";
    /**
     * Joined from GS_PREFIX at compile time, so the key text is gs_app_id; changing the prefix
     * changes this key as well.
     */
    String GS_APP_ID_KEY = GS_PREFIX + "_app_id";

    int OPTION_ONE = 1;

    String PLPWD_KEY = "plpwd";

    int OPTION_TWO = 2;

    int CODE_TEN = 10;

    String NORMAL_PREFIX = "normal_";
    /**
     * Built the same way, so it resolves to normal_msg_unread.
     */
    String NORMAL_MSG_UNREAD_KEY = NORMAL_PREFIX + "msg_unread";

    int NONE = -1;

    String SEPARATOR = ";";

    String CKEY_APM = "_CKEY_APM";

    /**
     * The string text is what identifies each key, so two constants given equal text would stand
     * for the same key; most keys here start with _IK_, and others use _SKEY_, _CKEY_, _RK_, _DN_,
     * _EB_ or _KEY_.
     */
    String ARGUMENTS_KEY = "_IK_ARGUMENTS";

    String MODE_KEY = "_IK_MODE";

    String INVOKER_KEY = "_IK_INVOKER";

    String URL_KEY = "_IK_URL";

    String ALLOW_BACK_KEY = "_IK_ALLOW_BACK";

    String MESSAGE_KEY = "_IK_MESSAGE";

    String ACCOUNT_KEY = "_IK_ACCOUNT";

    String ACCOUNT_TYPE_KEY = "_IK_ACCOUNT_TYPE";

    String SMS_CODE_VERIFY_MODE_KEY = "_IK_SMS_CODE_VERIFY_MODE";

    String MIBAO_STATE_KEY = "_IK_MIBAO_STATE";

    String PATTERN_CODE_KEY = "_IK_PATTERN_CODE";

    String PATTERN_VERIFIED_ACTION_KEY = "_IK_PATTERN_VERIFIED_ACTION";

    String TITLE_KEY = "_IK_TITLE";

    String GROUP_ID_KEY = "_IK_GROUP_ID";

    String INDEX_KEY = "_IK_INDEX";

    String MASC_MODULE_KEY = "_IK_MASC_MODULE";

    String PASSING_THROUGH_MSG_KEY = "_IK_PASSING_THROUGH_MSG";
    String PRODUCT_KEY = "_IK_PRODUCT";

    String DN_OP_MSG = "_DN_OP_MSG";

    String EB_GLOBAL_DIALOG = "_EB_GLOBAL_DIALOG";

    String ARG1_KEY = "_IK_ARG1";

    String ARG2_KEY = "_IK_ARG2";

    String RK_ACCOUNT_KEY = "_RK_ACCOUNT";

    String SKEY_KICKOFF_USERNAME = "_SKEY_KICKOFF_USERNAME";

    String SKEY_KICKOFF_MESSAGE = "_SKEY_KICKOFF_MESSAGE";

    String USERNAME_KEY = "_IK_USERNAME";

    int CODE_ZERO = 0;

    String CKEY_LOCK_MILLIS = "_CKEY_LOCK_MILLIS";

    String OP_HISTORY_TIMES_KEY = "_OP_HISTORY_TIMES";

    int CODE_ONE = 1;

    int CODE_TWO = 2;

    String PUSH_TYPE_KEY = "_IK_PUSH_TYPE";

    int CODE_100 = 100;

    int CODE_101 = 101;

    int CODE_300 = 300;

    int CODE_301 = 301;

    int CODE_302 = 302;
    int CODE_303 = 303;

    int CODE_304 = 304;

    int CODE_305 = 305;

    int CODE_306 = 306;

    int CODE_307 = 307;

    String SKEY_PATTERN_ERROR_TIMES = "_SKEY_PATTERN_ERROR_TIMES";

    String SKEY_APP_VERSION = "_SKEY_APP_VERSION";
    String RESULT_KEY = "_KEY_RESULT";
    String SKEY_APP_VERSION_CODE = "_SKEY_APP_VERSION_CODE";
    String CLASS_KEY = "_key_class";

    String MOBILE_KEY = "_key_mobile";

    String SKEY_IGNORE_UPDATE_VERSION = "_SKEY_IGNORE_UPDATE_VERSION";

    String SKEY_REPORTED_VERSION = "_SKEY_REPORTED_VERSION";

    /**
     * Action text made of the package name plus a suffix.
     */
    String LOGIN_CONFIRM_ACTION = "com.netease.urs.android.accountmanager_LOGIN_CONFIRM";

    String SESSION_ID_KEY = "_IK_SESSION_ID";

    String TO_FRAGMENT_KEY = "_IK_TO_FRAGMENT";

    String QR_RESULT_KEY = "_IK_QR_RESULT";

    int TEST_MODE_CODE = 1;

    String SECURITY = "security";

    String EXTRA_DATA_KEY = "_IK_EXTRA_DATA";

    String SECURE_AUTH_CONTENT_KEY = "_IK_SECURE_AUTH_CONTENT";

    String SAFE_EMAIL_KEY = "_IK_SAFE_EMAIL";
}
