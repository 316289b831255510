/*
 * Base page run by the host activity's FragmentNav. Visibility is tracked from onResume, onPause
 * and onHiddenChanged, and only changes are reported, through onLifecycleEvent. Navigation helpers
 * forward to FragmentNav and copy the "_IK_INVOKER" argument onto launched intents. Permission
 * helpers forward to AppActivity and return null or -1, or do nothing, when the host is not an
 * AppActivity.
 */
package com.netease.urs.android.accountmanager.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.widgets.dialog.FragmentDialogManager;

import java.util.Arrays;
import java.util.List;

public class AppFragment
        extends BaseFragment {

    private static String TAG = "BaseFragment";

    private Object resultData;
    private int resultCode;

    /**
     * Holds the last reported visibility; updateVisibility compares against it so that onVisible
     * and onInvisible fire only on a change.
     */
    private boolean visible;
    private boolean finishRequested = false;
    private FragmentDialogManager dialogManager;

    /**
     * getArguments() must be non-null here; the invoker key is copied only when it is present.
     */
    private Intent attachInvoker(Intent intent) {
        if (getArguments().containsKey("_IK_INVOKER")) {
            intent.putExtra("_IK_INVOKER", getArguments().getString("_IK_INVOKER"));
        }
        return intent;
    }

    public void markInvisible() {
        visible = false;
        onLifecycleEvent("onInvisible");
    }

    public void markVisible() {
        visible = true;
        onLifecycleEvent("onVisible");
    }

    public void requestFinish() {
        finishRequested = true;
    }

    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

    public AppFragment startFragment(Intent intent) {
        FragmentNav nav = getFragmentNav();
        if (nav != null) {
            return nav.launchFragment(this, attachInvoker(intent));
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog manager is created before the onCreate event, so hooks and
        // AppActivity.onBackPressed can use it.
        dialogManager = new FragmentDialogManager(this);
        onLifecycleEvent("onCreate");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden pages already had their visibility changed in onHiddenChanged, so pause and
        // resume affect only pages that are shown.
        if (!isHidden()) updateVisibility(false);
        onLifecycleEvent("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) updateVisibility(true);
        onLifecycleEvent("onResume");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void finishThisFragment() {
        // Delegates to FragmentNav.finishTaskOf with shown set to true.
        setFragmentShown(true);
    }

    public void popThisFragment() {
        FragmentNav nav = getFragmentNav();
        // Passes true to finishFragment; finishSilently passes false to finishTaskOf instead.
        if (nav != null) nav.finishFragment(this, true);
    }

    /**
     * Page helpers: finish closes this page's task and hands its result back, close pops this page
     * alone.
     */
    public void finish() {
        finishThisFragment();
    }

    public void finishSilently() {
        setFragmentShown(false);
    }

    public void closeFragment() {
        finishThisFragment();
    }

    public void close() {
        popThisFragment();
    }

    public void closePage() {
        popThisFragment();
    }

    /**
     * Builds this page's view again.
     */
    public void reload() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }

    /**
     * An account error closes the page once its dialog is closed.
     */
    public void handleAccountError() {
        finish();
    }

    public AppActivity getAppActivity() {
        AppActivity appActivity = null;
        try {
            // A host that is not an AppActivity throws ClassCastException, which is caught, so
            // every helper below treats such a host as absent.
            appActivity = (AppActivity) getActivity();
        } catch (Exception e) {
        }
        return appActivity;
    }

    public FragmentDialogManager getDialogManager() {
        return dialogManager;
    }

    public final FragmentNav getFragmentNav() {
        return getAppActivity() == null ? null : ((AppActivity) getActivity()).getFragmentNav();
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getResultData() {
        return resultData;
    }

    /**
     * Example: the first onResume with visible false calls markVisible, and a second onResume
     * sends no event.
     */
    private void updateVisibility(boolean visible) {
        if (visible && !this.visible) {
            markVisible();
        } else if (!visible && this.visible) {
            markInvisible();
        }
    }

    public AppFragment startFragmentForResult(int requestCode, Intent intent) {
        final FragmentNav nav = getFragmentNav();
        if (nav != null) {
            return nav.startFragmentForResult(this, requestCode, attachInvoker(intent));
        }
        return null;
    }

    public void setFragmentShown(boolean shown) {
        final FragmentNav nav = getFragmentNav();
        if (nav != null) {
            nav.finishTaskOf(this, shown);
        }
    }

    /**
     * The stored values are read back through getResultCode and getResultData.
     */
    public final void setResult(int resultCode, Object data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Called by AppActivity's denial dialog on dismiss for request codes other than 300.
     */
    public void onRequestResult(int requestCode) {

    }

    public boolean shouldShowRationale(List<String> permissions) {
        if (getAppActivity() == null) return false;
        return getAppActivity().shouldShowRationale(permissions);
    }

    public boolean shouldShowRationaleFor(String[] permissions) {
        return shouldShowRationale(Arrays.asList(permissions));
    }

    public int requestAppPermissions(int requestCode, String... permissions) {
        // Returns -1 when there is no AppActivity host, otherwise the activity's result of -1 or
        // 1.
        if (getAppActivity() == null) return -1;
        return getAppActivity().checkAndRequestPermissions(this, requestCode, permissions);
    }

    public void showPermissionDenied(int requestCode, String[] permissions) {
        showPermissionDeniedDialog(requestCode, Arrays.asList(permissions));
    }

    public void showPermissionDeniedDialog(final int requestCode, List<String> permList) {
        if (getAppActivity() == null) return;
        getAppActivity().showPermissionDeniedDialog(requestCode, permList);
    }

    /**
     * Receives "onCreate", "onResume", "onPause", "onVisible" or "onInvisible".
     */
    public void onLifecycleEvent(String name) {
    }

    public void onFragmentResult(int requestId, int resultCode, Object data) {

    }
}
