/*
 * Base for one row of the account security check. The constructor loads a title and hints for one
 * of seven item types, and resolveResource picks the icon, hint and text color to show for a given
 * CheckState. For IDLE and DONE it hands off to the subclass's buildStateResource, which calls
 * setOkState, setWarnState or setDangerState; the last two also record that an issue was found.
 * The state kept by setState is separate from the state passed to resolveResource.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;
import android.util.SparseIntArray;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.library.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全检测评估项目的抽象类，用于负责评估显示的资源初始化和资源状态刷新
 */
public abstract class AccountCheckItem implements AccountConsts {

    /**
     * Mutable display values for one row; each call to resolveResource builds a fresh instance.
     */
    public class StateResource {
        public String title;
        public String hint;
        public int icon;
        public int textColor;

        public StateResource(String title, String hint, int icon, int textColor) {
            this.title = title;
            this.hint = hint;
            this.icon = icon;
            this.textColor = textColor;
        }

        /**
         * True while the icon is none of the four state icons, for example the type icon a default
         * resource starts with.
         */
        public boolean isNeutralIcon() {
            return icon != R.drawable.ic_check_state_danger && icon != R.drawable.ic_check_state_warn &&
                    icon != R.drawable.ic_check_state_ok && icon != R.drawable.ic_check_state_checking;
        }
    }

    /**
     * 评估状态
     */
    public enum CheckState {
        UNKNOWN, IDLE, CHECKING, DONE;
    }

    protected Context context;
    protected int type;
    protected String title;
    protected int textColor;
    protected Map<CheckState, String> hintsByState = new HashMap<>(4);
    /**
     * Exposed through getState and setState only; resolveResource uses its own state parameter
     * instead.
     */
    private CheckState state = CheckState.IDLE;
    /**
     * Set by setWarnState and setDangerState; nothing in this class sets it back to false.
     */
    private boolean issueFound = false;

    /**
     * Type 7 shares the security-phone icon with type 2; a type missing from this table yields
     * icon 0.
     */
    static SparseIntArray iconByType = new SparseIntArray();

    static {
        iconByType.put(1, R.drawable.ic_login_protection);
        iconByType.put(2, R.drawable.ic_security_phone);
        iconByType.put(3, R.drawable.ic_password_security);
        iconByType.put(4, R.drawable.ic_footprint);
        iconByType.put(5, R.drawable.ic_human_auth);
        iconByType.put(6, R.drawable.ic_security_email);
        iconByType.put(7, R.drawable.ic_security_phone);
    }

    public AccountCheckItem(Context context, int itemType) {
        this.context = context;
        this.type = itemType;
        int hintsResId = 0;
        int titleResId = 0;
        // Any type outside 1 to 7 throws, so every subclass must pass one of these values.
        switch (itemType) {
            case 1: {
                hintsResId = R.array.hints_login_protection;
                titleResId = R.string.title_login_protection;
            }
            break;
            case 5: {
                hintsResId = R.array.hints_human_auth;
                titleResId = R.string.title_realname_verify;
            }
            break;
            case 2: {
                hintsResId = R.array.hints_security_phone;
                titleResId = R.string.title_security_phone;
            }
            break;
            case 3: {
                hintsResId = R.array.hints_pwd_security;
                titleResId = R.string.title_pwd_security;
            }
            break;
            case 6: {
                hintsResId = R.array.hints_security_email;
                titleResId = R.string.title_safe_email;
            }
            break;
            case 4: {
                hintsResId = R.array.hints_login_history;
                titleResId = R.string.title_login_history;
            }
            break;
            case 7: {
                hintsResId = R.array.hints_emergency_mobile;
                titleResId = R.string.title_emergent_mobile;
            }
            break;
            default: {
                throw new RuntimeException("Unknow CheckItem Type");
            }
        }
        title = context.getResources().getString(titleResId);
        String[] hints = context.getResources().getStringArray(hintsResId);
        // Only the first two hint entries are read, as the IDLE and CHECKING hints, so each hint
        // array needs at least two. DONE and UNKNOWN get no entry in the map.
        for (int i = 0; i < 2; i++) {
            CheckState state = null;
            switch (i) {
                case 0:
                    state = CheckState.IDLE;
                    break;
                case 1:
                    state = CheckState.CHECKING;
                    break;
            }
            hintsByState.put(state, hints[i]);
        }
        textColor = context.getResources().getColor(R.color.dark_text_secondary);
    }

    protected StateResource createDefaultResource() {
        // Every row starts from its type icon, the IDLE hint and the secondary text color.
        return new StateResource(title, hintsByState.get(CheckState.IDLE), iconByType.get(getType()), textColor);
    }

    public CheckState getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    /**
     * 是否有问题项目
     */
    public boolean hasIssue() {
        return issueFound;
    }

    /**
     * 通过上次的Account状态和最新的Account状态评估结果返回当前行的图表和提示信息
     *
     * @param state   要评估的状态
     */
    public StateResource resolveResource(Context context, Account origin, Account latest, CheckState state) {
        StateResource resource = createDefaultResource();
        // UNKNOWN, an IDLE call with a null origin, and a null or dummy reference all return the
        // default resource unchanged.
        switch (state) {
            case IDLE: {
                if (origin == null) {
                    break;
                }
            }
            // A non-null IDLE origin falls through to here. IDLE always judges the origin; DONE
            // prefers latest and uses origin when latest is null.
            case DONE: {
                Account reference = state == CheckState.IDLE ? origin : latest == null ? origin : latest;
                if (reference == null || reference.isDummy()) {
                    break;
                }
                resource = buildStateResource(context, reference, resource);
            }
            break;
            case CHECKING: {
                resource.hint = hintsByState.get(state);
                resource.icon = R.drawable.ic_check_state_checking;
            }
            break;
        }
        return resource;
    }

    protected abstract StateResource buildStateResource(Context context, Account reference,
                                                        StateResource resource);

    /**
     * Restores the default secondary text color and leaves issueFound untouched.
     */
    protected void setOkState(StateResource resource, String text) {
        resource.icon = R.drawable.ic_check_state_ok;
        resource.textColor = textColor;
        resource.hint = text;
    }

    protected void setWarnState(StateResource resource, String text) {
        resource.icon = R.drawable.ic_check_state_warn;
        resource.textColor = context.getResources().getColor(R.color.warn);
        resource.hint = text;
        issueFound = true;
    }

    public void setState(CheckState state) {
        this.state = state;
    }

    protected void setDangerState(StateResource resource, String text) {
        resource.icon = R.drawable.ic_check_state_danger;
        resource.textColor = context.getResources().getColor(R.color.danger);
        resource.hint = text;
        issueFound = true;
    }
}
