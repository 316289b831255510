/*
 * Turns a server security-verification answer into navigation. The result code names the
 * verification method, getVerifyPageClass maps it to a page class, and getTargetIntent packs that
 * class and this response's fields into an Intent. A mixed verification carries its options as a
 * nested list of RespSafeVerify objects, each with its own code and content. That is why the type
 * is Serializable and the list travels whole as an Intent extra. Instances come either from JSON
 * through the @JsonKey fields or from the constructors.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.content.Intent;

import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmBaseSmsVerify;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmErrorVerifyPage;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmMixedSafeVerify;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByAppeal;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByEmergentMobile;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySafeEmail;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySmsCode;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyMBCard;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyPassword;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySafeQuestion;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;

import java.io.Serializable;
import java.util.ArrayList;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 安全校验的结果
 */
public class RespSafeVerify extends BaseJsonResponse implements Serializable {
    /**
     * Result codes matched by getVerifyPageClass, where several share one page: 607, 632 and 634
     * all open FmVerifyBySendSms, and 601 and 631 both open FmVerifyBySmsCode.
     */
    final public static int MIXED_VERIFY = 620; // 混合安全校验
    final public static int MIXED_MA_VERIFY = 651;
    final public static int PASSWORD = 605; // 密码校验
    final public static int NEED_BIND_MOBILE = 606; // 需要绑定手机号
    final public static int SECURE_QUESTION = 602;// 密保问题
    final public static int SMS_CODE = 601; // 短信验证
    final public static int SMS_CODE_4MA = 631;
    final public static int MIBAO_CARD = 603; // 密保卡
    final public static int APPEAL = 610; // 申诉验证
    final public static int SMS_CODE_4EMERGENT = 633;
    final public static int SEND_SMS_4EMERGENT = 634;
    final public static int SAFE_EMAIL = 635; // 安全邮箱
    final public static int EKEY = 604; // E令
    final public static int SEND_SMS_4MA = 632;
    final public static int SEND_SMS = 607; // 发送短信
    /**
     * STATE_OK has no case in getVerifyPageClass, so passing 0 there yields FmErrorVerifyPage.
     */
    final public static int STATE_OK = 0;

    /**
     * Read only by getTargetIntent, and only when the mapped page is FmMixedSafeVerify or a
     * subclass; each element describes one offered method.
     */
    @JsonKey("verifyInfoList")
    ArrayList<RespSafeVerify> safeVerifies;
    /**
     * Starts true, so an instance built by a constructor reports the SMS as sent until
     * setSmsSent(false) is called.
     */
    @JsonKey("smsSent")
    boolean isSmsSent = true;

    /**
     * 根据返回的安全校验类型获取安全校验方式
     *
     * @param verifyType 安全校验类型
     * @return 该安全校验对应的Fragment的类
     * {@link #EKEY}, {@link #MIBAO_CARD}, {@link #SECURE_QUESTION}, {@link #SMS_CODE}
     */
    public static Class getVerifyPageClass(int verifyType) {
        Class aClass;
        // Never returns null: any code without a case, including 0 and negative values, lands on
        // the default error page. For example, 651 falls through the MIXED_VERIFY case to
        // FmMixedSafeVerify.
        switch (verifyType) {
            case SEND_SMS_4EMERGENT: // 发送短信
            case SEND_SMS_4MA: // 发送短信
                aClass = FmVerifyBySendSms.class;
                break;
            case SMS_CODE_4EMERGENT: // 紧急手机校验
                aClass = FmVerifyByEmergentMobile.class;
                break;
            case APPEAL: // 走到了申诉了
                aClass = FmVerifyByAppeal.class;
                break;
            case SMS_CODE_4MA: // 短信验证码
            case SMS_CODE: // 短信验证码
                aClass = FmVerifyBySmsCode.class;
                break;
            case SEND_SMS: // 发送短信
                aClass = FmVerifyBySendSms.class;
                break;
            case SECURE_QUESTION: // 密保问题
                aClass = FmVerifySafeQuestion.class;
                break;
            case MIBAO_CARD: // 密保卡
                aClass = FmVerifyMBCard.class;
                break;
            case EKEY: // E令
                aClass = FmVerifyEkey.class;
                break;
            case PASSWORD: // 密码
                aClass = FmVerifyPassword.class;
                break;
            case MIXED_VERIFY:
            case MIXED_MA_VERIFY: // 混合校验
                aClass = FmMixedSafeVerify.class;
                break;
            case NEED_BIND_MOBILE: // 需要绑定
                aClass = FmChangeMobile.class;
                break;
            case SAFE_EMAIL:
                aClass = FmVerifyBySafeEmail.class;
                break;
            default:
                aClass = FmErrorVerifyPage.class;
        }
        return aClass;
    }

