/*
 * Starts PageAddMobileAccount with chosen extras and checks how it hosts fragments: the main
 * fragment's four tab pages, a settings page opened from the title bar and closed by back, and a
 * page result returned to its caller. start builds and sets up the activity, then runs the looper
 * for 1000 ms, and each later action is followed by the same idle so fragment transactions finish
 * before the asserts. The StartupActivity pass flag extra leads to FmMain being the current
 * fragment; the "_key_class" extra leads to the named class, here Caller.
 */
package com.netease.urs.android.accountmanager;

import android.content.Intent;

import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.FmSetting;
import com.netease.urs.android.accountmanager.fragments.PageBlank;
import com.netease.urs.android.accountmanager.fragments.PageDiscovery;
import com.netease.urs.android.accountmanager.fragments.PageHome;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.widgets.HomeViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The main screen and the fragment framework under it: the tabs, the title bar routes, results
 * between pages and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

    private static PageAddMobileAccount start(Intent intent) {
        ActivityController<PageAddMobileAccount> controller = Robolectric.buildActivity(PageAddMobileAccount.class, intent).setup();
        idle(1000);
        return controller.get();
    }

    @Test
    public void startShowsTheMainScreenWithFourTabsAndATabSwitchShowsItsPage() {
        PageAddMobileAccount activity = start(new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true));
        FmMain main = (FmMain) activity.getCurrentFragment();
        assertTrue(main.isVisible());
        HomeViewPager pager = main.getViewPager();
        // Four pages: PageHome is shown first and PageTool already exists beside it.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.findFragment(PageHome.class).isVisible());
        assertNotNull(main.findFragment(PageTool.class));

        // false turns off the smooth scroll, so a single idle is enough for the switch.
        pager.setCurrentItem(1, false);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findFragment(PageTool.class).getView().isShown());
        pager.setCurrentItem(3, false);
        idle(1000);
        assertTrue(main.findFragment(PageBlank.class).getView().isShown());
        // Item 3 is PageBlank; PageDiscovery is only checked to exist.
        assertNotNull(main.findFragment(PageDiscovery.class));
    }

    @Test
    public void theSettingsButtonOpensSettingsAndBackClosesPageThenActivity() {
        PageAddMobileAccount activity = start(new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true));
        FmMain main = (FmMain) activity.getCurrentFragment();
        // The settings icon puts FmSetting on top and hides FmMain rather than removing it.
        main.findMenuItemByIcon(R.drawable.ic_menu_setting).getView().performClick();
        idle(1000);
        AppFragment top = activity.getCurrentFragment();
        assertTrue(top instanceof FmSetting);
        assertTrue(main.isHidden());

        // The first back removes FmSetting, shows FmMain again and keeps the activity open.
        activity.onBackPressed();
        idle(1000);
        assertSame(main, activity.getCurrentFragment());
        assertFalse(main.isHidden());
        assertFalse(top.isAdded());
        assertFalse(activity.isFinishing());

        // With only FmMain left, back finishes the activity.
        activity.onBackPressed();
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageStartedForResultHandsItsResultBack() {
        PageAddMobileAccount activity = start(new Intent().putExtra("_key_class", Caller.class));
        Caller caller = (Caller) activity.getCurrentFragment();
        // 7 is the request id that must come back unchanged in the caller's result.
        caller.startFragmentForResult(7, new Intent(activity, FirstPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        idle(1000);
        FirstPage callee = (FirstPage) activity.getCurrentFragment();
        assertTrue(caller.isHidden());

        callee.setResult(AppFragment.RESULT_OK, "done");
        callee.finish();
        idle(1000);
        assertSame(caller, activity.getCurrentFragment());
        // Caller joins requestId/resultCode/data, so 7, RESULT_OK and "done" give "7/-1/done"; the
        // assert expects RESULT_OK to arrive as -1.
        assertEquals("7/-1/done", caller.result);
        assertFalse(activity.isFinishing());
    }

    /**
     * A FirstPage that only records the result it is handed, so the test can read it after the
     * callee finishes.
     */
    public static class Caller extends FirstPage {
        String result;

        @Override
        public void onFragmentResult(int requestId, int resultCode, Object data) {
            result = requestId + "/" + resultCode + "/" + data;
        }
    }
}
