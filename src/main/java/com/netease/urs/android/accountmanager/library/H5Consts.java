/*
 * Constants shared with H5 pages: format strings for the in-app page address, module identifiers,
 * the close action, result codes and the argument separator. The address formats take the module
 * and then the id, and optionally extra params, in that %s order.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.urs.android.accountmanager.constants.AppSetting;

/**
 * URS的H5相关配置数据
 */
public interface H5Consts extends AppSetting {
    /**
     * H5操作地址,模块参数,ID参数,额外参数
     */
    String URL_APP_IN_WITH_PARAMS = "https://security.example/ydapp/appin?module=%s&id=%s&params=%s";

    /**
     * H5操作地址,模块参数,ID参数
     */
    String URL_APP_IN = "https://security.example/ydapp/appin?module=%s&id=%s";

    /**
     * H5消息提示页面
     */
    String URL_SORRY = "https://security.example/ydapp/sorry";

    // 下列是模块ID

    /**
     * 密保邮箱
     */
    String MODULE_SECU_EMAIL_SET = "secuEmailSet";

    /**
     * 账号冻结
     */
    String MODULE_ACCOUNT_LOCK = "accountLock";

    /**
     * 修改帐号密码
     */
    String MODULE_PASSWORD_SET = "passwordSet";

    /**
     * 实名认证
     */
    String MODULE_REAL_NAME_SET = "realNameSet";

    /**
     * 账号转移
     */
    String MODULE_ACCOUNT_CHANGE = "accountChange";

    /**
     * 申诉
     */
    String MODULE_ACCOUNT_APPEAL = "accountAppeal";

    /**
     * 线下攻击帐号冻结
     */
    String MODULE_OFF_ACCOUNT_LOCK = "offAccountLock";

    /**
     * 线下攻击帐号解冻
     */
    String MODULE_OFF_ACCOUNT_UNLOCK = "offAccountUnlock";

    /**
     * 线下攻击账号转移
     */
    String MODULE_OFF_ACCOUNT_CHANGE = "offAccountChange";

    /**
     * 线下攻击申诉
     */
    String MODULE_OFF_ACCOUNT_APPEAL = "offAccountAppeal";

    /**
     * 提示模块
     */
    String MODULE_TOAST = "toast";

    // 下列为H5操作ID

    String ACTION_CLOSE = "close";

    // 下列为H5操作结果的ID

    String RESULT_SUCCESS = "1";

    /**
     * Any result other than RESULT_SUCCESS, including this value or a missing one, makes
     * H5NativeCallback.isSuccess return false.
     */
    String RESULT_FAILURE = "2";
    /**
     * 默认的可以处理的模块
     */
    String[] DEFAULT_MODULES = new String[]{MODULE_PASSWORD_SET};
    /**
     * 参数分割字符串
     */
    String PARAM_SEPARATOR = ";";

    /**
     * Shared zero-length array for callers that need an empty argument list.
     */
    String[] EMPTY_ARGS = new String[0];

}
