/*
 * Drives the start screen through its three paths. On a first run the privacy dialog holds
 * everything back until its agree view is tapped. That tap clears the isFirstRun preference and,
 * after some looper time, starts the account screen with the pass flag and finishes. On a later
 * run with a stored pattern, no dialog shows and the pattern-verify screen is started instead.
 * Three taps on disagree finish the activity without ever starting another screen. Each test
 * resets local storage and reloads the pattern first, and every started intent is read through
 * nextStarted.
 */
package com.netease.urs.android.accountmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.activity.PatternVerifyActivity;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.widgets.UserPrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start job: the privacy dialog until the user agrees, then after 2 s the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends TestSupport {

    @Before
    public void freshProcess() {
        // Singletons outlive a test: the database of the previous one is closed and the pattern read again.
        AppCreator.clearLocalDb();
        PatternCodeManager.getInstance().loadPatternCode();
    }

    /**
     * Reads the preference the start screen writes. A missing key counts as true, so a fresh
     * install is a first run.
     */
    private static boolean isFirstRun() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true);
    }

    @Test
    public void firstRunShowsTheDialogAndAgreeOpensTheAccountScreen() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserPrivacyDialog && dialog.isShowing());
        // Three seconds of looper time pass, longer than the hand-over wait, which shows that the
        // open dialog alone keeps the next screen from starting.
        idle(3000);
        assertNull("nothing starts before the user agrees", nextStarted());

        dialog.findViewById(R.id.ido_tv).performClick();
        assertFalse(isFirstRun());
        assertFalse(dialog.isShowing());
        // The next screen is checked in two steps: nothing has started one second after agreeing,
        // and the intent is there by 2.5 s.
        idle(1000);
        assertNull(nextStarted());
        idle(1500);
        Intent next = nextStarted();
        assertEquals(PageAddMobileAccount.class.getName(), next.getComponent().getClassName());
        // The pass flag marks the account screen as reached through the start page;
        // TestSupport.startMain sets the same extra when it opens that screen directly.
        assertTrue(next.getBooleanExtra(StartupActivity.PASS_FLAG_EXTRA, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStartSkipsTheDialogAndAStoredPatternAsksForIt() {
        // commit writes synchronously, so the flag is already stored when the activity is built
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        AppCreator.init(RuntimeEnvironment.getApplication());
        assertTrue(PatternCodeManager.getInstance().savePatternCode("0124"));
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        idle(2500);
        Intent next = nextStarted();
        assertEquals(PatternVerifyActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of -1, so a missing action fails the check instead of
        // reading as 0.
        assertEquals(1, next.getIntExtra("_IK_PATTERN_VERIFIED_ACTION", -1));
    }

    @Test
    public void disagreeThreeTimesFinishes() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView disagree = dialog.findViewById(R.id.no_ido_tv);
        // Every tap on disagree relabels the view and keeps the dialog up; only the third tap
        // finishes the activity.
        disagree.performClick();
        assertEquals("仍不同意", disagree.getText().toString());
        assertTrue(dialog.isShowing());
        disagree.performClick();
        assertEquals("退出应用", disagree.getText().toString());
        assertFalse(activity.isFinishing());
        disagree.performClick();
        assertTrue(activity.isFinishing());
        // Nothing was agreed, so the first-run flag is left as it was and no screen is started
        // later.
        assertTrue(isFirstRun());
        idle(3000);
        assertNull(nextStarted());
    }
}
