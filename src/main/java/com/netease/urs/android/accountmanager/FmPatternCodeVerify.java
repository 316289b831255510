/*
 * Checks the pattern the user draws against the stored pattern code and, on a match, carries out
 * the follow-up chosen by the launch argument: open MainActivity, just finish, go to the setting
 * page with the drawn code, or delete the stored code. PatternView does the comparison and reports
 * a state code to onUserDone. Failed attempts are counted and kept in shared preferences. On the
 * fifth counted failure the view is disabled for a 60-second countdown whose start time is also
 * saved, so restoreLockState and loadErrorCount can resume it when the view is rebuilt. The
 * store's lock is switched off in onCreate and back on in onDestroy, which also cancels the
 * pending delayed removal and the countdown.
 */
package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.activity.MainActivity;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeSetting;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppPrefs;
import com.netease.urs.android.accountmanager.tools.PatternCodeStore;
import com.netease.urs.android.accountmanager.widgets.PatternPoint;
import com.netease.urs.android.accountmanager.widgets.PatternView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.DelayTask;

public class FmPatternCodeVerify extends ThemeFragment implements PatternPageCallback, PatternView.PatternViewEventListener {
    /**
     * 对应启动单位打开输入手势密码的Intent Key
     */
    public static final int ACTION_LAUNCH_MAIN = 1;
    /**
     * Default when the argument key is missing; a successful match then only finishes the
     * activity.
     */
    public static final int ACTION_VERIFY_ONLY = 2;
    public static final int ACTION_RESET_CODE = 3;
    public static final int ACTION_REMOVE_CODE = 4;

    static final String PAGE_NAME = "PatternCodeVerify";
    /**
     * Matched against the state PatternView hands to onUserDone and also passed to showStatus,
     * where any negative value turns the message red.
     */
    private static final int STATUS_LOCKED = -1;
    private static final int STATUS_ERROR = -2;

    private PatternView patternView;
    private TextView messageView;
    /**
     * Read once in onCreate and handed to PatternView as the pattern to compare against.
     */
    private String savedPattern;
    private CountDownTimer lockTimer;
    private int action;
    /**
     * True for every action except ACTION_VERIFY_ONLY, and canGoBack then refuses back navigation.
     */
    private boolean actionNotVerify;
    /**
     * Counts failed draws of more than one point; saved under _SKEY_PATTERN_ERROR_TIMES and reset
     * to 0 when a lock countdown finishes.
     */
    private int errorCount;
    /**
     * Pending delayed removal of this page, cancelled in onDestroy so it cannot fire on a
     * destroyed fragment.
     */
    private DelayTask delayTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedPattern = PatternCodeStore.getInstance().getPatternCode();
        // With no stored pattern there is nothing to compare against, so the page is aborted.
        if (TextUtils.isEmpty(savedPattern)) {
            //这里是异常情况
            abortPage();
        }
        // The launching page chooses the follow-up through this argument; without the key the page
        // behaves as ACTION_VERIFY_ONLY.
        action = this.getArguments().getInt("_IK_PATTERN_VERIFIED_ACTION", ACTION_VERIFY_ONLY);
        this.actionNotVerify = action != ACTION_VERIFY_ONLY;

