/*
 * Asks the user to redraw the stored gesture pattern and, on a match, runs one of four follow-up
 * actions chosen by an argument: plain unlock, opening the add-mobile-account page, clearing the
 * pattern, or opening the pattern setting screen with the old pattern. PatternView reports each
 * attempt through onUserDone. That method counts failures, persists the count in default
 * preferences and, at five, locks input for 60 seconds with a CountDownTimer. The lock start time
 * is also persisted, so onCreateContentView can resume a running lock through restoreLock before
 * reloading the count. PatternCodeManager is disabled in onCreate, and onDestroy re-enables it and
 * cancels pending timers.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.app.Activity;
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

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeSetting;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.PatternView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.DelayTask;

/**
 * 手势密码验证及解锁界面
 * 
 */
public class FmPatternCodeVerify extends ThemeFragment implements OnBackPressListener, PatternView.PatternViewEventListener {

	/**
	 * Tag passed to Tracker when saving the lock timestamp throws.
	 */
	static final String TAG2 = "PatternCodeVerify";

	/**添加账号*/
	public static final int ACTION_ADD_ACCOUNT = 1;
	/**登录*/
	public static final int ACTION_VERIFY = 2;
	/**重置手势密码*/
	public static final int ACTION_RESET_PATTERN = 3;
	/**取消手势密码*/
	public static final int ACTION_REMOVE_PATTERN = 4;

	/**锁屏状态下,已锁定的文字提示样式*/
	private static final int STATUS_ERROR = -1;
	/**锁屏状态下,被锁定的文字提示样式*/
	private static final int STATUS_WRONG = -2;


	/**
	 * Drawing widget; it holds storedPattern as its comparison value and reports each attempt to
	 * onUserDone.
	 */
	private PatternView patternView;
	private TextView msgView;
	/**
	 * Pattern read from PatternCodeManager in onCreate; when it is empty the fragment finishes at
	 * once.
	 */
	private String storedPattern;
	
	/**
	 * True for every action except ACTION_VERIFY; onBackPress returns its negation while the
	 * fragment is visible.
	 */
	private boolean backBlocked;

	/**
	 * Failed attempts longer than one node; restored from preferences and reset to 0 when a lock
	 * ends.
	 */
	private int errorCount;
	/**
	 * One of the ACTION_ constants from the arguments, defaulting to ACTION_VERIFY; stays 0 if
	 * onCreate finishes early.
	 */
	private int verifyAction;
	/**
	 * Pending delayed close set by scheduleReset; cancelled and cleared in onDestroy.
	 */
	private DelayTask delayTask;
	/**
	 * Running lock countdown, or null once it has finished; cancelled in onDestroy.
	 */
	private CountDownTimer lockTimer;

