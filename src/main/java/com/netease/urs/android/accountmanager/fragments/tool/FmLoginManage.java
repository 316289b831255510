/*
 * Lists the apps the selected account is logged in to and lets the user log one of them out.
 * Showing the empty hint calls loadApps, which POSTs an empty request to an endpoint that depends
 * on the account type. onSuccess then fills appList with a String title row followed by
 * LoginAppInfo rows, refreshes the adapter and updates the notification switch. Each app row's
 * logout button carries its LoginAppInfo, and clicking it opens a confirmation dialog that leads
 * to kickoffApp. That method removes the row and falls back to the empty state once only the title
 * row is left. The fragment is registered on the event bus from onCreate until onDestroy, so it
 * can hide itself when the secure-verify screen is backed out of.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.FmListEmptySupport;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.LoginAppInfo;
import com.netease.urs.android.accountmanager.library.RespLoginApp;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.library.req.ReqKickoff;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 多端登录管理。
 */
public class FmLoginManage extends FmListEmptySupport implements AsyncHttpCallback {

    /**
     * The row-type values serve as view-type indices, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    static final int VIEW_TYPE_TITLE = 0;
    static final int VIEW_TYPE_APP = 1;

    /**
     * Holds the latest confirmation dialog so that markInvisible can dismiss it.
     */
    private Dialog dialog;
    private LoginNotificationSetting notificationSetting;
    private ListView listView;
    /**
     * Mixed list: when it is filled by onSuccess, index 0 is a String title row and every later
     * entry is a LoginAppInfo.
     */
    private List<Object> appList;
    private Adapter adapter;
    /**
     * Non-cancelable loading dialog created in onCreate; it is also passed to kickoffApp as its
     * Progress.
     */
    protected ProgressDialog progressDialog;

    @Override
    public View getContentView() {
        return listView;
    }

