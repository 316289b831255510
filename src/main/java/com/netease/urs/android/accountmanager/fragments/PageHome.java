/*
 * Renders the home page for the active account: a header with username and risk status, a list of
 * security check items, a pull-to-refresh area and a scrolling announcement tip. The CheckAnimator
 * created in onCreate runs the account check and reports back through checkEventListener, which
 * drives the state view, status text and whether dragging to refresh is allowed. onCreateView
 * binds the views and the row adapter. onViewCreated registers on the event bus, draws the account
 * and starts a first check. Account events from the bus then abort and restart checks, rebuild the
 * rows and redraw the header. Every check start also reloads the announcement.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.refactor.error.local.ConnectError;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.activity.WebViewActivity;
import com.netease.urs.android.accountmanager.fragments.account.BaseHomePage;
import com.netease.urs.android.accountmanager.fragments.main.CheckAnimator;
import com.netease.urs.android.accountmanager.fragments.main.ColorManager;
import com.netease.urs.android.accountmanager.fragments.main.RiskResources;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.AccountCheckItem;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.ToolItem;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.model.AppAnnouncement;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SecureMobileBinder;
import com.netease.urs.android.accountmanager.tools.Widgets;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.HomeAnimationView;
import com.netease.urs.android.accountmanager.widgets.MarqueeTextView;
import com.netease.urs.android.accountmanager.widgets.pull_to_refresh.PullToRefreshView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.PropertyValuesBuilder;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.widgets.ListLinearLayout;
import ray.toolkit.pocketx.widgets.ViewGenerator;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 首页
 *
 */
public class PageHome extends BaseHomePage implements View.OnClickListener {
    static final Class pageClass = PageHome.class;

