/*
 * Keeps the app's pattern lock code and decides when the pattern verification screen must be
 * shown. The code is stored through DBCacheHelper under "gs"/"plpwd" after a digit-by-digit
 * substitution through codeTable, and is held decoded in memory. One instance is created lazily
 * with the application context. Lock timing runs on two flags and one preference. recordBackground
 * sets verifying and stores the current time under "_CKEY_APM". isVerifyRequired compares the time
 * since then with AppSetting.PATTERN_LOCK_TIMEOUT. launchVerifyIfNeeded starts
 * PatternVerifyActivity when that is required, then clears verifying.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.activity.PatternVerifyActivity;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.db.DBCacheHelper;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.annotation.XLogout;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * pattern code manager
 *
 */
@XLogout(0)
public class PatternCodeManager implements Const {

    private static PatternCodeManager instance;

    /**
     * Substitution table indexed by digit: encode replaces digit d with codeTable[d], and decode
     * turns each character back into its index. With nine entries it covers only the digits 0
     * through 8.
     */
    private static String[] codeTable = new String[]{"b", "f", "e", "4", "8", "2", "a", "c", "1"};

    private SharedPreferences prefs;

    /**
     * Set by recordBackground and reset, and cleared by launchVerifyIfNeeded and resetState;
     * isVerifyRequired can be true only while this is true.
     */
    private boolean verifying;

    /**
     * When false, recordBackground stores no timestamp and isVerifyRequired returns false.
     */
    private boolean enabled = true;

    /**
     * pattern code
     */
    private String patternCode;
    /**
     * Milliseconds since the stored background time, recomputed on each isVerifyRequired call.
     */
    private long elapsedMillis = 0;

    private Context context;

    private PatternCodeManager(Context context) {
        this.context = context;
        prefs = AppUtils.getDefaultPrefs(context);
        // Loading here lets hasPatternCode and matchesPatternCode reflect the stored code before
        // any save.
        loadPatternCode();
    }

    private String encode(String src) {
        // Null or empty input is returned unchanged. A non-digit character makes Integer.valueOf
        // throw NumberFormatException, which nothing here catches. The digit 9 is past the table's
        // last index, so it is appended unchanged.
        if (TextUtils.isEmpty(src)) return src;
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            String ch = String.valueOf(src.charAt(i));
            int pos = Integer.valueOf(ch);
            if (pos < 0 || pos >= codeTable.length) {
                encoded.append(ch);
            } else {
                encoded.append(codeTable[pos]);
            }
        }
        return encoded.toString();
    }

    /**
     * Creates the one instance on first call, using the application context, so every later caller
     * shares the loaded code and flags.
     */
    public static PatternCodeManager getInstance() {
        if (instance == null) {
            instance = new PatternCodeManager(ApplicationManager.getApplicationContext());
        }
        return instance;
    }

    public boolean matchesPatternCode(String patternCode) {
        // Compares against the decoded in-memory code; a null argument never matches.
        return patternCode != null && patternCode.equals(this.patternCode);
    }

    public boolean savePatternCode(String pc) {
        // Stores the encoded form with flag 1. The in-memory copy is updated only when the write
        // reports success, so a failed save leaves the previous code in effect.
        if (DBCacheHelper.saveObjectWithFlags("gs", "plpwd", encode(pc), 1)) {
            patternCode = pc;
            return true;
        }
        return false;
    }

    /**
     * check if need verify pattern code
     */
    public boolean isVerifyRequired() {
        // With no stored time, getLong falls back to 0, so elapsedMillis becomes the whole current
        // epoch time in milliseconds.
        elapsedMillis = System.currentTimeMillis() - prefs.getLong("_CKEY_APM", 0);
        // All four must hold: locking enabled, a pending check from recordBackground or reset, a
        // stored code, and strictly more than PATTERN_LOCK_TIMEOUT elapsed.
        return enabled && verifying && hasPatternCode() && elapsedMillis > AppSetting.PATTERN_LOCK_TIMEOUT;
    }

    public void recordBackground() {
        try {
            // The check is marked pending even when no timestamp is written. Any exception in this
            // block is swallowed.
            verifying = true;
            if (enabled && hasPatternCode()) {
                prefs.edit().putLong("_CKEY_APM", System.currentTimeMillis()).apply();
            }
        } catch (Exception igore) {
        }
    }

    public void reset() {
        enabled = true;
        verifying = true;
        // Re-enables locking and marks a check pending. Removing the timestamp makes the next
        // isVerifyRequired measure from epoch 0, as described there.
        if (hasPatternCode()) {
            prefs.edit().remove("_CKEY_APM").apply();
        }
    }

    public void loadPatternCode() {
        // Reads the stored encoded code and decodes it; runs at construction and on each
        // PATTERN_CODE_CHANGED event.
        patternCode = decode(DBCacheHelper.getData("gs", "plpwd"));
    }

    public boolean clearPatternCode() {
        // The in-memory code is cleared only when the stored entry was actually removed.
        if (DBCacheHelper.removeData("gs", "plpwd")) {
            patternCode = null;
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(CommonEvent event) {
        // Only PATTERN_CODE_CHANGED is handled; reloading lets this shared instance pick up a code
        // saved elsewhere.
        if (event.appEvent == AppEvent.PATTERN_CODE_CHANGED) {
            loadPatternCode();
        }
    }

    public String getPatternCode() {
        return patternCode;
    }

    private String decode(String encoded) {
        // Null or empty input is returned as is. Otherwise each character's table index is
        // appended as a decimal number, which reverses encode for the digits 0 through 8.
        if (TextUtils.isEmpty(encoded)) return encoded;
        StringBuilder sb = new StringBuilder(encoded.length());
        for (int i = 0; i < encoded.length(); i++) {
            String ch = String.valueOf(encoded.charAt(i));
            int pos = Toolkits.indexInArray(codeTable, ch);
            sb.append(pos);
        }
        return sb.toString();
    }

    public void onResume() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasPatternCode() {
        return !TextUtils.isEmpty(patternCode);
    }

    public void launchVerifyIfNeeded(AppActivity activity) {
        FragmentNav nav = activity.getFragmentNav();
        // Launches only when verification is required and the activity's FragmentNav has a current
        // fragment. Either way, verifying is cleared afterwards, so another launch first needs
        // recordBackground or reset.
        if (isVerifyRequired() && nav.getCurrentFragment() != null) {
            Intent it = new Intent(context, PatternVerifyActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            it.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // FLAG_ACTIVITY_NEW_TASK is required because the context held here is the application
            // context, not an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        verifying = false;
    }

    public void resetState() {
        // Clears the pending check and re-enables locking, without touching the stored background
        // time.
        verifying = false;
        enabled = true;
    }
}
