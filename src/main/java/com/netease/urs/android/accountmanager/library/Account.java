/*
 * Models one user account read from a JSON response and identified by its SSN, which equals and
 * hashCode compare without regard to case. Persistent fields travel through Java serialization.
 * The transient runtime state (actived, flags, isDummy) and the session id are written as separate
 * Bundle entries by doSave and read back by doRestore. Security details live in a
 * SafeEvaulateItems object that is created on first access; many getters delegate to it, and clone
 * deep-copies it. A non-empty tn always overrides token, because setTn and getRealToken both run
 * updateRealToken.
 */
package com.netease.urs.android.accountmanager.library;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.am.expose.Verifiable;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.http.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.annotation.XLogout;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.json.annotation.Skip;

/**
 * account equals:
 * over write  equals because we need to determine two object with same SSN
 * as the same account.
 */
@XLogout(5)
@Keep
public class Account extends BaseJsonResponse implements AccountConsts, Serializable, Cloneable, Verifiable {
    /**
     * Base key for the Bundle entries. doSave and doRestore build the per-field keys as this
     * prefix plus a suffix such as "_FLAGS", so both methods must use the same suffixes.
     */
    private static final String KEY_SAVE = "_ACCOUNT_KEY_SAVE";

    public enum UIAttr {
        SAFE_QUESTION // 密保问题
    }

    /**
     * Both constants are null, so comparing an account against either one is just a null check.
     */
    public static final Account ACCOUNT_NONE = null;
    public static final Account ACCOUNT_ONLINE = null;

    /*
     * 可持久化属性
     */
    @ray.toolkit.pocketx.annotation.JsonKey("isBindMobileActivated")
    private int flagSecurePhoneActive;
    @ray.toolkit.pocketx.annotation.JsonKey("type")
    private int accountType;
    private String areaCode;
    @JsonKey("mobile")
    private String mobile;
    @JsonKey("securityMail")
    private String safeEmail;

    @JsonKey("securityInspection")
    private SafeEvaulateItems safeEvaulateItems;
    /**
     * Uses 1 for yes and 2 for no, as setSafeQuestionEnabled writes it. The default of 2 reads as
     * disabled until a response sets the value.
     */
    @JsonKey("hasSecurityQuestionFunc")
    private int isSafeQuestionEnabled = 2;
    @JsonKey("hasSetSecurityQuestion")
    private int isSafeQuestionSet = 2;
    /**
     * isLocked reports true only for the value 1. Any other number, including 0, means unlocked.
     */
    @JsonKey("locked")
    private int flagLock;
    @JsonKey("securityMailActivated")
    private boolean isSafeEmailActived;

    private int flagFrozen;
    private String displayMobile;
    private String displaySsn;
    private int generation;
    private String tn;
    private String token;
    private long lastCheckTime;
    /**
     * Only 1 counts as active (isActived). Because the field is transient, it survives a Bundle
     * round trip only when doSave is called with safe set to true.
     */
    private transient int actived;
    /**
     * 账号可使用标记为
     */
    private transient int flags = 0;
    // 虚拟构建的账号信息
    private transient boolean isDummy = false;
    /**
     * 用户名
     */
    private String ssn;
    /**
     * Skipped by the JSON mapping. The value comes from the SessionId response header
     * (onResponseRead), from fill, or from setSessionId.
     */
    @Skip
    private String sessionId;
    
    public Account() {
    }

    /**
     * Builds a detached account with fixed safety values: risk level 1, password strength 3, and
     * real-name state 3, which hasRealNameSet treats as set. It also gets a non-empty token, so
     * isLogin returns true.
     */
    public static Account buildStrongAccount() {
        Account account = new Account();
        SafeEvaulateItems saf = new SafeEvaulateItems();
        saf.setRiskLevel(1);
        saf.setPasswordStrength(3);
        saf.setRealNameVerifyState(3);
        account.setSafeEvaulateItems(saf);
        account.setMobile("AssumeMobile");
        account.setToken("1234568");
        account.setLastCheckTime(System.currentTimeMillis());
        return account;
    }

