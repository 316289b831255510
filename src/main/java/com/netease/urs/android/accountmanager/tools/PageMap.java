/*
 * Maps page classes to fixed title strings and looks them up with a fallback. The static block
 * fills one shared HashMap once, when the class is first initialized. titleFor only reads that
 * map, and nothing else here writes to it, so lookups read a fixed table. Several classes share a
 * title. For instance, the three add-account pages all map to "AddAccount", and both account-lock
 * pages map to "AccountLock".
 */
package com.netease.urs.android.accountmanager.tools;

import android.text.TextUtils;

import com.netease.urs.android.accountmanager.Behaviors;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.FmPatternCodeVerify;
import com.netease.urs.android.accountmanager.fragments.FmSetting;
import com.netease.urs.android.accountmanager.fragments.PageHome;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.fragments.account.FmAccountSwitch;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.account.PageAddEmailAccount;
import com.netease.urs.android.accountmanager.fragments.account.PageRealAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSmsInOtherPhone;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySmsCode;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyMBCard;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyPassword;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySafeQuestion;
import com.netease.urs.android.accountmanager.fragments.qr.FmQRCapture;
import com.netease.urs.android.accountmanager.fragments.qr.FmQRLogin;
import com.netease.urs.android.accountmanager.fragments.setting.FmAbout;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeConfig;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeSetting;
import com.netease.urs.android.accountmanager.fragments.setting.FmShare;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobileEntrance;
import com.netease.urs.android.accountmanager.fragments.tool.FmLockEmailAccount;
import com.netease.urs.android.accountmanager.fragments.tool.FmLockMobileAccount;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginHistory;
import com.netease.urs.android.accountmanager.fragments.tool.FmOpHistory;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModify;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModifyEntrance;
import com.netease.urs.android.accountmanager.fragments.tool.FmRealNameVerify;
import com.netease.urs.android.accountmanager.fragments.tool.FmRealNameVerifyConfirm;

import java.util.HashMap;
import java.util.Map;

/**
 * page title mapper
 *
 */
public class PageMap implements Behaviors {

    /**
     * Keyed by exact Class objects, so a subclass of a registered class has no entry of its own
     * and gets the caller's default from titleFor.
     */
    private static Map<Class, String> TITLES = new HashMap<>();

    static {
        // Each put registers one class. Registering the same class a second time would keep only
        // the later title, since HashMap replaces the value for an existing key.
        TITLES.put(FmAddAccount.class, "AddAccount");
        TITLES.put(PageAddEmailAccount.class, "AddAccount");
        TITLES.put(PageRealAddMobileAccount.class, "AddAccount");
        TITLES.put(PageHome.class, "Home");
        TITLES.put(PageTool.class, "Tool");
        // FmMain gets the same "Home" title as PageHome above, so titleFor cannot tell the two
        // apart.
        TITLES.put(FmMain.class, "Home");
        TITLES.put(FmSetting.class, "Setting");
        TITLES.put(FmPatternCodeSetting.class, "PatternLockSetting");
        TITLES.put(FmPatternCodeConfig.class, "PatternLockSettingEntrance");
        TITLES.put(FmPatternCodeVerify.class, "PatternVerification");
        TITLES.put(FmAccountSwitch.class, "AccountSwitch");
        TITLES.put(FmQRCapture.class, "QRCapture");
        TITLES.put(FmQRLogin.class, "QRLogin");
        TITLES.put(FmChangeMobileEntrance.class, "SecureMobileChangeEntrance");
        TITLES.put(FmLockEmailAccount.class, "AccountLock");
        TITLES.put(FmLockMobileAccount.class, "AccountLock");
        TITLES.put(FmPwdModifyEntrance.class, "PasswordSettingEntrance");
        TITLES.put(FmPwdModify.class, "PasswordSetting");
        TITLES.put(FmRealNameVerify.class, "RealNameSetting");
        TITLES.put(FmRealNameVerifyConfirm.class, "RealNameInfoConfirm");
        TITLES.put(FmLoginHistory.class, "LoginHistory");
        TITLES.put(FmOpHistory.class, "OperationHistory");
        TITLES.put(FmShare.class, "Share");
        TITLES.put(FmAbout.class, "About");
        // The verification pages each get a distinct title naming their verification method,
        // unlike the shared add-account and lock titles.
        TITLES.put(FmVerifyEkey.class, "EkeyVerification");
        TITLES.put(FmVerifyPassword.class, "PasswordVerification");
        TITLES.put(FmVerifyBySmsCode.class, "SmsCodeVerification");
        TITLES.put(FmVerifyBySendSms.class, "SmsSentVerification");
        TITLES.put(FmVerifyBySendSmsInOtherPhone.class, "SmsSentByOtherPhoneVerification");
        TITLES.put(FmVerifySafeQuestion.class, "SecureQuestionVerification");
        TITLES.put(FmVerifyMBCard.class, "MiBaoVerification");
    }

    /**
     * Returns def when clz is unregistered, or when its title is null or empty; HashMap.get
     * accepts a null key and returns null here, and TextUtils.isEmpty treats null and "" alike.
     * Example: titleFor(FmAbout.class, "x") gives "About", while titleFor(String.class, "x") gives
     * "x".
     */
    public static String titleFor(Class clz, String def) {
        String str = TITLES.get(clz);
        return TextUtils.isEmpty(str) ? def : str;
    }

}
