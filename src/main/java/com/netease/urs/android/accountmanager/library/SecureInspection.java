/*
 * Holds one security-check result, filled from JSON through the JsonKey names and kept as a
 * Serializable, cloneable value. Field defaults are risk level 1, -1 opened login protections and
 * abnormal-login flag 1. clone copies the nested last-login item, so the copy does not share it
 * with the source.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.am.expose.Reserved;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 安全信息检查结果
 * 
 */
public class SecureInspection implements Reserved, Serializable, Cloneable {
	/** 最近一次登录信息 */
	@JsonKey("lastLoginInfo")
	private LoginHistoryItem lastLoginInfo;
	/** 实名认证状态 */
	@JsonKey("realNameStatus")
	private int realNameVerifyState;
	/** 登录密码强度 */
	@JsonKey("passwordStrength")
	private int passwordStrength;
	/** 是否设置了安全邮箱 */
	@JsonKey("hasBindedSecMail")
	private int flagSecureEmailSet;
	/** 是否有异常登录 */
	@JsonKey("hasAbnormalLoginRecord")
	private transient int flagAbnormalLogin = 1;
	/** 开启的登录保护数 */
	@JsonKey("numberOfOpenedLoginProtec")
	private int loginProtectionOpens = -1;
	/** 安全等级 */
	@JsonKey("riskLevel")
	private int riskLevel = 1;

	public LoginHistoryItem getLastLoginInfo() {
		return lastLoginInfo;
	}

	public void setLastLoginInfo(LoginHistoryItem lastLoginInfo) {
		this.lastLoginInfo = lastLoginInfo;
	}

	public int getRealNameVerifyState() {
		return realNameVerifyState;
	}

	public void setRealNameVerifyState(int realNameVerifyState) {
		this.realNameVerifyState = realNameVerifyState;
	}

	public int getPasswordStrength() {
		return passwordStrength;
	}

	public void setPasswordStrength(int passwordStrength) {
		this.passwordStrength = passwordStrength;
	}

	public int getFlagSecureEmailSet() {
		return flagSecureEmailSet;
	}

	public void setFlagSecureEmailSet(int flagSecureEmailSet) {
		this.flagSecureEmailSet = flagSecureEmailSet;
	}

	/**
	 * Returns 1 whatever was set or parsed, so callers always see the abnormal-login flag as 1.
	 */
	public int getFlagAbnormalLogin() {
		// 固定返回1,不使用字段值
		return 1;
	}

	/**
	 * The stored value is transient and never read back by the getter.
	 */
	public void setFlagAbnormalLogin(int flagAbnormalLogin) {
		this.flagAbnormalLogin = flagAbnormalLogin;
	}

	public int getLoginProtectionOpens() {
		return loginProtectionOpens;
	}

	public void setLoginProtectionOpens(int loginProtectionOpens) {
		this.loginProtectionOpens = loginProtectionOpens;
	}

	public int getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(int riskLevel) {
		this.riskLevel = riskLevel;
	}

	/**
	 * riskLevel is already 1 by default, and every other field keeps its default too.
	 */
	public static SecureInspection dummy() {
		SecureInspection si = new SecureInspection();
		si.setRiskLevel(1);
		return si;
	}

	/**
	 * Any exception during copying yields null instead of throwing, so callers must check the
	 * result.
	 */
	@Override
	public SecureInspection clone() throws CloneNotSupportedException {
		SecureInspection s = null;
		try {
			s = (SecureInspection) super.clone();
			if (lastLoginInfo != null) {
				s.lastLoginInfo = lastLoginInfo.clone();
			}
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	/**
	 * A single static instance shared by every user of the class.
	 */
	public static final LoginHistoryItem DUMMY_HISTORY_ITEM = new LoginHistoryItem();
}
