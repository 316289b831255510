/*
 * Builds the settings screen: a list of option rows generated from the options list, plus
 * add-account and logout buttons. loadOptions fills options from the active account and the
 * pattern state. OptionAdapter turns each OptionItem into a row, stores its ViewHolder for later
 * lookup through the row tag, and launches the item's target screen on click with extra flags or a
 * URL. Pattern and web-page items start for a result under REQUEST_PATTERN, and an OK result
 * refreshes the pattern row's hint. An event-bus subscription, registered in onCreate and removed
 * in onDestroy, reloads the list when an active-account change leaves no accounts.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.account.FmAccountSwitch;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.setting.FmAbout;
import com.netease.urs.android.accountmanager.fragments.setting.FmFeedback;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeConfig;
import com.netease.urs.android.accountmanager.fragments.setting.FmPatternCodeSetting;
import com.netease.urs.android.accountmanager.fragments.setting.FmShare;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.widgets.ListLinearLayout;
import ray.toolkit.pocketx.widgets.ViewGenerator;

/**
 * 显示操作选项的界面。
 */
public class FmSetting extends ThemeFragment implements View.OnClickListener {

	/**
	 * Request code for every option started for a result; onFragmentResult ignores all other
	 * codes.
	 */
	private static final int REQUEST_PATTERN = 0x66;

	/**账号*/
	static final int ITEM_ACCOUNT = 0;
	/**手势密码*/
	static final int ITEM_PATTERN = 1;
	/**推荐*/
	static final int ITEM_SHARE = 2;
	/**反馈*/
	static final int ITEM_FEEDBACK = 3;
	/**关于*/
	static final int ITEM_ABOUT = 4;
	/**领取网易卡*/
	static final int ITEM_NECARD = 5;
	/**个人信息收集使用规则*/
	final int itemPersonalInfo = 6;
	/**第三方数据共享清单*/
	final int itemThirdShare = 7;
	/**隐私政策*/
	final int itemPrivacyPolicy = 8;


	/**
	 * 操作选项信息
	 */
	private static class OptionItem {

		/** 选项ID，用以鉴别不同的选项
		 * <ul><li> ITEM_ACCOUNT</li><li>ITEM_PATTERN</li><li>ITEM_FEEDBACK</li><li>ITEM_ABOUT</li><li>ITEM_NECARD</li></ul>
		 */
		int id;
		/** 选项图标资源ID  */
		int iconRes;
		/** 选项名称*/
		String title;
		/** 提示信息（附加到选项名称及图标右侧) */
		String hint;
		/** 点击选项时,需要打开的Activity */
		Class target;
		/** 点击后用于跳转网页URL */
		String url;
		/** 启动界面时附加的Intent标志 */
		int flags = 0;

		/**
		 * Main constructor; the shorter ones pass flags 0.
		 */
		OptionItem(int id, int iconRes, String title, String hint, Class target, int flags) {
			this.id = id;
			this.iconRes = iconRes;
			this.title = title;
			this.hint = hint;
			this.target = target;
			this.flags = flags;
		}

		OptionItem(int id, int iconRes, String title, String hint, Class target) {
			this(id, iconRes, title, hint, target, 0);
		}

		/**
		 * Used by web-page items; the click handler sends the URL as an extra.
		 */
		OptionItem(int id, int iconRes, String title, String hint, Class target,String url) {
			this(id, iconRes, title, hint, target, 0);
			this.url = url;
		}

	}

	/**
	 * 选项列表@{@link ListLinearLayout}@{@link OptionAdapter}的视图缓存
	 */
	private static class ViewHolder {

		/** 选项图标  */
		@ViewAttrs(R.id.ic_option)
		View iconView;
		/** 选项名称  */
		@ViewAttrs(R.id.tv_title)
		TextView titleView;
		/** 提示信息（附加到选项名称及图标右侧,少数时候不可见) */
		@ViewAttrs(R.id.tv_hint)
		@Nullable
		TextView hintView;

		/**
		 * Data the row was built from; onClick and findHolder read it to identify the row.
		 */
		OptionItem item;

	}

	/**
	 * Generates rows from options and handles their clicks; one instance serves as the click
	 * listener of every row it builds.
	 */
	private class OptionAdapter extends ViewGenerator<OptionItem> implements View.OnClickListener {

