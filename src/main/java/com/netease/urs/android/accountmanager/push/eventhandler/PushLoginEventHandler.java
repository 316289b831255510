/*
 * Posts one tray notification per product for login status pushes, but only when an email account
 * matching the push's SSN MD5 exists locally; only the last message of a batch is used.
 * IdGenerator gives each product name a stable notification id. A later push for the same product
 * therefore replaces that product's notification, while other products keep theirs.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushLoginInfo;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.push.PushNotificationBroadcastReceiver;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.HashMap;
import java.util.List;

import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Description:登录状态通知，本机存在对应账号时按产品显示通知
 */
public class PushLoginEventHandler implements PushEventHandler {

  
    @Override
    public void handle(final Context context, List<PushMessage> messages) throws PushException {
        // filter the push to keep the last one
        PushLoginInfo push = Toolkits.getLastItem(messages).getBodyAs(PushLoginInfo.class);
        //检查SSN是否存在
        if(push!=null && AccountManager.getInstance().hasEmailAccount(push.getSsnMd5(), false)){
            push.setId(IdGenerator.generate(push.getProductName()));
            // An empty product name yields defaultId, and then no notification is posted.
            if(push.getId()!=defaultId)
            showNotification(context, push);
        }

    }
  //未分配时的默认通知栏id
    public static int defaultId=-1;
    /**
     * 为每个应用安全创建要求的Notification，这样可以在新的notification创建时取消掉原来属于相应应用的notification
     */
    private static class IdGenerator{
       /**
        * Static map from product name to assigned id, shared with getIdForProduct.
        */
       static HashMap<String,Integer> idsByProduct=new HashMap<>();
        private static int lastId=100;
        /**
         * Ids start at 101 and grow by one for each new name: the first product seen gets 101, a
         * second gets 102, and asking again for the first returns 101. The method is synchronized
         * so concurrent calls cannot give one id to two names.
         */
        public static synchronized Integer generate(String productName){
          //如果名称为空对不做响应
          if(TextUtils.isEmpty(productName)){
              return defaultId;
          }
          Integer value= idsByProduct.get(productName);
            if(value==null){
                value=++lastId;
                idsByProduct.put(productName,value);
            }
            return value;
        }
    }
    /**
     * 根据产品名称获取notification的id
     */
        public static int getIdForProduct(String productName){
            Integer value= IdGenerator.idsByProduct.get(productName);
            // Returns -1 for a product that generate has never assigned.
            return value==null? defaultId:value;
        }
    private void showNotification(Context context, PushLoginInfo push) {
        Notification notification;
        Intent notifyIntent;
        Object[] logArgs = {push.getId(), push.getProduct()};
        notifyIntent = PushNotificationBroadcastReceiver.createIntent(4, push);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            Notification.Builder builder = AppUtils.buildNotification(context, push.getProductName(), push.getTitle(), push.getDescription())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, push.getId(), notifyIntent, PendingIntent.FLAG_ONE_SHOT));
            notification = builder.getNotification();
            //id 根据name确定 ，每次申请均按照最后一个
            nm.notify(push.getId(), notification);
        }
       
    }

}
