/*
 * Base page for the navigator-driven UI. It gives each fragment a DialogManager, forwards
 * navigation calls to the hosting AppActivity's FragmentNavigator, and turns resume, pause and
 * hidden-state changes into single onBecomeVisible and onBecomeInvisible transitions. It also
 * holds a result code and data set by setResult, and relays permission checks and dialogs to the
 * activity. The navigation and permission helpers do nothing, or return null or
 * PERMISSION_NOT_REQUESTED, when the fragment is not attached to an AppActivity.
 */
package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.urs.android.accountmanager.widgets.dialog.DialogManager;

import java.util.Arrays;
import java.util.List;

public class AppFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDialogManager returns null until onCreate runs; AppActivity.onBackPressed checks for
        // that null.
        dialogManager = new DialogManager(this);

        onLifecycleEvent("onCreate");
    }


    public DialogManager getDialogManager() {
        return dialogManager;
    }

    /**
     * 启动下一个fragment
     *
     * @param target
     */
    public AppFragment startFragment(Intent target) {
        FragmentNavigator fn = getFragmentNavigator();
        // Returns the pushed page, or null when there is no navigator.
        return fn != null ? fn.push(this, attachInvoker(target)) : null;
    }

    public AppFragment startFragmentForResult(int requestCode, Intent target) {
        FragmentNavigator fn = getFragmentNavigator();
        return fn != null ? fn.pushForResult(this, requestCode, attachInvoker(target)) : null;
    }

    /**
     * Requires this fragment to have arguments; the "_IK_INVOKER" value is copied so pages started
     * from here report the same getInvoker.
     */
    private Intent attachInvoker(Intent intent) {
        if (getArguments().containsKey("_IK_INVOKER")) {
            intent.putExtra("_IK_INVOKER", getArguments().getString("_IK_INVOKER"));
        }
        return intent;
    }

    /**
     * Returns null when detached, and also when the host is not an AppActivity, because the
     * failing cast's exception is caught.
     */
    public AppActivity getAppActivity() {
        try {
            return (AppActivity) getActivity();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment changes visibility only through onHiddenChanged, so resume and pause
        // skip it.
        if (!isHidden()) {
            dispatchVisibility(true);
        }
        onLifecycleEvent("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            dispatchVisibility(false);
        }
        onLifecycleEvent("onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibility(!hidden);
    }

    /**
     * Fires only when the stored flag really changes: onResume followed by onHiddenChanged(false)
     * calls onBecomeVisible once.
     */
    private void dispatchVisibility(boolean visible) {
        if (visible && !this.visible) {
            onBecomeVisible();
        } else if (!visible && this.visible) {
            onBecomeInvisible();
        }
    }


    public void closeFragment() {
        FragmentNavigator fn = getFragmentNavigator();
        if (fn != null) {
            fn.finish(this, true);
        }
    }

    public void popFragment(boolean animate) {
        FragmentNavigator fn = getFragmentNavigator();
        if (fn != null) {
            fn.pop(this, animate);
        }
    }

    public void popCurrentFragment() {
        popFragment(true);
    }

    public final FragmentNavigator getFragmentNavigator() {
        return getAppActivity() != null ? ((AppActivity) getActivity()).getFragmentNavigator() : null;
    }

    /**
     * 标记数据需要刷新
     */
    public void markDataDirty() {
        this.pendingRefresh = true;
    }

    private DialogManager dialogManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    public void onFragmentResult(int requestCode, int resultCode, Object data) {

    }

    /**
     * Called by AppActivity's denied-dialog dismiss listener for request codes other than 300.
     */
    public void onPermissionResult(int requestCode) {

    }

    /**
     * Overrides must call super, because dispatchVisibility reads the flag these set.
     */
    public void onBecomeVisible() {
        this.visible = true;
        onLifecycleEvent("onVisible");
    }

    public void onBecomeInvisible() {
        this.visible = false;
        onLifecycleEvent("onInvisible");
    }

    private boolean visible;
    private boolean pendingRefresh = false;

    private static String TAG = "BaseFragment";

    public void onLifecycleEvent(String event) {
    }


    private int resultCode;
    private Object resultData;

    /**
     * Until this is called the getters return 0, equal to RESULT_CANCELED, and null.
     */
    public final void setResult(int resultCode, Object resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getResultData() {
        return resultData;
    }

    /**
     * Same values as Activity.RESULT_OK and Activity.RESULT_CANCELED.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;


    /**
     * 检查权限
     *
     * @param permissions
     * @return true，用户拒绝授权后应该给出提示（显示explanation），再次调用申请授权
     * false，用户拒绝授权后应该给出引导（显示授权窗口），再次调用申请授权，或者跳转到App设置页面
     */
    public boolean shouldShowRationale(String[] permissions) {

        return checkShouldShowRationale(Arrays.asList(permissions));
    }

    public boolean checkShouldShowRationale(List<String> deniedPermissions) {
        // A detached fragment gets false, the branch the javadoc above ties to guidance rather
        // than an explanation.
        if (getAppActivity() == null) {
            return false;
        }
        return getAppActivity().shouldShowPermissionRationale(deniedPermissions);
    }

    public void showPermissionDenied(int requestCode, String[] deniedPermissions) {
        showPermissionDeniedDialog(requestCode, Arrays.asList(deniedPermissions));
    }

    public void showPermissionDeniedDialog(int requestCode, List<String> deniedPermissions) {
        if (getAppActivity() != null) {
            getAppActivity().showPermissionDeniedDialog(requestCode, deniedPermissions);
        }
    }

    public int ensurePermissions(int requestCode, String... permissions) {
        if (getAppActivity() != null) {
            // Passing this fragment as caller makes the M+ request go through
            // Fragment.requestPermissions, so the result is delivered to this fragment's
            // onRequestPermissionsResult.
            return getAppActivity().checkAndRequestPermissions(AppFragment.this, requestCode, permissions);
        } else {
            return AppActivity.PERMISSION_NOT_REQUESTED;
        }
    }
}
