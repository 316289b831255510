/*
 * Sends SMS text, either by handing a prefilled draft to the system messaging app or directly
 * through SmsManager. The static openSmsApp needs only an Activity. The two send methods run on a
 * lazily created single instance, which holds the Context used to build broadcast PendingIntents.
 * Both send methods split the text with divideMessage before sending.
 */
package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 短信相关
 *
 */
public class SMSMethod {

    /**
     * Actions of the broadcasts fired when the parts sent by sendLongSms are sent and delivered.
     */
    public static String SEND_ACTION_NAME = "SMS_SEND_ACTIOIN";
    public static String DELIVERED_ACTION_NAME = "SMS_DELIVERED_ACTION";
    private static SMSMethod instance;
    private SMSReceiver sendReceiver, deliveredReceiver;
    private Context context;

    private SMSMethod(Context context) {
        this.context = context;
    }

    /**
     * 调用系统短信应用发送短信
     */
    public static void openSmsApp(Activity context, String phone, String msgBody) {
        // Does nothing for a null or finishing activity.
        if (context == null || context.isFinishing()) return;
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        it.putExtra("sms_body", msgBody);
        // Starts the messaging app only if some activity resolves the smsto intent; otherwise
        // shows a toast asking the user to send the message manually.
        if (it.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(it);
        } else {
            Androids.shortToast(context, "当前无法自动发送短信，请手动发送！");
        }
    }

    /**
     * 发送长短信
     */
    public void sendLongSms(String phone, String str) {
        ArrayList<PendingIntent> sendIntentList = new ArrayList<>();
        ArrayList<PendingIntent> deliverIntentList = new ArrayList<>();
        SmsManager smsManager = SmsManager.getDefault();
        try {
            Intent sendIt = new Intent(SEND_ACTION_NAME);
            Intent deliverIt = new Intent(DELIVERED_ACTION_NAME);
            // One PendingIntent per action, built with request code 0 and no flags, is reused for
            // every part.
            PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, sendIt, 0);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIt, 0);
            ArrayList<String> texts = smsManager.divideMessage(str);
            // The intent lists need one entry per part, matching texts; for example, a message
            // divided into 3 parts gets 3 copies of each intent.
            for (int i = 0; i < texts.size(); i++) {
                sendIntentList.add(i, sendPI);
                deliverIntentList.add(i, deliverPI);
            }
            smsManager.sendMultipartTextMessage(phone, null, texts, sendIntentList, deliverIntentList);
        } catch (Exception ex) {
            // Any failure during sending is only printed, not reported to the caller.
            ex.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static SMSMethod getInstance(Context context) {
        // Double-checked creation: the first caller's context is kept, and contexts passed by
        // later calls are ignored.
        if (instance == null) synchronized (SMSMethod.class) {
            if (instance == null) instance = new SMSMethod(context);
        }
        return instance;
    }

    /**
     * 短信发送
     */
    public void sendSms(String phone, String str) {
        SmsManager smsManager = SmsManager.getDefault();
        try {
            // Sends each divided part as a separate message with no report intents, unlike
            // sendLongSms, which sends one multipart message.
            ArrayList<String> list = smsManager.divideMessage(str);
            for (String string : list) {
                smsManager.sendTextMessage(phone, null, string, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
