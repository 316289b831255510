/*
 * Builds a four-slot path of risk levels that shows how an account's overall risk moved between
 * two snapshots. anaylize compares a baseline Account with a newer one and marks each check item
 * whose state changed through setChange. It then calls adjust, which pads or trims the marked
 * slots until their number equals the size of the risk change, and replaces each mark with the
 * next risk level in turn. Slots left at FLAG_KEEP mean no step, and readers fetch slots through
 * getFlag.
 */
package com.netease.urs.android.accountmanager.fragments.main;

import android.support.annotation.Keep;

import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 表示了安全检测项目风险状态改变的路径
 */
@Keep
public class ColorPath implements AccountConsts {

    /**
     * 分析两个账户之间的差异和可能的改变路径
     */
    public static ColorPath anaylize(Account before, Account after) {
        // A missing newer account returns an all-FLAG_KEEP path, and so does an unchanged overall
        // risk level further down.
        if (after == null) {
            return new ColorPath();
        }
        // With no baseline, a dummy built from the newer account is used. The dummy branches below
        // then treat every item that is not in its good state as changed.
        if (before == null) {
            before = Account.dummy(after);
        }
        int brl = before.getRiskLevel();
        int arl = after.getRiskLevel();
        int curRiskDiff = arl - brl;
        Object[] r = new Object[]{brl, arl};
        if (curRiskDiff == 0) {
            return new ColorPath();
        }
        int type = after.getAccountType();
        /**
         * 计算改变的结束位置
         */
        int end = Math.abs(curRiskDiff);
        /**
         * 计算颜色路径。
         * 1. 如果本地为空，认为之前状态是风险状态（有几项就有几项风险项目）
         * 2. 直接读取
         */
        ColorPath path = new ColorPath(after.getAccountType(), curRiskDiff);
        // Against a dummy baseline, a password strength other than 3 counts as a change; otherwise
        // any difference in strength does. The account-type items below repeat this pattern.
        if (before.isDummy()) {
            if (after.getPwdStrength() != 3) {
                path.setChange(3);
            }
        } else {
            if (after.getPwdStrength() != before.getPwdStrength()) {
                path.setChange(3);
            }
        }
        switch (type) {
            case 1:
                if (before.isDummy()) {
                    if (!after.isSafeMobileBinded()) {
                        path.setChange(2);
                    }
                } else {
                    if (after.isSafeMobileBinded() != before.isSafeMobileBinded()) {
                        path.setChange(2);
                    }
                }
                break;
            case 2:
                if (before.isDummy()) {
                    if (!after.isSafeEmailActived()) {
                        path.setChange(6);
                    }
                    if (!after.hasRealNameSet()) {
                        path.setChange(5);
                    }
                } else {
                    if (after.isSafeEmailActived() != before.isSafeEmailActived()) {
                        path.setChange(6);
                    }
                    if (after.hasRealNameSet() != before.hasRealNameSet()) {
                        path.setChange(5);
                    }
                }
                break;
        }
        // Starts from the baseline's level so that each step moves one level toward the newer
        // level.
        path.adjust(before.getRiskLevel(), end);
        return path;
    }

    public static final int FLAG_KEEP = 0;
    public static final int FLAG_CHANGE = Integer.MAX_VALUE;
    /**
     * 风险正增长或负增长。正增长风险增大
     */
    int riskDiff = FLAG_KEEP;
    /**
     * 风险的变化方向。用于变化正向抵消时候的策略
     */
    int increasement = FLAG_KEEP;
    /**
     * 风险变化路径。使用变化路径来评估风险叠加和风险抵消的综合情况
     */
    int pathes[] = new int[4];
    /**
     * 风险变化项目个数
     */
    int changeCount = 0;
    /**
     * Set to 1, setChange looks items up in CHECK_ORDER_EMAIL; any other value uses
     * CHECK_ORDER_MOBILE.
     */
    int accountType;

    /**
     * 默认所有路径点都保持不变
     */
    public ColorPath() {
        for (int i = 0; i < pathes.length; i++) {
            pathes[i] = FLAG_KEEP;
        }
    }

    public ColorPath(int type, int riskDiff) {
        this();
        this.accountType = type;
        this.riskDiff = riskDiff;
        increasement = riskDiff > 0 ? 1 : riskDiff < 0 ? -1 : 0;
    }

    /**
     * 将变化路径设置为改变的状态
     *
     * @param type 检测项目类型
     */
    public void setChange(int type) {
        // If p falls outside pathes, the write throws, the exception is swallowed and changeCount
        // is unchanged, so that item is ignored. Marking the same item twice counts it twice.
        int p = Toolkits.indexInArray(accountType == 1 ? CHECK_ORDER_EMAIL : CHECK_ORDER_MOBILE, type);
        try {
            pathes[p] = FLAG_CHANGE;
            changeCount++;
        } catch (Exception ignore) {
            ;
        }
    }

    /**
     * 生成路劲长度，并且用风险正负增长来评估路径的状态
     *
     * @param start 路径的起点风险值
     * @param end   路径的长度
     */
    public void adjust(int start, int end) {
        // Example: baseline level 1, newer level 3, one item marked. Then end is 2, changeCount is
        // 1 and c is 1, so fill marks the first free slot. The loop then writes 2 and 3 into the
        // two marked slots in array order. fill and cut do not update changeCount.
        int c = end - changeCount;
        if (c > 0) {
            fill(c);
        } else if (c < 0) {
            cut(Math.abs(c));
        }
        for (int i = 0; i < pathes.length; i++) {
            if (pathes[i] == FLAG_CHANGE) {
                start = start + increasement;
                pathes[i] = start;
            }
        }
    }

    /**
     * 一段路径填充到目标长度
     *
     * @param end 需要填充的点数
     */
    public void fill(int end) {
        // Marks up to end unmarked slots from left to right, and stops early once all four slots
        // are marked.
        int t = 0;
        for (int i = 0; i < pathes.length; i++) {
            if (pathes[i] != FLAG_CHANGE) {
                if (t >= end) {
                    break;
                }
                pathes[i] = FLAG_CHANGE;
                t++;
            }
        }
    }

    /**
     * 一段路径截短到目标长度
     *
     * @param end 需要截去的点数
     */
    public void cut(int end) {
        // Clears the first end marked slots from left to right, so the later marks survive.
        int t = 0;
        for (int i = 0; i < pathes.length; i++) {
            if (pathes[i] == FLAG_CHANGE) {
                if (t >= end) {
                    break;
                }
                pathes[i] = FLAG_KEEP;
                t++;
            }
        }
    }

    /**
     * 获取路径中第X点风险值
     */
    public int getFlag(int index) {
        // Indexes past the end read as FLAG_KEEP; a negative index throws.
        return index >= pathes.length ? FLAG_KEEP : pathes[index];
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (int item : pathes) {
            if (builder.length() > 1) {
                builder.append(",");
            }
            String value = "";
            // Values 1 to 3 print as level names and FLAG_KEEP prints as 0. FLAG_CHANGE prints as
            // a plain number if adjust was never called.
            switch (item) {
                case 3:
                    value = "RISK_HIGH";
                    break;
                case 2:
                    value = "RISK_LOW";
                    break;
                case 1:
                    value = "RISK_NONE";
                    break;
                default:
                    value = String.valueOf(item);
                    break;
            }
            builder.append(value);
        }
        return builder.append("]").toString();
    }
}
