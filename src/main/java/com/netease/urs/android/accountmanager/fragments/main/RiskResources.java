/*
 * Maps risk levels 1, 2 and 3 to a pair of display colors and to a text resource, and reads an
 * account's level from its safe-evaluation items, treating a null account as level 1.
 */
package com.netease.urs.android.accountmanager.fragments.main;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.ApplicationManager;

public class RiskResources {

    /*----------------------------风险颜色----------------------------------------*/
    public static final int[] defaultColors;

    static {
        // Runs at class load, so the application context must be reachable the first time this
        // class is used. This block must stay before the next one, which reads defaultColors.
        defaultColors = new int[]{
                getResources2().getColor(R.color.colorPrimaryDark),
                getResources2().getColor(R.color.colorPrimary),
        };
    }

    private static final SparseArray<int[]> colorsByLevel;
    /*----------------------------风险文字----------------------------------------*/
    private static final SparseIntArray textByLevel;

    static {
        colorsByLevel = new SparseArray<>();
        colorsByLevel.put(1, defaultColors);
        colorsByLevel.put(2, new int[]{-413926, -413926});
        colorsByLevel.put(3, new int[]{-1419971, -1419971});
        /*----------------------------风险文字----------------------------------------*/
        textByLevel = new SparseIntArray();
        textByLevel.put(1, R.string.text_risk_none);
        textByLevel.put(2, R.string.text_risk_low);
        textByLevel.put(3, R.string.text_risk_high);
    }

    public static int resolveRiskLevel(Account account) {
        return account == null ? 1 : account.getSafeEvaulateItems().getRiskLevel();
    }

    public static int resolveRiskTextId(Account account) {
        return getRiskTextId(resolveRiskLevel(account));
    }

    public static int[] getRiskColors(Account account) {
        return getColorsForLevel(resolveRiskLevel(account));
    }

    public static int[] getColorsForLevel(int level) {
        // Unknown levels fall back to defaultColors. Returning a copy stops callers from altering
        // the shared arrays.
        int[] cs = colorsByLevel.get(level, defaultColors);
        return new int[]{cs[0], cs[1]};
    }

    public static int getRiskTextId(int riskLevel) {
        // Unknown levels get the no-risk text.
        return textByLevel.get(riskLevel, R.string.text_risk_none);
    }

    static Resources getResources2() {
        return ApplicationManager.getApplicationContext().getResources();
    }

}
