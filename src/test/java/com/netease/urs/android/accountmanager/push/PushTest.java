/*
 * Drives push handling end to end by signing an account in, opening the main screen once the login
 * SDK has its app id, and waiting until the server records a device for that account. Each test
 * then has the server send one kind of push and polls the shadowed notification manager, the queue
 * of started intents, the latest dialog or the current page for the app's reaction. The server's
 * push tables and the app's stored accounts are shared between tests, so the @Before step empties
 * them and the @After step tears down any activity left running. Helpers wait with await instead
 * of fixed delays, because delivery and the app's own requests finish asynchronously.
 */
package com.netease.urs.android.accountmanager.push;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.activity.LoginConfirmActivity;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmError;
import com.netease.urs.android.accountmanager.fragments.FmLoginNotification;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageDetail;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageList;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.AccApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as the stand-in server sends them through the MiPush stand-in to the receiver the manifest
 * names, and what the app makes of them: a new message and the message center, a login to confirm
 * or deny, a kick-off, a login notice, an operations notice and a push of a type the app does not
 * know.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    /**
     * The server's push tables are keyed by this username, so pushes reach the signed-in account
     * unless a test signs in a different one.
     */
    private static final String USER = "reader@mail.example";
    /**
     * Set by openMain and used by the tests that look for the unread-message menu item.
     */
    private FmMain main;

    @Before
    public void noAccounts() {
        // Clears the app's stored accounts and the server's messages and devices, so a device left
        // by an earlier test cannot satisfy startAppWith's wait at once and old messages cannot
        // show up in the lists.
        AccountDBHelper.deleteAllAccounts();
        AccountManager.release();
        server.push.messages.clear();
        server.push.devices.clear();
    }

    @After
    public void closeTheApp() {
        // controller stays null when a test never started an activity; otherwise the lifecycle is
        // walked down to destroy so the next test does not inherit a live main screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aNewMessageIsNotifiedMarkedOnTheMainScreenAndItsNotificationOpensIt() {
        startAppWith(USER, 1);
        server.push.addMessage(USER, "安全提醒", "您的帐号开启了登录保护", "text", null);
        // Waits for the notification with id 202 that this message push posts.
        Notification notification = awaitNotification(202);
        // findMenuItemByIcon returns null until the menu shows the unread icon, which happens only
        // after the app has fetched the new message.
        await(() -> main.findMenuItemByIcon(R.drawable.ic_menu_message_unread) != null);

        // Firing the content intent stands for tapping the notification in the tray.
        send(notification);
        FmMessageDetail detail = awaitPage(FmMessageDetail.class);
        assertEquals("您的帐号开启了登录保护", text(detail.getView(), R.id.tv_content));

        activity.onBackPressed();
        FmMessageList list = awaitPage(FmMessageList.class);
        ListView rows = list.getView().findViewById(R.id.list_message);
        // Two positions but one message: position 0 is not a Message, which is why the message is
        // read from position 1.
        await(() -> rows.getCount() == 2);
        Message message = (Message) rows.getItemAtPosition(1);
        assertEquals("安全提醒", message.getTitle());
        // Opening the message marked it read, so its unread dot is hidden in the list.
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.ic_unread).getVisibility());
    }

    @Test
    public void aMessageTappedWhileTheAppIsClosedOpensWhenTheMainScreenStarts() {
        startAppWith(USER, 1);
        server.push.addMessage(USER, "安全提醒", "您的帐号开启了登录保护", "text", null);
        Notification notification = awaitNotification(202);
        // The app is destroyed before the tap, so the tap has to start the app again.
        controller.pause().stop().destroy();
        // Drains the intents the app started before it closed, so the next nextStarted returns
        // only what the tap starts.
        while (nextStarted() != null) {
            // what the closed app had started
        }

        send(notification);
        Intent started = nextStarted();
        // With no screen open, the tap goes through StartupActivity instead of straight to the
        // message page.
        assertEquals(StartupActivity.class.getName(), started.getComponent().getClassName());
        // the start path ends on the main screen, which shows the message kept for it
        startMain();
        FmMessageDetail detail = awaitPage(FmMessageDetail.class);
        assertEquals("您的帐号开启了登录保护", text(detail.getView(), R.id.tv_content));
    }

    @Test
    public void theMessageCenterPagesBackThroughOlderMessagesAndAMessageOfUnknownKindOpensTheErrorPage() {
        signIn(USER, "pass-1234", 1);
        // Eleven text messages plus one video message make 12; the video one is added last and so
        // is expected as the newest.
        for (int i = 1; i <= 11; i++) {
            server.push.addMessage(USER, "消息" + i, "内容" + i, "text", null);
        }
        server.push.addMessage(USER, "新版本", "视频消息", "video", null);
        openMain();
        await(() -> main.findMenuItemByIcon(R.drawable.ic_menu_message_unread) != null);

        main.findMenuItemByIcon(R.drawable.ic_menu_message_unread).getView().performClick();
        FmMessageList list = awaitPage(FmMessageList.class);
        ListView rows = list.getView().findViewById(R.id.list_message);
        // Polls until all 12 show; each messageCount call also selects the last row, which drives
        // the list to load older messages.
        await(() -> messageCount(rows) == 12);
        Message newest = (Message) rows.getItemAtPosition(1);
        assertEquals("新版本", newest.getTitle());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ic_unread).getVisibility());

        // The video kind is one the detail page cannot show, so the click opens FmError; after
        // going back, its unread dot is hidden anyway.
        rows.performItemClick(row(rows, 1), 1, 1);
        awaitPage(FmError.class);
        activity.onBackPressed();
        awaitPage(FmMessageList.class);
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.ic_unread).getVisibility());
    }

    @Test
    public void aLoginToConfirmIsApprovedOrDeniedAndLeavingTheScreenDeniesIt() {
        startAppWith(USER, 1);
        // Turns on login protection for both products, so a login to either makes the server ask
        // the app to confirm.
        server.state.account(USER).security.protection.put("mail", true);
        server.state.account(USER).security.protection.put("mall", true);

        // The last argument is false here, unlike the true of the login notice test, which gets a
        // notice page rather than a confirmation screen.
        server.push.loginElsewhere(USER, "mail", "北京", false);
        ActivityController<LoginConfirmActivity> screen = confirmScreen();
        View content = screen.get().getWindow().getDecorView();
        assertEquals("邮箱", text(content, R.id.tv_product_name));
        // a login to another product while the screen shows: the screen takes it over
        String approved = server.push.loginElsewhere(USER, "mall", "北京", false);
        await(() -> "商城".equals(text(content, R.id.tv_product_name)));
        content.findViewById(R.id.action_confirm).performClick();
        // The server stores each answer under the uuid loginElsewhere returned, as the action, a
        // colon and the username.
        await(() -> ("confirm:" + USER).equals(server.push.loginAnswers.get(approved)));
        await(screen.get()::isFinishing);
        assertEquals(screen.get().getString(R.string.msg_login_confirmed), toast());
        screen.pause().stop().destroy();

        String denied = server.push.loginElsewhere(USER, "mail", "北京", false);
        screen = confirmScreen();
        screen.get().findViewById(R.id.action_cancel).performClick();
        await(() -> ("cancel:" + USER).equals(server.push.loginAnswers.get(denied)));
        screen.pause().stop().destroy();

        String left = server.push.loginElsewhere(USER, "mail", "北京", false);
        // Tearing the screen down without a tap still makes the app send a cancel for that login.
        confirmScreen().pause().stop().destroy();
        await(() -> ("cancel:" + USER).equals(server.push.loginAnswers.get(left)));
    }

    @Test
    public void aMobileAccountCannotConfirmALoginAndTheScreenClosesWithoutDenying() {
        // Type 2 signs the account in by mobile number.
        startAppWith("13800000009", 2);
        server.state.account("13800000009").security.protection.put("mail", true);

        String uuid = server.push.loginElsewhere("13800000009", "mail", "北京", false);
        ActivityController<LoginConfirmActivity> screen = confirmScreen();
        screen.get().findViewById(R.id.action_confirm).performClick();
        await(screen.get()::isFinishing);
        assertEquals("暂不支持手机帐号使用登录保护功能", toast());
        screen.pause().stop().destroy();
        // Lets any late request finish before checking that the server received no answer for this
        // login.
        idle();
        assertNull(server.push.loginAnswers.get(uuid));
    }

    @Test
    public void aKickOffMarksTheAccountAndShowsTheTokenErrorDialog() {
        startAppWith(USER, 1);
        // Remembered so the wait below passes only on a dialog shown after the kick-off.
        Dialog before = ShadowDialog.getLatestDialog();
        server.push.kickOff(USER, "帐号已在其他设备修改密码，请重新登录");

        // The kick-off posts notification 201 before the dialog appears.
        awaitNotification(201);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("帐号已在其他设备修改密码，请重新登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        // The account is found by the ssn the server derives from the username, and must now be
        // flagged token-invalid.
        assertTrue(AccountManager.getInstance().findAccountBySsn(AccApi.ssn(USER)).isTokenInvalid());
    }

    @Test
    public void aKickOffWhileTheAppIsClosedShowsWhenTheMainScreenStarts() {
        // another account: the kick-off dialog of USER's test above may still count as showing
        startAppWith("kicked@mail.example", 1);
        // Closing the app first makes the kick-off arrive while no screen is open.
        controller.pause().stop().destroy();
        server.push.kickOff("kicked@mail.example", "帐号已在其他设备修改密码，请重新登录");
        awaitNotification(201);
        // the token good again, the main screen's own check is answered: a refusal arriving after the test
        // would mark whichever account the next test has selected
        server.state.tokens.put("token-kicked@mail.example", "kicked@mail.example");
        // Same guard as in the kick-off test above: only a newer, showing dialog counts.
        Dialog before = ShadowDialog.getLatestDialog();
        startMain();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("帐号已在其他设备修改密码，请重新登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
    }

    @Test
    public void aLoginNoticeOpensTheLoginNotificationPage() {
        startAppWith(USER, 1);
        server.push.loginElsewhere(USER, "mall", "上海", true);

        // No notification id is fixed for this push, so the first one posted is taken.
        await(() -> shadowOf(notifications()).getAllNotifications().size() > 0);
        send(shadowOf(notifications()).getAllNotifications().get(0));
        FmLoginNotification page = awaitPage(FmLoginNotification.class);
        // The abnormal-login actions are visible on the page the notice opens.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_abnormal_action).getVisibility());
    }

    @Test
    public void anOperationsNoticeTappedInTheTrayShowsItsText() {
        startAppWith(USER, 1);
        server.push.sendOpMessage(USER, "新功能", "帐号管家支持扫码登录了");

        await(() -> shadowOf(notifications()).getAllNotifications().size() > 0);
        send(shadowOf(notifications()).getAllNotifications().get(0));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("新功能", text(dialog, R.id.dialog_title));
        assertEquals("帐号管家支持扫码登录了", text(dialog, R.id.dialog_message));
    }

    @Test
    public void aPushOfAnUnknownTypeIsDropped() {
        startAppWith(USER, 1);
        AppFragment top = activity.getCurrentFragment();
        // Drains what the start asked for, so the final assertNull sees only what the unknown push
        // might start.
        while (nextStarted() != null) {
            // the screens the start asked for (the permission request)
        }
        // The count before sending lets the wait pass once this push has actually gone out.
        int sent = server.push.sent.size();
        // Type 9 is a push type the app does not handle.
        server.push.push(USER, 9, Collections.singletonMap("userName", AccApi.ssn(USER)), "?", "?");

        await(() -> server.push.sent.size() > sent);
        idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(nextStarted());
        // The same fragment is still on top, so the push opened no page.
        assertSame(top, activity.getCurrentFragment());
    }

    /** The main screen once the SDK has its app id, the alias the app registers for pushes. */
    private void openMain() {
        // The app registers the SDK's app id as its push alias, so the main screen is started only
        // after that id exists.
        await(() -> UrsHelper.getConfigId() != null);
        startMain();
        idle();
        main = (FmMain) top();
    }

    /** Signed in and on the main screen, which tells the server the device the account is used on. */
    private void startAppWith(String username, int type) {
        signIn(username, "pass-1234", type);
        openMain();
        // The main screen reports the device asynchronously; a push sent before this has no device
        // to reach.
        await(() -> server.push.devices.containsKey(username));
    }

    /** The confirmation screen the push started. */
    private static ActivityController<LoginConfirmActivity> confirmScreen() {
        // setup runs the activity through create, start and resume with the intent the push
        // started.
        return Robolectric.buildActivity(LoginConfirmActivity.class, startedConfirm()).setup();
    }

    private static Intent startedConfirm() {
        // A one-element array carries the found intent out of the lambda, which cannot assign a
        // local.
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = nextStarted();
            // Skips started intents that name no component or a different activity until the
            // confirmation screen's intent appears.
            while (next != null && (next.getComponent() == null || !LoginConfirmActivity.class.getName().equals(next.getComponent().getClassName()))) {
                next = nextStarted();
            }
            started[0] = next;
            // Returning false keeps await polling until that intent has been started.
            return next != null;
        });
        return started[0];
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification awaitNotification(int id) {
        await(() -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(notifications()).getNotification(id);
    }

    /** Taps a notification. */
    private static void send(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            // PendingIntent.send can throw CanceledException; wrapping it lets the test fail
            // without declaring a checked exception.
            throw new AssertionError(e);
        }
        idle();
    }

    private static int messageCount(ListView rows) {
        int count = 0;
        // Counts only Message rows, skipping any other items the list holds.
        for (int i = 0; i < rows.getCount(); i++) {
            count += rows.getItemAtPosition(i) instanceof Message ? 1 : 0;
            // Selecting the last row on the final pass scrolls the list to its end.
            if (i == rows.getCount() - 1) {
                rows.setSelection(i);
            }
        }
        // Lets the work triggered by the scroll run before the caller polls again.
        idle();
        return count;
    }
}
