/*
 * Shows a pushed login notice for one local account: who signed in, to which product, when, where
 * and on what device. From there the user can sign that session out, lock the account or change
 * the password. The PushLoginInfo arrives in the arguments and is matched to a local account
 * through getSsnMd5; if there is no match, an error view is shown and no actions are wired. A
 * static counter tracks the live notice pages, and showNotification uses it to send new notices
 * over the event bus, where onEvent either refreshes a page in place or opens another. Each of the
 * three actions first needs a bound secure mobile.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModify;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.push.PushLoginInfo;
import com.netease.urs.android.accountmanager.library.req.ReqKickoff;
import com.netease.urs.android.accountmanager.library.req.ReqLockAccount;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SecureMobileBinder;
import com.netease.urs.android.accountmanager.widgets.ErrorPage;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.rey.material.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 登录提醒
 */
public class FmLoginNotification extends ThemeFragment implements View.OnClickListener{
    /**
     * Null when the pushed info is missing or its account is not found locally; the page then
     * shows an ErrorPage and onClick refuses every action.
     */
    @Nullable
    private Account account;
    /**
     * The notice now shown; updateLoginInfo replaces it, and bindInfoViews, the kickoff dialog and
     * the kickoff request read it.
     */
    private PushLoginInfo pushLoginInfo;
    /**当前是否正在显示*/
    private static boolean isShowing;
    /**Number of live notification pages*/
    private static int showingCount;

    /**
     * Disabled in onViewCreated, so it only mirrors the lock state; changes go through the lock
     * action and its request.
     */
    private Switch lockSwitch;

    /**
     * Built in onCreate with the account, which may be null, and pointed at the new account when
     * updateLoginInfo switches.
     */
    private SecureMobileBinder secureMobileBinder;

    public static final int MODE_NOTIFY = 1;

    /**
     * Rows that bindInfoViews fills, in this order.
     */
    int[] infoViewIds = new int[] { R.id.tv_username, R.id.tv_product, R.id.tv_time, R.id.tv_location, R.id.tv_device };

