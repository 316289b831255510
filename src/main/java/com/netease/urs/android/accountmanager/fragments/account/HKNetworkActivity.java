/*
 * Shows the results of network diagnoses run on one host after another, using the list handed over
 * by HKMamAgentManager.launch. onCreate copies the static host list into pendingHosts and starts
 * the first diagnosis. Each onDiagnoFinished callback is moved to the main thread, writes its
 * result into the scrolling text view and starts the next host, so only one host is probed at a
 * time until the queue empties. The buttons copy the collected text to the clipboard or close the
 * screen. The TraceMachine and ApplicationStateMonitor calls report lifecycle events to the agent
 * library.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;
import com.netease.urs.android.accountmanager.R;

import java.util.ArrayList;

@Instrumented
public class HKNetworkActivity extends Activity implements View.OnClickListener, OnNetDiagnoListener {

    private TextView echoView;
    HKMamAgentManager manager;

    ArrayList<String> pendingHosts;

    /**
     * Stays false until the first result arrives. That first result replaces the "diagnosing"
     * placeholder with a header holding the id, and later results are appended below it.
     */
    boolean headerShown = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        }
        else if (v.getId() == R.id.btnCopy){
            copyToClipboard(echoView.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(HKNetworkActivity.class.getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hknetwork);
        manager = new HKMamAgentManager();
        echoView = (TextView) findViewById(R.id.echo);
        echoView.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.btnCopy).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        echoView.setText(String.format("网络诊断id:%s\r\n诊断中。。。\r\n", HKMamAgentManager.getDiagnoId()));

        // Copying the hosts into a new list lets processed entries be removed without changing the
        // list held by HKMamAgentManager.
        pendingHosts = new ArrayList<>();
        if (HKMamAgentManager.getHosts() != null) {
            pendingHosts.addAll(HKMamAgentManager.getHosts());
        }
        startNextDiagnosis();
        TraceMachine.exitMethod();
    }

    @Override
    public void onDiagnoFinished(final String result) {

        manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A result can arrive after the screen is gone; returning here also ends the
                // chain, because no next diagnosis is started.
                if (isDestroyed()) {
                    return;
                }
                // Turns literal backslash-n sequences in the result text into real line breaks.
                String echo = result.replaceAll("\\\\n", "\n");
                if (!headerShown) {
                    headerShown = true;
                    echoView.setText(String.format("网络诊断id:%s\r\n\r\n%s\r\n", HKMamAgentManager.getDiagnoId(), echo));
                } else {
                    echoView.setText(String.format("%s%s\r\n", echoView.getText(), echo));
                }
                startNextDiagnosis();
            }
        });
    }

    public void copyToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            cmb.setPrimaryClip(clip);
        }
    }

    void startNextDiagnosis() {
        // Nothing runs without an agent or a remaining host. Each call removes the head of the
        // queue, and an empty host is skipped by recursing. For example, the queue ["", "a"] drops
        // "" and diagnoses "a".
        if (HKMamAgentManager.getAgent() != null && pendingHosts.size() > 0) {
            String host = pendingHosts.get(0);
            pendingHosts.remove(0);
            if (!TextUtils.isEmpty(host)) {
                HKMamAgentManager.getAgent().netDiagno(host, "安卓诊断", HKNetworkActivity.this);
            } else {
                startNextDiagnosis();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance()
                .activityStarted(HKNetworkActivity.class.getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance()
                .activityStopped(HKNetworkActivity.class.getName(), "onStop#()V", null, this);
    }

    @Override
    protected void onDestroy() {
        // Emptying the queue makes any later startNextDiagnosis call do nothing.
        pendingHosts.clear();
        super.onDestroy();
    }
}
