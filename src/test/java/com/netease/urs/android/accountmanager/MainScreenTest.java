package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.FmSetting;
import com.netease.urs.android.accountmanager.fragments.PageBlank;
import com.netease.urs.android.accountmanager.fragments.PageDiscovery;
import com.netease.urs.android.accountmanager.fragments.PageHome;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.widgets.HomeViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and the fragment framework under it: the tabs, the title bar routes, results
 * between pages and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static PageAddMobileAccount start(Intent intent) {
        ActivityController<PageAddMobileAccount> controller = Robolectric.buildActivity(PageAddMobileAccount.class, intent).setup();
        idle();
        return controller.get();
    }

    @Test
    public void startShowsTheMainScreenWithFourTabsAndATabSwitchShowsItsPage() {
        PageAddMobileAccount activity = start(new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true));
        FmMain main = (FmMain) activity.getCurrentFragment();
        assertTrue(main.isVisible());
        HomeViewPager pager = main.getViewPager();
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.findFragment(PageHome.class).isVisible());
        assertNotNull(main.findFragment(PageTool.class));

        pager.setCurrentItem(1, false);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findFragment(PageTool.class).getView().isShown());
        pager.setCurrentItem(3, false);
        idle();
        assertTrue(main.findFragment(PageBlank.class).getView().isShown());
        assertNotNull(main.findFragment(PageDiscovery.class));
    }

    @Test
    public void theSettingsButtonOpensSettingsAndBackClosesPageThenActivity() {
        PageAddMobileAccount activity = start(new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true));
        FmMain main = (FmMain) activity.getCurrentFragment();
        main.findMenuItemByIcon(R.drawable.ic_menu_setting).getView().performClick();
        idle();
        AppFragment top = activity.getCurrentFragment();
        assertTrue(top instanceof FmSetting);
        assertTrue(main.isHidden());

        activity.onBackPressed();
        idle();
        assertSame(main, activity.getCurrentFragment());
        assertFalse(main.isHidden());
        assertFalse(top.isAdded());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageStartedForResultHandsItsResultBack() {
        PageAddMobileAccount activity = start(new Intent().putExtra("_key_class", Caller.class));
        Caller caller = (Caller) activity.getCurrentFragment();
        caller.startFragmentForResult(7, new Intent(activity, Callee.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        idle();
        Callee callee = (Callee) activity.getCurrentFragment();
        assertTrue(caller.isHidden());

        callee.setResult(AppFragment.RESULT_OK, "done");
        callee.finish();
        idle();
        assertSame(caller, activity.getCurrentFragment());
        assertEquals("7/-1/done", caller.result);
        assertFalse(activity.isFinishing());
    }

    public static class Caller extends ThemeFragment {
        String result;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
            return new TextView(getActivity());
        }

        @Override
        public void onFragmentResult(int requestId, int resultCode, Object data) {
            result = requestId + "/" + resultCode + "/" + data;
        }
    }

    public static class Callee extends ThemeFragment {
        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }
}