    /**
     * 切换帐号的锁定状态
     */
    private void lockAccount() {
        // The request asks for the opposite of the switch: unchecked gives locked false, so a lock
        // request with true is sent, and on success the switch turns checked.
        final boolean locked = lockSwitch.isChecked();
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
                    @Override
                    public void onSuccess(Object role, AsyncCommsBuilder view, int wrapper2, Object dataPopulator) {
                        // The switch changes only after the server accepts; then the account's SSN
                        // and new state are posted to other subscribers.
                        lockSwitch.setChecked(!locked);
                        AppUtils.postEvent(new LockStateChangeEvent(account.getSSN(), !locked));
                    }
                })
                .setProgress(new ProgressDialog(getAppActivity(), R.string.msg_loading).setCancelable(false))
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setMockResult(new RespSuccess())
                .setMockEnabled(false)
                .build().request(new ReqLockAccount(account, !locked));
    }

    /**
     * Bus event posted after a successful lock change; as an inner class, each instance holds a
     * reference to the fragment that made it.
     */
    public class LockStateChangeEvent {
        public String ssn;
        public boolean locked;

        public LockStateChangeEvent(String ssn, boolean locked) {
            this.ssn = ssn;
            this.locked = locked;
        }
    }

    private void modifyPassword() {
        startFragment(new Intent(getAppContext(), FmPwdModify.class));
    }


    @Override
    public void markVisible() {
        super.markVisible();
        // Reloads the account by SSN each time the page becomes visible, so changes made elsewhere
        // show; the old object is kept if the lookup fails.
        if(account != null) {
            Account current = AccountManager.getInstance().findAccountBySsn(account.getSSN());
            if(current != null) account = current;
        }
    }

    @Override
    public void onClick(View v) {
        if (account == null) {
            Androids.shortToast(getAppContext(), "帐号非法");
            return;
        }
        // Without a bound secure mobile, all three actions are blocked and the binding guide is
        // shown instead.
        if(!account.isSafeMobileBinded()) {
            secureMobileBinder.promptBindGuide();
            return;
        }
        switch (v.getId()) {
            case R.id.action_kickoff:
                confirmKickoff(((ProgressButton) v));
                break;
            case R.id.action_lock_account:
                lockAccount();
                break;
            case R.id.action_modify_pwd:
                modifyPassword();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created page raises the count, so isShowing stays true while any instance exists,
        // even off screen. Example: two pages give a count of 2; destroying one leaves 1, and
        // isShowing stays true.
        isShowing = ++showingCount > 0;
        // Read under the class's canonical name, the same key startNotification and
        // showNotification write.
        pushLoginInfo = getArguments().getParcelable(AppUtils.getCanonicalClassName(PushLoginInfo.class));
        account = pushLoginInfo == null ? null : AccountManager.getInstance().findAccountBySsn(pushLoginInfo.getSsnMd5());
        secureMobileBinder = new SecureMobileBinder(account, this);
        // Needed for onEvent to get notices posted by showNotification; onDestroy undoes it.
        AppUtils.registerToBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = --showingCount > 0;
        AppUtils.unregisterFromBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(PushLoginInfo info) {
        if(!Androids.isFragmentAlive(this)) {
            return;
        }
        // A repeat of the notice already shown is ignored.
        if(pushLoginInfo != null && pushLoginInfo.equals(info)) {
            return;
        }

        // If another page is on top or this page shows the error view, open a new notification
        // page over it; otherwise refresh this page in place.
        if(getFragmentNav() != null && (account == null || !(getFragmentNav().getCurrentFragment() instanceof FmLoginNotification))) {
            // Passing singleTop true means NO_ANIMATION is not added, so the new page opens with
            // its animation.
            startNotification(getFragmentNav(), info, true);
        } else {
            // Reached when a notice page is on top and this page has an account, so its views
            // exist to refresh.
            updateLoginInfo(info);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lockSwitch = ((Switch) view.findViewById(R.id.switch_lock_account));

        if(account != null) {
            bindInfoViews(view);

            //show prompt
            ((TextView) view.findViewById(R.id.tip_lock_account)).setText(getString(R.string.tip_lock_account, account.isMobileAccount() ? "7" : "15"));

            // Listeners are wired only when an account exists, which is also when the real layout
            // was inflated.
            Androids.setOnClickListener(view, this,
                    R.id.action_modify_pwd, R.id.action_kickoff, R.id.action_lock_account);
            lockSwitch.setEnabled(false);
        }

    }

    /**
     * Opens a notice page through the navigator, with the info stored under the key onCreate
     * reads; NEW_TASK is always added, and NO_ANIMATION only when singleTop is false.
     */
    private static void startNotification(FragmentNav navigator, PushLoginInfo info, boolean singleTop) {
        Intent intent = new Intent(navigator.getActivity(), FmLoginNotification.class);
        intent.putExtra(AppUtils.getCanonicalClassName(PushLoginInfo.class), info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!singleTop) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        navigator.startFragment(intent);
    }

    /**
     * posts the info to the page if it is showing, otherwise updates an existing page's arguments or opens a new one
     */
    public static void showNotification(FragmentNav navigator, PushLoginInfo info, boolean singleTop) {
        // A page instance exists, so the notice goes over the bus to its onEvent, which chooses
        // between refreshing and opening a new page.
        if(isShowing) {
            AppUtils.postEvent(info);
        } else {
            FmLoginNotification nf;

            // If the navigator finds an existing page, only its arguments are replaced, so
            // onCreate reads the new notice if it runs again; otherwise a fresh page is opened.
            if((nf = navigator.findFragment(FmLoginNotification.class)) == null) startNotification(navigator, info, singleTop);
            else {
                nf.getArguments().putParcelable(AppUtils.getCanonicalClassName(PushLoginInfo.class), info);
                (new Object[1])[0] = info.getProduct();
            }
        }
    }

    private void confirmKickoff(final ProgressButton button) {
        // The product name is part of the confirm text; only the positive button starts kickoff.
        new DialogBuilder(getAppActivity())
                .setMessage(getString(R.string.format_kickoff_confirm, pushLoginInfo.getProductName()))
                .addNegativeButton(getString(R.string.cancel), null)
                .addPositiveButton(getString(R.string.confirm), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        kickoff(button);
                        return false;
                    }
                })
                .show();
    }

    @Override
    public void addMenuItems(List<MenuItem> buttons) {
        // Does not call super, so the close icon replaces the default back icon.
        buttons.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.menu_close));
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // super still handles a back icon if one is present; the close icon also ends in goBack.
        super.onMenuItemClick(item);
        if (item.resId == R.drawable.menu_close) {
            goBack();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // A missing account gives the error view; onViewCreated and onEvent check the same null.
        if (account == null) return new ErrorPage(this, inflater, parent).getView();
        return inflater.inflate(R.layout.fm_login_notification, parent, false);
    }

    private void updateLoginInfo(PushLoginInfo info) {
        boolean canUpdate;
        ProgressButton kickoffButton;
        Account updatedAccount;
        View view;
        // The non-short-circuit & runs both lookups every time; an update needs the notice's
        // account to exist locally and the view to exist.
        canUpdate = (updatedAccount = AccountManager.getInstance().findAccountBySsn(info.getSsnMd5())) != null & (view = getView()) != null;
        if(canUpdate) {
            //change
            pushLoginInfo = info;
            account = updatedAccount;
            // The account may have changed, so the binder is pointed at it before the rows are
            // rebound.
            secureMobileBinder.setAccount(account);
            bindInfoViews(view);
            (kickoffButton = ((ProgressButton) view.findViewById(R.id.action_kickoff))).setEnabled(true);
            // The kickoff button is reset from any earlier signed-out state, and the lock switch
            // starts unchecked for the new notice.
            kickoffButton.setText("下线");
            lockSwitch.setChecked(false);
        } else {
            Androids.shortToast(getAppContext(), "通知的帐号在本地不存在");
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK makes the binder open its bind page.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            secureMobileBinder.launchBindPage(false);
        }
    }

    private void bindInfoViews(View rootView) {
        boolean isAbnormal;
        // An abnormal reason that contains location colors the location row red and swaps the
        // normal actions for the abnormal ones; getAbnormalReason must not be null here.
        isAbnormal = pushLoginInfo.getAbnormalReason().contains("location");

        for(int infoId : infoViewIds) {
            String text = "";
            int format = 0;
            // Default text color; only the location row can change it.
            String desc = "#3d3d3d";
            switch (infoId) {
                case R.id.tv_username:
                    format = R.string.format_login_username;
                    text = account.getDisplayUsername();
                    break;
                case R.id.tv_product:
                    format = R.string.format_login_product;
                    text = pushLoginInfo.getProductName();
                    break;
                case R.id.tv_time:
                    format = R.string.format_login_time;
                    // The login time in epoch milliseconds is formatted with the China locale as
                    // yyyy.MM.dd HH:mm.
                    text = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(new Date(pushLoginInfo.getLoginTime()));
                    break;
                case R.id.tv_location:
                    format = R.string.format_login_location;
                    text = pushLoginInfo.getLocation();
                    if(isAbnormal) {
                        desc = "#e73829";
                    }
                    break;
                case R.id.tv_device:
                    format = R.string.format_login_device;
                    text = pushLoginInfo.getLoginDevice();
                    // The device row is hidden when there is no device text, but it is still
                    // filled below.
                    rootView.findViewById(R.id.tv_device).setVisibility(TextUtils.isEmpty(pushLoginInfo.getLoginDevice()) ? View.GONE : View.VISIBLE);
                    break;
            }

            ((TextView) rootView.findViewById(infoId))
                    .setText(Html.fromHtml(getString(format, Androids.colorText(text, desc))));

        }

        // Exactly one of the two action layouts is visible.
        rootView.findViewById(R.id.layout_abnormal_action).setVisibility(isAbnormal ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layout_normal_action).setVisibility(isAbnormal ? View.GONE : View.VISIBLE);
    }

    /**
     * Signs out the session for this notice's product; the kickoff button, cast to Progress, shows
     * the progress, or none is shown if the view is gone.
     */
    private void kickoff(final ProgressButton button) {
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object role, AsyncCommsBuilder view, int wrapper2, Object dataPopulator) {
                // The button stays disabled with signed-out text until updateLoginInfo resets it
                // for a new notice.
                button.setText("已下线");
                button.setEnabled(false);
                Androids.shortToast(FmLoginNotification.this.getAppContext(), "已下线");
            }
        })
                .setProgress(getView() == null ? null : ((Progress) getView().findViewById(R.id.action_kickoff)))
                .setMinInterval(Const.REQUEST_MIN_INTERVAL).build().request(new ReqKickoff(account, pushLoginInfo.getProduct()));
    }

    @Override
    public String getTitleText() {
        return "登录提醒 ";
    }

}
