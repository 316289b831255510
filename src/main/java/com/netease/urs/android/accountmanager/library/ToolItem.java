/*
 * Describes one row of a tool list and maps each tool key string to the class an Intent for it
 * targets and to the drawable the row shows. Rows come in three kinds: TYPE_ENTRANCE rows made by
 * the String constructor or by JSON filling, and TYPE_TITLE and TYPE_SPAN rows made by the title
 * and span factories. getLaunchInfo turns a key into an Intent through KEY_TO_ENTRANCE, and
 * getIcon looks the row's key up in KEY_TO_ICON. Both maps are static, shared by every row, and
 * filled by the static blocks when the class loads.
 */
package com.netease.urs.android.accountmanager.library;

import android.app.Activity;
import android.content.Intent;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmSetEmgMobile;
import com.netease.urs.android.accountmanager.fragments.tool.FmAccountRetrieve;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobileEntrance;
import com.netease.urs.android.accountmanager.fragments.tool.FmLockEmailAccount;
import com.netease.urs.android.accountmanager.fragments.tool.FmLockMobileAccount;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginHistory;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginManage;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginProtection;
import com.netease.urs.android.accountmanager.fragments.tool.FmOpHistory;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModify;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModifyEntrance;
import com.netease.urs.android.accountmanager.fragments.tool.FmRealNameVerify;
import com.netease.urs.android.accountmanager.fragments.tool.FmRealNameVerifySuccess;
import com.netease.urs.android.accountmanager.fragments.tool.FmSafeEmail;

