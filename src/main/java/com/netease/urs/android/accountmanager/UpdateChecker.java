/*
 * Checks a server for a newer app version, prompts the user with a dialog, and hands an accepted
 * update off as an APP_UPDATE event on the default event bus. start must run first: it stores the
 * context that every preference read and write here goes through, and fires the first check. Each
 * request that goes through checkCallback posts a delayed message to checkHandler 24 hours out, on
 * success or failure, and that message runs a throttled check again. pendingUpdate holds an
 * accepted update while storage permission is being requested, until resumePendingDownload retries
 * it.
 */
package com.netease.urs.android.accountmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqCheckUpdate;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.rey.material.widget.CheckBox;

import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 版本更新处理器 等待更新的版本信息会暂时缓存在此类的实例字段中
 */
public class UpdateChecker {
    /**
     * Minimum gap between throttled checks, and the delay used to queue the next check after each
     * response.
     */
    private static final long CHECK_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(24);
    /**
     * Single shared instance, created eagerly with the class and reached through getInstance.
     */
    private static final UpdateChecker INSTANCE = new UpdateChecker();
    /**
     * Preference key for the time of the last prompted check in milliseconds; a stored 0, or no
     * value at all, makes the next throttled check request at once.
     */
    private final String lastCheckKey = "_SKEY_LAST_CHECK_UPDATE_TIME";
    private Context context;
    /**
     * Update the user accepted while write permission was missing, kept so resumePendingDownload
     * can retry it.
     */
    private RespCheckUpdate pendingUpdate;
    /**
     * Tag shared by every scheduled check message, so cancelScheduledCheck can remove them all at
     * once.
     */
    private final int CHECK_MESSAGE_WHAT = 0x1234;
    /**
     * Handler.Callback without a Looper argument binds to the thread that creates the singleton;
     * every delivered message starts a throttled, non-background check.
     */
    private final android.os.Handler checkHandler = new android.os.Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            requestUpdateCheck(false, checkCallback);
            return false;
        }
    });

    /**
     * Shared callback for scheduled and manual checks; both outcomes queue the next check 24 hours
     * ahead, so the periodic cycle keeps running after failures too.
     */
    private final AsyncHttpCallback checkCallback = new AsyncHttpCallback() {
        @Override
        public void onError(URSException e, AsyncCommsBuilder builder, int taskId,
                            Object extraData) {
            //默认继续简单重试
            scheduleCheck(CHECK_INTERVAL_MILLIS);
            Tracker.logErrorMessage("UpdateChecker", "[%s]%s", e.getCode(), e
                    .getMessage());
        }

        @Override
        public void onSuccess(Object resp, AsyncCommsBuilder builder, int taskId,
                              Object extraData) {
            RespCheckUpdate update = (RespCheckUpdate) resp;
            // Queued before handling, so a throw while prompting does not stop the cycle.
            scheduleCheck(CHECK_INTERVAL_MILLIS);
            handleUpdateResponse(update);
        }
    };

    /**
     * 更新当前的可用版本
     */
    private void downloadUpdate(RespCheckUpdate updateInfo) {
        // With write permission already granted, the download is left to whichever subscriber
        // handles APP_UPDATE; a failure while posting shows the download error dialog instead.
        if (Androids.checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                //必须有SD卡写权限
                App.getDefaultEventBus().post(new CommonEvent(AppEvent.APP_UPDATE, updateInfo));
            } catch (Exception e) {
                showDownloadError(updateInfo);
            }
            return;
        }

        // Without permission the update is parked and the foreground screen asked for the
        // permission, with different request ids for forced and optional updates; if the
        // foreground activity is not an AppActivity, no request is made and the update just stays
        // parked.
        pendingUpdate = updateInfo;
        final Activity act = ApplicationManager.getCurrentActivity();
        if (act instanceof AppActivity) {
            int idOfPermission = updateInfo.isForceUpdate() ? 300 : 301;
            AppActivity aa = (AppActivity) act;
            aa.requestAppPermissions(idOfPermission, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /**
     * With a foreground activity, shows a dialog whose dismissal closes the app when the update
     * was forced; without one, falls back to a toast on the application context.
     */
    private void showDownloadError(final RespCheckUpdate updateInfo) {
        if (ApplicationManager.getCurrentActivity() != null) {
            Activity act = ApplicationManager.getCurrentActivity();
            new DialogBuilder(act).setTitle("无法下载更新")
                    .setMessage("无法下载更新，请确保您的SD卡可用并开启了SD卡读写权限")
                    .addPositiveButton(act.getString(R.string.confirm), null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (updateInfo != null && updateInfo.isForceUpdate()) {
                                AppUtils.closeApp();
                            }
                        }
                    }).show();
        } else {
            Androids.shortToast(ApplicationManager.getApplicationContext(),
                    "无法下载更新，请确保您的SD卡可用并开启了SD卡读写权限");
        }
    }

    public void start(Context ctx) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity, then forces an immediate request.
        context = ctx.getApplicationContext();
        requestUpdateCheck(true, checkCallback);
    }

    public void checkUpdate(boolean background) {
        // Public entry for a check; background true skips the 24-hour throttle.
        requestUpdateCheck(background, checkCallback);
    }

    /**
     * Results go to the given callback, so passing anything other than checkCallback skips its
     * rescheduling and prompting. Example: last prompt stored 20 hours ago with background false
     * gives an elapsed 20 hours, below 24, so nothing is requested and a check is scheduled 4
     * hours out; with background true the request is sent regardless.
     */
    public void requestUpdateCheck(boolean background, AsyncHttpCallback callback) {
        long lastCheckTime = AppUtils.getDefaultPrefs(context).getLong(lastCheckKey, 0);
        long checkTime = System.currentTimeMillis();
        long timeSinceLastCheck = checkTime - lastCheckTime;
        // 静默情况下控制更新拉取频率，或者重置定时器
        if (timeSinceLastCheck >= CHECK_INTERVAL_MILLIS || background) {
            Http.newAsyncBuilder(callback).parallel().setMinInterval(0).notInterruptCallback()
                    .build().request(new ReqCheckUpdate());
        } else {
            // resets timer
            scheduleCheck(CHECK_INTERVAL_MILLIS - timeSinceLastCheck);
        }
    }

    public void cancelScheduledCheck() {
        // Removes every pending scheduled check, stopping the cycle until scheduleCheck or a
        // checkCallback response queues another.
        checkHandler.removeMessages(CHECK_MESSAGE_WHAT);
    }

    public void handleUpdateResponse(RespCheckUpdate updateDesc) {
        // Nothing happens unless shouldPrompt agrees, so within this class the last-check time is
        // written only for prompt-worthy responses. With no foreground activity no dialog shows
        // and 0 is stored, so the next throttled check requests again instead of waiting a day;
        // preference write failures are ignored.
        if (updateDesc.shouldPrompt(context)) {
            Object[] args = {updateDesc.getUpdateType(), updateDesc.getDescription()};
            Activity act = ApplicationManager.getCurrentActivity();
            if (act != null) {
                showUpdateDialog(act, updateDesc, true);
            }
            try {
                AppUtils.getDefaultPrefs(context).edit()
                        .putLong(lastCheckKey, (act == null) ? 0 : System.currentTimeMillis())
                        .apply();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 显示更新提示对话框
     *
     * @param displayCancelWhenNormal 是否允许显示不再提醒复选框
     */
    public void showUpdateDialog(Activity act, final RespCheckUpdate updateInfo,
                                 final boolean displayCancelWhenNormal) {

        // onCreate sets up the not-remind checkbox and the scrollable description; onClose stores
        // the update's version under the ignore key only when the box was visible and ticked.
        DialogBuilder builder = new DialogBuilder(act).setTitle(R.string.title_found_update)
                .setDialogContentView(R.layout.dialog_update)
                .setOnDialogEventListener(new DialogBuilder.OnDialogEvent() {
                    @Override
                    public void onCreate(DialogBuilder builder) {
                        CheckBox cb = (CheckBox) builder.findViewById(R.id.cb_not_remind);
                        //强制更新，不用显示不提醒复选框
                        if (!(displayCancelWhenNormal && !updateInfo.isForceUpdate())) {
                            cb.setVisibility(View.GONE);
                        }

                        TextView tv = (TextView) builder.findViewById(R.id.tv_update_msg);
                        tv.setMovementMethod(new ScrollingMovementMethod());
                        tv.setText(updateInfo.getDescription());
                    }
                }).setOnDialogCloseListener(new DialogBuilder.OnDialogCloseListener() {
                    @Override
                    public void onClose(DialogBuilder builder) {
                        CheckBox cb = (CheckBox) builder.findViewById(R.id.cb_not_remind);
                        if (cb.getVisibility() == View.VISIBLE && cb.isChecked()) {
                            AppUtils.getDefaultPrefs(act).edit()
                                    .putString("_SKEY_IGNORE_UPDATE_VERSION", updateInfo
                                            .getAppVersion()).apply();
                        }
                    }
                });
        //设置取消按钮
        builder.addNegativeButton(act.getString(R.string.cancel), new DialogBuilder
                .OnClickListener() {
            @Override
            public boolean onClick(View button, DialogBuilder builder) {
                // 如果是强制更新则点击取消将关闭客户端
                if (updateInfo.isForceUpdate()) {
                    AppUtils.closeApp();
                }
                return false;
            }
        });

        builder.addPositiveButton(act.getString(R.string.text_update), new DialogBuilder
                .OnClickListener() {
            @Override
            public boolean onClick(View button, DialogBuilder builder) {
                // Accepting starts the download, which may first ask for storage permission and
                // park the update.
                downloadUpdate(updateInfo);
                return false;
            }
        });

        // Forced updates are made non-cancelable, leaving the two buttons to decide how the dialog
        // ends.
        builder.setCancelable(!updateInfo.isForceUpdate());
        builder.show();
    }

    /**
     * Retries the parked update and then clears the field; with nothing parked it does nothing.
     */
    public void resumePendingDownload() {
        if (pendingUpdate != null) {
            downloadUpdate(pendingUpdate);
            pendingUpdate = null;
        }
    }

    public void scheduleCheck(long time) {
        // Adds another delayed check without removing queued ones; time is a delay in
        // milliseconds.
        checkHandler.sendEmptyMessageDelayed(CHECK_MESSAGE_WHAT, time);
    }
}