		@Override
		public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup container) {
			OptionItem data = getItem(position);
			// ITEM_NECARD gets its own row layout; every other id uses the common one.
			View root = inflater.inflate(data.id == ITEM_NECARD ? R.layout.row_setting_option_necard : R.layout.row_setting_option0, container, false);
			// The row itself is the click target, and onClick gets the holder back from the row
			// tag.
			root.setOnClickListener(this);
			ViewHolder v = ViewFinder.getViewHolder(root, ViewHolder.class);
			v.item = data;
			v.iconView.setBackgroundResource(data.iconRes);
			v.titleView.setText(data.title);
			// The hint view is optional in the layout, so its text is set only when the view was
			// found.
			if (v.hintView != null) {
				v.hintView.setText(data.hint);
			}
			return root;
		}

		@Override
		public OptionItem getItem(int position) {
			return options.get(position);
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public void onClick(View v) {

			// Rows without a holder, item or target are ignored.
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh == null || vh.item == null || vh.item.target == null) {// 该选项不需要点击后启动其它界面,则忽略处理
				return;
			}
			// The item's own flags are added on top of those set by the helper.
			Intent i = AppUtils.createFragmentIntentWithFlags(FmSetting.this, vh.item.target);
			i.addFlags(vh.item.flags);
			switch (vh.item.id) {
			case ITEM_NECARD:// 领取网易卡
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("_IK_URL", "https://card.example/?product=urs&trackid=08");
				break;
			case ITEM_ACCOUNT:
				break;
			// Web items without a URL are not opened; otherwise they fall through to the
			// ITEM_PATTERN case and likewise start in a new task and for a result.
			case itemPersonalInfo:
			case itemThirdShare:
			case itemPrivacyPolicy:
				String url = vh.item.url;
				if(TextUtils.isEmpty(url)) return;
				i.putExtra("_IK_URL", url);
				// 继续按新任务栈并等待结果的方式启动
			case ITEM_PATTERN://手势密码
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//当前在Setting_Activity,给启动的 PatternCodeConfig_Activity指定新的栈。
				// Pattern item only: when a pattern is already set, the config screen opens
				// instead of the setting screen.
				if(vh.item.id == ITEM_PATTERN && isPatternEnabled()){//启动手势密码设置界面
					i.setClass(getActivity(),FmPatternCodeConfig.class);
				}
				// Returns here so the plain startFragment below is skipped.
				startFragmentForResult(REQUEST_PATTERN, i);
				return;
			}
			// Reached by ITEM_NECARD, ITEM_ACCOUNT and ids without a case, such as share, feedback
			// and about.
			startFragment(i);
		}

	}

	/**选项列表视图*/
	private ListLinearLayout optionList;
	/** 当前登录用户数据*/
	private Account currentAccount;


	/**
	 * 当前用户已注册的“手势密码”可用(true),或不可用(false)
	 */
	private boolean isPatternEnabled() {
		return PatternCodeManager.getInstance().hasPatternCode();
	}

	/**
	 * 注销当前登录的账号。
	 */
	private void logout() {
		// Nothing is unbound when no account is logged in.
		if (!AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		AppUtils.unbindAccount(getAppContext(), AccountManager.getInstance().getActiveAccount());
	}

	/**
	 * loadOptions rebuilds this list in place, and the adapters read it by position.
	 */
	private final List<OptionItem> options = new ArrayList<>(4);

	/** 初始化所有选项*/
	private void loadOptions() {
		// 加载当前账号信息
		currentAccount = AccountManager.getInstance().getActiveAccount();
		// A null active account selects the add-account screen as target and a not-added hint.
		boolean isLoggedin = (currentAccount != null);
		options.clear();
		options.add(new OptionItem(ITEM_ACCOUNT, R.drawable.ic_setting_account, getString(R.string.text_current_account), isLoggedin ? currentAccount.getDisplayUsername() : getString(R.string.text_not_add), isLoggedin ? FmAccountSwitch.class : FmAddAccount.class));
		// The hint reflects whether a pattern exists at load time; onFragmentResult updates it
		// later without reloading.
		options.add(new OptionItem(ITEM_PATTERN, R.drawable.ic_setting_pattern_locker, getString(R.string.title_pattern_lock), getString(isPatternEnabled() ? R.string.text_enabled : R.string.text_not_enable), FmPatternCodeSetting.class, Intent.FLAG_ACTIVITY_NEW_TASK));
		options.add(new OptionItem(ITEM_SHARE, R.drawable.ic_setting_share, getString(R.string.text_recommend), "", FmShare.class));
		options.add(new OptionItem(ITEM_FEEDBACK, R.drawable.ic_feedback, getString(R.string.text_feedback), "", FmFeedback.class, Intent.FLAG_ACTIVITY_NEW_TASK));
		options.add(new OptionItem(itemPersonalInfo, R.drawable.am_personal_info_collection_use, getString(R.string.am_personal_info_collection_use), "", FmWebView.class,"https://terms.example/gj/list.html"));
		options.add(new OptionItem(itemThirdShare, R.drawable.am_personal_info_3rd_share, getString(R.string.am_personal_info_3rd_share), "", FmWebView.class,"https://terms.example/iTerm/doc.html?id=603"));
		options.add(new OptionItem(itemPrivacyPolicy, R.drawable.am_privacy_policy, getString(R.string.am_privacy_policy), "", FmWebView.class,"https://terms.example/iTerm/doc.html?id=598"));
		// Added last, because the order of additions is the row order.
		options.add(new OptionItem(ITEM_ABOUT, R.drawable.ic_setting_about, getString(R.string.text_about), "", FmAbout.class));

	}

	/**
	 * 查找与给定选项对应的 {@link ViewHolder}
	 * @param id
	 * 	选项id <ul><li> ITEM_ACCOUNT</li><li>ITEM_PATTERN</li><li>ITEM_FEEDBACK</li><li>ITEM_ABOUT</li></ul>
	 * @return null 如果id对应的 {@link ViewHolder#item}为空,或在列表中查询不到id对应的{@link View}
	 */
	private ViewHolder findHolder(int id) {
		// Scans the current rows in order and returns the first holder whose item id matches.
		for (int i = 0; i < optionList.getChildCount(); i++) {
			View v = optionList.getChildAt(i);
			Object vt = v.getTag();
			if (vt instanceof ViewHolder) {
				ViewHolder vh = (ViewHolder) vt;
				if (vh.item != null && vh.item.id == id) {
					return vh;
				}
			}
		}
		return null;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.title_setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_logout:
			logout();
			break;
		case R.id.action_add_account:
			// Adding is blocked only above 15 accounts: with 15 the add screen still opens, and
			// with 16 a toast is shown.
			if (AccountManager.getInstance().getAccounts().size() > 15) {
				Androids.shortToast(getActivity(), getString(R.string.errorf_max_support_account, 15));
				break;
			}
			Intent intent = AppUtils.createFragmentIntentWithFlags(this, FmAddAccount.class);
			startFragment(intent);
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is undone in onDestroy.
		AppUtils.registerToBus(this);
		loadOptions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.unregisterFromBus(this);
	}

	@Subscribe
	public void onEvent(CommonEvent event) {
		// Only active-account changes are handled.
		if (event.appEvent != AppEvent.ACTIVED_ACCOUNT_CHANGED) {
			return;
		}

		if (AccountManager.getInstance().getAccountCount() == 0) {// 账号数为0时，重新加载选项列表
			loadOptions();
			// A new adapter is set so that the rows are regenerated from the reloaded options.
			optionList.setViewGenarator(new OptionAdapter());
		}

	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fm_setting, container, false);
		optionList = (ListLinearLayout) v.findViewById(R.id.list_option);
		optionList.setViewGenarator(new OptionAdapter());
		v.findViewById(R.id.action_add_account).setOnClickListener(this);
		v.findViewById(R.id.action_logout).setOnClickListener(this);
		return v;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Object data) {
		super.onFragmentResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PATTERN) {
			return;
		}
		// Only an OK result triggers the hint refresh.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		// The hint is refreshed in place from the current pattern state instead of rebuilding the
		// list.
		ViewHolder vh = findHolder(ITEM_PATTERN);
		if (vh != null && vh.hintView != null) {
			vh.hintView.setText(getString(isPatternEnabled() ? R.string.text_enabled : R.string.text_not_enable));
		}
	}

}
