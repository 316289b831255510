/*
 * Shows the active account's tools as titled groups of grid items and decides what each tap opens.
 * When the view is created, a background task builds the groups and the main thread then renders
 * them through ToolGroupAdapter, which creates one MyAdapter per group. Event-bus events can
 * rebuild the groups or just relabel the password item, and they reach the fragment only between
 * registerToBus in onViewCreated and unregisterFromBus in onDestroyView. The state that ties these
 * paths together is the toolGroups list, the accountAttrs snapshot and the rendered group rows
 * that findToolView searches.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.activity.WebViewActivity;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.fragments.account.BaseHomePage;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginProtection;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.ToolGroup;
import com.netease.urs.android.accountmanager.library.ToolItem;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;
import com.netease.urs.android.accountmanager.library.req.ReqQueryLoginProtect;
import com.netease.urs.android.accountmanager.model.AppBanners;
import com.netease.urs.android.accountmanager.push.eventhandler.PushLoginConfirmHandler;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.MASCHelper;
import com.netease.urs.android.accountmanager.tools.SecureMobileBinder;
import com.netease.urs.android.accountmanager.widgets.GridLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.ListLinearLayout;
import ray.toolkit.pocketx.widgets.ViewGenerator;

public class PageTool extends BaseHomePage implements AccountConsts, View.OnClickListener {

    private static final String ACCOUNT_MANAGE_TAG = "accountManage";
    /**
     * Key of the login-protection group. Its items get loginProtectClickListener instead of the
     * adapter's own handler, and showToolGroups drops this group when AppEnv.isLoginProtectGroup()
     * is false.
     */
    private static final String LOGIN_PROTECT_KEY = "loginProtect";

    /**
     * Set by showToolGroups and read live by ToolGroupAdapter; a null list renders zero groups.
     */
    private List<ToolGroup> toolGroups;
    private FmMain mainFragment;
    /**
     * Snapshot of the account attributes the current layout was built for. onEventApp compares new
     * events against it to decide whether a rebuild is needed.
     */
    private AccountAttrs accountAttrs;
    private ListLinearLayout toolGroupLayout;
    /**
     * Row that starts the login-confirm query; its loading_button and action_help children are
     * toggled during the request.
     */
    private View loginConfirmView;
    private ImageView bannerView;

    /**
     * Holds only the two account properties that change which tools appear. A null account leaves
     * accountType at 0 and safeQuestionEnabled at false.
     */
    private class AccountAttrs {
        int accountType;
        boolean safeQuestionEnabled;

        AccountAttrs(Account account) {
            if (account != null) {
                this.accountType = account.getAccountType();
                this.safeQuestionEnabled = account.isSafeQuestionEnabled();
            }
        }

        /**
         * The types must match, and the safe-question flag counts only for type 1. For example,
         * two type-2 snapshots with different flags are equal, while type 1 with true versus type
         * 1 with false are not. Any other object falls back to the identity check.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof AccountAttrs) {
                AccountAttrs other = (AccountAttrs) o;
                if (accountType != other.accountType) {
                    return false;
                }
                if (accountType == 1 && safeQuestionEnabled != other.safeQuestionEnabled) {
                    return false;
                }
                return true;
            }
            return super.equals(o);
        }
    }

    /**
     * Feeds one group's items into that group's GridLayout and picks the click handler from the
     * group key.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {
        private List<ToolItem> toolItems;
        private String groupKey;
        public MyAdapter(ToolGroup group) {
            this.toolItems = group.getToolItems();
            groupKey = group.getKey();
        }

        @Override
        public int getCount() {
            return this.toolItems.size();
        }

        @Override
        public ToolItem getItem(int position) {
            return this.toolItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored. The item is stored
            // as the view tag so the click handlers and findToolView can recover it later.
            View view = View.inflate(getAppContext(), R.layout.item_tool, null);
            ToolItem toolItem = getItem(position);

            if(LOGIN_PROTECT_KEY.equals(groupKey)) {
                view.setOnClickListener(loginProtectClickListener);
            } else {
                view.setOnClickListener(this);
            }

            ImageView ivTool = (ImageView) view.findViewById(R.id.ic_tool);
            ivTool.setImageResource(toolItem.getIcon());
            TextView tvTool = (TextView) view.findViewById(R.id.tv_tool);
            tvTool.setText(toolItem.getName());
            view.setTag(toolItem);
            // Disabled items are still added to the grid but hidden, so findToolView can still
            // find them.
            if (!toolItem.isEnabled()) {
                view.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // When logged out, the account_unfreeze item opens the appeal module and every other
            // item only passes its key to setMainTitle. When logged in, an account whose type is
            // not 1 opens the web module for keys in H5_MODULES. Otherwise the fragment launches
            // only if the binder does not prompt for binding and handleSafeItem does not handle
            // the key itself.
            ToolItem toolItem = (ToolItem) v.getTag();
            if (!AccountManager.getInstance().isLoggedIn()) {
                if ("account_unfreeze".equals(toolItem.getKey())) {
                    MASCHelper.openMascModuleWithToken(getParentAppFragment(),
                            "offAccountAppeal", false);
                } else {
                    setMainTitle(toolItem.getKey());
                }
                return;
            }
            // mainFragment is set in onCreate, so a click can only arrive after onCreate has run.
            final SecureMobileBinder binder = mainFragment.getSecureMobileBinder();
            Account account = AccountManager.getInstance().getActiveAccount();
            int accountType = account.getAccountType();
            if (accountType != 1 && Toolkits.inArray(toolItem.getKey(), ToolItem.H5_MODULES)) {
                MASCHelper.openMascModule(getParentAppFragment(), toolItem.getH5Module());
            } else {
                if (!binder.shouldPromptBind(toolItem.getKey())) {
                    if (!handleSafeItem(account, toolItem.getKey())) {
                        Intent intent = ToolItem.getLaunchInfo(getActivity(), account, toolItem.getKey());
                        // Tags the launched page with the place it was opened from.
                        intent.putExtra("_IK_INVOKER", "Tool");
                        startFragment(intent);
                    }
                }
            }
        }

        /**
         * Items of the login-protection group open FmLoginProtection with the item's key as the
         * group id and its name as the title. They are skipped when binding must be prompted
         * first; when logged out they only switch the title to other_settings.
         */
        private View.OnClickListener loginProtectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AccountManager.getInstance().isLoggedIn()) {
                    setMainTitle("other_settings");
                    return;
                }
                final SecureMobileBinder binder = mainFragment.getSecureMobileBinder();
                ToolItem toolItem = (ToolItem) v.getTag();
                if (!binder.shouldPromptBind(toolItem.getKey())) {
                    Intent intent = AppUtils.createFragmentIntentWithFlags(PageTool.this, FmLoginProtection.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("_IK_GROUP_ID", toolItem.getKey());
                    intent.putExtra("_IK_TITLE", toolItem.getName());
                    getParentAppFragment().startFragment(intent);
                }
            }
        };
    }

    /**
     * Each row gets the group title, a divider that is hidden only on the first row, and a grid
     * backed by a fresh MyAdapter for that group.
     */
    private class ToolGroupAdapter extends ViewGenerator<ToolGroup> {

        @Override
        public int getCount() {
            return toolGroups == null ? 0 : toolGroups.size();
        }

        @Override
        public ToolGroup getItem(int position) {
            return toolGroups.get(position);
        }

        @Override
        public View getView(LayoutInflater inflater, int index, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_tool_group, parent, false);
            ToolGroup item = getItem(index);
            View divider = view.findViewById(R.id.view_divider);
            if(index == 0) {
                divider.setVisibility(View.GONE);
            }
            ((TextView)view.findViewById(R.id.tv_title)).setText(item.getTitle());
            GridLayout grid = (GridLayout) view.findViewById(R.id.layout_grid);
            MyAdapter adapter = new MyAdapter(item);
            grid.setAdapter(adapter);
            return view;
        }
    }

    /**
     * Falls back to the help page when ReqQueryLoginProtect.canQuery() is false. Otherwise it
     * sends the query, and a valid PushLoginConfirm result shows the confirmation, an invalid one
     * shows a toast, and any other result type is ignored.
     */
    private void queryEmergentMobile() {
        AppUtils.trackFragmentBehavior(this, "QueryLoginConfirmInfo");

        if(!ReqQueryLoginProtect.canQuery()) {
            openLoginConfirmHelp();
            return;
        }

        final Progress loadingButton = (Progress) loginConfirmView.findViewById(R.id.loading_button);
        final View helpButton = loginConfirmView.findViewById(R.id.action_help);

        Http.newAsyncBuilder(new FragmentHttpCallback(getParentAppFragment()){
            @Override
            public void onSuccess(Object result, AsyncCommsBuilder builder, int responseCode, Object extra) {
                if(result instanceof PushLoginConfirm) {
                    PushLoginConfirm pushLoginConfirm = (PushLoginConfirm) result;
                    if(pushLoginConfirm.valid()) {
                        PushLoginConfirmHandler.showConfirm(getAppContext(), pushLoginConfirm);
                    } else {
                        Androids.shortToast(getAppContext(), getString(R.string.msg_no_login_confirm));
                    }
                }
            }
        }).setProgress(new Progress() {
            @Override
            public void onProgress() {
                loadingButton.onProgress();
                helpButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone(boolean successful) {
                loadingButton.onDone(successful);
                helpButton.setVisibility(View.VISIBLE);
            }
        }).setMinInterval(400).build().request(new ReqQueryLoginProtect());
    }

    /**
     * Opens the login-confirm help URL from resources in FmWebView.
     */
    private void openLoginConfirmHelp() {
        Intent intent = new Intent(getAppContext(), FmWebView.class);
        intent.putExtra("_IK_URL", getString(R.string.url_login_confirm_help));
        startFragment(intent);
    }

    /**
     * The parent must be an FmMain, or the cast throws. The account snapshot taken here is the
     * baseline for the first onEventApp comparison.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParentFragment();
        mainFragment = (FmMain) getParentAppFragment();
        accountAttrs = new AccountAttrs(AccountManager.getInstance().getActiveAccount());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.page_tool0, container, false);
        toolGroupLayout = (ListLinearLayout) view.findViewById(R.id.layout_tool_group);
        loginConfirmView = view.findViewById(R.id.action_query_login_confirm);
        loginConfirmView.findViewById(R.id.action_help).setOnClickListener(this);
        loginConfirmView.setOnClickListener(this);
        bannerView = (ImageView) view.findViewById(R.id.iv_banner);
        return view;
    }

    /**
     * Only the first banner is used. It is shown when it is non-null and has a non-empty image
     * URL, and tapping it opens its link. An empty list, a missing URL or any exception while
     * loading leaves the banner hidden.
     */
    private void loadBanner() {
        if (AppEnv.banners.size() > 0) {
            final AppBanners.Banner banner = AppEnv.banners.get(0);
            if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
                try {
                    Glide.with(getActivity())
                            .load(banner.getImageUrl())
                            .into(bannerView);
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.start(PageTool.this.getContext(), banner.getLink());
                        }
                    });
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        bannerView.setVisibility(View.GONE);
    }

    /**
     * Keeps the caller's list itself and may remove the login-protection group from it. The top
     * bar's visibility follows AppEnv on every call.
     */
    private void showToolGroups(List<ToolGroup> toolGroups) {
        this.toolGroups = toolGroups;

        if(AppEnv.isLoginProtectTopbar()) {
            loginConfirmView.setVisibility(View.VISIBLE);
        } else {
            loginConfirmView.setVisibility(View.GONE);
        }

        if(!AppEnv.isLoginProtectGroup() && this.toolGroups != null) {
            for (ToolGroup group : this.toolGroups) {
                if (group != null && LOGIN_PROTECT_KEY.equals(group.getKey())) {
                    // Leaving the loop right after removing avoids iterating on over a list
                    // changed mid-loop; at most one matching group is removed.
                    this.toolGroups.remove(group);
                    break;
                }
            }
        }

        // Installing a new generator renders the rows again from the current toolGroups.
        toolGroupLayout.setViewGenarator(new ToolGroupAdapter());
        loadBanner();
    }

    /***
     * 刷新当前手机账号的密码设置项文字（设置密码/修改密码）
     * @param account
     */
    private void refreshPwdSetting(Account account) {
        // Only the active account, and only a mobile account, is relabelled. A password strength
        // of -1 gives the set-password text, and any other value, such as 2, gives the
        // modify-password text. Nothing happens if the item is not rendered.
        if (account != null) {
            if (!account.equals(AccountManager.getInstance().getActiveAccount())) {
                return;
            }
            if (!account.isMobileAccount()) {
                return;
            }
            View pwdView = findToolView("pwd_setting");
            if (pwdView != null) {
                TextView textView = (TextView) pwdView.findViewById(R.id.tv_tool);
                if (account.getPwdStrength() == -1) {
                    textView.setText(R.string.text_set_pwd);
                } else {
                    textView.setText(R.string.text_modify_pwd);
                }
            }
        }
    }

    /**
     * Pairs with the registration in onViewCreated so bus events stop reaching views that are
     * being destroyed.
     */
    @Override
    public void onDestroyView() {
        AppUtils.unregisterFromBus(this);
        super.onDestroyView();
    }

    /**
     * Registers before the groups exist. An event that arrives early can build groups first, and
     * onPostExecute then replaces them with the task's result.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.registerToBus(this);
        new AsyncTask<Void, Void, List<ToolGroup>>(){
            @Override
            protected List<ToolGroup> doInBackground(Void... params) {
                return ToolGroup.createItemsByAccount(getAppContext(), AccountManager.getInstance().getActiveAccount());
            }

            @Override
            protected void onPostExecute(List<ToolGroup> toolGroups) {
                super.onPostExecute(toolGroups);
                showToolGroups(toolGroups);
                refreshPwdSetting(AccountManager.getInstance().getActiveAccount());
            }
        }.execute();
    }

    /**
     * Events are dropped while the fragment is detached from an activity. The first argument of
     * each event is taken as the affected account.
     */
    @Subscribe
    public void onEventApp(CommonEvent event) {
        if (this.getActivity() == null) {
            return;
        }
        switch (event.appEvent) {
            case ACCOUNT_UI_ATTR_CHANGED:
            case ACCOUNT_ADDED:
            case ACTIVED_ACCOUNT_CHANGED:
            case PAGE_TOOL_REFRESH: {
                Account acc = (Account) event.getObjAs(0);
                AccountAttrs attrs = new AccountAttrs(acc);
                // Rebuilds only when the layout-relevant attributes differ, unless
                // PAGE_TOOL_REFRESH forces it. For example, a stored type-1 snapshot with the flag
                // set against an incoming type 1 without it triggers a rebuild, while type 2
                // against type 2 does not. The groups are built on the thread that delivers the
                // event.
                if(!attrs.equals(accountAttrs) || event.appEvent == AppEvent.PAGE_TOOL_REFRESH) {
                    List<ToolGroup> toolGroups = ToolGroup.createItemsByAccount(getAppContext(), acc);
                    showToolGroups(toolGroups);
                    // The snapshot is updated only after a rebuild, so later events compare
                    // against the layout actually shown.
                    accountAttrs = attrs;
                }
                refreshPwdSetting(acc);
            }
            break;
            case ACCOUNT_UPDATED_BY_SAFETY_CHECK:
            // These updates never change the groups and only refresh the password label.
            case ACCOUNT_UPDATED: {
                Account acc = (Account) event.getObjAs(0);
                refreshPwdSetting(acc);
            }
            break;
        }
    }

    /**
     * Type value for Event that marks a successful password set or change.
     */
    public static final int EVENT_PWD_CHANGED = 1;

    /**
     * Bus message with a type and an optional account; setAccount returns the same instance so
     * calls can be chained.
     */
    public static class Event {
        public int type;
        public Account account;

        public Event(int type) {
            this.type = type;
        }
        public Event setAccount(Account account) {
            this.account = account;
            return this;
        }
    }

    /**
     * 修改密码或设置密码成功
     */
    @Subscribe
    public void onMyEvent(Event event) {
        // Always switches to the modify-password text and does not check which account the event
        // carries.
        if (event.type == EVENT_PWD_CHANGED) {
            View pwdView = findToolView("pwd_setting");
            if (pwdView != null) {
                TextView textView = (TextView) pwdView.findViewById(R.id.tv_tool);
                textView.setText(R.string.text_modify_pwd);
            }
        }
    }

    /**
     * Walks each group row's grid and returns the first item view whose tagged ToolItem has the
     * given key. It returns null when nothing matches, for example before the groups have loaded.
     * Hidden disabled items can also match.
     */
    private View findToolView(String toolKey) {
        int groupCount = toolGroupLayout.getChildCount();
        for (int i = 0; i < groupCount; i++) {
            View groupView = toolGroupLayout.getChildAt(i);
            GridLayout toolView = (GridLayout) groupView.findViewById(R.id.layout_grid);
            int itemCount = toolView.getChildCount();
            for (int j = 0; j < itemCount; j++) {
                View itemView = toolView.getChildAt(j);
                if (itemView.getTag() instanceof ToolItem) {
                    if (((ToolItem) itemView.getTag()).getKey().equals(toolKey)) {
                        return itemView;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users start the login-confirm query, while logged-out users only switch
            // the title to lp_query.
            case R.id.action_query_login_confirm:
                if(AccountManager.getInstance().isLoggedIn()) {
                    queryEmergentMobile();
                } else {
                    setMainTitle("lp_query");
                }
                 break;
            case R.id.action_help:
                openLoginConfirmHelp();
                break;
        }
    }
}
