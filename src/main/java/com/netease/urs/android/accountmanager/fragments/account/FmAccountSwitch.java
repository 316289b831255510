/*
 * Screen that lists every stored account; a tap switches to that account, and in edit mode a tap
 * unbinds it after a confirmation. The list is read from AccountManager in onCreate and is
 * reloaded only after some unbinds. The Adapter renders the list and routes row taps to
 * switchAccount or requestUnbind depending on editMode. Unbinding posts to the server; on success
 * or an invalid-token error, onUnbindSuccess updates the local store, the list and the menu, and
 * posts an active-account change where needed. The edit menu toggles editMode with slide and fade
 * animations, and editMode survives recreation through the saved state.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.message.UnreadMessageManager;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqUnbind;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.Widgets;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import java.util.List;

import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.widgets.AnimatorListenerAdapter;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class FmAccountSwitch extends ThemeFragment implements View.OnClickListener {

    /**
     * Bundle key for editMode. It is written in onSaveInstanceState and read back in
     * createContentView.
     */
    static final String EDIT_MODE_KEY = FmAccountSwitch.class.getCanonicalName() + "_key_edit_mode";

    /**
     * Null until onCreate runs; getCount treats null as an empty list.
     */
    private List<Account> accounts;

    private TextView editMenuView;
    private ListView accountListView;
    private Adapter adapter;
    private View addAccountView;

    /**
     * Read by the adapter's getView, so rows bound while editing also show the delete icon.
     */
    private boolean editMode;

    /**
     * ViewFinder fills these fields from the ViewAttrs ids. account is set on each bind, so a tap
     * knows which account its row currently shows.
     */
    private static class ViewHolder {

        @ViewAttrs(R.id.layout_info)
        View infoLayout;

        @ViewAttrs(value = R.id.ic_delete, withTag = true)
        View deleteIcon;

        @ViewAttrs(R.id.ic_account)
        View accountIcon;

        @ViewAttrs(R.id.ic_selected)
        View selectedIcon;

        @ViewAttrs(R.id.tv_username)
        TextView usernameView;

        Account account;
    }

    private void showUnbindFailedDialog() {
        new DialogBuilder(getAppActivity()).setTitle("解绑失败，请稍后重试").addPositiveButton(getString(R.string.close), null).show();
    }

    /**
     * Animates the rows into the edit layout in two phases. First, each visible row's current
     * infoLayout left edge is stored in its tag and the delete icon is made visible, which shifts
     * the info block at the next layout. The pre-draw listener then runs after that layout. The
     * edit menu stays disabled until the slide ends, so a second tap cannot start exitEditMode
     * mid-animation; adding accounts is blocked while editing.
     */
    private void enterEditMode() {
        editMode = true;
        editMenuView.setText(R.string.text_complete);
        editMenuView.setEnabled(false);
        addAccountView.setEnabled(false);

        // Only rows currently on screen are animated; rows bound later just follow editMode in
        // getView. The same count is reused in the pre-draw pass.
        final int count = accountListView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = (ViewHolder) accountListView.getChildAt(i).getTag();
            if (holder != null) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                View contentView = holder.infoLayout;
                contentView.setTag(contentView.getLeft());
            }
        }

        accountListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself at once, so the animation starts on this one
                // pre-draw only.
                accountListView.getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < count; i++) {
                    ViewHolder holder = (ViewHolder) accountListView.getChildAt(i).getTag();
                    if (holder != null) {
                        holder.deleteIcon.setAlpha(0f);
                        holder.deleteIcon.animate().alpha(1f).setDuration(300).start();

                        // Offset from the new position back to the old one. For example, an old
                        // left of 40 and a new left of 96 give -56, so the block is drawn where it
                        // was and slides right to 0.
                        int delta = ((Integer) holder.infoLayout.getTag()) - holder.infoLayout.getLeft();
                        holder.infoLayout.setTranslationX(delta);
                        holder.infoLayout.animate().setListener(new AnimatorListenerAdapter(holder.infoLayout) {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                editMenuView.setEnabled(true);
                            }
                        }).translationX(0).setDuration(300).start();
                    }
                }
                // Returning true lets this frame draw with the offsets already applied.
                return true;
            }
        });
    }

    /**
     * Reverses enterEditMode: the delete icons fade out over 300 ms while each info block slides
     * toward the icon's place. The menu is re-enabled when a slide ends, and adding accounts is
     * allowed again right away.
     */
    private void exitEditMode() {
        editMode = false;
        editMenuView.setText(R.string.text_edit);
        editMenuView.setEnabled(false);
        addAccountView.setEnabled(true);

        int count = accountListView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = (ViewHolder) accountListView.getChildAt(i).getTag();
            if (holder != null) {
                holder.deleteIcon.animate().setListener(new AnimatorListenerAdapter(holder.deleteIcon) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getView().setVisibility(View.GONE);
                    }
                }).alpha(0f).setDuration(300).start();

                // Distance back to the icon's left edge. For example, an icon at 16 and info at 72
                // give -56, so the block slides left into the space the icon frees.
                int delta = holder.deleteIcon.getLeft() - holder.infoLayout.getLeft();
                holder.infoLayout.animate().setListener(new AnimatorListenerAdapter(holder.infoLayout) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getView().setTranslationX(0);
                        editMenuView.setEnabled(true);
                    }
                }).translationX(delta).setDuration(300).start();
            }
        }
    }

    class Adapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Account getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row click listener is attached only when a row is inflated; recycled rows keep
            // it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getAppContext()).inflate(R.layout.row_account, parent, false);
                convertView.setOnClickListener(this);
            }

            Account account = getItem(position);
            // onClick and the edit-mode animations read this holder back from the row's tag.
            ViewHolder holder = ViewFinder.getViewHolder(convertView, ViewHolder.class);
            holder.account = account;

            if (account.isActived()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            // Type 1 is email and 2 is mobile. Any other type leaves the icon background the
            // recycled row already had.
            switch (account.getAccountType()) {
                case 1:
                    holder.accountIcon.setBackgroundResource(R.drawable.ic_account_mail_color);
                    break;
                case 2:
                    holder.accountIcon.setBackgroundResource(R.drawable.ic_account_mobile_color);
                    break;
            }

            holder.deleteIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.usernameView.setText(account.getDisplayUsername());
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // Only a view with the layout_account id is acted on; any other id is ignored.
            if (v.getId() == R.id.layout_account) {
                final Account account = holder.account;
                // In edit mode the tap asks for confirmation and unbinds only if the dialog runs
                // the callback; otherwise it switches accounts.
                if (editMode) {
                    Widgets.showUnbindDialog(getAppActivity(), account, new Runnable() {

                        @Override
                        public void run() {
                            requestUnbind(account);
                        }
                    });
                } else {
                    switchAccount(holder, account);
                }
            }
        }
    }

    /**
     * Tapping the already active account just announces it again and closes the screen. Any other
     * account is passed to AccountManager.deleteAccount. Only a true result posts the change and
     * closes; false keeps the screen open with a toast. holder.account and account are the same
     * object here.
     */
    private void switchAccount(ViewHolder holder, Account account) {
        if (holder.account.equals(AccountManager.getInstance().getActiveAccount())) {
            AppUtils.trackFragmentBehavior(this, "AccountInspection");
            App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACTIVED_ACCOUNT_CHANGED, holder.account));
            finish();
        } else {
            AppUtils.trackFragmentBehavior(this, "SwitchAccount");
            if (AccountManager.getInstance().deleteAccount(account)) {
                App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACTIVED_ACCOUNT_CHANGED, account));
                finish();
            } else {
                Androids.shortToast(getActivity(), "切换帐号失败，请重试");
            }
        }
    }

    /**
     * Returns early when the fragment has no activity, since the dialog needs one. The dialog
     * cannot be cancelled and notInterruptCallback is set, and both callbacks check
     * isFragmentAlive before touching the UI.
     */
    private void requestUnbind(final Account account) {
        if (getAppActivity() == null) return;
        ProgressDialog dlg = new ProgressDialog(getAppActivity()).setMessage(R.string.msg_loading).setCancelable(false);
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onError(URSException e, AsyncCommsBuilder builder, int requestId, Object requestInput) {
                if (!Androids.isFragmentAlive(FmAccountSwitch.this)) {
                    return;
                }

                boolean errTypeAppSvr = e instanceof AppSvrAccountError;
                // An app-server invalid-token error is handled like success, so the account is
                // still removed locally. Other app-server errors show the unbind-failed dialog,
                // and all remaining errors go to the generic error dialog.
                if (errTypeAppSvr && e.getCode() == AppSvrAccountError.TOKEN_INVALD) {
                    onUnbindSuccess(account);
                } else if (errTypeAppSvr) {
                    showUnbindFailedDialog();
                } else {
                    HttpErrorDialogCreatorFactory.show(FmAccountSwitch.this, e);
                }
            }

            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int requestId, Object requestInput) {
                if (!Androids.isFragmentAlive(FmAccountSwitch.this)) {
                    return;
                }
                onUnbindSuccess(account);
            }
        }).setProgress(dlg).setMinInterval(Const.REQUEST_MIN_INTERVAL).notInterruptCallback().want(RespSuccess.class).post(getString(R.string.action_unbind), new ReqUnbind(account));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_add_account) {
            startFragment(new Intent(getActivity(), FmAddAccount.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists, so the adapter has data on its first bind.
        accounts = AccountManager.getInstance().getAccounts();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EDIT_MODE_KEY, editMode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on createContentView having restored editMode and set addAccountView, so the menu
        // label and the add button match the restored mode.
        editMenuView = (TextView) findMenuItemById(R.id.menu_edit).findMenuView();
        editMenuView.setText(editMode ? R.string.text_complete : R.string.text_edit);
        addAccountView.setEnabled(!editMode);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_switch_account);
    }

    /**
     * There are two paths. Unbinding the active account while others remain calls
     * verifyActiveAccount and closes the screen on success. Otherwise refreshIfExists updates the
     * store, and the list is reloaded and redrawn. The first path does not reload accounts, so the
     * size check below still sees the old count there.
     */
    private void onUnbindSuccess(Account account) {
        AppUtils.trackFragmentBehavior(this, "UnbindAccount");
        boolean success = false;
        if (account.isActived() && accounts.size() > 1) {
            success = AccountManager.getInstance().verifyActiveAccount();
            if (success) {
                finish();
            }
        } else {
            success = AccountManager.getInstance().refreshIfExists(account, true);
            if (success) {
                accounts = AccountManager.getInstance().getAccounts();
                adapter.notifyDataSetChanged();
            }
        }

        if (success) {
            Androids.shortToast(getAppContext(), getString(R.string.msg_unbind_account_success));//通知已经解绑
            // An emptied list or a removed active account means the active account changed, so the
            // event carries whatever getActiveAccount now returns. With no accounts left, the edit
            // menu is hidden and adding is re-enabled, because enterEditMode had disabled it.
            if (accounts.size() == 0 || account.isActived()) {
                if (accounts.size() == 0) {
                    editMenuView.setVisibility(View.GONE);
                    addAccountView.setEnabled(true);
                }
                App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACTIVED_ACCOUNT_CHANGED, AccountManager.getInstance().getActiveAccount()));
            }
            // Unread messages whose keys start with the account's SSN are removed, and then the
            // read state is notified and saved.
            new UnreadMessageManager(null).removeByPrefix(account.getSSN()).notifyReadState().saveIfChanged();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_switch_account, container, false);
        // editMode is restored before the adapter is attached, so the first bind already shows or
        // hides the delete icons correctly.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean(EDIT_MODE_KEY, false);
        }

        accountListView = (ListView) view.findViewById(R.id.list_account);
        accountListView.setAdapter(adapter = new Adapter());

        addAccountView = view.findViewById(R.id.action_add_account);
        addAccountView.setOnClickListener(this);
        return view;
    }

    @Override
    public void addMenuItems(List<MenuItem> outItems) {
        super.addMenuItems(outItems);
        outItems.add(new MenuItem(MenuItem.Type.TEXT, R.string.text_edit).setItemId(R.id.menu_edit));
    }

    @Override
    public void onMenuItemClick2(MenuItem item) {
        super.onMenuItemClick2(item);
        // The item's resId stays text_edit even when its label reads complete, so this single
        // check covers both directions of the toggle.
        if (item.resId == R.string.text_edit) {
            if (!editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }
}
