/*
 * Shared screen for locking and unlocking the current account; each subclass decides how to read
 * the lock-state reply. Building the view registers the fragment on the event bus, and
 * onDestroyView unregisters it. onViewCreated then hides the content and sends a lock-state query,
 * and its reply makes the content visible and sets the switch from trackEvent. Tapping the lock
 * action sends a lock or unlock request tagged with the intended state, and that request's success
 * sets the switch and the remaining-time text. Bus events about lock changes for the current
 * account's SSN also move the switch.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AccountErrorCloseFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.FmLoginNotification;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespLockAccount;
import com.netease.urs.android.accountmanager.library.req.ReqLockAccount;
import com.netease.urs.android.accountmanager.library.req.ReqQueryLockState;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.rey.material.widget.Switch;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FmBaseLockAccount extends AccountErrorCloseFragment implements View.OnClickListener {

    protected Switch lockSwitch;
    protected TextView remainTimeView;
    protected View contentView;
    private ProgressDialog progressDialog;

    /**
     * Request ID for lock and unlock calls; onSuccess treats a reply with any other request ID as
     * the lock-state query reply.
     */
    static final int DEFAULT_REQUEST_LOCK = 1;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fm_lock_account, container, false);
        TextView promptView = (TextView) contentView.findViewById(R.id.tv_prompt);
        // The prompt is filled with "7" for mobile accounts and "15" for all others.
        promptView.setText(getString(R.string.tip_lock_account, AccountManager.getCurrentAccount().isMobileAccount() ? "7" : "15"));

        lockSwitch = (Switch) contentView.findViewById(R.id.switch_account_locked);
        contentView.findViewById(R.id.action_lock_account).setOnClickListener(this);
        remainTimeView = (TextView) contentView.findViewById(R.id.tv_lock_remain_time);

        progressDialog = new ProgressDialog(getAppActivity());
        // Not cancelable, so the user can't dismiss the dialog while a query or lock request runs.
        progressDialog.setCancelable(false);

        // Paired with the unregister call in onDestroyView, so lock-change events only arrive
        // while the view exists.
        AppUtils.registerToBus(this);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queryLockState();
    }

    /**
     * Reads the lock-state query reply, may update the view, and returns whether the account is
     * locked; onSuccess calls it for the non-lock request.
     */
    protected abstract boolean trackEvent(Object response);

    /**
     * 显示距离帐号可解锁的剩余时间
     */
    public void showRemainTime(long remainTime) {
        // Zero or negative values clear the text instead of showing a countdown.
        if (remainTime > 0L)
            remainTimeView.setText(getString(R.string.format_unlock_remain, formatRemainTime(remainTime)));
        else
            remainTimeView.setText("");
    }

    /**
     * Turns milliseconds into a Chinese phrase. Under an hour gives the "soon" text; otherwise it
     * uses whole days and leftover whole hours, rounded down. Example: 26.5 hours gives 1 day 2
     * hours, exactly 48 hours gives 2 days, and 5 hours gives 5 hours.
     */
    String formatRemainTime(long remainTime) {
        if (remainTime == 0) return "";
        if (remainTime < TimeUnit.HOURS.toMillis(1L)) return "即将";//小于一小时，显示即将

        long oneDay = TimeUnit.DAYS.toMillis(1L);
        long oneHour = TimeUnit.HOURS.toMillis(1L);
        //剩余的天数
        int remainDays = remainTime < oneDay ? 0 : (int) (remainTime / oneDay);
        //剩余的小时数
        int remainHours = (int) ((remainTime - remainDays * oneDay) / oneHour);

        // Hours can only be zero here when at least one day remains, because anything under an
        // hour already returned.
        if (remainHours == 0)
            return String.format(Locale.CHINESE, "%d天后", remainDays);
        else if (remainDays == 0)
            return String.format(Locale.CHINESE, "%s小时后", remainHours);
        else
            return String.format(Locale.CHINESE, "%s天%s小时后", remainDays, remainHours);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_lock_account);
    }

    private void queryLockState() {
        // Content stays hidden until the query reply arrives and onSuccess shows it.
        contentView.setVisibility(View.INVISIBLE);
        progressDialog.setMessage(getString(R.string.msg_query_account_state));
        Http.create(this).setProgress(progressDialog).setMinInterval(Const.REQUEST_MIN_INTERVAL).build().request(new ReqQueryLockState());
    }

    @Override
    public void onClick(View v) {
        progressDialog.setMessage(getString(R.string.msg_loading));
        // The request asks for the opposite of the switch's current state; the switch itself only
        // changes after success.
        boolean lock = !lockSwitch.isChecked();
        // The tag carries the intended state to onSuccess, which casts it back to Boolean.
        Http.createWithId(DEFAULT_REQUEST_LOCK, this).setProgress(progressDialog).setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setTag(lock).build().request(new ReqLockAccount(lock));
        AppUtils.trackFragmentBehavior(this, lock ? "LockAccount" : "UnlockAccount");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.unregisterFromBus(this);
    }

    /**
     * 帐号锁定状态变化的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLoginNotificationEvent(FmLoginNotification.LockStateChangeEvent evt) {
        // Events for other accounts are ignored.
        if (AccountManager.getCurrentAccount().getSSN().equalsIgnoreCase(evt.ssn)) {
            lockSwitch.setChecked(evt.locked);
        }
    }

    @Override
    public void onSuccess(Object resp, AsyncCommsBuilder builder, int requestID, Object tag) {
        super.onSuccess(resp, builder, requestID, tag);
        if (requestID == DEFAULT_REQUEST_LOCK) {
            // The tag was set in onClick to the requested lock state.
            boolean locked = (Boolean) tag;
            lockSwitch.setChecked(locked);
            if (locked && resp instanceof RespLockAccount) {
                showRemainTime(((RespLockAccount) resp).getRemainingLockTime());
            } else {
                remainTimeView.setText("");
            }
        } else {//加载帐号状态
            //展现内容
            contentView.setVisibility(View.VISIBLE);
            boolean locked = trackEvent(resp);
            lockSwitch.setCheckedImmediately(locked);
        }
    }

}