        // Stays off while this page exists; onDestroy turns it back on.
        PatternCodeStore.getInstance().setLockEnabled(false);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.fm_pattern_verify, container, false);
        patternView = (PatternView) view.findViewById(R.id.pattern_view);
        patternView.setCompare(savedPattern);
        messageView = (TextView) view.findViewById(R.id.tv_msg);

        patternView.setPatternViewEventListener(this);
        showDrawHint();
        // Must run before loadErrorCount: an expired lock deletes the saved count, so
        // loadErrorCount then reads 0 instead of a stale count.
        restoreLockState();
        loadErrorCount();
        return view;
    }

    @Override
    public void onNodesChanged(List<PatternPoint> points) {

    }

    @Override
    public void onChecked(PatternView patternView, List<PatternView.Node> checkedNodeList, PatternView.Node newNode) {

    }

    @Override
    public void onUserDone(PatternView view, int state, String patternCode) {
        SharedPreferences preferences = AppPrefs.getPreferences(this.getActivity());
        if (state == STATUS_LOCKED || state == STATUS_ERROR) {
            // The drawn pattern stays on screen for 2000 ms before the view clears.
            view.resetDelayed(2000);
            // A single-point draw is rejected but not counted as a failed attempt.
            if (patternCode.length() > 1) {
                errorCount++;
                // Example: after four failures the count 4 is saved and the message shows 1 try
                // left; the fifth failure reaches 5 and starts the lock, saving the lock time
                // instead of the count.
                if (errorCount >= 5) {
                    startLockCountdown(60);
                    AppPrefs.trackEvent(this, "PatternLocked");
                    try {
                        // restoreLockState uses this timestamp to work out how much of the 60
                        // seconds is left if the page is rebuilt.
                        preferences.edit().putLong("_CKEY_LOCK_MILLIS", System.currentTimeMillis()).commit();
                    } catch (Exception e) {
                        Logger.error(PAGE_NAME, e);
                    }
                } else {
                    preferences.edit().putInt("_SKEY_PATTERN_ERROR_TIMES", errorCount).commit();
                    showStatus(STATUS_ERROR, getString(R.string.error_pattern_code, 5 - errorCount));
                }
            }
        } else if (state == 1) {
            if (preferences.contains("_SKEY_PATTERN_ERROR_TIMES")) {
                preferences.edit().remove("_SKEY_PATTERN_ERROR_TIMES").commit();
            }

            switch (action) {
                case ACTION_LAUNCH_MAIN:
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    if (this.getArguments() != null) {
                        // Forwards all of this page's arguments, including the action key, to
                        // MainActivity.
                        intent.putExtras(getArguments());
                    }

                    getHostActivity().startActivity(intent);
                    finishActivity();

                    break;

                case ACTION_VERIFY_ONLY:
                    finishActivity();
                    break;

                case ACTION_RESET_CODE:
                    Intent verifyCodeIntent = new Intent(getActivity(), FmPatternCodeSetting.class);
                    verifyCodeIntent.putExtra("_IK_PATTERN_CODE", patternCode);
                    // The setting page gets the pattern just drawn, and this page is removed 500
                    // ms later rather than right away.
                    startPage(verifyCodeIntent);
                    //删除原验证页面
                    finishAfterDelay();

                    break;

                case ACTION_REMOVE_CODE:
                    // If removal fails the user sees a toast and only this page is removed,
                    // leaving the activity open.
                    if (PatternCodeStore.getInstance().removePatternCode()) {
                        AppPrefs.trackEvent(this, "RmovePattern");
                        App.getInstance().postEvent(new CommonEvent(AppEvent.PATTERN_CODE_CHANGED));
                        Androids.shortToast(getActivity(), getString(R.string.msg_pattern_code_removed));
                        setPageResult(-1, (Object) null);
                        finishActivity();
                    } else {
                        Androids.shortToast(getActivity(), getString(R.string.msg_operate_fail_retry));
                        removePage();
                    }
                    break;
            }
        }
    }

    @Override
    public String getTitle() {
        String title;
        // ACTION_LAUNCH_MAIN and ACTION_VERIFY_ONLY share the plain verification title.
        switch (action) {
            case ACTION_RESET_CODE:
                title = getString(R.string.title_reset_pattern_code);
                break;
            case ACTION_REMOVE_CODE:
                title = getString(R.string.title_remove_pattern_code);
                break;
            default:
                title = getString(R.string.title_pattern_code_verify);
                break;
        }
        return title;
    }

    public int getAction() {
        return action;
    }

    @Override
    public boolean canGoBack() {
        // Back is allowed only while the page is visible and it was opened just to verify.
        return !this.isHidden() && !actionNotVerify;
    }

    private void finishAfterDelay() {
        // Cancelling any earlier task keeps at most one delayed removal pending.
        if (delayTask != null) {
            delayTask.cancel();
        }

        delayTask = new DelayTask(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                delayTask = null;
                // The fragment may have been detached during the 500 ms wait, so removal happens
                // only while it is still added.
                if (isAdded()) {
                    removePage();
                }
                return false;
            }
        }).schedule(500);
    }

    private void startLockCountdown(int seconds) {
        patternView.setEnabled(false);
        // The countdown's ticks replace this text each second with the seconds that remain.
        showStatus(STATUS_ERROR, getString(R.string.error_pattern_locked, 60));

        //倒计时
        lockTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(seconds), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showStatus(STATUS_LOCKED, getString(R.string.error_pattern_locked,
                        (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));

            }

            @Override
            public void onFinish() {
                // When the timer ends the view is unlocked and both the lock time and the failure
                // count are removed, so a rebuilt page starts fresh.
                if (isAdded()) {
                    errorCount = 0;
                    patternView.setEnabled(true);
                    patternView.reset();
                    showDrawHint();

                    SharedPreferences preferences = AppPrefs.getPreferences(getActivity());
                    preferences.edit().remove("_CKEY_LOCK_MILLIS")
                            .remove("_SKEY_PATTERN_ERROR_TIMES")
                            .commit();
                    lockTimer = null;
                }
            }
        }.start();
    }

    private void showDrawHint() {
        int drawHintId;
        // Reset and remove ask for the original pattern; launch and verify-only show the plain
        // draw hint.
        if (action == ACTION_REMOVE_CODE || action == ACTION_RESET_CODE) {
            drawHintId = R.string.text_draw_original_pattern;
        } else {
            drawHintId = R.string.text_draw_pattern;
        }
        // Status 0 gives the normal text colour with no shake.
        showStatus(0, getString(drawHintId));
    }

    private void loadErrorCount() {
        errorCount = AppPrefs.getPreferences(getActivity()).getInt("_SKEY_PATTERN_ERROR_TIMES", 0);
    }

    private void restoreLockState() {
        SharedPreferences preferences = AppPrefs.getPreferences(getActivity());
        if (preferences.contains("_CKEY_LOCK_MILLIS")) {
            long lockMillis = preferences.getLong("_CKEY_LOCK_MILLIS", 0);
            // Example: a lock saved 15000 ms ago gives 60000 - 15000 = 45000 ms, so a 45-second
            // countdown resumes; 1000 ms or less, including an expired lock with a negative
            // result, clears the lock and the count instead.
            long delay = 60000 - (System.currentTimeMillis() - lockMillis);
            if (delay > 1000) {
                startLockCountdown((int) TimeUnit.MILLISECONDS.toSeconds(delay));
            } else {
                preferences.edit()
                        .remove("_CKEY_LOCK_MILLIS")
                        .remove("_SKEY_PATTERN_ERROR_TIMES")
                        .commit();
            }
        }
    }

    private void showStatus(int status, String text) {
        // Every negative status shows the danger colour, but only STATUS_ERROR shakes the text;
        // the per-second STATUS_LOCKED updates do not.
        if (status < 0) {
            messageView.setTextColor(getResources().getColor(R.color.danger));
            if (status == STATUS_ERROR) {
                Androids.playShakeAnimation(messageView, 50);
            }
        } else {
            messageView.setTextColor(getResources().getColor(R.color.dark_text_primary));
        }
        messageView.setText(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delayTask != null) {
            delayTask.cancel();
            delayTask = null;
        }
        // Cancelling keeps onFinish from running on a destroyed fragment.
        if (lockTimer != null) {
            lockTimer.cancel();
        }

        PatternCodeStore.getInstance().setLockEnabled(true);

    }
}
