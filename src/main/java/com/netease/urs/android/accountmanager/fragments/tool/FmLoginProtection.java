/*
 * Shows the login-protection products for the current account and lets the user switch each one on
 * or off through server requests. With no group id it fetches the product groups, flattens them
 * and shows productGroups[0]; the more row's listener later swaps in productGroups[1]. With a
 * group id it fetches that group's products directly. Both responses reach onSuccess, which puts a
 * tip row at the head of the list and refreshes the adapter. Each successful toggle updates
 * currentOpens, and onBackPress compares it with the count read in onCreate to decide how to sync
 * the account.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.BaseListFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSecureGroupList;
import com.netease.urs.android.accountmanager.library.RespSecureProductList;
import com.netease.urs.android.accountmanager.library.RespSwitchSecureProtect;
import com.netease.urs.android.accountmanager.library.SecureProtectProduct;
import com.netease.urs.android.accountmanager.library.SecureProtectProductGroup;
import com.netease.urs.android.accountmanager.library.req.ReqSecureProductGroups;
import com.netease.urs.android.accountmanager.library.req.ReqSecureProducts;
import com.netease.urs.android.accountmanager.library.req.ReqSwitchSecureProtect;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.Widgets;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.rey.material.widget.Switch;

import java.util.List;

import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 安全保护设置
 * 
 */
public class FmLoginProtection extends BaseListFragment implements OnBackPressListener {

	/**
	 * Number of enabled protections read from the current account in onCreate; onBackPress
	 * compares it with currentOpens to pick a sync path.
	 */
	private int originalOpens;
	/**
	 * Running count, raised or lowered by adjustOpenCount after each successful toggle; it starts
	 * equal to originalOpens.
	 */
	private int currentOpens;

	/**
	 * View-type ids returned by viewTypeOf; they must stay within 0..3 because getViewTypeCount
	 * returns 4.
	 */
	private static final int TYPE_GROUP_TITLE = 0;
	private static final int TYPE_PRODUCT = 1;
	private static final int TYPE_MORE_BUTTON = 2;
	private static final int TYPE_TIP = 3;

	private Adapter adapter;
	private ListView listView;
	/**
	 * Read from the "_IK_GROUP_ID" argument; when it is null or empty, the group list is fetched
	 * instead of a single group's products.
	 */
	private String groupId;
	/**
	 * Every request in this fragment uses this as its progress indicator; it is not cancelable and
	 * is dismissed in onDestroy.
	 */
	private ProgressDialog progressDialog;
	private static final String SETTINGS_TAG = "other_settings";

	/** 列表，展示用 */
	private List productList;

	/** 分组展开后的列表，[0] 默认展示，[1] 点击“更多”后展示 */
	private List[] productGroups;

	/**
	 * Picks the request from groupId: null or empty fetches the group list, and any other value
	 * fetches that group's products; both responses are handled in onSuccess.
	 */
	private void loadData() {
		if (TextUtils.isEmpty(groupId)) {
			fetchProductGroups();
		} else {
			fetchProducts(groupId);
		}
	}

	/**
	 * 获取产品分组
	 */
	private void fetchProductGroups() {
		// The response is parsed as RespSecureGroupList and delivered to this fragment's own
		// onSuccess.
		Http
				.newAsyncBuilder(this).setProgress(progressDialog)
				.setMinInterval(1000).want(RespSecureGroupList.class)
				.post(getString(R.string.action_get_secure_product_groups), new ReqSecureProductGroups());
	}

	/**
	 * Shown by Adapter.onClick when system notifications are off; the OK button has no listener,
	 * so it only closes the dialog.
	 */
	private void showNotificationDisabledDialog() {
		new DialogBuilder(getAppActivity())
				.setTitle(R.string.title_notification_disabled)
				.setMessage(R.string.msg_enable_notification)
				.addPositiveButton(getString(R.string.ok), null)
				.show();
	}

	/**
	 * Opened by the help icon, which getView shows only on URS product rows.
	 */
	private void showIntroDialog() {
		new DialogBuilder(getAppActivity())
				.setMessage(R.string.text_urs_introduction)
				.addPositiveButton(getString(R.string.close), null)
				.show();
	}

	/**
	 * Instead of showing an empty hint, this hides the empty view and requests the data again.
	 */
	@Override
	public void showEmptyHint() {
		setEmptyVisibility(View.GONE);
		loadData();
	}

