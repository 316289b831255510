/*
 * Serves as the main host activity. onCreate restores a saved selected account before the base
 * activity is created, then requests the INTERNET permission if it is missing and resets the
 * pattern-lock state. It also starts update checks outside debug builds, registers a global event
 * handler, sets up push handling and queries the login-protection status. Pause and resume drive
 * the pattern-lock manager, and onSaveInstanceState stores the current account for restoreAccount
 * to read back. onDestroy stops timed tasks and update checks, unregisters the handler and clears
 * the local database before the base teardown. Permission results are passed on to the current
 * fragment when it accepts them.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppCreator;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.MIPushManager;
import com.netease.urs.android.accountmanager.TimingTaskExecutor;
import com.netease.urs.android.accountmanager.UpdateChecker;
import com.netease.urs.android.accountmanager.activity.MainEventHandler;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;
import com.netease.urs.android.accountmanager.library.req.ReqQueryLoginProtect;
import com.netease.urs.android.accountmanager.push.eventhandler.PushLoginConfirmHandler;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

import ray.toolkit.pocketx.tool.Androids;

public class PageAddMobileAccount extends AppActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    private MainEventHandler eventHandler;

    /**
     * Reads back the account written by onSaveInstanceState. A null bundle on first launch, or a
     * failed restore, leaves the selection unchanged.
     */
    private void restoreAccount(Bundle bundle) {
        if (bundle != null) {
            Account account = Account.doRestore(bundle);
            if (account != null) {
                AccountManager.getInstance().setSelectedAccount(account);
                Object[] debugInfo = {AccountManager.getCurrentAccount(), AccountManager.getInstance().getActiveAccount()};
            }
        }
    }

    @Override
    public Intent createDefaultIntent() {
        Intent intent = new Intent();
        intent.setClass(this, FmMain.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the restored account is already selected when the base
        // activity is created.
        restoreAccount(savedInstanceState);

        // Window features have to be requested before any content is added to the window, so this
        // call comes before super.onCreate.
        getWindow().requestFeature(512);

        super.onCreate(savedInstanceState);

        openAppSettings();

        // 锁屏状态变化
        if (!getIntent().getBooleanExtra("_IK_StartupActivity_PASS_FLAG", false)) {
            // Without the pass flag from the startup screen the lock manager is fully reset; with
            // the flag only its state is reset.
            PatternCodeManager.getInstance().reset();
        } else {
            PatternCodeManager.getInstance().resetState();
        }

        if (!AppEnv.isDebugEnv()) {
            UpdateChecker.getInstance().start(getApplication());
        }

        // 定义全局事件监听器
        AppUtils.registerToBus(eventHandler = new MainEventHandler(this));

        // 处理小米推送消息
        MIPushManager.initialize(getApplicationContext());

        // 查询登录保护状态
        queryLoginProtect();
    }

    private void openAppSettings() {
        // Posting to the decor view defers the check to a later main-thread pass. The 304 code
        // comes back in onRequestPermissionsResult.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!Androids.checkPermissions(getApplicationContext(), Manifest.permission.INTERNET)) {
                    requestAppPermissions(304, Manifest.permission.INTERNET);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        // 停止定时任务
        TimingTaskExecutor.release();

        // 停止升级检查任务
        UpdateChecker.getInstance().cancelScheduledCheck();

        PatternCodeManager.getInstance().onResume();

        // 取消事件监听
        AppUtils.unregisterFromBus(eventHandler);

        // Closes the database connection before super.onDestroy; the next access reopens it.
        AppCreator.clearLocalDb();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        PatternCodeManager.getInstance().recordBackground();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment currentFragment = getCurrentFragment();
        // Only a fragment that implements the callback interface receives the result; any other
        // fragment never sees it.
        if (currentFragment instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PatternCodeManager.getInstance().launchVerifyIfNeeded(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with restoreAccount, which reads this account back in the next onCreate after
        // recreation.
        Account.doSave(outState, AccountManager.getCurrentAccount(), true);
    }

    private void queryLoginProtect() {
        // Nothing is sent unless canQuery allows it. Errors are ignored, and only a valid result
        // opens the login confirmation for this activity.
        if (ReqQueryLoginProtect.canQuery()) {
            Http.newAsyncBuilder(new AsyncHttpCallback() {
                @Override
                public void onError(URSException URSException, AsyncCommsBuilder builder, int op, Object context) {

                }

                @Override
                public void onSuccess(Object result, AsyncCommsBuilder transaction, int op, Object context) {
                    // The cast is unchecked, so this request must yield a PushLoginConfirm.
                    PushLoginConfirm confirm = (PushLoginConfirm) result;
                    if (confirm.valid()) {
                        PushLoginConfirmHandler.showConfirm(PageAddMobileAccount.this, confirm);
                    }
                }
            })
                    .notInterruptCallback()
                    .build()
                    .request(new ReqQueryLoginProtect());
        }
    }
}