    /**
     * Compare two name<br>
     * if two both of two contain @, full compare<br>
     * if only first contain @, compare first with second concat @163.com<br>
     *
     * @param va first to compare
     * @param vb second to compare
     * @return true if <?>va.equals(vb)</?> or that both all can convert to
     *         username@163.com and equals
     */
    public static boolean compareUsername(String va, String vb) {
        // A null or empty name on either side never matches, not even two empty names.
        if (TextUtils.isEmpty(va) || TextUtils.isEmpty(vb)) {
            return false;
        }
        boolean ra = va.contains("@");
        boolean rb = vb.contains("@");
        // When both names contain "@", or neither does, a plain case-sensitive equals decides.
        // Example: "abc" vs "abc" gives true, and "a@x" vs "a@y" gives false.
        if (ra == rb) {
            return va.equals(vb);
        }
        // Only va has "@", so the fixed suffix is appended to vb. Example: va "abc" plus the
        // suffix, compared with vb "abc", gives true.
        if (ra) {
            return va.equals(vb + "@163.com");
        }
        return vb.equals(va + "@163.com");
    }

    /**
     * Returns null when the bundle is null or holds no account. Missing entries fall back to 0,
     * false and a null session id.
     */
    public static Account doRestore(Bundle data) {
        Account acnt = null;
        if (data != null) {
            acnt = (Account) data.getSerializable(KEY_SAVE);
            if (acnt != null) {
                acnt.setSessionId(
                        data.getString(KEY_SAVE + "_SESSION_ID", null));
                acnt.actived = data.getInt(KEY_SAVE + "_ACTIVATED", 0);
                acnt.flags = data.getInt(KEY_SAVE + "_FLAGS", 0);
                acnt.isDummy = data.getBoolean(KEY_SAVE + "_ISDUMMY", false);
            }
        }
        return acnt;
    }

    /**
     * actived, flags and isDummy are transient, so serialization drops them; they are stored
     * separately only when safe is true. doRestore always overwrites sessionId from its own entry.
     * After a save with safe set to false, or with an empty session id, the restored session id is
     * therefore null.
     */
    public static void doSave(Bundle data, Account acnt, boolean safe) {
        if (data != null && acnt != null) {
            data.putSerializable(KEY_SAVE, acnt);
            if (safe) {
                data.putInt(KEY_SAVE + "_ACTIVATED", acnt.actived);
                data.putBoolean(KEY_SAVE + "_ISDUMMY", acnt.isDummy);
                data.putInt(KEY_SAVE + "_FLAGS", acnt.flags);
                if (!TextUtils.isEmpty(acnt.getSessionId())) {
                    data.putString(KEY_SAVE + "_SESSION_ID",
                            acnt.getSessionId());
                }
            }
        }
    }

    /**
     * acnt must not be null. Only identity, type, token, tn and display fields are copied, and the
     * safety items are replaced by SafeEvaulateItems.dummy(). Setting isDummy makes getRiskLevel
     * report 1.
     */
    public static Account dummy(Account acnt) {
        Account dummy = new Account();
        dummy.isDummy = true;
        dummy.setSafeEvaulateItems(SafeEvaulateItems.dummy());
        dummy.setSSN(acnt.ssn);
        dummy.setMobile(acnt.mobile);
        dummy.setAccountType(acnt.getAccountType());
        dummy.setToken(acnt.getToken());
        dummy.setTn(acnt.getTn());
        dummy.displaySsn = acnt.getDisplaySsn();
        dummy.displayMobile = acnt.getDisplayMobile();
        return dummy;
    }

    /**
     * Merges bits with OR and returns this for chaining. Bit 1 is the one isTokenInvalid checks;
     * resetFlag clears bits.
     */
    public Account addFlag(int flag) {
        this.flags |= flag;
        return this;
    }

    @Override
    public boolean equals(Object anotherObject) {
        // True only when this SSN is non-empty and matches the other SSN ignoring case. An account
        // with an empty SSN therefore equals no Account. Objects that are not Accounts fall
        // through to super.equals.
        if (anotherObject instanceof Account) {
            Account anotherAccount = (Account) anotherObject;
            return !TextUtils.isEmpty(this.getSSN()) && this.getSSN()
                    .equalsIgnoreCase(anotherAccount.getSSN());
        }
        return super.equals(anotherObject);
    }

    /**
     * Copies only login-session state. setTn runs after setToken, so a non-empty tn from other
     * ends up as the token.
     */
    public void fill(Account other) {
        setActived(other.actived);
        setToken(other.getToken());
        setTn(other.getTn());
        setSessionId(other.sessionId);
    }

    /**
     * Get user account type
     *
     * @return account type
     */
    public int getAccountType() {
        return accountType;
    }

    /**
     * Only mobile accounts (type 2) carry an area code, defaulting to "+86" when unset. Every other
     * type gets "".
     */
    public String getAreaCode() {
        if (accountType == 2) {
            return TextUtils.isEmpty(this.areaCode) ? "+86" : this.areaCode;
        }
        return "";
    }

