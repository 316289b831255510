/*
 * Carries an account's security assessment: login-protection count, last login, password strength,
 * risk level, emergency mobile and real-name state. It is Serializable and Cloneable. clone also
 * copies the nested last-login record, so a copy can be changed without touching the original.
 * dummy supplies a placeholder instance.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.am.expose.Reserved;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 安全设置评估项[安全设置]
 */
public class SafeEvaulateItems implements Serializable, Cloneable, Reserved {

    /**
     * 已开启登录保护的项目数
     */
    @JsonKey("numberOfOpenedLoginProtec")
    private int loginProtectionOpens = -1;

    /**
     * 最后登录信息
     */
    @JsonKey("lastLoginInfo")
    private LoginHistoryItem lastLoginInfo;

    /**
     * 密码强度
     */
    @JsonKey("passwordStrength")
    private int passwordStrength;

    /**
     * 整体风险度评估系数
     */
    @JsonKey("riskLevel")
    private int riskLevel = 1;

    /**
     * 是否设置紧急联系人手机
     */
    private boolean hasSetEmergentMobile;
    /**
     * 实名认证状态
     */
    @JsonKey("realNameStatus")
    private int realNameVerifyState;
    // 是否有异常登录记录
    @JsonKey("hasAbnormalLoginRecord")
    private transient int flagAbnormalLogin = 1;

    /**
     * Placeholder with every field at its default: riskLevel 1, loginProtectionOpens -1,
     * passwordStrength and realNameVerifyState 0, lastLoginInfo null.
     */
    public static SafeEvaulateItems dummy() {
        SafeEvaulateItems dummy = new SafeEvaulateItems();
        dummy.setRiskLevel(1);
        return dummy;
    }

    public LoginHistoryItem getLastLoginInfo() {
        return lastLoginInfo;
    }

    public int getLoginProtectionOpens() {
        return loginProtectionOpens;
    }

    public int getPasswordStrength() {
        return passwordStrength;
    }

    public int getRealNameVerifyState() {
        return realNameVerifyState;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public boolean isHasSetEmergentMobile() {
        return hasSetEmergentMobile;
    }

    // 固定返回1，不读取字段值
    public int getFlagAbnormalLogin() {
        return 1;
    }

    /**
     * The stored value is transient, so Java serialization drops it, and getFlagAbnormalLogin
     * never reads it.
     */
    public void setFlagAbnormalLogin(int flagAbnormalLogin) {
        this.flagAbnormalLogin = flagAbnormalLogin;
    }

    public void setHasSetEmergentMobile(boolean hasSetEmergentMobile) {
        this.hasSetEmergentMobile = hasSetEmergentMobile;
    }

    public void setLastLoginInfo(LoginHistoryItem lastLoginInfo) {
        this.lastLoginInfo = lastLoginInfo;
    }

    public void setLoginProtectionOpens(int loginProtectionOpens) {
        this.loginProtectionOpens = loginProtectionOpens;
    }

    public void setPasswordStrength(int passwordStrength) {
        this.passwordStrength = passwordStrength;
    }

    public void setRealNameVerifyState(int realNameVerifyState) {
        this.realNameVerifyState = realNameVerifyState;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    @Override
    public SafeEvaulateItems clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so lastLoginInfo is cloned separately. Any
        // exception is swallowed and null is returned instead of thrown, so callers must handle
        // null.
        try {
            SafeEvaulateItems clone = (SafeEvaulateItems) super.clone();
            if (lastLoginInfo != null) {
                clone.lastLoginInfo = lastLoginInfo.clone();
            }
            return clone;
        } catch (Exception ignore) {
        }
        return null;
    }
}
