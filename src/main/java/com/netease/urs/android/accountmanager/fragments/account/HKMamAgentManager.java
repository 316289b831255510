/*
 * Passes a diagnosis agent, a diagnosis id and a host list to HKNetworkActivity through static
 * fields. launch stores them and starts the activity, which reads them back through the static
 * getters. Instances only offer runOnMainThread, which runs a task at once on the main thread or
 * posts it to a main-looper handler.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mam.agent.MamAgent;

import java.util.List;

public class HKMamAgentManager {

    private static MamAgent agent;
    static String diagnoId;


    private static List<String> hosts;

    public static void launch(Activity ctx, MamAgent mamAgent, String diagno, List<String> hosts) {
        // A null activity returns before anything is stored, so values from an earlier launch stay
        // in place.
        if (ctx==null){
            return;
        }
        agent = mamAgent;
        diagnoId = diagno;
        HKMamAgentManager.hosts = hosts;
        ctx.startActivity(new Intent(ctx, HKNetworkActivity.class));
    }

    public static MamAgent getAgent() {
        return agent;
    }

    public static String getDiagnoId(){
        return diagnoId;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            // The handler ignores the message code 1 and runs any Runnable it finds in obj.
            mainHandler.obtainMessage(1, runnable).sendToTarget();
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object o = msg.obj;
            if (o instanceof Runnable) {
                ((Runnable) o).run();
            }
            return false;
        }
    });

    public static List<String> getHosts() {
        return hosts;
    }
}