	/**
	 * 返回时同步登录保护开启数目
	 */
	@Override
	public boolean onBackPress() {
		Object[] values = { originalOpens, currentOpens };
		// Starts a safety check only when the count crosses zero. For example, 0 → 2 or 3 → 0 take
		// this branch, while 2 → 3 takes the else branch. Because the test is <= 0, a negative
		// count is treated as zero.
		if ((originalOpens == 0 && currentOpens > 0)
				|| (originalOpens != 0 && currentOpens <= 0)) {
			/* 初始的开启数目为0, 经过一番操作不为0, 或初始不为0,最终变为0 */
			Account account = AccountManager.getInstance().getSelectedAccount()
					.clone();
			// The new count is written onto the cloned account before that account is handed to
			// the safety check.
			if (account != null) {
				account.getSafeEvaulateItems().setLoginProtectionOpens(currentOpens);
			}
			AppUtils.startSafetyCheck(account);
		} else {
			// Reached when the count changed but stayed on the same side of zero, e.g. 2 → 3. The
			// current account is updated and updateSelectedAccount is called, with no safety
			// check.
			if (currentOpens != originalOpens) {
				AccountManager
						.getCurrentAccount()
						.getSafeEvaulateItems()
						.setLoginProtectionOpens(
								currentOpens);
				AccountManager.getInstance().updateSelectedAccount();
			}
		}
		return false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Requires the fragment to have arguments; a missing key leaves groupId null, which
		// selects the group list.
		this.groupId = args.getString("_IK_GROUP_ID", null);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false).setMessage(
				getString(R.string.msg_loading));
		// Both counts start from the account's stored value, so onBackPress sees no change until a
		// toggle succeeds.
		currentOpens = originalOpens = AccountManager.getCurrentAccount()
				.getLoginProtectionOpens();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the shared progress dialog so it does not outlive the fragment.
		this.progressDialog.dismiss();
	}

	/**
	 * 获取产品列表、产品分组、开启或关闭保护时，触发此回调
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object obj, AsyncCommsBuilder http, int status,
			Object passalong) {
		super.onSuccess(obj, http, status, passalong);
		// A response can arrive after the fragment is gone; it must stop here before touching the
		// adapter.
		if (!Androids.isFragmentAlive(this)) {
			return;
		}
		if (obj instanceof RespSecureProductList) {
			/* 数据类型判定，如果是产品列表 */
			productList = insertTip(((RespSecureProductList) obj).getProducts());
		} else if (obj instanceof RespSecureGroupList) {
			/* 数据类型判定，如果是安全分组列表，展示第一组 */
			this.productGroups = SecureProtectProductGroup
					.flatGroups(((RespSecureGroupList) obj).getProtectProductGroupList());
			// Only the first flattened list is shown at first, and it gets the tip row inserted
			// into it.
			productList = insertTip(productGroups[0]);
		} else if (obj instanceof RespSwitchSecureProtect) {
			/* 数据类型判定，开启关闭保护 */
			/*
			 * 无需解析，开关状态在 toggleProduct 的回调中更新
			 */
		} else {
			// An unrecognised response shows an error dialog and returns before the adapter
			// refresh.
			Widgets.showMessageDialog(getActivity(), "数据异常");
			return;
		}

		// An empty list shows the empty state. For example, a null or empty product list stays
		// empty, because insertTip adds no tip to it. The adapter is still notified afterwards.
		if (adapter.getCount() == 0) {
			showEmptyState();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Maps known group ids to analytics page names; any other value, including a null groupId,
	 * gives "MoreProtection".
	 */
	@Override
	public String getPageName() {
		/* 返回多个不同的名称 */
		if ("mall_settings".equals(groupId)) {
			return "EmailProtection";
		}else if ("email_settings".equals(groupId)) {
			return "FinanceProtection";
		}else if("secure_email".equals(groupId)){
			return "EmailProtection";
		}
		return "MoreProtection";
	}

	/**
	 * 根据分组id获取分组中的产品列表
	 * 
	 * @param groupId
	 */
	private void fetchProducts(String groupId) {
		// The response is parsed as RespSecureProductList and handled by this fragment's
		// onSuccess.
		Http
				.newAsyncBuilder(this).setProgress(progressDialog)
				.setMinInterval(1000).want(RespSecureProductList.class)
				.post(getString(R.string.action_get_secure_products), new ReqSecureProducts(groupId));
	}

	/**
	 * 创建客户端内容试图
	 */
	@Override
	public View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm_secure_protrect, container,
				false);
		listView = (ListView) layout.findViewById(R.id.list_secure_protrect);
		// The adapter is created only here, so onSuccess depends on the content view being built
		// before any response arrives.
		listView.setAdapter(adapter = new Adapter());
		return layout;
	}

	/**
	 * 获取页面title
	 */
	@Override
	public String getTitleText() {
		String customTitle = getArguments().getString(
				"_IK_TITLE");
		// Uses the "_IK_TITLE" argument when it is non-empty; otherwise it falls back to the
		// default login-protection title.
		return TextUtils.isEmpty(customTitle) ? getString(R.string.title_login_protection)
				: customTitle;
	}

	private static class VHTitle {
		@ViewAttrs(R.id.tv_title)
		public TextView titleView;

		public SecureProtectProductGroup group;
	}

	private static class VHProduct {
		@ViewAttrs(R.id.tv_product_name)
		public TextView nameView;

		@ViewAttrs(R.id.switch_product)
		public Switch switchView;

		@ViewAttrs(R.id.tv_recommend)
		public TextView recommendView;

		@ViewAttrs(R.id.action_help)
		public View helpView;

		public SecureProtectProduct product;

		/**
		 * Sets the model flag and the switch together; the toggle callback uses this so the row
		 * and the data agree.
		 */
		public void applyEnabled(boolean enabled) {
			this.product.setEnabled(enabled);
			this.switchView.setChecked(enabled);
		}
	}

	/**
	 * Row model for the explanation that insertTip places at index 0 of the list.
	 */
	private class ListTip {
		String text;

		public ListTip(String text) {
			super();
			this.text = text;
		}
	}

	/**
	 * 切换产品的开启状态
	 * 
	 * @param product
	 *            要切换的产品
	 */
	private void toggleProduct(SecureProtectProduct product) {
		// The analytics label is picked from the state before the toggle: an enabled product logs
		// "TurnOffProtect".
		AppUtils.trackFragmentBehavior(this, product.isEnabled() ? "TurnOffProtect" : "TurnOnProtect");

		// This request uses its own callback instead of the fragment's onSuccess. The product is
		// set as the tag and is expected back as passalong. The request asks the server for the
		// inverse of the product's current enabled flag.
		Http
				.newAsyncBuilder(new FragmentHttpCallback(this) {
					@Override
					public void onSuccess(Object obj,
							AsyncCommsBuilder http, int status,
							Object passalong) {
						SecureProtectProduct product = null;
						boolean enabled = false;
						if (passalong instanceof SecureProtectProduct) {
							product = (SecureProtectProduct) passalong;
							// The request asked for !isEnabled(), so on success the new state is
							// the inverse of the model. The count is adjusted before the flag
							// flips; for example, false → true raises currentOpens by one.
							enabled = !product.isEnabled();
							adjustOpenCount(product, enabled);
							product.setEnabled(enabled);
						}

						// Updates only the rows attached to the ListView whose holder is bound to
						// an equal product. Rows off screen take the new state from the model when
						// getView binds them again.
						if (FmLoginProtection.this.isAdded() && product != null) {
							int count = listView.getChildCount();
							for (int i = 0; i < count; i++) {
								View eachView = listView.getChildAt(i);
								if (eachView.getTag() instanceof VHProduct) {
									VHProduct vh = (VHProduct) eachView
											.getTag();

									if (product.equals(vh.product)) {
										vh.applyEnabled(enabled);
									}
								}
							}
						}
					}
				}).setMinInterval(1000)
				.setProgress(progressDialog).setTag(product)
				.want(RespSwitchSecureProtect.class)
				.post(getString(R.string.action_switch_secure_product),
						new ReqSwitchSecureProtect(product.getKey(), !product.isEnabled()));
	}

	/**
	 * Serves productList as rows of four kinds. Product rows are toggled by tapping the whole row,
	 * because getView disables the switch itself.
	 */
	private class Adapter extends BaseAdapter implements
			Switch.OnCheckedChangeListener, View.OnClickListener {

		/**
		 * Replaces the shown list with the second flattened list; unlike the first, no tip row is
		 * inserted into it.
		 */
		private View.OnClickListener moreClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				productList = productGroups[1];
				notifyDataSetChanged();
			}
		};

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * Anything that is not a product, group or tip, including null, is treated as the
		 * more-button row.
		 */
		private int viewTypeOf(Object object) {
			if (object instanceof SecureProtectProduct) {
				return TYPE_PRODUCT;
			} else if (object instanceof SecureProtectProductGroup) {
				return TYPE_GROUP_TITLE;
			} else if (object instanceof ListTip) {
				return TYPE_TIP;
			} else {
				return TYPE_MORE_BUTTON;
			}
		}

		@Override
		public int getCount() {
			// A null list, before any response arrives, gives zero rows.
			return productList == null ? 0 : productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return viewTypeOf(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object entity = getItem(position);
			View layout = convertView;
			int viewType = viewTypeOf(entity);
			switch (viewType) {
			case TYPE_GROUP_TITLE:
				// A view is inflated only when convertView is null. A recycled view always matches
				// this type, because getItemViewType uses the same viewTypeOf.
				if (convertView == null) {
					layout = Androids.inflate(getActivity(),
							R.layout.row_secure_product_group_title, parent);
				}
				SecureProtectProductGroup g = (SecureProtectProductGroup) entity;
				((TextView) layout.findViewById(R.id.tv_title)).setText(g.getName());
				break;
			case TYPE_PRODUCT:
				if (convertView == null) {
					layout = Androids.inflate(getAppContext(),
							R.layout.row_secure_product, parent);
					// The row click listener is attached only to newly inflated rows; recycled
					// rows keep theirs.
					layout.setOnClickListener(this);
				}

				SecureProtectProduct p = (SecureProtectProduct) entity;
				VHProduct vhProduct = ViewFinder.getViewHolder(layout,
						VHProduct.class);

				// Rebinds the holder to this position's product, because a recycled row may still
				// point to a product from another position.
				vhProduct.product = p;
				vhProduct.nameView.setText(p.getName());
				// setCheckedImmediately shows the state without animation. The switch is disabled,
				// so changes go through the row's click handler.
				vhProduct.switchView.setCheckedImmediately(p.isEnabled());
				vhProduct.switchView.setEnabled(false);

				// The help icon is shown only for URS products. INVISIBLE keeps its space, so the
				// row layout does not shift.
				if (vhProduct.product.isURS()) {
					vhProduct.helpView.setVisibility(View.VISIBLE);
					vhProduct.helpView.setOnClickListener(this);
				} else {
					vhProduct.helpView.setVisibility(View.INVISIBLE);
				}
				vhProduct.switchView.setTag(vhProduct);
				break;
			case TYPE_MORE_BUTTON:
				if (convertView == null) {
					layout = Androids.inflate(getActivity(),
							R.layout.row_secure_product_more_button, parent);
					// A click on the more row swaps in the second list through moreClickListener.
					layout.setOnClickListener(moreClickListener);
				}
				break;
			case TYPE_TIP:
				if (convertView == null) {
					layout = Androids.inflate(getAppContext(),
							R.layout.row_login_protect_tip, parent);
				}

				// Tip rows show the text captured when insertTip created the ListTip.
				ListTip lt = (ListTip) getItem(position);
				TextView tipView = (TextView) layout.findViewById(R.id.tv_tip);
				tipView.setText(lt.text);
				break;
			}
			return layout;
		}

		@Override
		public void onCheckedChanged(Switch view, boolean isChecked) {
			// Reads the holder from the switch tag that getView set; a switch without a tag is
			// ignored.
			VHProduct vh = (VHProduct) view.getTag();
			if (vh != null) {
				vh.product.setEnabled(isChecked);
				vh.product.getName();
				Object[] values = { isChecked };
				FmLoginProtection.this.toggleProduct(vh.product);
			}
		}

		@Override
		public void onClick(View v) {
			// Every tap, on a product row or on the help icon, first checks whether the app may
			// post notifications. When it may not, only the dialog is shown.
			boolean bell = NotificationManagerCompat.from(getAppContext())
					.areNotificationsEnabled();

			if (!bell){
				showNotificationDisabledDialog();
				return;
			}

			// The help icon opens the introduction. Any other clicked view is a product row, whose
			// tag should hold its VHProduct.
			switch (v.getId()) {
			case R.id.action_help:
				showIntroDialog();
				break;

			default:
				VHProduct eVHProduct = (VHProduct) v.getTag();

				if (eVHProduct != null) {
					toggleProduct(eVHProduct.product);
				}
				break;
			}
		}
	}

	/**
	 * Inserts the tip at index 0 of the given list itself and returns that same list, so the list
	 * must support add. A null or empty list is returned unchanged, so a tip never appears on its
	 * own.
	 */
	private List insertTip(List arr) {

		if (!Toolkits.isListEmpty(arr)) {
			arr.add(0, new ListTip(getAppActivity().getString(
					R.string.tip_secure_protrect)));
		}
		return arr;
	}

	/**
	 * 调整登录保护开启数目
	 * 
	 * @param product
	 * @param enable
	 *            参数产品是否被开启
	 */
	public void adjustOpenCount(SecureProtectProduct product, boolean enable) {
		// Called before the product's enabled flag changes. For example, 2 opens plus one enable
		// gives 3, and a disable then gives 2 again.
		if (enable) {
			currentOpens++;
		} else {
			currentOpens--;
		}
	}

}