import java.util.HashMap;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ToolItem implements Reserved, Cloneable {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ENTRANCE = 1;
    public static final int TYPE_SPAN = 2;

    public static final String KEY_EC_PROTECT = "mall_settings";
    public static final String KEY_EMAIL_PROTECT = "email_settings";
    public static final String KEY_FINANCIAL_PROTECT = "finance_settings";

    public static final String KEY_ACCOUNT_RETRIEVE = "account_unfreeze";
    public static final String KEY_LOCK_EMAIL_ACCOUNT = "email_account_lock";
    public static final String KEY_LOCK_MOBILE_ACCOUNT = "mobile_account_lock";
    public static final String KEY_PWD_SETTING = "pwd_setting";
    public static final String KEY_PWD_STRENGTH = "pwd_strength";
    public static final String KEY_REALNAME_VERIFY = "realname_verify";
    public static final String KEY_SAFE_EMAIL = "secure_email";
    public static final String KEY_SECURE_MOBILE = "secure_mobile";
    public static final String KEY_REPLACE_MOBILE = "replace-mobile";
    public static final String KEY_LOGIN_HISTORY = "login_history";
    public static final String KEY_OPERATION_HISTORY = "op_history";
    public static final String KEY_OTHER_PROTECT = "other_settings";
    public static final String KEY_EMERGENT_MOBILE = "emergent_mobile";
    public static final String KEY_LOGIN_MANAGE = "login_manage";

    /**
     * Of these two keys, only KEY_ACCOUNT_RETRIEVE also has an entry in KEY_TO_ENTRANCE;
     * KEY_REPLACE_MOBILE has an icon but no entrance class.
     */
    public static final String[] H5_MODULES = new String[]{KEY_REPLACE_MOBILE, KEY_ACCOUNT_RETRIEVE};

    /**
     * Keys absent here, such as the three protect keys and KEY_REPLACE_MOBILE, make
     * KEY_TO_ENTRANCE.get return null inside getLaunchInfo.
     */
    public static final HashMap<String, Class> KEY_TO_ENTRANCE;

    static {
        KEY_TO_ENTRANCE = new HashMap<>();
        KEY_TO_ENTRANCE.put(KEY_SECURE_MOBILE, FmChangeMobileEntrance.class);
        KEY_TO_ENTRANCE.put(KEY_LOCK_EMAIL_ACCOUNT, FmLockEmailAccount.class);
        KEY_TO_ENTRANCE.put(KEY_LOCK_MOBILE_ACCOUNT, FmLockMobileAccount.class);
        KEY_TO_ENTRANCE.put(KEY_PWD_SETTING, FmPwdModify.class);
        KEY_TO_ENTRANCE.put(KEY_PWD_STRENGTH, FmPwdModifyEntrance.class);

        KEY_TO_ENTRANCE.put(KEY_REALNAME_VERIFY, FmRealNameVerify.class);
        KEY_TO_ENTRANCE.put(KEY_SAFE_EMAIL, FmSafeEmail.class);
        KEY_TO_ENTRANCE.put(KEY_ACCOUNT_RETRIEVE, FmAccountRetrieve.class);
        KEY_TO_ENTRANCE.put(KEY_LOGIN_HISTORY, FmLoginHistory.class);
        KEY_TO_ENTRANCE.put(KEY_OPERATION_HISTORY, FmOpHistory.class);
        KEY_TO_ENTRANCE.put(KEY_OTHER_PROTECT, FmLoginProtection.class);
        KEY_TO_ENTRANCE.put(KEY_LOGIN_MANAGE, FmLoginManage.class);
        KEY_TO_ENTRANCE.put(KEY_EMERGENT_MOBILE, FmSetEmgMobile.class);
    }

    public static final HashMap<String, Integer> KEY_TO_ICON;

    static {
        KEY_TO_ICON = new HashMap<>();
        // One Integer is boxed once and shared by several keys: the phone icon by the secure and
        // replace mobile keys, and the lock icon by both lock keys.
        Integer phone = R.drawable.ic_toolkit_safe_phone;
        KEY_TO_ICON.put(KEY_SECURE_MOBILE, phone);
        Integer lock = R.drawable.ic_toolkit_lock_account;
        KEY_TO_ICON.put(KEY_LOCK_EMAIL_ACCOUNT, lock);
        KEY_TO_ICON.put(KEY_LOCK_MOBILE_ACCOUNT, lock);
        KEY_TO_ICON.put(KEY_PWD_SETTING, R.drawable.ic_toolkit_set_password);
        KEY_TO_ICON.put(KEY_REALNAME_VERIFY, R.drawable.ic_toolkit_realname_certification);
        KEY_TO_ICON.put(KEY_SAFE_EMAIL, R.drawable.ic_toolkit_secure_email);
        KEY_TO_ICON.put(KEY_ACCOUNT_RETRIEVE, R.drawable.ic_toolkit_freeze_appeal);
        KEY_TO_ICON.put(KEY_REPLACE_MOBILE, phone);
        KEY_TO_ICON.put(KEY_LOGIN_HISTORY, R.drawable.ic_toolkit_my_footprint);
        KEY_TO_ICON.put(KEY_OPERATION_HISTORY, R.drawable.ic_toolkit_operation_records);
        KEY_TO_ICON.put(KEY_LOGIN_MANAGE, R.drawable.ic_toolkit_login_manage);
        KEY_TO_ICON.put(KEY_EMERGENT_MOBILE, R.drawable.ic_toolkit_emergent_mobile);

        KEY_TO_ICON.put(KEY_EMAIL_PROTECT, R.drawable.ic_toolkit_mail_protect);
        KEY_TO_ICON.put(KEY_FINANCIAL_PROTECT, R.drawable.ic_toolkit_financial_protect);
        KEY_TO_ICON.put(KEY_EC_PROTECT, R.drawable.ic_toolkit_electricity_protect);
        KEY_TO_ICON.put(KEY_OTHER_PROTECT, R.drawable.ic_toolkit_more_protect);
    }

    /**
     * A key of KEY_REALNAME_VERIFY with a non-null account whose real name is already set targets
     * FmRealNameVerifySuccess; any other case, including a null account, targets the class mapped
     * to the key. For example, key "pwd_strength" gives an Intent for FmPwdModifyEntrance whatever
     * the account.
     */
    public static Intent getLaunchInfo(Activity activity, Account account, String key) {

        Intent intent = null;

        if (account != null && KEY_REALNAME_VERIFY.equals(key) && account.hasRealNameSet()) {
            intent = new Intent(activity, FmRealNameVerifySuccess.class);
        }

        if (intent == null) {
            intent = new Intent(activity, KEY_TO_ENTRANCE.get(key));
        }

        // The new-task flag is added on both paths, so every returned Intent carries it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds a TYPE_SPAN row holding only a span value; key, name and title stay null.
     */
    public static ToolItem span(final int span) {
        final ToolItem span1 = new ToolItem(TYPE_SPAN);
        span1.span = span;
        return span1;
    }

    /**
     * Builds a TYPE_TITLE row; its key stays null, so it never compares equal to another row.
     */
    public static ToolItem title(final String title, final int span) {
        final ToolItem title1 = new ToolItem(TYPE_TITLE);
        title1.title = title;
        title1.span = span;
        return title1;
    }

    /**
     * JSON filling maps key from "key", name from "text" and enabled from "enabled"; type, title
     * and span are marked transient.
     */
    private transient int type;
    @JsonKey("key")
    private String key;
    private int icon;
    @JsonKey("text")
    private String name;
    private String h5Module;
    private transient String title;
    private transient int span;
    @JsonKey("enabled")
    private boolean enabled;
    /**
     * Public and not set by any constructor here, so it starts false.
     */
    public boolean isLast;

    private ToolItem(final int type) {
        this.type = type;
    }

    /**
     * The entrance row LiteJson fills from the tool assets.
     */
    private ToolItem() {
        // The cast picks the String constructor, so a JSON-filled row starts as TYPE_ENTRANCE with
        // span 1 before its fields are set.
        this((String) null);
    }

    public ToolItem(final String name) {
        this.name = name;
        this.type = TYPE_ENTRANCE;
        // Entrance rows default to a span of 1; title and span factory rows set their span
        // explicitly.
        span = 1;
    }

    @Override
    public boolean equals(final Object o) {

        // For ToolItem arguments only the key decides, and a null key on this row makes the result
        // false. Any other argument falls back to identity, which cannot match a non-ToolItem.
        if (o instanceof ToolItem) {
            final ToolItem ti = (ToolItem) o;
            return key != null && key.equals(ti.key);
        }

        return super.equals(o);
    }

    public String getH5Module() {
        return h5Module;
    }

    public int getIcon() {
        // The icon comes from KEY_TO_ICON by key, not from the icon field that setIcon writes. A
        // key with no entry, such as "pwd_strength", or a null key yields R.drawable.ic_bug_dev.
        final Integer icon1 = KEY_TO_ICON.get(getKey());
        return icon1 != null ? icon1 : R.drawable.ic_bug_dev;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getSpan() {
        return span;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setIcon(final int icon) {
        this.icon = icon;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSpan(final int span) {
        this.span = span;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Object.clone gives a shallow copy, so string fields are shared between the copy and the
     * original.
     */
    @Override
    public ToolItem clone() {

        try {
            return (ToolItem) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        // Reached only if the clone call throws, in which case the same instance is returned
        // instead of a copy.
        return this;
    }
}
