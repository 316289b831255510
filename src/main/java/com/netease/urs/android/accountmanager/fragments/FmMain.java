/*
 * Hosts four BaseHomePage tabs, created once in pages and handed to a pager adapter that keeps all
 * of them alive. Bus registration runs from onCreate to onDestroy. Through it, unread notices swap
 * the message icon and safety-check requests jump back to the home tab. Each markVisible replays a
 * kick-off kept in preferences and, when logged in, asks the server whether new messages wait. The
 * title bar items come from addMenuItems and are routed by onMenuItemClick. The pages reach the
 * shared binder, the pager and the tab color through this fragment.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.account.BaseHomePage;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.main.ColorManager;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageList;
import com.netease.urs.android.accountmanager.fragments.message.UnreadMessageManager;
import com.netease.urs.android.accountmanager.fragments.qr.FmQRCapture;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespCheckNewMessage;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.library.req.ReqCheckNewMessage;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.SecureMobileBinder;
import com.netease.urs.android.accountmanager.widgets.FragmentPagerAdapter;
import com.netease.urs.android.accountmanager.widgets.HomeViewPager;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.STabIndicatorView;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.rey.material.widget.TabIndicatorView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * The main screen: the home, tool, discovery and blank tabs in a pager under the title bar, whose
 * left button opens the settings and whose right icons are the pages' menu icons and the message
 * center's, marked while messages are unread.
 */
public class FmMain extends ThemeFragment {

    /**
     * The pager position is the index here (0 home, 1 tool, 2 discovery, 3 blank); getItem,
     * findFragment and onMenuItemClick all index this array, so the order sets each tab's place.
     */
    private final BaseHomePage[] pages = {new PageHome(), new PageTool(), new PageDiscovery(), new PageBlank()};
    private HomeViewPager viewPager;
    private STabIndicatorView indicatorView;
    private FragmentPagerAdapter<BaseHomePage> adapter;
    /**
     * Created in onCreate and handed to the pages through getSecureMobileBinder; it receives the
     * results forwarded by onFragmentResult.
     */
    private SecureMobileBinder secureMobileBinder;
    private ColorManager colorManager;
    /**
     * Kept so that clicks on it can be recognised and its icon swapped in showUnread; null until
     * addMenuItems runs.
     */
    private MenuItem messageItem;

    public HomeViewPager getViewPager() {
        return viewPager;
    }

    public SecureMobileBinder getSecureMobileBinder() {
        return secureMobileBinder;
    }

    /**
     * The tab page of the given class, once the pager holds it.
     */
    public <T extends Fragment> T findFragment(Class<T> cls) {
        // Checks the fragment the adapter holds for each position, not the array itself; the first
        // match wins, and null comes back when none matches.
        for (int i = 0; i < pages.length; i++) {
            if (cls.isInstance(adapter.getFragment(i))) {
                return cls.cast(adapter.getFragment(i));
            }
        }
        return null;
    }

    public void setTabColor(int color) {
        // The title bar and the tab strip take the same color, so they read as one band.
        setTitleBarColor(color);
        indicatorView.setBackgroundColor(color);
    }