	/**
	 * Closes this screen 500 ms later; an earlier pending close is cancelled first, so only one is
	 * queued.
	 */
	private void scheduleReset() {
		if(null != delayTask){
			delayTask.cancel();
		}
		// 延迟关闭当前界面
		delayTask = new DelayTask(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Cleared before closing so onDestroy does not cancel a task that has already
				// fired.
				delayTask = null;
				// The fragment may have been removed during the delay; closing is then skipped.
				if (isAdded()) {
					close();
				}
				return false;
			}

		}).schedule(500);
	}

	private void loadErrorCount() {
		// 读取已经输入失败的次数
		errorCount = AppUtils.getDefaultPrefs(getActivity()).getInt("_SKEY_PATTERN_ERROR_TIMES", 0);
	}

	private void restoreLock() {
		// 如果已经被锁定,恢复已解锁时间
		SharedPreferences prefs = AppUtils.getDefaultPrefs(getActivity());
		// The key exists only while a lock is recorded; onUserDone writes it when the fifth
		// failure locks input.
		if (prefs.contains("_CKEY_LOCK_MILLIS")) {
			long lockTime = prefs.getLong("_CKEY_LOCK_MILLIS", 0);
			// Lock lasts 60000 ms from the stored timestamp. For example, locked 45000 ms ago
			// leaves 15000 ms, so the lock resumes for 15 s. With 1000 ms or less left, the lock
			// record and the failure count are dropped instead of resuming, as when the lock ends.
			long leftMillis = 60000L - (System.currentTimeMillis() - lockTime);
			if (leftMillis > 1000L) {
				// 恢复锁屏
				lockPattern((int) TimeUnit.MILLISECONDS.toSeconds(leftMillis));
			} else {
				prefs.edit().remove("_CKEY_LOCK_MILLIS").remove("_SKEY_PATTERN_ERROR_TIMES").commit();
			}
		}
	}

	/**
	 * Removal and reset ask for the original pattern; other actions show the generic prompt.
	 */
	private void showDrawHint() {
		// 显示绘制图案提示
		showStatus(0, getString((this.verifyAction == ACTION_REMOVE_PATTERN || this.verifyAction == ACTION_RESET_PATTERN)
				? R.string.text_draw_original_pattern
				: R.string.text_draw_pattern));
	}

	/**
	 * Disables drawing and counts down sec seconds, refreshing the message once per second; ticks
	 * use STATUS_ERROR, so the shake plays only on the first message.
	 */
	private void lockPattern(int sec) {
		patternView.setEnabled(false);
		showStatus(STATUS_WRONG, getString(R.string.error_pattern_locked, 60));
		lockTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(sec), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				showStatus(STATUS_ERROR, getString(R.string.error_pattern_locked, (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
			}

			@Override
			public void onFinish() {
				// The timer can finish after the fragment is detached; views and preferences are
				// then left untouched and the lock record stays for restoreLock.
				if (!isAdded()) {
					return;
				}

				// 解锁
				errorCount = 0;
				patternView.setEnabled(true);
				patternView.reset();
				showDrawHint();
				// Removing both keys means a reopened screen starts unlocked with zero failures.
				AppUtils.getDefaultPrefs(getActivity()).edit().remove("_CKEY_LOCK_MILLIS").remove("_SKEY_PATTERN_ERROR_TIMES").commit();
				lockTimer = null;
			}
		}.start();
	}

	/**
	 * 显示在界面上的验证的操作类型
	 * @return {@link #ACTION_VERIFY}, {@link #ACTION_ADD_ACCOUNT},
	 * {@link #ACTION_RESET_PATTERN}, {@link #ACTION_REMOVE_PATTERN}
	 */
	public int getVerifyAction() {
		return verifyAction;
	}

	/**
	 * This screen adds no menu entries.
	 */
	@Override
	public void addMenuItems(List<MenuItem> menuItems) {
		
	}

	@Override
	public String getTitleText() {
		switch (verifyAction) {
		case ACTION_REMOVE_PATTERN:
			return getString(R.string.title_remove_pattern_code);
		case ACTION_RESET_PATTERN:
			return getString(R.string.title_reset_pattern_code);
		default:
			return getString(R.string.title_pattern_code_verify);
		}
	}

	@Override
	public boolean onBackPress() {
		// A hidden fragment returns false whatever backBlocked holds.
		if(isHidden()){
			return false;
		}
		return !backBlocked;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storedPattern = PatternCodeManager.getInstance().getPatternCode();
		if (TextUtils.isEmpty(storedPattern)) {// 手势密码尚未设置,则调用完毕
			finishSilently();
			return;
		}
		verifyAction = getArguments().getInt("_IK_PATTERN_VERIFIED_ACTION", ACTION_VERIFY);
		backBlocked = (verifyAction != ACTION_VERIFY);
		PatternCodeManager.getInstance().setEnabled(false);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fm_pattern_verify, container, false);
		patternView = (PatternView) v.findViewById(R.id.pattern_view);
		// The widget compares drawn input against the stored pattern and reports a status to
		// onUserDone.
		patternView.setCompare(storedPattern);
		msgView = (TextView) v.findViewById(R.id.tv_msg);

		// The hint is shown first so that restoreLock can replace it with the lock message.
		// restoreLock runs before loadErrorCount because it may delete an expired count, which
		// then loads as 0.
		patternView.setPatternViewEventListener(this);
		// 显示绘制图案提示
		showDrawHint();

		// 处理锁
		restoreLock();
		// 读取已经输入失败的次数
		loadErrorCount();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != delayTask) {
			delayTask.cancel();
			delayTask = null;
		}
		if (null != lockTimer) {
			lockTimer.cancel();
		}
		PatternCodeManager.getInstance().setEnabled(true);
	}

	@Override
	public void onChecked(PatternView ppv, List<PatternView.Node> temp, PatternView.Node p) {
	}

	@Override
	public void onUserDone(PatternView ppv, int status, String pass) {
		SharedPreferences prefs = AppUtils.getDefaultPrefs(getActivity());
		// Status -1 and -2 are failures and 1 is a match; other values do nothing.
		switch (status) {
		case -1:
		case -2: {
			// 错误密码或位数不足
			ppv.clearDelayed(2000);
			if (pass.length() <= 1) {// 位数不足，则不做失败次数累计和锁定
				break;
			}
			// Example: the third counted failure makes errorCount 3, and the message reports 5 - 3
			// = 2 tries left; the fifth failure locks input instead.
			errorCount++;

			// 未超过限制,则记录密码错误次数
			if (errorCount >= 5) {

				// 锁定
				lockPattern(60);
				AppUtils.trackFragmentBehavior(this, "PatternLocked");

				// The lock start is saved so that restoreLock can resume the remaining time on a
				// later visit.
				try {
					prefs.edit().putLong("_CKEY_LOCK_MILLIS", System.currentTimeMillis()).commit();
				} catch (Exception e) {
					Tracker.logExceptionMessage(TAG2, e);
				}
				// 不再处理
				break;
			}
			// 保存错误次数
			prefs.edit().putInt("_SKEY_PATTERN_ERROR_TIMES", errorCount).commit();

			// 显示错误提示
			showStatus(STATUS_WRONG, getString(R.string.error_pattern_code,
					5 - errorCount));
			break;
		}
		// On a match, the persisted failure count is removed before the action runs.
		case 1:// 密码正确
			// 清除累积的失败次数
			if (prefs.contains("_SKEY_PATTERN_ERROR_TIMES")) {
				prefs.edit().remove("_SKEY_PATTERN_ERROR_TIMES").commit();
			}

			switch (verifyAction) {
			// Forwards every argument of this screen to the account page, then finishes.
			case ACTION_ADD_ACCOUNT: {
				Intent intent = new Intent(getActivity(), PageAddMobileAccount.class);
				if(getArguments()!=null){
					intent.putExtras(getArguments());
				}
				if (getArguments().getBoolean("_IK_StartupActivity_PASS_FLAG")) {
					intent.putExtra("_IK_StartupActivity_PASS_FLAG",true);
				}
				getAppActivity().startActivity(intent);
				finish();
			}
				break;
			case ACTION_REMOVE_PATTERN: {
				// On success, listeners get PATTERN_CODE_CHANGED and the caller gets RESULT_OK; on
				// failure the screen shows a toast and closes, and no result is set here.
				if (PatternCodeManager.getInstance().clearPatternCode()) {
					AppUtils.trackFragmentBehavior(this, "RmovePattern");
					App.getDefaultEventBus().post(new CommonEvent(AppEvent.PATTERN_CODE_CHANGED));
					Androids.shortToast(getActivity(), getString(R.string.msg_pattern_code_removed));
					setResult(Activity.RESULT_OK, (Object) null);
					finish();
				} else {
					Androids.shortToast(getActivity(), getString(R.string.msg_operate_fail_retry));
					close();
				}
				break;
			}
			case ACTION_RESET_PATTERN: {
				Intent intent = new Intent(getActivity(), FmPatternCodeSetting.class);
				intent.putExtra("_IK_PATTERN_CODE", pass);// 旧手势密码
				startFragment(intent);
				// This screen closes 500 ms after the setting screen starts rather than at once.
				scheduleReset();
				break;
			}
			// A plain unlock only finishes.
			case ACTION_VERIFY:
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * Negative types use the danger color, and only STATUS_WRONG also shakes the text; 0 uses the
	 * primary text color.
	 */
	private void showStatus(int type, String text) {
		if (type < 0) {
			msgView.setTextColor(getResources().getColor(R.color.danger));
			if(type == STATUS_WRONG){
				Androids.playShakeAnimation(msgView, 50);
			}
		} else {
			msgView.setTextColor(getResources().getColor(R.color.dark_text_primary));
		}
		msgView.setText(text);
	}

}