    /**
     * Every click posts the Integer 10 to the default event bus before looking at which view was
     * hit. Only the state view is handled here, and only when no account is logged in.
     */
    @Override
    public void onClick(View v) {
        App.getDefaultEventBus().post(Integer.valueOf(10));

        switch (v.getId()) {
            case R.id.view_home_state: {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    goToHomeTab();
                }
            }
            break;

            // 在此添加其他view的点击事件处理
        }
    }

    /**
     * Holds the views of one check row, filled from the ViewAttrs ids through ViewFinder in
     * getView. currentIcon points at whichever of the two state icons is shown and is set only by
     * switchStateIcon. resetRotation and startRotation therefore rely on bindState having already
     * run with a non-null resource.
     */
    public static class CheckItemViewHolder {
        @ViewAttrs(R.id.tv_title)
        TextView titleText;
        @ViewAttrs(R.id.tv_hint)
        TextView hintText;
        @ViewAttrs(R.id.ic_state)
        ImageView stateIcon;
        @ViewAttrs(R.id.ic_state_l)
        ImageView stateIconLarge;
        ImageView currentIcon;
        ObjectAnimator rotateAnimator;

        /**
         * Cancels the spin before zeroing the rotation; otherwise a running animator would
         * overwrite the zero on its next frame.
         */
        private void resetRotation() {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
            currentIcon.setRotation(0f);
        }

        public AccountCheckItem checkItem;

        /**
         * The rotation is stopped before binding so that bindState's reset to zero sticks on the
         * finished icon.
         */
        public void bindDone(Account account) {
            checkItem.setState(AccountCheckItem.CheckState.DONE);
            resetRotation();
            bindState(checkItem.resolveResource(getContext(), null, account, AccountCheckItem.CheckState.DONE));
        }

        /**
         * Binding comes before starting the spin because bindState may swap currentIcon between
         * the small and large icon. Starting afterwards makes the visible icon the one that
         * rotates.
         */
        public void bindChecking(Account account) {
            checkItem.setState(AccountCheckItem.CheckState.CHECKING);
            AccountCheckItem.StateResource res = checkItem.resolveResource(getContext(), account, null, AccountCheckItem.CheckState.CHECKING);
            bindState(res);
            startRotation();
        }

        /**
         * Borrows the context from a bound view, so it works only after the holder's views were
         * injected.
         */
        private Context getContext() {
            return titleText.getContext();
        }

        private void animateVisibility(final View view, boolean isShow, boolean immediate) {
            if (immediate) {
                view.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            } else {
                ObjectAnimator animator = null;
                if (isShow && view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0);
                    view.setScaleX(0);
                    view.setScaleY(0);
                    animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesBuilder()
                            .ofFloat(View.SCALE_X, 1f)
                            .ofFloat(View.SCALE_Y, 1f)
                            .ofFloat(View.ALPHA, 1f)
                            .create());
                } else if (!isShow && view.getVisibility() == View.VISIBLE) {
                    animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesBuilder()
                            .ofFloat(View.SCALE_X, 0f)
                            .ofFloat(View.SCALE_Y, 0f)
                            .ofFloat(View.ALPHA, 0f)
                            .create());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                if (animator != null) {
                    animator.setDuration(300);
                    animator.setInterpolator(new OvershootInterpolator(1.1f));
                    animator.start();
                }
            }
        }

        /**
         * Any earlier animator is cancelled first, so at most one spin per row runs. The spin is 0
         * to 360 degrees in 1000 ms with a linear interpolator, repeated forever: a steady one
         * turn per second until resetRotation cancels it.
         */
        private void startRotation() {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
            rotateAnimator = ObjectAnimator.ofFloat(currentIcon, View.ROTATION, 0f, 360f);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(1000).start();
        }

        /**
         * A neutral resource uses the large icon; any other resource uses the small one.
         * Visibility is touched only when the kind changes, so rebinding the same kind does
         * nothing here.
         */
        public void switchStateIcon(AccountCheckItem.StateResource res) {
            if (res.isNeutralIcon()) {
                if (currentIcon != stateIconLarge) {
                    stateIconLarge.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    currentIcon = stateIconLarge;
                }
            } else {
                if (currentIcon != stateIcon) {
                    stateIconLarge.setVisibility(View.INVISIBLE);
                    stateIcon.setVisibility(View.VISIBLE);
                    currentIcon = stateIcon;
                }
            }
        }

        /**
         * A null resource leaves the row as it was. The rotation is zeroed because the icon may
         * have been left part-way through a spin.
         */
        public void bindState(AccountCheckItem.StateResource res) {
            if (res == null) {
                return;
            }

            switchStateIcon(res);
            currentIcon.setRotation(0);
            titleText.setText(res.title);
            hintText.setText(res.hint);
            hintText.setTextColor(res.textColor);
            currentIcon.setImageResource(res.icon);
        }
    }


    /**
     * The last announcement fetched; null, or one that is not available, hides the tip.
     */
    private AppAnnouncement announcement;

    /**
     * Posts an empty request to the announcement endpoint. Both callbacks end in showAnnouncement.
     * An error, or a reply that is not an AppAnnouncement, clears the field so that a stale tip
     * disappears rather than lingering.
     */
    private void loadAnnouncement() {
        Http.newAsyncBuilder(new AsyncHttpCallback() {
            @Override
            public void onError(URSException exception, AsyncCommsBuilder sender, int reqId, Object tag) {
                Class tagClass = PageHome.pageClass;
                announcement = null;
                showAnnouncement();
            }

            @Override
            public void onSuccess(Object resp, AsyncCommsBuilder sender, int reqId, Object tag) {
                if (resp instanceof AppAnnouncement) {
                    announcement = (AppAnnouncement) resp;
                } else {
                    announcement = null;
                }
                showAnnouncement();
            }
        }).setMinInterval(1000).parallel().notInterruptCallback().want(AppAnnouncement.class).post("/api/appAnnouncement", new ReqEmpty());
    }

    /**
     * Android only scrolls a marquee on a single-line view that is selected or focused, which is
     * why those flags are set together with the ellipsize mode. GONE rather than INVISIBLE lets
     * the layout close the gap when there is nothing to show.
     */
    private void showAnnouncement() {
        if (announcement != null && announcement.isAvailable()) {
            tipText.setText(announcement.getContent());
            tipText.setVisibility(View.VISIBLE);
            tipText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tipText.setSingleLine(true);
            tipText.setSelected(true);
            tipText.setFocusable(true);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the check rows for the current account. The item list always comes from
     * checkAnimator, and the adapter doubles as the click listener of every row.
     */
    private class CheckItemAdapter extends ViewGenerator implements View.OnClickListener {
        private Account account;
        private List<AccountCheckItem> checkItems;

        CheckItemAdapter(Account account) {
            checkItems = checkAnimator.getCheckItems(account);
            this.account = account;
        }

        /**
         * Replaces both the account and its item list, then asks the list view to rebuild its
         * rows.
         */
        public void updateAccount(Account account) {
            this.account = account;
            checkItems = checkAnimator.getCheckItems(account);
            securityCheckList.notifyDataChanged();
        }

        @Override
        public int getCount() {
            return checkItems.size();
        }

        @Override
        public AccountCheckItem getItem(int position) {
            return checkItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity beyond their position.
            return position;
        }

        /**
         * A recycled row is reused when offered. Each row is rebound in the IDLE state, so a
         * reused row never keeps the spinning or done look of the item it showed before.
         */
        @Override
        public View getView(LayoutInflater inflater, int position, View recyclableView, ViewGroup parent) {
            View checkItemView = recyclableView;
            if (checkItemView == null) {
                checkItemView = LayoutInflater.from(getActivity()).inflate(R.layout.row_page_home, parent, false);
            }
            checkItemView.setOnClickListener(this);

            CheckItemViewHolder holder = ViewFinder.getViewHolder(checkItemView, CheckItemViewHolder.class);
            holder.checkItem = getItem(position);
            holder.bindState(holder.checkItem.resolveResource(getAppContext(), account, null, AccountCheckItem.CheckState.IDLE));
            return checkItemView;
        }


        /**
         * Reads the holder back from the row's tag. The cast requires that tag to be the
         * CheckItemViewHolder obtained in getView. The item type is mapped to a tool key, and that
         * key picks the screen to open.
         */
        @Override
        public void onClick(View v) {
            CheckItemViewHolder holder = (CheckItemViewHolder) v.getTag();
            FmMain mainFragment = (FmMain) getParentAppFragment();

            String itemKey = "pwd_setting";

            // Type 3 keeps the default "pwd_setting" unless an account is logged in and its
            // password strength is not -1. For example, a strength of -1 gives "pwd_setting",
            // while a strength of 2 gives "pwd_strength". Any type outside 1 to 7 returns, and the
            // click is ignored.
            switch (holder.checkItem.getType()) {
                case 1: {
                    itemKey = "other_settings";
                }
                break;
                case 7: {
                    itemKey = "emergent_mobile";
                }
                break;
                case 2: {
                    itemKey = "secure_mobile";
                }
                break;
                case 3: {
                    if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getActiveAccount().getPwdStrength() != -1) {
                        itemKey = "pwd_strength";
                    }
                }
                break;
                case 4: {
                    itemKey = "login_history";
                }
                break;
                case 5: {
                    itemKey = "realname_verify";
                }
                break;
                case 6: {
                    itemKey = "secure_email";
                }
                break;
                default: {
                    return;
                }
            }


            // 走这里说明没有账号，进行添加
            if (!AccountManager.getInstance().isLoggedIn()) {
                // Without a logged-in account the key goes to setMainTitle and no tool is
                // launched.
                setMainTitle(itemKey);
                return;
            }

            // 判断绑定安全手机
            SecureMobileBinder binder = ((FmMain) getParentAppFragment()).getSecureMobileBinder();
            final Account account = AccountManager.getInstance().getActiveAccount();
            // Tapping the secure mobile item on an account with no bound mobile starts the bind
            // flow instead of opening the item.
            if ("secure_mobile".equals(itemKey) && AccountManager.getInstance().isLoggedIn() && !account.isSafeMobileBinded()) {
                binder.requestBind();
                return;
            }

            // The binder may hold back other items until a mobile is bound. When it says so, the
            // click ends here.
            if (binder.shouldPromptBind(itemKey)){
                return ;
            }

            // Items that handleSafeItem deals with itself stop here, before any fragment is
            // started.
            if (handleSafeItem(account, itemKey)) {
                return;
            }

            // The launch intent carries this page's name under "_IK_INVOKER", and the parent
            // fragment starts it.
            Intent i = ToolItem.getLaunchInfo(getActivity(), account, itemKey);
            i.putExtra("_IK_INVOKER", getPageName());
            getParentAppFragment().startFragment(i);
        }
    }


    /**
     * Returns whatever colours checkAnimator holds, which applyRiskColors last synced.
     */
    public int[] queryEmergentMobile() {
        return checkAnimator.getHomePageColor();
    }

    private HomeAnimationView stateView;


    private CheckAnimator checkAnimator;

    /**
     * Connects check progress to the UI. While a check runs, pull-to-refresh is disabled so that
     * no second check can be started by dragging; completion turns it back on.
     */
    private final CheckAnimator.CheckEventListener checkEventListener = new CheckAnimator.CheckEventListener() {
        @Override
        public void onCheckStart2(Account fromAccount) {
            // The status text during a check is derived from the account the check starts from.
            setStatusText(RiskResources.resolveRiskTextId(fromAccount));
            stateView.setState(HomeAnimationView.State.CHECKING);
            pullToRefreshView.setDragEnabled(false);
        }

        @Override
        public void onItemCheckStart(AccountCheckItem itemType) {

        }

        @Override
        public void onItemCheckComplete(AccountCheckItem itemType) {

        }

        @Override
        public void onCheckComplete2(URSException error, Account newAccount) {
            pullToRefreshView.setDragEnabled(true);
            stateView.setState(HomeAnimationView.State.STOP);
            // UPDATE_OK and CHECK_MANUAL_ABORT are compared by identity as sentinels that need no
            // message. Any other value goes to showCheckError. The last check time is updated in
            // both cases.
            boolean isAlreadyHandled = (error == CheckAnimator.UPDATE_OK || error == CheckAnimator.CHECK_MANUAL_ABORT);
            if (!isAlreadyHandled) {
                showCheckError(error, newAccount);
            }
            AccountManager.getInstance().updateLastCheckTime();
        }
    };

    private View refreshLayout;
    private View tipRefreshLayout;
    private PullToRefreshView pullToRefreshView;
    private View accountInfoLayout;
    public ListLinearLayout securityCheckList;
    private MarqueeTextView tipText;
    private TextView refreshText;
    private TextView ssnText;
    private TextView supportCountText;
    private View accountTypeIcon;

    private TextView securityLevelText;
    private String[] securityLevels;
    private ImageView appLogo;
    private CheckItemAdapter checkItemAdapter;

    /**
     * The animator has to exist before onCreateView, because the row adapter built there asks it
     * for the check items.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAnimator = new CheckAnimator(this);
        checkAnimator.setOnCheckEventListener(checkEventListener);
    }

    /**
     * Looks up every view, builds the adapter for the current active account and wires the
     * pull-to-refresh and tip click handlers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View home = inflater.inflate(R.layout.page_home, container, false);
        refreshLayout = home.findViewById(R.id.layout_refresh_view);
        tipRefreshLayout = home.findViewById(R.id.layout_tip_refresh);
        refreshText = (TextView) home.findViewById(R.id.tv_refresh);
        accountInfoLayout = home.findViewById(R.id.layout_account_info);
        ssnText = (TextView) home.findViewById(R.id.tv_account_ssn);
        supportCountText = (TextView) home.findViewById(R.id.tv_tip_support_account_count);
        // The level strings are loaded before index 0 is used, just below and again in
        // updateAccountView.
        securityLevels = getActivity().getResources().getStringArray(R.array.security_levels);
        accountTypeIcon = home.findViewById(R.id.ic_account_type);
        securityLevelText = (TextView) home.findViewById(R.id.tv_security_level);
        securityLevelText.setText(securityLevels[0]);
        securityCheckList = (ListLinearLayout) home.findViewById(R.id.list_security_check);
        securityCheckList.setViewGenarator((checkItemAdapter = new CheckItemAdapter(AccountManager.getInstance().getActiveAccount())));
        stateView = (HomeAnimationView) home.findViewById(R.id.view_home_state);
        appLogo = (ImageView) home.findViewById(R.id.ic_app_logo);
        stateView.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshView) home.findViewById(R.id.layout_pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            private boolean releaseTextShown;

            // A fraction in [0, 1) fades the tip in and arms the release text. At 1 or more, and
            // also for a negative fraction, the tip is fully opaque. The flag makes the release
            // text be set once per crossing instead of on every drag frame. For example, 0.4 gives
            // alpha 0.4; then 1.2 gives alpha 1 and sets the text once; dropping back to 0.7
            // re-arms it.
            @Override
            public void onDrag(float fraction) {
                if (fraction >= 0f && fraction < 1f) {
                    tipRefreshLayout.setAlpha(fraction);
                    releaseTextShown = false;
                } else {
                    tipRefreshLayout.setAlpha(1);
                    if (!releaseTextShown) {
                        refreshText.setText(R.string.text_release_to_refresh);
                        releaseTextShown = true;
                    }
                }
            }

            @Override
            public void onRefresh() {
                pullToRefreshView.setRefreshing(false);

                if (AccountManager.getInstance().isLoggedIn()) {
                    startCheck(AccountManager.getInstance().getActiveAccount(), Account.ACCOUNT_ONLINE, null);
                }
                AppEnv.fetchAppProperties();
                AppEnv.fetchBanners();
            }

            // Restores the pull prompt that onDrag replaced with the release prompt.
            @Override
            public void onClosed() {
                refreshText.setText(R.string.text_pull_to_refresh);
            }
        });

        tipText = (MarqueeTextView) home.findViewById(R.id.tv_tip);
        // Opens the announcement link in WebViewActivity under the "url" extra, but only for a
        // clickable announcement.
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (announcement != null && announcement.isClickable()) {
                    Intent intent = new Intent(getAppContext(), WebViewActivity.class);
                    intent.putExtra("url", announcement.getLink());
                    startActivity(intent);
                }
            }
        });

        return home;
    }


    /**
     * Unregisters before the view is torn down, mirroring the registration in onViewCreated, so
     * that bus events never reach views that are gone.
     */
    @Override
    public void onDestroyView() {
        AppUtils.unregisterFromBus(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread because every branch changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(CommonEvent event) {
        switch (event.appEvent) {
            // Only updates to the currently active account redraw the page; updates to other
            // accounts are ignored.
            case ACCOUNT_UPDATED: {
                Account updatedItem = event.getObjAs(0);
                if (updatedItem != null && updatedItem.equals(AccountManager.getInstance().getActiveAccount())) {
                    onAccountUpdated(updatedItem);
                }
            }
            break;
            case ACCOUNT_ADDED:
            // A newly added account is checked from itself towards a dummy built from it. An
            // active-account change is checked from ACCOUNT_ONLINE towards the new account, which
            // can be null.
            case ACTIVED_ACCOUNT_CHANGED: {
                Account account = event.getObjAs(0);
                Account fromAccount, toAccount;

                if (event.appEvent == AppEvent.ACCOUNT_ADDED) {
                    fromAccount = account;
                    toAccount = Account.dummy(account);
                    Object[] debugInfo = new Object[]{toAccount.getSSN()};
                } else {
                    fromAccount = Account.ACCOUNT_ONLINE;
                    toAccount = account;
                    Object[] debugInfo = new Object[]{(account == null ? "帐号已全部解绑" : account.getSSN())};
                }

                // Nothing is restarted when a check is already running and its from-account equals
                // toAccount. Otherwise the running check is aborted, and the rows and header are
                // rebuilt for toAccount.
                if (toAccount == null || !checkAnimator.isChecking() || !toAccount.equals(checkAnimator.getFromAccount())) {
                    // 终止
                    checkAnimator.abort();

                    // 更新服务项
                    checkItemAdapter.updateAccount(toAccount);

                    // 更新首页
                    updateAccountView(toAccount);

                    // With a null account the page shows its empty state and no check is started.
                    if (account != null) {
                        // 重新执行检查
                        startCheck(toAccount, fromAccount, null);
                    }
                }
            }
            break;
            case ACCOUNT_UPDATED_BY_SAFETY_CHECK: {
                Account account = event.getObjAs(0);
                // Only accounts of type 2 refresh the displayed username here.
                if (account != null && account.getAccountType() == 2) {
                    ssnText.setText(account.getDisplayUsername());
                }
            }
            break;
        }
    }


    /**
     * Registers on the bus before the first draw. A check is started only on a fresh creation (no
     * saved state), so a restored page does not re-check. An account whose token is invalid gets
     * the failure text instead of a check.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.registerToBus(this);

        updateAccountView(AccountManager.getInstance().getActiveAccount());
        if (savedInstanceState == null && AccountManager.getInstance().isLoggedIn()) {
            Account account = AccountManager.getInstance().getActiveAccount();

            if (!account.isTokenInvalid()) {
                startCheck(account, Account.ACCOUNT_ONLINE, null);
            } else {
                securityLevelText.setText(R.string.msg_secure_inspace_fail_account_invalid);
            }
        }
    }


    /**
     * Always returns the default colours, whatever the account's risk level.
     */
    @Override
    @Deprecated
    public int[] getRiskResourceIds() {
        return RiskResources.defaultColors;
    }

    /**
     * Redraws the header first, then asks the animator to refresh the check items at once for the
     * same account.
     */
    private void onAccountUpdated(Account account) {
        updateAccountView(account);
        checkAnimator.updateCheckItemsNow(account);
    }

    /**
     * A null account is treated as risk level 1. The colours go both to ColorManager and to
     * checkAnimator, so queryEmergentMobile returns what was applied here. Because
     * updateAccountView calls this last, this status text replaces the one set there.
     */
    private void applyRiskColors(Account account) {
        int riskLevel = account == null ? 1 : account.getRiskLevel();
        int[] colors = RiskResources.getColorsForLevel(riskLevel);
        ColorManager.applyColors(colors);
        checkAnimator.syncHomePageColor(colors);

        setStatusText(account != null && account.isLogin() ? RiskResources.getRiskTextId(riskLevel) : R.string.text_add_account);
    }

    /**
     * The account header and the refresh area share one background colour.
     */
    public void setHeaderColor(int color) {
        accountInfoLayout.setBackgroundColor(color);
        refreshLayout.setBackgroundColor(color);
    }

    public void setStatusText(int stringId) {
        securityLevelText.setText(stringId);
    }

    /**
     * Each check also reloads the announcement, so a pull-to-refresh refreshes the tip too.
     */
    public void startCheck(Account aim, Account from, Account original) {
        checkAnimator.startCheck(aim, from, original);
        loadAnnouncement();
    }

    /**
     * A null or logged-out account shows the add-account state: drag disabled, username row hidden
     * and the supported-count hint shown. A logged-in account shows the username, with the email
     * icon for type 1 and the mobile icon for any other type. Risk colours and status text are
     * applied last in both cases.
     */
    public void updateAccountView(Account account) {
        stateView.setState(account != null && account.isLogin() ? HomeAnimationView.State.DONE : HomeAnimationView.State.IDLE);

        if (account == null || !account.isLogin()) {
            pullToRefreshView.setDragEnabled(false);
            ((View) ssnText.getParent()).setVisibility(View.GONE);
            supportCountText.setVisibility(View.VISIBLE);

            appLogo.setImageResource(R.drawable.ic_add);
            securityLevelText.setText(R.string.text_add_account);
        } else {
            pullToRefreshView.setDragEnabled(true);
            ((View) ssnText.getParent()).setVisibility(View.VISIBLE);
            supportCountText.setVisibility(View.GONE);
            accountTypeIcon.setBackgroundResource(account.getAccountType() == 1 ? R.drawable.ic_account_email : R.drawable.ic_account_mobile);
            ssnText.setText(account.getDisplayUsername());
            appLogo.setImageResource(R.drawable.ic_logo_white);
            securityLevelText.setText(securityLevels[0]);
        }

        applyRiskColors(account);
    }


    /**
     * Does nothing once the fragment is no longer alive, because check results arrive
     * asynchronously.
     */
    private void showCheckError(URSException e, final Account originalAccount) {
        if (!Androids.isFragmentAlive(this)) {
            return;
        }

        // 网络异常
        if (e instanceof ConnectError && e.getCode() == ConnectError.NETWORK_INVALID) {
            securityLevelText.setText(R.string.msg_secure_inspect_fail);
            Widgets.showNetworkInvalidDialog(getActivity());
        }

        // 帐号无效
        else if (e instanceof AppSvrAccountError) {
            // Within this branch the status text is always the account-invalid message, and the
            // error dialog is built by HttpErrorDialogCreatorFactory.
            securityLevelText.setText(e instanceof AppSvrAccountError ? R.string.msg_secure_inspace_fail_account_invalid : R.string.msg_secure_inspect_fail);
            if (e instanceof AppSvrAccountError) {
                HttpErrorDialogCreatorFactory.show(getParentAppFragment(), e);
            }
        }

        // 其他异常
        else {
            // In this branch the status text is always the generic failure message. The dialog
            // offers close and retry.
            securityLevelText.setText(e instanceof AppSvrAccountError ? R.string.msg_secure_inspace_fail_account_invalid : R.string.msg_secure_inspect_fail);
            new DialogBuilder(getActivity())
                    .setMessage("更新帐号信息失败")
                    .addNegativeButton(getString(R.string.close), new DialogBuilder.OnClickListener() {
                        @Override
                        public boolean onClick(View view, DialogBuilder builder) {
                            // Closing writes originalAccount back through AccountManager when one
                            // was given, and logs whether that write succeeded.
                            if (originalAccount != null) {
                                if (AccountManager.getInstance().updateAccount(originalAccount)) {
                                    Tracker.logErrorMessage("更新帐号失败", "更新帐号失败，使用备用帐号");
                                } else {
                                    Tracker.logErrorMessage("更新帐号失败", "更新帐号失败，使用备用帐号但写入数据库失败");
                                }
                            }
                            return false;
                        }
                    })
                    .addPositiveButton(getString(R.string.retry), new DialogBuilder.OnClickListener() {
                        @Override
                        public boolean onClick(View view, DialogBuilder builder) {
                            // Retry hands control back to the animator, whose listener callbacks
                            // then drive the UI again.
                            checkAnimator.retry();
                            return false;
                        }
                    }).show();
        }
    }
}