    /**
     * Logged out, a page's action asks to add an account first.
     */
    public void showLoginDialog(String key) {
        // The positive button opens the add-account page with type 1; the negative button has no
        // listener.
        new DialogBuilder(getActivity()).setMessage(getString(R.string.msg_add_account_first))
                .addPositiveButton(getString(R.string.text_add_account), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder builder) {
                        openAddAccount(1);
                        return false;
                    }
                })
                .addNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Opens the add-account page for the given account type.
     */
    public void openAddAccount(int accountType) {
        // The account type travels as the "_IK_ACCOUNT_TYPE" extra of a new-task fragment intent.
        Intent intent = AppUtils.createFragmentIntentWithFlags(this, FmAddAccount.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_IK_ACCOUNT_TYPE", accountType);
        startFragment(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        secureMobileBinder = new SecureMobileBinder(this);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's lifetime.
        AppUtils.registerToBus(this);
        // App properties and banners are fetched once each time the main screen is created.
        AppEnv.fetchAppProperties();
        AppEnv.fetchBanners();
    }

    @Override
    public void onDestroy() {
        AppUtils.unregisterFromBus(this);
        super.onDestroy();
    }

    /**
     * The binder the pages share asks for a verification with this fragment; its result comes back here.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Every result goes to the binder, whatever its request code, after the base class has
        // handled it.
        secureMobileBinder.onBindResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for unpulled messages; unread ones kept here count too.
     */
    @Override
    public void markVisible() {
        super.markVisible();
        // A kick-off pushed while the main screen was not running (PushKickOffEventHandler kept it) shows now.
        SharedPreferences prefs = AppUtils.getDefaultPrefs(getActivity());
        // The stored user name is looked up among the accounts, and the kick-off event is posted
        // only when an account is found, together with the stored message.
        Account kicked = AccountManager.getInstance().findAccountBySsn(prefs.getString(Const.SKEY_KICKOFF_USERNAME, null));
        if (kicked != null) {
            AppUtils.postEvent(new CommonEvent(AppEvent.PUSH_KICK_OFF, kicked, prefs.getString(Const.SKEY_KICKOFF_MESSAGE, null)));
        }
        // When logged out no check is sent, and the icon keeps its current state.
        if (AccountManager.getInstance().isLoggedIn()) {
            Http.newAsyncBuilder(new AsyncHttpCallback() {
                @Override
                public void onSuccess(Object result, AsyncCommsBuilder builder, int requestCode, Object extra) {
                    // The icon is marked when the server reports new messages or when read state
                    // kept on the device still has unread ones, even if the server has nothing
                    // new.
                    showUnread(((RespCheckNewMessage) result).getHasNewMessages() || new UnreadMessageManager(null).hasUnread());
                }

                // A failed check leaves the icon as it is.
                @Override
                public void onError(URSException e, AsyncCommsBuilder builder, int requestCode, Object extra) {
                }
            }).notInterruptCallback().build().request(new ReqCheckNewMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyEvent event) {
        // TYPE_SHOW marks the icon; any other type clears the mark.
        showUnread(event.type == NotifyEvent.TYPE_SHOW);
    }

    /**
     * A tool that changed the account's facts asks for the check again: the main screen comes back
     * in front on the home tab, which checks the posted account (null: the active one). Queued, so
     * the page that posted it has closed itself first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CommonEvent event) {
        if (event.appEvent == AppEvent.START_SAFETY_CHECKING) {
            Account account = event.getObjAs(0);
            // Closes the pages above this one and switches to the home tab without animation
            // before the check starts on PageHome.
            getFragmentNav().backTo(this, false);
            viewPager.setCurrentItem(0, false);
            findFragment(PageHome.class).startCheck(account == null ? AccountManager.getInstance().getActiveAccount() : account, Account.ACCOUNT_ONLINE, null);
        }
    }

    private void showUnread(boolean unread) {
        // Before addMenuItems has run, or before the item has a view, nothing changes; a later
        // event or markVisible sets the icon.
        View view = messageItem == null ? null : messageItem.getView();
        if (view != null) {
            // Inflates the item again with the chosen icon, reusing the current view's layout
            // parameters.
            messageItem.inflateView(getActivity(), unread ? R.drawable.ic_menu_message_unread : R.drawable.ic_menu_message, view.getLayoutParams());
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_main, container, false);
        final String[] titles = getResources().getStringArray(R.array.tabs_main);
        viewPager = (HomeViewPager) layout.findViewById(R.id.viewpager);
        // A limit of pages.length - 1 (3) keeps every tab's fragment alive, so switching tabs does
        // not recreate a page.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        // The adapter is also kept in a field, where findFragment reads it.
        viewPager.setAdapter(adapter = new FragmentPagerAdapter<BaseHomePage>(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Restores the pager state that onSaveInstanceState wrote into the bundle.
        viewPager.restoreState(savedInstanceState);
        indicatorView = (STabIndicatorView) layout.findViewById(R.id.indicator);
        // The indicator takes its tabs and titles from the pager.
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with the view and released in onDestroyView.
        colorManager = new ColorManager(this);
    }

    @Override
    public void onDestroyView() {
        colorManager.destory();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is null if the content view was never created.
        if (viewPager != null) {
            viewPager.saveState(outState);
        }
    }

    @Override
    public void addMenuItems(List<MenuItem> items) {
        // Settings icon on the left, then the home page's icons whichever tab is showing, then the
        // message icon last.
        items.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.ic_menu_setting));
        for (int iconId : pages[0].getMenuIconIds()) {
            items.add(new MenuItem(iconId));
        }
        items.add(messageItem = new MenuItem(R.drawable.ic_menu_message));
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        if (menuItem.resId == R.drawable.ic_menu_setting) {
            // The current page gets onLeftButtonClick before the settings page opens.
            pages[viewPager.getCurrentItem()].onLeftButtonClick();
            startFragment(AppUtils.createFragmentIntentWithFlags(this, FmSetting.class, Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (menuItem.resId == R.drawable.ic_menu_scan) {
            startFragment(AppUtils.createFragmentIntentWithFlags(this, FmQRCapture.class, Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (menuItem == messageItem) {
            startFragment(AppUtils.createFragmentIntentWithFlags(this, FmMessageList.class, Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
