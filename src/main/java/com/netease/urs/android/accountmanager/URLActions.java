/*
 * Collects server API paths as string constants; as interface fields they are implicitly public
 * static final. Each path begins with /api/ followed by a feature area such as app, user,
 * loginManagement, sms, mibao, retake, loginp, msgCenter or loginNotice. The paths are relative,
 * so a caller has to join them to a host. Several operations come both in a plain form and in a yd
 * form whose path carries a yd segment. The yd steps for changing a phone number all sit under
 * notLogin/changeMobile.
 */
package com.netease.urs.android.accountmanager;

/**
 * URL接口定义
 */

public interface URLActions {

    /**
     * 版本信息获取
     */
    String getCurVersionPath = "/api/app/getCurVersion";

    /**
     * 获取用户信息-邮箱
     */
    String getMailUserPath = "/api/user/getMailUser1";

    /**
     * 获取用户信息-手机号
     */
    String getMobUserPath = "/api/user/getMobUser1";

    /**
     * 锁定账号
     */
    String lockAccountPath = "/api/user/lockAccount";

    /**
     * Holds the same string as getMailUserPath, so both names reach the one mail user endpoint.
     * They are separate fields, though, so editing one value does not update the other.
     */
    String getMailUserAliasPath = "/api/user/getMailUser1";

    /**
     * yd锁定账号
     */
    String ydLockAccountPath = "/api/user/yd/lockAccount";

    /**
     * yd解锁账号
     */
    String ydUnlockAccountPath = "/api/user/yd/unlockAccount";

    /**
     * yd获取锁定剩余时间
     */
    String ydGetLockRemainingTimePath = "/api/user/yd/getLockRemainingTime";

    /**
     * 踢出邮箱用户
     */
    String kickOffEmailUserPath = "/api/loginManagement/kickOffEmailUser";

    /**
     * 踢出手机用户
     */
    String kickOffMobileUserPath = "/api/loginManagement/kickOffMobileUser";


    /**
     * 修改密码
     */
    String changePasswordPath = "/api/user/chgPwd";

    /**
     * yd设置密码
     */
    String ydSetPasswordPath = "/api/user/yd/setPass";

    /**
     * 添加实名
     */
    String addRealNamePath = "/api/user/addRn";

    /**
     * yd添加实名
     */
    String ydAddRealNamePath = "/api/user/yd/addRealName";

    /**
     * 验证密保手机
     */
    String verifySecureMobilePath = "/api/user/vfSecMob";

    /**
     * 绑定密保手机号
     */
    String bindMobilePath = "/api/user/bindMob";

    /**
     * 替换密保手机号
     */
    String replaceMobilePath = "/api/user/repMob";

    /**
     * yd获取安全邮箱信息
     */
    String ydGetSecurityMailInfoPath = "/api/user/yd/getSecurityMailInfo";

    /**
     * yd发送安全邮箱验证码
     */
    String ydSendSecurityMailVerifyCodePath = "/api/user/yd/notLogin/changeMobile/sendSecurityMailVerifyCode";

    /**
     * 设置密保问题
     */
    String setSecurityQuestionPath = "/api/user/setSecuQues";

    /**
     * 获取用户登录推送信息
     */
    String getLoginPushMsgPath = "/api/loginp/getUserLoginPushMsg";

    /**
     * yd获取紧急联系人信息
     */
    String ydGetEmergentMobileInfoPath = "/api/user/yd/getEmergentMobileInfo";

    /**
     * yd设置紧急联系人
     */
    String ydSetEmergentMobilePath = "/api/user/yd/setEmergentMobile";

    /**
     * yd更新紧急联系人
     */
    String ydUpdateEmergentMobilePath = "/api/user/yd/updateEmergentMobile";

    /**
     * yd删除紧急联系人
     */
    String ydDeleteEmergentMobilePath = "/api/user/yd/deleteEmergentMobile";

    /**
     * yd发送紧急联系人短信验证码
     */
    String ydSendEmergentMobileSmsPath = "/api/user/yd/notLogin/changeMobile/sendEmergentMobileSms";

    /**
     * yd验证紧急联系人短信验证码
     */
    String ydVerifyEmergentMobileSmsPath = "/api/user/yd/notLogin/changeMobile/verifyEmergentMobileSms";

    /**
     * yd提交原安全手机号
     */
    String ydSubmitOriginalMobilePath = "/api/user/yd/notLogin/changeMobile/submitOriginalMobile";

    /**
     * yd发送新手机号短信验证码
     */
    String ydSendNewMobileSmsPath = "/api/user/yd/notLogin/changeMobile/sendNewMobileSms";

    /**
     * yd提交新手机号短信验证码
     */
    String ydSubmitNewMobileSmsPath = "/api/user/yd/notLogin/changeMobile/submitNewMobileSms";

    /**
     * yd验证新手机号上行验证码
     */
    String ydVerifyNewMobileUpSmsPath = "/api/user/yd/notLogin/changeMobile/verifyNewMobileUpSms";

    /**
     * 检查是否有未拉取的消息
     */
    String checkUnpulledMsgPath = "/api/msgCenter/checkUnpulledMsg";

    /**
     * 获取历史消息列表
     */
    String getHistoryMsgListPath = "/api/msgCenter/getHistoryMsgList";

    /**
     * 获取更新的消息列表
     */
    String getUpdatedMsgListPath = "/api/msgCenter/getUpdatedMsgList";

    /**
     * 通过用户名发送短信验证码
     */
    String sendSmsByUserPath = "/api/sms/sendSmsByUser";

    /**
     * 验证短信验证码
     */
    String verifySmsPath = "/api/mibao/vfSms";

    /**
     * 验证短信上行验证码
     */
    String verifyUpSmsPath = "/api/mibao/vfUpSms";

    /**
     * yd发送短信验证码
     */
    String ydSendSmsByUsernamePath = "/api/sms/yd/sendSmsByUsername";

    /**
     * yd验证短信验证码
     */
    String ydVerifySmsByUsernamePath = "/api/mibao/yd/verifySmsByUsername";

    /**
     * yd验证短信上行验证码
     */
    String ydVerifyUpSmsByUsernamePath = "/api/mibao/yd/verifyUpSmsByUsername";

    /**
     * retake验证短信上行验证码
     */
    String retakeVerifyUpSmsPath = "/api/retake/vfUpSms";

    /**
     * 通过手机号验证上行验证码
     */
    String verifyUpSmsByMobilePath = "/api/mibao/vfUpSmsByMob";

    /**
     * yd验证紧急联系人上行短信
     */
    String ydVerifyEmergentMobileUpSmsPath = "/api/user/yd/notLogin/changeMobile/verifyEmergentMobileUpSms";

    /**
     * 登录通知开关设置
     */
    String setLoginNoticeSwitchPath = "/api/loginNotice/setSwitch";
}
