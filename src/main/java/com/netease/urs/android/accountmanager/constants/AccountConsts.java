package com.netease.urs.android.accountmanager.constants;

public interface AccountConsts {
    /** 密保卡 */
    int MIBAO_CARD = 4;
    /** 密保保护，已弃用，使用MIBAO_PROTECTED */
    @Deprecated
    int LEGACY_MIBAO_PROTECTED = 1;
    /** 问题保护 */
    int QUESTION_PROTECTED = 2;
    int MSG_PROTECTED = 3;
    int VOICE_PROTECTED = 4;
    /**
     * MIBAO_PROTECTED (5) replaces LEGACY_MIBAO_PROTECTED (1); accept both when reading stored
     * states.
     */
    int MIBAO_PROTECTED = 5;
    /** 安全手机保护 */
    @Deprecated
    int SECURE_MOBILE_PROTECTED = 6;
    int DISTRICT_LOCK = 7;
    /** 选择保护方式无 */
    int PROTECT_NONE = -1;
    /** 短信校验码模式 仅有短信 */
    int SMS_CODE_MODE_SMS_ONLY = 1;
    /** 短信校验码模式 语音和短信 */
    int SMS_CODE_MODE_VOICE_AND_SMS = 2;
    /** 短信校验的目的 开启保护 */
    int SMS_PURPOSE_ENABLE_PROTECT = 1;
    /** 短信校验的目的 解除保护 */
    int SMS_PURPOSE_DISABLE_PROTECT = 2;
    /** 解除保护方式 密保卡 */
    int UNPROTECT_BY_MIBAO_CARD = 0;
    /** 解除保护方式 手机（语音） */
    int UNPROTECT_BY_VOICE = 3;
    /** 解除保护方式 手机（短信） */
    int UNPROTECT_BY_SMS = 2;
    /** 申诉方式 手机（短信） */
    int APPEAL_BY_SMS = 1;
    /** 申诉方式 安全手机（语音） */
    int APPEAL_BY_VOICE = 4;
    /** request account success code */
    int ACCOUNT_REQUEST_SUCCESS = 100;

    /** 设备锁配置共用 设备锁 */
    int DEVICE_LOCK_CONFIG_DEVICE_LOCK = 3;
    /** 设备锁配置共用 企业设备锁 */
    int DEVICE_LOCK_CONFIG_ENTERPRISE = 2;
    /** 设备锁配置共用 URS设备锁 */
    int DEVICE_LOCK_CONFIG_URS = 1;
    /** 设备锁配置共用 */
    int DEVICE_LOCK_CONFIG_NONE = -1;
    /** 设备锁状态值 落后 */
    int DEVICE_LOCK_STATE_OUTDATED = 3;
    /** 设备锁状态值 已绑定 */
    int DEVICE_LOCK_STATE_BOUND = 2;
    /** 设备锁状态值 未绑定 */
    int DEVICE_LOCK_STATE_UNBOUND = 1;

    /** 已绑定的手机号码状态 异常 */
    int BOUND_MOBILE_STATE_ABNORMAL = 1;
    /** 已绑定的手机号码状态 正常 */
    int BOUND_MOBILE_STATE_NORMAL = 2;
    /** 企业设备锁 业务状态校验 成功 */
    int ENTERPRISE_LOCK_CHECK_SUCCESS = 1;

    /** 解除保护方式 */
    int[] UNPROTECT_TYPES = { MIBAO_PROTECTED, QUESTION_PROTECTED, MSG_PROTECTED, VOICE_PROTECTED };

    /**
     * Same length and order as UNPROTECT_TYPES, with DISTRICT_LOCK in the position
     * QUESTION_PROTECTED holds there.
     */
    int[] UNPROTECT_TYPES_DISTRICT = { MIBAO_PROTECTED, DISTRICT_LOCK, MSG_PROTECTED, VOICE_PROTECTED };

    /** Home check rows, in order, by check item type: email and mobile accounts */
    int[] CHECK_ORDER_EMAIL = { 5, 2, 3, 4 };
    int[] CHECK_ORDER_MOBILE = { 5, 7, 3, 4 };

}