    @NonNull
    public List<UIAttr> getChangedUIAttrs(Account oldOne) {
        // Only the safe-question flag is compared. A null oldOne yields an empty list, never null.
        List<UIAttr> list = new ArrayList<>();
        if (oldOne != null) {
            if (oldOne.isSafeQuestionEnabled() != isSafeQuestionEnabled()) {
                list.add(UIAttr.SAFE_QUESTION);
            }
        }
        return list;
    }

    public String getDisplayMobile() {
        // For mobile accounts (type 2) the fallback chain is displayMobile, then mobile, then SSN.
        // Other types return displayMobile as stored, which may be null.
        if (accountType == 2) {
            if (TextUtils.isEmpty(displayMobile)) {
                if (TextUtils.isEmpty(mobile)) {
                    return getSSN();
                }
                return getMobile();
            }
            return displayMobile;
        }
        return displayMobile;
    }

    public String getDisplaySsn() {
        return TextUtils.isEmpty(this.displaySsn) ? ssn : this.displaySsn;
    }

    public String getDisplayUsername() {
        // Type 1 (email) uses the display SSN and type 2 (mobile) the display mobile. Any other
        // type gets the raw SSN, which getSSN never returns as null.
        switch (accountType) {
            case 1:
                return getDisplaySsn();
            case 2:
                return getDisplayMobile();
            default:
                return getSSN();
        }
    }

    /**
     * 获得当前账号被标记的属性值
     *
     * @return flag with ORed value
     */
    public int getFlags() {
        return flags;
    }

