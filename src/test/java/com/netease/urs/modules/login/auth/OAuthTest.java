package com.netease.urs.modules.login.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.netease.loginapi.URSdk;
import com.netease.oauth.expose.AlipayAuthConfig;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.urs.URSInstance;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.wxapi.WXEntryActivity;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.OAuthToken;
import com.netease.urs.modules.login.auth.wx.WXAuthDefaultHandleActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party sign-in as a caller of the SDK makes it: a channel's config (oauth.expose) set on the SDK
 * instance, the login call on an activity, the sign-in app's answer for the user the test names, and the
 * SDK's oauth login, where the stand-in server exchanges what the sign-in service handed out for that
 * user's account. WeChat is the served opensdk; QQ and Weibo are stand-ins; the served Alipay package
 * runs as far as this host lets it. Also WeChat's answer to the app's own entry (legacy WeChat SDK).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuthTest.GenuineWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
public class OAuthTest extends TestSupport {

    /** The device's WeChat app is the genuine one: its signature passes the opensdk's check. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class GenuineWeChat {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return true;
        }

        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String packageName, boolean check) {
            return true;
        }
    }

    private URSInstance sdk;
    private Activity activity;

    @Before
    public void setUp() {
        sdk = URSdk.instances.get(App.SDK_PRODUCT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK lets a channel's sign-in start 3 s after its last one, on a clock that starts with the host
        idle(5000);
    }

    static class Result implements URSCallback<OAuthToken> {
        OAuthToken token;
        URSException error;

        @Override
        public void onSuccess(int code, OAuthToken token) {
            this.token = token;
        }

        @Override
        public void onError(URSException e) {
            error = e;
        }

        Result await() {
            TestSupport.await(() -> token != null || error != null, 0);
            return this;
        }
    }

    private void setUp(com.netease.oauth.expose.AuthConfig config) throws URSException {
        sdk.setUpAuthConfigs(Collections.singletonList(config.convert()));
    }

    /** The sign-in activity the SDK opened for a result, answered as the sign-in app does. */
    private void answer(AuthChannel channel, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // the caller's activity hands its results to the SDK
        sdk.onActivityResult(channel, started.requestCode, resultCode, data);
    }

    private void assertSignedIn(Result result, String username) {
        assertEquals(null, result.error);
        assertEquals(username, result.token.getUsername());
        assertEquals(username, server.state.tokens.get(result.token.getToken()));
    }

    /**
     * The WeChat app: answers the opensdk's sign-in request for the user, through the opensdk's own
     * channel, to the SDK's WeChat activity.
     */
    private void weChatAnswers(String user, boolean sameState) {
        Intent request = nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = server.signIn.grant("weixin", user);
        resp.state = sameState ? req.state : "another";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXAuthDefaultHandleActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent answer = nextStarted();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXAuthDefaultHandleActivity.class, answer).setup();
    }

    @Test
    public void weChat() throws Exception {
        setUp(new WXAuthConfig("wx-app", "wx-secret"));
        Result absent = new Result();
        sdk.loginByWechatOauth(activity, absent);
        assertEquals(662010, absent.await().error.code);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        idle(5000);
        Result forged = new Result();
        sdk.loginByWechatOauth(activity, forged);
        // an answer whose state isn't the request's counts as denied
        weChatAnswers("alice", false);
        assertEquals(662011, forged.await().error.code);

        idle(5000);
        Result signedIn = new Result();
        sdk.loginByWechatOauth(activity, signedIn);
        weChatAnswers("alice", true);
        assertSignedIn(signedIn.await(), "alice@weixin");
    }

    @Test
    public void qq() throws Exception {
        setUp(new QQAuthConfig("qq-app", "qq-secret"));
        Result cancelled = new Result();
        sdk.loginByQQOauth(activity, cancelled);
        answer(AuthChannel.QQ, Activity.RESULT_CANCELED, null);
        assertEquals(662022, cancelled.await().error.code);

        idle(5000);
        Result signedIn = new Result();
        sdk.loginByQQOauth(activity, signedIn);
        JSONObject response = new JSONObject().put("ret", 0).put("openid", "openid-bob")
                .put("access_token", server.signIn.grant("qq", "bob")).put("expires_in", 7776000);
        answer(AuthChannel.QQ, Activity.RESULT_OK, new Intent().putExtra("response", response.toString()));
        assertSignedIn(signedIn.await(), "bob@qq");
    }

    @Test
    public void weibo() throws Exception {
        setUp(new SinaWeiboAuthConfig("wb-app", "wb-secret", "https://wb.example/callback"));
        Result signedIn = new Result();
        sdk.loginByWeiboOauth(activity, signedIn);
        answer(AuthChannel.SINAWEIBO, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", server.signIn.grant("weibo", "carol")).putExtra("expires_in", 3600L));
        assertSignedIn(signedIn.await(), "carol@weibo");

        // a token the sign-in service never handed out
        idle(5000);
        Result refused = new Result();
        sdk.loginByWeiboOauth(activity, refused);
        answer(AuthChannel.SINAWEIBO, Activity.RESULT_OK, new Intent().putExtra("access_token", "forged").putExtra("expires_in", 3600L));
        assertEquals(15004, refused.await().error.code);
    }

    /** The served Alipay package can't reach its sign-in on this host (no Alipay app, no HTTP stack of its own). */
    @Test
    public void alipayAsFarAsTheHostAllows() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        setUp(new AlipayAuthConfig("ali-app", key, "pid-1", "target-1"));
        Result result = new Result();
        sdk.loginByAliPayOauth(activity, result);
        assertEquals(662040, result.await().error.code);
    }

    /** WeChat answering a share through the legacy SDK the app registers (App): a toast tells how it went. */
    @Test
    public void weChatAnswersTheAppsEntry() {
        Activity shared = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)).setup().get();
        assertEquals("分享成功", toast());
        assertTrue(shared.isFinishing());

        ShadowToast.reset();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -2)).setup();
        assertNull(ShadowToast.getLatestToast());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -3)).setup();
        assertEquals("分享失败[-3]", toast());
    }
}