    @Override
    public void showEmptyHint() {
        // Here the empty hint triggers a fresh load of the app list rather than calling the base
        // implementation.
        loadApps();
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_login_manage);
    }

    @Subscribe
    public void onAppEvent(AppEvent e) {
        // When the secure-verify fragment is backed out of, this fragment hides as well.
        if (e == AppEvent.SECURE_VERIFY_FRAGMENT_PRESSED_BACK) {
            setFragmentShown(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false).setMessage(getString(R.string.msg_loading));
        // Paired with the unregister call in onDestroy; onAppEvent receives events only while the
        // fragment is registered.
        AppUtils.registerToBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterFromBus(this);
    }

    @Override
    public void onError(URSException error, AsyncCommsBuilder builder, int responseAction, Object result) {
        super.onError(error, builder, responseAction, result);
    }

    @Override
    public void onSuccess(Object data, AsyncCommsBuilder builder, int responseAction, Object result) {
        super.onSuccess(data, builder, responseAction, result);
        // The response can arrive after the fragment has gone, and returning early avoids touching
        // its views.
        if (Androids.isFragmentAlive(this) == false) {
            return;
        }
        if (data instanceof RespLoginApp) {
            RespLoginApp app = (RespLoginApp) data;
            // An empty or missing list shows the empty state, and appList is left as it was.
            if (Toolkits.isListEmpty(app.getLoginInfoList())) {
                showEmptyState();
            } else {
                // The capacity includes one slot for the title row; for example, 3 apps give 4
                // rows: position 0 is the title and positions 1 to 3 are the apps.
                appList = new ArrayList<>(app.getLoginInfoList().size() + 1);
                // a String entry is rendered as the title row
                appList.add("");
                appList.addAll(app.getLoginInfoList());
                adapter.notifyDataSetChanged();
            }
            // The notification switch is updated whether or not any apps came back.
            notificationSetting.updateState(app.isLoginNotificationOn());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fm_login_manage, parent, false);
        listView = (ListView) ret.findViewById(R.id.list_login_app);
        // The adapter and notificationSetting are created here, so onSuccess, createProgress and
        // kickoffApp depend on createView having run.
        listView.setAdapter(adapter = new Adapter());
        notificationSetting = new LoginNotificationSetting(this, ret);
        return ret;
    }

    private void loadApps() {
        RespLoginApp app=new RespLoginApp(createMockApps());
        Http.newAsyncBuilder(this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(createProgress())
                .setMockEnabled(false)
                .setMockResult(app)
                .want(RespLoginApp.class)
                .post(getString(getManageActionRes()), new ReqEmpty());
    }

    private List<LoginAppInfo> createMockApps() {
        List<LoginAppInfo> ret = new ArrayList<>();
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("用户中心"));
        ret.add(new LoginAppInfo("示例中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("用户中心"));
        ret.add(new LoginAppInfo("示例中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        ret.add(new LoginAppInfo("示例用户中心"));
        return ret;
    }

    private int getManageActionRes() {
        // account type 2 is a mobile account
        return AccountManager.getInstance().getSelectedAccount().getAccountType() == 2
                ? R.string.action_login_app_manage_mobile
                : R.string.action_login_app_manage;
    }

    private Progress createProgress() {
        // Sends each progress event to both the loading dialog and the notification setting, so
        // both reflect the state of the same request.
        return new Progress() {
            @Override
            public void onDone(boolean success) {
                progressDialog.onDone(success);
                notificationSetting.onDone(success);
            }

            @Override
            public void onProgress() {
                progressDialog.onProgress();
                notificationSetting.onProgress();
            }
        };
    }

    private void kickoffApp(final LoginAppInfo appInfo, final Progress progress) {
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int responseAction, Object result) {
                // The toast message is formatted with the product name of the app that was logged
                // out.
                Androids.shortToast(getAppContext(), "%s已下线", appInfo.getProductName());
                // The row is removed by object equality against the same LoginAppInfo instance
                // that the button's tag supplied.
                appList.remove(appInfo);
                adapter.notifyDataSetChanged();
                // A size of 1 means only the title row is left; for example, title plus one app
                // gives 2 rows, removing the app gives 1, and the list is cleared and the empty
                // state shown.
                if (appList.size() == 1) {
                    appList.clear();
                    showEmptyState();
                }
            }
        })
                .setMockResult(new RespSuccess())
                .setMockEnabled(false)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progress)
                .build()
                .request(new ReqKickoff(appInfo.getProduct()));
    }

    private void confirmKickoff(final LoginAppInfo appInfo) {
        dialog = new DialogBuilder(getAppActivity())
                .setMessage(getString(R.string.format_kickoff_confirm, appInfo.getProductName()))
                .addNegativeButton(getString(R.string.cancel), null)
                .addPositiveButton(getString(R.string.confirm), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View u, DialogBuilder controller) {
                        // Passes the shared progressDialog rather than createProgress(), so a
                        // logout does not drive the notification setting's progress.
                        kickoffApp(appInfo, progressDialog);
                        return false;
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void markInvisible() {
        super.markInvisible();
        // Dismisses any confirmation dialog left open so it does not outlive the hidden fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class Adapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Counts the title row as well, so a list of n apps gives n + 1 rows.
            return Toolkits.listSize(appList);
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        int getRowType(Object object) {
            // Any String is treated as the title row; only one String is ever added, at index 0.
            return object instanceof String ? VIEW_TYPE_TITLE : VIEW_TYPE_APP;
        }

        @Override
        public int getItemViewType(int position) {
            return getRowType(getItem(position));
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two row types so that ListView keeps a separate recycle pool for
            // each.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object o = getItem(position);
            switch (getRowType(o)) {
                case VIEW_TYPE_TITLE:
                    // The title row has no data to bind, so a recycled view is returned unchanged;
                    // ListView only passes convertView of the same view type.
                    return convertView != null ? convertView :
                            Androids.<View>inflate(getAppContext(), R.layout.row_title_login_app, parent);

                case VIEW_TYPE_APP:
                    convertView = convertView != null ? convertView :
                            Androids.<View>inflate(getAppContext(), R.layout.row_login_app, parent);
                    LoginAppInfo info = (LoginAppInfo) o;
                    final TextView label = (TextView) convertView.findViewById(R.id.tv_app_name);
                    label.setText(info.getProductName());
                    final View action = convertView.findViewById(R.id.action_kickoff);
                    // Putting the info in the tag lets one shared listener, the adapter, tell
                    // which app's button was clicked, even after the view is recycled.
                    action.setTag(info);
                    action.setOnClickListener(this);
                    break;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the row id.
            return position;
        }

        @Override
        public void onClick(View view) {
            // Clicks on views whose tag is not a LoginAppInfo are ignored.
            if (view.getTag() instanceof LoginAppInfo) {
                LoginAppInfo info = (LoginAppInfo) view.getTag();
                confirmKickoff(info);
            }
        }
    }
}