    public int getGeneration() {
        return generation;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public String getLastLoginLocation() {
        // getSafeEvaulateItems creates the items when absent, so this call cannot hit a null. A
        // missing last-login entry yields the fixed placeholder text.
        LoginHistoryItem loginHistoryItem = this.getSafeEvaulateItems()
                .getLastLoginInfo();
        return loginHistoryItem == null ? "未知地点"
                : loginHistoryItem.getLocation();
    }

    public int getLoginProtectionOpens() {
        return getSafeEvaulateItems().getLoginProtectionOpens();
    }

    public String getMobile() {
        return mobile;
    }

    public int getPwdStrength() {
        return this.getSafeEvaulateItems().getPasswordStrength();
    }

    public int getRealNameVerifyState() {
        return this.getSafeEvaulateItems().getRealNameVerifyState();
    }

    public String getRealToken() {
        // Not a pure getter: when tn is non-empty, token is overwritten with tn before it is
        // returned.
        updateRealToken();
        return getToken();
    }

    public int getRiskLevel() {
        // A dummy account reports risk level 1 whatever its items hold.
        return isDummy() ? 1 : this.getSafeEvaulateItems().getRiskLevel();
    }

    /**
     * Get unique identification number
     *
     * @return SSN
     */
    public String getSSN() {
        return ssn == null ? "" : ssn;
    }

    public String getSafeEmail() {
        return this.safeEmail;
    }

    public SafeEvaulateItems getSafeEvaulateItems() {
        // Creates and stores empty items on first access. After any getter that touches them,
        // hasSecureInspection returns true and vertify no longer throws.
        return this.safeEvaulateItems == null
                ? (this.safeEvaulateItems = new SafeEvaulateItems())
                : this.safeEvaulateItems;
    }

    public LoginOptions.AccountType getSdkAccountType() {
        // Every type other than 2 maps to EMAIL, including 0 and unknown values.
        return (this.accountType == 2)
                ? LoginOptions.AccountType.MOBILE
                : LoginOptions.AccountType.EMAIL;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getTn() {
        return tn;
    }

    public String getToken() {
        return token;
    }

    public boolean hasFlag(int hasFlag) {
        return Toolkits.hasBit(flags, hasFlag);
    }

    public boolean hasRealNameSet() {
        // Real-name state 3 is the only value counted as set.
        return this.getRealNameVerifyState() == 3;
    }

    public boolean hasSecureInspection() {
        return safeEvaulateItems != null;
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT keeps the hash in step with the case-insensitive equals,
        // so two accounts whose SSNs differ only in case hash alike.
        return getSSN().toLowerCase(Locale.ROOT).hashCode();
    }

    public boolean isActived() {
        return actived == 1;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public boolean isEmailAccount() {
        return this.getAccountType() == 1;
    }

    public boolean isFrozen() {
        return flagFrozen == 1;
    }

    public boolean isHasSetEmergentMobile() {
        return getSafeEvaulateItems().isHasSetEmergentMobile();
    }

    public boolean isLocked() {
        return flagLock == 1;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(this.token);
    }

    public boolean isLoginHistoryAbnormal() {
        return this.getSafeEvaulateItems()
                .getFlagAbnormalLogin() == 1;
    }

    public boolean isMobileAccount() {
        return this.getAccountType() == 2;
    }

    public boolean isSafeEmailActived() {
        return isSafeEmailActived;
    }

    public boolean isSafeEmailAvailable() {
        return isSafeEmailActived() && !TextUtils.isEmpty(safeEmail);
    }

    public boolean isSafeMobileBinded() {
        // A mobile account counts as bound even when its mobile field is empty.
        return accountType == 2
                || !TextUtils.isEmpty(this.mobile);
    }

    public boolean isSafeQuestionEnabled() {
        return this.isSafeQuestionEnabled == 1;
    }

    public boolean isSafeQuestionSet() {
        return isSafeQuestionSet == 1;
    }

    public boolean isTokenInvalid() {
        // The token is treated as invalid when it is empty or when flag bit 1 is set. Example:
        // flags 3 gives true; after resetFlag(1), flags are 2 and a non-empty token is valid.
        return TextUtils.isEmpty(token) || hasFlag(1);
    }

    @Override
    public void onResponseRead() {
        // super runs first so the response headers are available. A SessionId header, when
        // present, replaces the current session id.
        super.onResponseRead();
        Header sessHeader = getFirstHeader("SessionId");
        if (sessHeader != null) {
            setSessionId(sessHeader.getValue());
        }
    }

    public void resetFlag(int resetFlag) {
        // Clears the given bits. Example: flags 3 and resetFlag(1) leaves 2.
        this.flags = this.flags & ~resetFlag;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDisplayMobile(String dispalyMobile) {
        this.displayMobile = dispalyMobile;
    }

    /**
     * 可以覆盖标记
     *
     * @param flags flag with ORed
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public void setIsSafeQuestionSet(boolean isSet) {
        // Stored as 1 or 2 to match the JSON encoding read by isSafeQuestionSet.
        this.isSafeQuestionSet = isSet ? 1 : 2;
    }

    public void setLastCheckTime(long last) {
        this.lastCheckTime = last;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealNameVerifyState(int state) {
        this.getSafeEvaulateItems().setRealNameVerifyState(state);
    }

    public void setSSN(String SSN) {
        this.ssn = SSN;
    }

    public void setSafeEmail(String newSafeEmail) {
        this.safeEmail = newSafeEmail;
    }

    public void setSafeEmailActivied(boolean isSafeEmailActived) {
        this.isSafeEmailActived = isSafeEmailActived;
    }

    public void setSafeEmailState(String safeEmail, boolean actived) {
        this.safeEmail = safeEmail;
        this.isSafeEmailActived = actived;
    }

    public void setSafeEvaulateItems(SafeEvaulateItems safeEvaulateItems) {
        this.safeEvaulateItems = safeEvaulateItems;
    }

    public void setSafeQuestionEnabled(boolean isEnabled) {
        this.isSafeQuestionEnabled = isEnabled ? 1 : 2;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTn(String tn) {
        this.tn = tn;
        // A non-empty tn overwrites token immediately. A null or empty tn leaves token unchanged.
        updateRealToken();
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("Username:").append(this.getSSN()).append("\n");
        sb.append("DispalyName:").append(this.getDisplayUsername()).append("\n");
        sb.append("Session:")
                .append(TextUtils.isEmpty(getSessionId()) ? "No Session Set" : getSessionId())
                .append("\n");
        sb.append("Token:").append(this.getToken()).append("\n");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Use tn as the token when tn is set.
     */
    public void updateRealToken() {
        if (!TextUtils.isEmpty(this.tn)) {
            this.setToken(tn);
        }
    }

    /**
     * Throws HttpIOError 2112 when the safety items are absent.
     */
    @Override
    public void vertify() {
        // Checks the raw field, not the lazily created value. Any earlier call to
        // getSafeEvaulateItems makes this check pass.
        if (safeEvaulateItems == null) {
            throw new HttpIOError(2112, "帐号安全信息异常");
        }
    }

    @Override
    public Account clone() {
        Account clone = null;
        try {
            // super.clone copies fields shallowly, so the mutable safety items are cloned
            // separately. Changes to one copy's items do not reach the other.
            clone = (Account) super.clone();
            if (safeEvaulateItems != null) {
                // clone reference object
                clone.safeEvaulateItems = this.safeEvaulateItems.clone();
            }
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }
}
