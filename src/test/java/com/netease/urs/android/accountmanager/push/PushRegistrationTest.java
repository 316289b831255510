package com.netease.urs.android.accountmanager.push;

import android.app.NotificationManager;
import android.content.Context;

import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.tools.UrsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A main screen that starts before the login SDK has its app id (the push alias) registers for
 * pushes once the SDK's init is done. Its own class: the app id must not be cached yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends TestSupport {

    private static final String USER = "early@mail.example";

    @Test
    public void pushesReachAMainScreenStartedBeforeTheSdkHadItsAppId() throws Exception {
        signIn(USER, "pass-1234", 1);

        assertNull(UrsHelper.getConfigId());
        startMain();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // until a push arrives
        await(() -> {
            if (shadowOf(notifications).getNotification(202) != null) {
                return true;
            }
            String alias = UrsHelper.getConfigId();
            if (alias != null) {
                server.push.devices.computeIfAbsent(USER, k -> ConcurrentHashMap.newKeySet()).add(alias);
                server.push.addMessage(USER, "安全提醒", "您的帐号开启了登录保护", "text", null);
            }
            return false;
        });
    }
}
