/*
 * Drives settings and the pages it leads to. Helpers open settings through the main screen's menu
 * item and click rows by their visible titles. Pattern drawings reach PatternView as real touch
 * sequences through draw, with dots numbered 0-8 row by row, so "0125" is the top row followed by
 * the middle-right dot. Lock and timeout rules are checked by moving the looper clock and by
 * writing stored timestamps back in time. Update tests set the server's release code, type,
 * version and package, and prepare the package manager where signatures or installed apps matter.
 * freshProcess resets the shared singletons and the server's release fields before each test.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.netease.urs.android.accountmanager.AppCreator;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.UpdateChecker;
import com.netease.urs.android.accountmanager.activity.PatternVerifyActivity;
import com.netease.urs.android.accountmanager.activity.WebViewActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.setting.FmAbout;
import com.netease.urs.android.accountmanager.fragments.setting.FmFeedback;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeConfig;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeSetting;
import com.netease.urs.android.accountmanager.fragments.setting.FmShare;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.widgets.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and the pages it opens: the pattern lock (set, verify, lock, timeout, remove), about and
 * the update check with its rules and download, share, feedback and the in-app web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    @Before
    public void freshProcess() throws Exception {
        // Singletons outlive a test: the pattern manager is made again for this test's application.
        AppCreator.clearLocalDb();
        AccountManager.release();
        // Reflection clears the private static field, so the next getInstance creates the manager
        // again.
        Field instance = PatternCodeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These are the baseline release fields. With code 22102001 the about page reports no
        // update. Tests that raise the code to 22102002 get an update dialog, and type 2 makes
        // that update forced.
        server.app.releaseCode = 22102001;
        server.app.releaseType = 1;
    }

    /**
     * Opens the main screen with nothing signed in unless the test added accounts first, then
     * waits 500 ms for its fragments.
     */
    private PageAddMobileAccount openMain() {
        startMain();
        idle(500);
        return activity;
    }

    /**
     * Opens settings through the menu item found by its icon. The cast fails if the current
     * fragment after 500 ms is not FmSetting.
     */
    private FmSetting openSettings(PageAddMobileAccount activity) {
        FmMain main = (FmMain) activity.getCurrentFragment();
        main.findMenuItemByIcon(R.drawable.ic_menu_setting).getView().performClick();
        idle(500);
        return (FmSetting) activity.getCurrentFragment();
    }

    /** Clicks the settings row whose title is this text. */
    private static void clickRow(AppFragment page, String title) {
        View text = viewWithText(page.getView(), title);
        assertNotNull(title, text);
        ((View) text.getParent()).performClick();
        idle(500);
    }

    /** Draws through the dots (0-8, row by row) with the finger, as a user does. */
    private static void draw(PatternView view, int... dots) {
        // Every event carries the same timestamp. Each dot's centre comes from its layout bounds.
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            View dot = view.getChildAt(dots[i]);
            x = dot.getLeft() + dot.getWidth() / 2f;
            y = dot.getTop() + dot.getHeight() / 2f;
            // The first dot is sent as ACTION_DOWN and the rest as ACTION_MOVE. Passing through
            // 0,1,2,5 traces the top row and then drops to the middle-right dot.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at the last point ends the drawing. With no dots given, only an UP at 0,0 is
        // sent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static String message(AppFragment page) {
        return text(page.getView(), R.id.tv_msg);
    }

    private void savePattern(String pattern) {
        assertTrue(PatternCodeManager.getInstance().savePatternCode(pattern));
    }

    @Test
    public void settingsListsItsOptionsAndOpensTheirPages() {
        PageAddMobileAccount activity = openMain();
        FmSetting setting = openSettings(activity);
        // Every option title must be present, looked up by its string resource.
        for (int title : new int[]{R.string.text_current_account, R.string.title_pattern_lock, R.string.text_recommend,
                R.string.text_feedback, R.string.am_personal_info_collection_use, R.string.am_personal_info_3rd_share,
                R.string.am_privacy_policy, R.string.text_about}) {
            assertNotNull(viewWithText(setting.getView(), activity.getString(title)));
        }
        assertNotNull("logged out, the account row offers to add one", viewWithText(setting.getView(), activity.getString(R.string.text_not_add)));

        clickRow(setting, activity.getString(R.string.am_privacy_policy));
        FmWebView page = (FmWebView) activity.getCurrentFragment();
        // The privacy-policy row opens an FmWebView loaded with this fixed document URL.
        assertEquals("https://terms.example/iTerm/doc.html?id=598", shadowOf(page.webView).getLastLoadedUrl());
        activity.onBackPressed();
        idle(500);
        clickRow(setting, activity.getString(R.string.text_about));
        assertTrue(activity.getCurrentFragment() instanceof FmAbout);
    }

    @Test
    public void withMoreThanFifteenAccountsAddingOneShowsTheLimitAndOpensNothing() {
        // Sixteen accounts are signed in, one more than the limit of 15 used to format the message
        // below.
        for (int i = 1; i <= 16; i++) {
            signIn("user" + i + "@mail.example", "pass-1234", 1);
        }
        PageAddMobileAccount activity = openMain();
        FmSetting setting = openSettings(activity);
        // The add action shows the limit toast and opens nothing, so FmSetting stays on top.
        click(setting.getView(), R.id.action_add_account);
        idle(500);
        assertEquals(activity.getString(R.string.errorf_max_support_account, 15), toast());
        assertTrue(activity.getCurrentFragment() instanceof FmSetting);
    }

    @Test
    public void settingAPatternWantsFourDotsAndTheSameDrawingTwice() {
        PageAddMobileAccount activity = openMain();
        FmSetting setting = openSettings(activity);
        clickRow(setting, activity.getString(R.string.title_pattern_lock));
        FmPatternCodeSetting page = (FmPatternCodeSetting) activity.getCurrentFragment();
        PatternView first = page.getView().findViewById(R.id.pattern_view0);
        PatternView confirm = page.getView().findViewById(R.id.pattern_view1);

        // Three dots are too few: the links error shows and the confirm view does not open.
        draw(first, 0, 1, 2);
        assertEquals(activity.getString(R.string.error_pattern_links), message(page));
        // Four dots are accepted, and after 500 ms the page asks for the same drawing again.
        draw(first, 0, 1, 2, 5);
        idle(500);
        assertEquals(activity.getString(R.string.text_confirm_pattern), message(page));
        assertEquals(View.VISIBLE, confirm.getVisibility());

        // A different shape in the confirm view is rejected, and nothing has been saved yet.
        draw(confirm, 0, 3, 6, 7);
        assertEquals(activity.getString(R.string.error_pattern_confirm), message(page));
        assertFalse(PatternCodeManager.getInstance().hasPatternCode());

        // Repeating 0,1,2,5 saves the pattern as "0125", the dot indices in order, and closes the
        // page.
        draw(confirm, 0, 1, 2, 5);
        idle(500);
        assertTrue(PatternCodeManager.getInstance().matchesPatternCode("0125"));
        assertTrue("the page closes and hands the result back", activity.getCurrentFragment() instanceof FmSetting);
        // The settings row now reads enabled.
        assertNotNull(viewWithText(setting.getView(), activity.getString(R.string.text_enabled)));
    }

    @Test
    public void fiveWrongPatternsLockTheScreenForAMinuteAndTheRightOneLetsThrough() {
        savePattern("0125");
        ActivityController<PatternVerifyActivity> verify = Robolectric.buildActivity(PatternVerifyActivity.class).setup();
        idle(500);
        AppFragment page = verify.get().getCurrentFragment();
        PatternView view = page.getView().findViewById(R.id.pattern_view);

        // Each wrong try shows the tries left, 5 - i after try i, so the message counts 4, 3, 2,
        // 1.
        for (int i = 1; i <= 4; i++) {
            draw(view, 0, 3, 6, 7);
            assertEquals(activity(page).getString(R.string.error_pattern_code, 5 - i), message(page));
        }
        // Back is pressed partway through, and the verify screen must stay open.
        verify.get().onBackPressed();
        idle(100);
        assertFalse("back is blocked while verifying", verify.get().isFinishing());

        // The fifth wrong try disables the view and shows 59 seconds left.
        draw(view, 0, 3, 6, 7);
        assertFalse(view.isEnabled());
        assertEquals(activity(page).getString(R.string.error_pattern_locked, 59), message(page));
        // After 30 s of looper time the message says 29 and the view is still locked. Another 31
        // s, 61 s in all, passes the minute and enables it again.
        idle(30000);
        assertFalse(view.isEnabled());
        assertEquals(activity(page).getString(R.string.error_pattern_locked, 29), message(page));
        idle(31000);
        assertTrue(view.isEnabled());

        // The right drawing then finishes the verify screen.
        draw(view, 0, 1, 2, 5);
        idle(500);
        assertTrue(verify.get().isFinishing());
    }

    @Test
    public void aLockThatRanOutWhileTheAppWasClosedLeavesFiveTriesAgain() {
        savePattern("0125");
        android.content.SharedPreferences prefs = AppUtils.getDefaultPrefs(RuntimeEnvironment.getApplication());
        // five wrong drawings locked the screen a minute and more ago, and the app was closed since
        prefs.edit().putInt("_SKEY_PATTERN_ERROR_TIMES", 4).putLong("_CKEY_LOCK_MILLIS", System.currentTimeMillis() - 61000).commit();
        AppFragment page = Robolectric.buildActivity(PatternVerifyActivity.class).setup().get().getCurrentFragment();
        idle(500);
        PatternView view = page.getView().findViewById(R.id.pattern_view);
        assertTrue(view.isEnabled());
        draw(view, 0, 3, 6, 7);
        assertEquals(activity(page).getString(R.string.error_pattern_code, 4), message(page));
    }

    private static android.app.Activity activity(AppFragment page) {
        return page.getActivity();
    }

    @Test
    public void returningAfterTheTimeoutAsksForThePatternAndSoonerDoesNot() {
        savePattern("0125");
        PageAddMobileAccount activity = openMain();
        // A full background-and-return cycle right away must not start the verify screen.
        controller.pause().stop().restart().resume();
        idle(100);
        assertFalse("back within a minute", startedVerify());

        controller.pause().stop();
        // the app went to the background a minute and a second ago
        AppUtils.getDefaultPrefs(activity).edit().putLong("_CKEY_APM", System.currentTimeMillis() - 61000).commit();
        // With the stored background time a minute back, returning starts the verify screen.
        controller.restart().resume();
        idle(100);
        assertTrue(startedVerify());
    }

    /** Whether the pattern screen was started since the last look. */
    private static boolean startedVerify() {
        boolean started = false;
        // Drains every started intent, so nothing is left over for a later check, and reports
        // whether any of them was PatternVerifyActivity.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            started |= intent.getComponent() != null && PatternVerifyActivity.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void removingThePatternAsksForItFirst() {
        savePattern("0125");
        PageAddMobileAccount activity = openMain();
        FmSetting setting = openSettings(activity);
        clickRow(setting, activity.getString(R.string.title_pattern_lock));
        FmPatternCodeConfig config = (FmPatternCodeConfig) activity.getCurrentFragment();
        // Remove does not delete at once. It opens FmPatternCodeVerify with the remove action.
        config.getView().findViewById(R.id.action_rm).performClick();
        idle(500);
        FmPatternCodeVerify verify = (FmPatternCodeVerify) activity.getCurrentFragment();
        assertEquals(FmPatternCodeVerify.ACTION_REMOVE_PATTERN, verify.getVerifyAction());

        // Drawing the stored pattern removes it and shows the removed toast.
        draw((PatternView) verify.getView().findViewById(R.id.pattern_view), 0, 1, 2, 5);
        idle(500);
        assertFalse(PatternCodeManager.getInstance().hasPatternCode());
        assertEquals(activity.getString(R.string.msg_pattern_code_removed), toast());
    }

    @Test
    public void aboutChecksForUpdatesOnRequest() {
        PageAddMobileAccount activity = openMain();
        FmSetting setting = openSettings(activity);
        clickRow(setting, activity.getString(R.string.text_about));
        FmAbout about = (FmAbout) activity.getCurrentFragment();
        // The about page shows the app name formatted with version 1.6.9.
        assertEquals(activity.getString(R.string.format_app_name, "1.6.9"),
                text(about.getView(), R.id.tv_app_name));

        about.getView().findViewById(R.id.action_check_update).performClick();
        // Null checks keep the await polling until a dialog with a message shows the no-update
        // text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
                && activity.getString(R.string.msg_no_update).equals(messageOf(ShadowDialog.getLatestDialog())));

        // Raising the release code by one brings up the update dialog, recognised by
        // tv_update_msg. When the check was asked for by hand, the don't-remind box is hidden.
        server.app.releaseCode = 22102002;
        about.getView().findViewById(R.id.action_check_update).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_msg) != null);
        assertEquals("asked for, no don't-remind box", View.GONE,
                ShadowDialog.getLatestDialog().findViewById(R.id.cb_not_remind).getVisibility());
    }

    @Test
    public void anOptionalUpdateCanBeIgnoredAndIsAskedAgainOnlyAfterADay() {
        server.app.releaseCode = 22102002;
        server.app.releaseVersion = "1.7.0";
        PageAddMobileAccount activity = openMain();
        // Opening the main screen checks for updates by itself, and the dialog shows once the
        // reply arrives.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        com.rey.material.widget.CheckBox notRemind = dialog.findViewById(R.id.cb_not_remind);
        assertEquals(View.VISIBLE, notRemind.getVisibility());
        // Ticking don't-remind and pressing cancel (button 0) closes the dialog, keeps the app
        // running and stores 1.7.0 as the ignored version.
        notRemind.setChecked(true);
        dialogButton(dialog, 0).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertFalse("an optional update lets the app go on", activity.isFinishing());
        assertEquals("1.7.0", AppUtils.getDefaultPrefs(activity).getString("_SKEY_IGNORE_UPDATE_VERSION", null));

        // within a day the timer only waits; a day later the check goes out and the ignored version stays quiet
        final int[] replies = {0};
        UpdateChecker.getInstance().requestUpdateCheck(false, new Counting(replies));
        idle(2000);
        // The counter stays 0, so no reply came within 2 s.
        assertEquals(0, replies[0]);
        // Moving the last-check time 25 hours back, 25 * 3600 * 1000 = 90,000,000 ms, puts it past
        // a day.
        AppUtils.getDefaultPrefs(activity).edit().putLong("_SKEY_LAST_CHECK_UPDATE_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        UpdateChecker.getInstance().checkUpdate(false);
        idle(3000);
        // Passes when the latest dialog is still the one already handled or is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Counts the update check's replies. */
    private static class Counting implements com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback {
        /**
         * A one-element array shared with the test, so it can read how many replies came.
         */
        private final int[] count;

        Counting(int[] count) {
            this.count = count;
        }

        @Override
        public void onError(com.netease.am.expose.URSException e, com.netease.am.http.AsyncCommsBuilder comms, int type, Object attachment) {
            // Errors and successes both count as replies.
            count[0]++;
        }

        @Override
        public void onSuccess(Object result, com.netease.am.http.AsyncCommsBuilder comms, int type, Object attachment) {
            count[0]++;
        }
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndCancelClosesTheApp() {
        server.app.releaseCode = 22102002;
        // Type 2 makes the update forced: no don't-remind box, not cancelable, and cancel finishes
        // the activity.
        server.app.releaseType = 2;
        PageAddMobileAccount activity = openMain();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cb_not_remind).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialogButton(dialog, 0).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatingDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        server.app.releaseCode = 22102002;
        server.app.releaseVersion = "1.7.0";
        // 4096 zero bytes are served as the package. The downloaded file must have that length.
        server.home.updatePackage = new byte[4096];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device reads the package as signed like the running app
        Signature signature = new Signature(new byte[]{1, 2, 3});
        // The installed app and the archive at the download path get the same Signature, so
        // comparing them finds a match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[]{signature};
        // The archive info is registered for the path the download is expected at, named with the
        // release version.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "download/urs-am-1.7.0.apk");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);

        PageAddMobileAccount activity = openMain();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirm (button 1) starts the update.
        dialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
        idle(500);
        // not on Wi-Fi: the user is asked first and goes on
        Dialog notInWifi = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_not_in_wifi), messageOf(notInWifi));
        // In this dialog, button 0 is the one that goes on.
        dialogButton(notInWifi, 0).performClick();
        final Intent[] install = {null};
        await(() -> {
            // Drains started intents until one with ACTION_INSTALL_PACKAGE appears.
            for (Intent next; install[0] == null && (next = nextStarted()) != null; ) {
                install[0] = Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction()) ? next : null;
            }
            return install[0] != null;
        });
        // The install intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(4096, file.length());
    }

    @Test
    public void aPackageThatIsNoArchiveFailsTheSignatureCheck() {
        server.app.releaseCode = 22102002;
        server.app.releaseVersion = "1.7.0";
        server.home.updatePackage = new byte[4096];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PageAddMobileAccount activity = openMain();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // As in the test above, button 1 starts the update and button 0 goes past the Wi-Fi
        // question. No archive info is registered for the download path here.
        dialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
        idle(500);
        dialogButton(ShadowDialog.getLatestDialog(), 0).performClick();
        // the downloaded bytes are no package: the user is warned of the signature, not offered a retry
        await(() -> activity.getString(R.string.msg_signature_invalid).equals(messageOf(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void recommendSharesThroughWeChat() {
        // WeChat is installed
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registers the activity and gives it a MAIN/LAUNCHER filter, so the package manager
        // reports the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        PageAddMobileAccount activity = openMain();
        clickRow(openSettings(activity), activity.getString(R.string.text_recommend));
        FmShare share = (FmShare) activity.getCurrentFragment();
        share.getView().findViewById(R.id.action_introduce_to_friend).performClick();
        Intent intent = nextStarted();
        // Skips intents aimed at other packages or without a component until one targets the
        // registered package.
        while (intent != null && !"com.tencent.mm".equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
            intent = nextStarted();
        }
        // The share target is a different activity of that package, carrying the share text as
        // EXTRA_TEXT.
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), intent.getComponent());
        assertEquals(activity.getString(R.string.text_shares), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackHandsThePageTheRequestHeaders() {
        PageAddMobileAccount activity = openMain();
        clickRow(openSettings(activity), activity.getString(R.string.text_feedback));
        FmFeedback feedback = (FmFeedback) activity.getCurrentFragment();
        assertEquals("https://help.example/faq/feedback.html", shadowOf(feedback.webView).getLastLoadedUrl());
        // Calls the page's ursapp JavaScript interface the way the page would, with JSON naming
        // the API and the callback.
        FmFeedback.HNBridge bridge = (FmFeedback.HNBridge) shadowOf(feedback.webView).getJavascriptInterface("ursapp");
        bridge.jsonp("{\"apiName\":\"getRequestHeader\",\"callback\":\"cb\"}");
        idle(100);
        String call = shadowOf(feedback.webView).getLastLoadedUrl();
        // The answer is loaded back as a javascript: URL calling cb with a JSON object that holds
        // DeviceInfo.
        assertTrue(call, call.startsWith("javascript:cb({") && call.contains("\"DeviceInfo\""));
    }

    @Test
    public void theWebPageHandlesSmsLinksAndTheSecurityCentresCallbacks() {
        PageAddMobileAccount activity = openMain();
        FmMain main = (FmMain) activity.getCurrentFragment();
        main.startFragment(AppUtils.createFragmentIntent(FmWebView.class).putExtra("_IK_URL", "https://help.example/page.html"));
        idle(500);
        FmWebView page = (FmWebView) activity.getCurrentFragment();
        WebView webView = page.webView;
        assertEquals("https://help.example/page.html", shadowOf(webView).getLastLoadedUrl());

        // a messaging app is installed
        android.content.pm.ResolveInfo messaging = new android.content.pm.ResolveInfo();
        messaging.activityInfo = new android.content.pm.ActivityInfo();
        messaging.activityInfo.packageName = "com.example.sms";
        messaging.activityInfo.name = "Compose";
        // An activity is registered for SENDTO smsto:10690000, so the sms link has somewhere to
        // go.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:10690000")), messaging);
        // The sms link is taken over. Its number becomes an smsto URI, and the body's %20 is
        // decoded to a space in sms_body.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:10690000?body=hi%20there"));
        Intent sms = nextStarted();
        assertEquals("smsto:10690000", sms.getDataString());
        assertEquals("hi there", sms.getStringExtra("sms_body"));

        // A native_callback URL with action=close is taken over and removes the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://aq.accounts.example/native_callback?module=accountLock&result=1&action=close"));
        idle(500);
        assertFalse("a callback asking to close closes the page", page.isAdded());
    }

    @Test
    public void aSecurityCentrePageOfAMobileAccountOpensThroughAWebTicketForItsToken() throws Exception {
        // A mobile account (type 2) that the server knows through token-m.
        server.state.accounts.put("13800138000", new stubserver.State.Account("13800138000", "pw"));
        server.state.tokens.put("token-m", "13800138000");
        com.netease.urs.android.accountmanager.library.Account account = AccountManager.createAccount(
                stubserver.AccApi.ssn("13800138000"), "token-m", "session-m", 2);
        AccountManager.getInstance().upsertAccount(account);
        AccountManager.getInstance().setActiveAccount(account);
        PageAddMobileAccount activity = openMain();
        String masc = "https://aq.accounts.example/ydapp/appin?module=passwordSet&id=1&params=p";
        ((FmMain) activity.getCurrentFragment()).startFragment(AppUtils.createFragmentIntent(FmWebView.class).putExtra("_IK_URL", masc));
        idle(500);
        FmWebView page = (FmWebView) activity.getCurrentFragment();
        // The page does not load the requested URL directly. It loads a ticketlogin URL with the
        // original URL-encoded as the url parameter.
        await(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://accounts.example/services/ticketlogin?ticket="));
        assertTrue(loaded, loaded.contains("url=" + java.net.URLEncoder.encode(masc, "UTF-8")));
        // The server must hold a ticket mapped to the account, which shows the ticket was
        // requested with its token.
        assertTrue("the ticket was issued for the account's token", server.state.tickets.containsValue("13800138000"));
    }

    @Test
    public void webViewActivityShowsTheUrlItIsGiven() {
        // start only sends the intent; the test builds the activity from it to check the loaded
        // URL.
        WebViewActivity.start(RuntimeEnvironment.getApplication(), "https://help.example/a.html");
        Intent intent = nextStarted();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.urs_webview);
        assertEquals("https://help.example/a.html", shadowOf(webView).getLastLoadedUrl());
    }
}