    /**
     * 短信是否已发送
     *
     * @return 默认值为true
     */
    public boolean isSmsSent() {
        return isSmsSent;
    }

    public void setSafeVerifies(ArrayList<RespSafeVerify> safeVerifies) {
        this.safeVerifies = safeVerifies;
    }

    public void setSmsSent(boolean isSmsSent) {
        this.isSmsSent = isSmsSent;
    }

    /**
     * The two-argument constructor stores 0 here; getTargetIntent sends this value as
     * _IK_MIBAO_STATE for every page type.
     */
    @JsonKey("mibaoState")
    int mbState = 0;
    @JsonKey("mibaoVerifyStr")
    String verifyContent;

    public RespSafeVerify() {
    }

    public RespSafeVerify(int verifyType, String verifyContent) {
        this(verifyType, verifyContent, 0);
    }

    public RespSafeVerify(int verifyType, String verifyContent, int mbState) {
        // The verification type is kept as the result code, so getVerifyType, getTargetIntent and
        // toString all read it back through getResultCode.
        setResultCode(verifyType);
        this.verifyContent = verifyContent;
        this.mbState = mbState;
    }

    /**
     * 获取密保状态
     *
     * @return 密保状态，默认为0
     */
    public int getMbState() {
        return mbState;
    }

    /**
     * 根据安全保护类型生成安全保护Activity的Intent
     *
     * @param fragment 用于传递的Fragment
     * @return 返回校验页面需要的Intent
     */
    public Intent getTargetIntent(AppFragment fragment) {
        // Uses the application context when the fragment has no activity, since Intent.setClass
        // only needs a context for the package name.
        Context context = fragment.getAppActivity() != null ? fragment.getAppActivity() :
                ApplicationManager.getApplicationContext();
        Intent intent = new Intent();
        Class<FmBaseSmsVerify> smsVerifyClass = FmBaseSmsVerify.class;
        Class verifyPageKey = getVerifyPageClass(getResultCode());
        // The SMS check runs first, so a page class assignable to both FmBaseSmsVerify and
        // FmMixedSafeVerify would get only the sent flag. Pages matching neither get just the
        // common extras below.
        if (smsVerifyClass.isAssignableFrom(verifyPageKey)) {
            intent.putExtra("_FVBSC_IK_IS_SMS_SEND", isSmsSent());
        } else if (FmMixedSafeVerify.class.isAssignableFrom(verifyPageKey)) {
            intent.putExtra("_IK_SUPPORT_TYPES", safeVerifies);
        }
        // These extras are added for every page type, and their string keys must match whatever
        // the opened page reads.
        intent.putExtra("_IK_INVOKER", fragment.getInvoker());
        intent.putExtra("_IK_SECURE_AUTH_CONTENT", getVerifyContent());
        intent.putExtra("_IK_MIBAO_STATE", getMbState());
        intent.setClass(context, verifyPageKey);
        return intent;
    }

    /**
     * 获取安全校验内容
     */
    public String getVerifyContent() {
        return verifyContent;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    /**
     * 获取安全校验类型，目前充许的结果可以查看常量设置
     * <ul>
     * <li>{@link #EKEY}</li>
     * <li>{@link #MIBAO_CARD}</li>
     * <li>{@link #SMS_CODE}</li>
     * <li>{@link #SECURE_QUESTION}</li>
     * <li>{@link #SAFE_EMAIL}</li>
     * </ul>
     */
    public int getVerifyType() {
        return getResultCode();
    }

    @Override
    public String toString() {
        // Renders code and content: 601 with content "abc" gives "601:abc", and a null content
        // gives "601:null".
        return getResultCode() + ":" + getVerifyContent();
    }
}
