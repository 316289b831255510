package com.netease.urs.android.accountmanager.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.UrsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.AccApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A main screen that starts before the login SDK has its app id (the push alias) registers for
 * pushes once the SDK's init is done. Its own class: the app id must not be cached yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static final String USER = "early@mail.example";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppEnv.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pushesReachAMainScreenStartedBeforeTheSdkHadItsAppId() throws Exception {
        server.state.accounts.put(USER, new State.Account(USER, "pass-1234"));
        server.state.tokens.put("token-" + USER, USER);
        Account account = AccountManager.createAccount(AccApi.ssn(USER), "token-" + USER, null, 1);
        account.setActived(1);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setActiveAccount(account);

        assertNull(UrsHelper.getConfigId());
        Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true)).setup();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications).getNotification(202) == null) {
            assertTrue("no push arrived", System.currentTimeMillis() < end);
            String alias = UrsHelper.getConfigId();
            if (alias != null) {
                server.push.devices.computeIfAbsent(USER, k -> ConcurrentHashMap.newKeySet()).add(alias);
                server.push.addMessage(USER, "安全提醒", "您的帐号开启了登录保护", "text", null);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }
}
