/*
 * Receives CommonEvent posts on the main thread and routes each app event kind to an action on the
 * host page: closing the app, downloading an update, opening the add-account screen for a rebind,
 * flagging an account's token as invalid, showing a kick-off dialog, or opening the message list.
 * Payloads are read by position with getObjAs, so each event kind relies on the poster putting the
 * expected type at each index.
 */
package com.netease.urs.android.accountmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageList;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.UpdateDownloader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class MainEventHandler {
    /*** 所属主界面*/
    private PageAddMobileAccount hostPage;

    public MainEventHandler(PageAddMobileAccount hostPage) {
        this.hostPage = hostPage;
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so dialogs and navigation are
     * driven directly; event kinds not listed fall through and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onEvent(CommonEvent event) {
        switch (event.appEvent) {
            case CLOSE_APP:
                ApplicationManager.closeApp();
                break;
            case APP_UPDATE:
                // Index 0 holds the RespCheckUpdate that UpdateChecker.downloadUpdate posts once
                // storage permission is granted.
                RespCheckUpdate updateInfo = event.getObjAs(0);
                new UpdateDownloader(hostPage).startDownload(updateInfo, true);
                break;
            case REBIND_ACCOUNT:
                //处理重新绑定账号的事件，打开添加账号界面
                DialogBuilder.dismiss(true);
                Account aa = event.getObjAs(0);
                FragmentNav nav = hostPage.getFragmentNav();
                // Nothing happens unless the current fragment is added; if it is already
                // FmAddAccount the event is dropped so that screen is not opened twice.
                if (nav.isCurrentAdded()) {
                    AppFragment currentFg = nav.getCurrentFragment();
                    if (currentFg.getClass() == FmAddAccount.class) {
                        return;
                    }
                    Intent it = new Intent(hostPage, FmAddAccount.class);

                    // From FmMain the screen opens with NEW_TASK; while the host is paused the
                    // background and no-animation flags are added too.
                    if (currentFg instanceof FmMain) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (hostPage.isPaused()) {
                        it.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    // Only the account's type is passed on to the add-account screen.
                    it.putExtra("_IK_ACCOUNT_TYPE", aa.getAccountType());
                    currentFg.startFragment(it);
                }
                break;

            case ACCOUNT_TOKEN_INVALID:
                Account account = event.getObjAs(0);
                // A null account is skipped; otherwise flag 1 is added and the result handed to
                // AccountManager.isPersisted.
                if (account != null) {
                    //添加一个令牌错误的标记
                    AccountManager.isPersisted(account.addFlag(1));
                }
                break;
            case PUSH_KICK_OFF:
                //账号被踢
                Account kickedAccount = event.getObjAs(0);
                String msg = event.getObjAs(1);

                // Clears the two stored kick-off preferences before any dialog is shown.
                AppUtils.removePreferences(hostPage, new String[]{"_SKEY_KICKOFF_USERNAME", "_SKEY_KICKOFF_MESSAGE"});

                // Dialogs are looked up by the account's SSN, so repeated kick-offs for one
                // account give a single dialog; a new one appears only if none is showing.
                Dialog kickedDialog = DialogBuilder.getDialog(kickedAccount.getSSN());
                if (kickedDialog == null || !kickedDialog.isShowing()) {
                    //使用消息的文本或使用默认的文本
                    String dm = TextUtils.isEmpty(msg) ? hostPage.getString(R.string
                            .format_kick_off, kickedAccount.getDisplayUsername()) : msg;
                    // The text becomes a token error for the kicked account's SSN, shown over the
                    // current fragment.
                    HttpErrorDialogCreatorFactory.show(hostPage.getCurrentFragment(), AppSvrAccountError
                            .createTokenError(kickedAccount.getSSN(), dm));
                }
                break;
            case SHOW_MESSAGE:
                nav = hostPage.getFragmentNav();
                // Opens the message list with the event's first object only when there is a
                // current fragment and no FmMessageList is already in the navigation stack.
                if (nav.getCurrentFragment() != null && !nav.hasFragmentOfClass(FmMessageList
                        .class)) {
                    FmMessageList.openWithMessage(hostPage.getFragmentNav(), (Message) event.getObj(0));
                }
                break;
        }
    }
}
