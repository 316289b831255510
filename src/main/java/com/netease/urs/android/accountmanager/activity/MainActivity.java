/*
 * Hosts the app's main fragment stack and ties app-wide services to the activity lifecycle.
 * onCreate starts the pattern-code store, registers the lifecycle manager with the application and
 * subscribes an event handler to App, and onDestroy undoes each of these before calling super.
 * onPause and onResume forward to the pattern-code store. The inner handler reacts on the main
 * thread to app events: a push kick-off, an update offer, a close request and an account rebind.
 */
package com.netease.urs.android.accountmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppActivity;
import com.netease.urs.android.accountmanager.AppFragment;
import com.netease.urs.android.accountmanager.AppLifecycleManager;
import com.netease.urs.android.accountmanager.FragmentStack;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppPrefs;
import com.netease.urs.android.accountmanager.tools.AccountDialogs;
import com.netease.urs.android.accountmanager.tools.PatternCodeStore;
import com.netease.urs.android.accountmanager.widgets.UpdateDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class MainActivity extends AppActivity {
    /**
     * One handler instance is kept in a field so the object added to App in onCreate is the same
     * one passed to removeListener in onDestroy.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(512);
        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate.
        super.onCreate(savedInstanceState);
        PatternCodeStore.getInstance().init();
        AppLifecycleManager.getInstance().register(getApplication());
        App.getInstance().addListener(eventHandler);
        Androids.printDisplayInfo(getApplication());

    }

    @Override
    protected void onDestroy() {
        // Teardown undoes each setup step from onCreate, and removing the listener stops events
        // from reaching this destroyed activity.
        AppLifecycleManager.getInstance().unregister();
        PatternCodeStore.getInstance().release();
        App.getInstance().removeListener(eventHandler);
        super.onDestroy();
    }

    @Override
    public Intent getMainIntent() {
        // The main intent names FmMain, a fragment class, as its component rather than an
        // activity.
        Intent route = new Intent();
        route.setClass(this, FmMain.class);
        return route;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The store is paused here and resumed in onResume with this activity, so it is only
        // active while the activity is in the foreground.
        PatternCodeStore.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PatternCodeStore.getInstance().resume(this);
    }

    class EventHandler {
        /**
         * ThreadMode.MAIN makes EventBus deliver on the UI thread, so the dialog and fragment
         * calls below run there whatever thread posted the event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onEvent(final CommonEvent commonEvent) {
            switch (commonEvent.appEvent) {
                case PUSH_KICK_OFF:
                    // The payload is the account at index 0. Stored preference keys are removed
                    // first. The dialog is keyed by account id and is only shown when no dialog
                    // with that id is already on screen, so repeated kick-off pushes for one
                    // account give a single dialog.
                    Account account = (Account) commonEvent.getObjAs(0);
                    AppPrefs.removeKeys(getApplication());
                    Dialog dialog = DialogBuilder.getDialog(account.getAccountId());
                    if (dialog == null || !dialog.isShowing()) {
                        AccountDialogs.showDialog(MainActivity.this, account.getAccountId(), account, getString(R.string.format_kick_off, account == null ? "" : account.getDisplayName()));
                    }
                    break;
                case APP_UPDATE:
                    // The update event carries a RespCheckUpdate at index 0, which is handed
                    // straight to a new UpdateDialog.
                    RespCheckUpdate resp = (RespCheckUpdate) commonEvent.getObjAs(0);
                    new UpdateDialog(MainActivity.this).show(resp, true);
                    break;
                case CLOSE_APP:
                    ApplicationManager.closeApp();
                    break;
                case REBIND_ACCOUNT:
                    final Account rebindAccount = (Account) commonEvent.getObjAs(0);
                    // A rebind is only routed when the stack holds a fragment; with an empty stack
                    // the event is dropped.
                    FragmentStack fragmentStack = getFragmentStack();
                    if (fragmentStack.hasFragment()) {
                        // The top fragment starts FmAddAccount with the account to rebind under
                        // "_IK_ACCOUNT".
                        AppFragment animate = fragmentStack.topFragment();

                        Intent intent = new Intent(MainActivity.this, FmAddAccount.class);
                        // The new-task flag is added only when the top fragment is the main
                        // screen.
                        if (animate instanceof FmMain) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // When shouldClearTask() is true, extra flags are added and the transition
                        // animation is turned off.
                        if (shouldClearTask()) {
                            intent.addFlags(4);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }

                        intent.putExtra("_IK_ACCOUNT", rebindAccount);

                        animate.startFragment(intent);
                    }
                    break;
            }
        }

    }
}
