/*
 * Decides from its mode whether a result is accepted, given whether that result is negative.
 */
package com.netease.urs.android.accountmanager.tools;

/**
 * control dialog showing
 *
 */
public class ProgressController {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_STRICT = 1;
    public static final int MODE_INVERTED = -1;

    private int mode = MODE_DEFAULT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean accept(boolean negative) {
        // Default mode accepts everything, and inverted mode accepts only non-negative input.
        // Strict mode returns false for both inputs: non-negative input returns early, and
        // negative input falls through to !negative.
        switch (mode) {
            case MODE_STRICT:
                if (!negative) return false;
                // falls through to the inverted check
            case MODE_INVERTED:
                return !negative;
            default:
                return true;
        }
    }
}
