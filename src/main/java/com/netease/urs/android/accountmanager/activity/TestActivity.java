/*
 * Bare test screen with a single button whose click shares a fixed text and help link to Weibo
 * through an ACTION_SEND intent. Lifecycle calls report to the app-monitoring agent: onCreate is
 * wrapped in trace enter and exit, and onStart and onStop notify the application state monitor. A
 * helper also builds a WeChat web-page share request with a launcher-icon thumbnail for a given
 * scene.
 */
package com.netease.urs.android.accountmanager.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.sdk.SdkManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

@Instrumented
public class TestActivity extends Activity implements View.OnClickListener{

    /**
     * The SDK object is cast to the WeChat API; scene passes through unchanged to pick the WeChat
     * target, and the current time in milliseconds serves as the transaction id.
     */
    private void sendWeChatLink(int scene){
        IWXAPI wechat = (IWXAPI) SdkManager.getSdk(1).getSdkObject();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://help.example/faq/p3.html?ct=02";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "title";
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        wechat.sendReq(req);
    }

    @Override
    public void onClick(View v){
        // Every click, whatever the view, shares to Weibo.
        shareToWeibo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Enter and exit wrap the whole body so the monitoring agent times all of onCreate.
        TraceMachine.enterMethod(TestActivity.class.getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        Button b = new Button(this);
        b.setText("test");
        b.setOnClickListener(this);
        setContentView(b);
        TraceMachine.exitMethod();
    }

    private void shareToWeibo(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage restricts the share to the Weibo app; when it is not installed startActivity
        // throws and the catch below drops the share.
        intent.setPackage("com.sina.weibo");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "如何提升帐号安全");
        intent.putExtra(Intent.EXTRA_TEXT, "如何提升帐号安全" + ":" + "https://help.example/faq/p3.html?ct=02");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Weibo is not installed; nothing to share to.
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The monitor is told after super, once the activity has actually started; onStop follows
        // the same order.
        ApplicationStateMonitor.getInstance().activityStarted(TestActivity.class.getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(TestActivity.class.getName(), "onStop#()V", null, this);
    }
}
