/*
 * Shared base for secure-verification pages: onCreate reads the server-supplied auth content,
 * state and invoker info from the arguments, getAccount resolves which account is being checked,
 * and verify() either runs a follow-up request or finishes the page. A page can stand alone or be
 * a child tab of FmMixedSafeVerify. In that mixed mode, the account and invoker come from the
 * parent's arguments. Closing, reloading, starting pages, completing and the follow request are
 * all forwarded to the parent, and the title bar and shadow are hidden. Subclasses call verify()
 * after their own check passes, and may override onVerifyResult to react to the follow request's
 * outcome.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.FollowRequest;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * 描述:安全校验公共界面
 */
public abstract class BaseSecureVerifyFragment extends HttpCallbackFragment implements OnBackPressListener {

    /**
     * Cache filled by getAccount; while it is null, every call resolves the account again.
     */
    private Account account;
    /**
     * Read in onCreate; when non-null it is copied into each intent started through startFragment
     * or startFragmentForResult, so later pages keep the same caller.
     */
    private InvokerInfo invokerInfo;

    //安全校验界面的主要信息，由服务器提供，可能为唯一的加密数据，也可能包含多个数据字段
    //主要用于完成校验任务
    private String secureAuthContent;
    //服务器返回的密保状态
    private int mibaoState;

    public static final String MIXED_MODE_KEY = "_IK_MIXED_MODE";
    /**
     * Stores the invoker under the canonical class name of InvokerInfo; with no invoker the intent
     * is left untouched.
     */
    private void attachInvoker(@NonNull Intent intent) {
        if(invokerInfo != null) {
            intent.putExtra(AppUtils.getCanonicalClassName(InvokerInfo.class), invokerInfo);
        }
    }

    /**
     * In mixed mode the parent decides what finishing means. Standalone, RESULT_OK is set only
     * when the arguments carry "_arg_fragment_request_code" (that is, the page was started for a
     * result), and then the page closes. getArguments() is dereferenced without a null check here.
     */
    protected void completeVerify() {
        if(isInMixedMode()) {
            FmMixedSafeVerify fa = (FmMixedSafeVerify)getParentFragment();
            fa.completeVerify();
        } else {
            if(getArguments().containsKey("_arg_fragment_request_code")) {
                setResult(Activity.RESULT_OK, null);
            }
            closePage();
        }
    }

    /**
     * 验证成功后处理，此处并不是指服务端验证成功，而是安全校验层的验证成功
     */
    public void verify() {
        // The follow request may be the parent's in mixed mode. Success passes (true, result) and
        // an error passes (false, exception) to onVerifyResult, whose base version closes the page
        // in both cases. With no follow request the page completes directly.
        if (hasFollowRequest()) {
            getFollowRequest().requestWithCallback(new FollowRequest.FollwRequestCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    onVerifyResult(true, result);
                }

                @Override
                public void onRequestError(URSException exception) {
                    onVerifyResult(false, exception);
                }
            });
        } else {
            completeVerify();
        }
    }

    /**
     * Resolution order is: the cached value; then "_IK_ACCOUNT" from the arguments (the parent's
     * in mixed mode); then the invoker's account looked up by ssn; then the current account. A
     * null result is stored but not treated as cached, so the next call tries again.
     */
    public Account getAccount() {
        if (account != null) {
            return account;
        }

        //优先查找传递过来的账号信息
        Account tempAccount;
        tempAccount = (Account)(isInMixedMode()? getParentFragment().getArguments() : getArguments()).getSerializable("_IK_ACCOUNT");
        if (tempAccount != null) {
            account = tempAccount;
            return account;
        }

        //如果没有跳转界面传递过来的账号，则尝试查找调用者的账号
        if (invokerInfo != null) {
            // invokerInfo is only set in onCreate, so a call made before onCreate skips this
            // lookup.
            tempAccount = AccountManager.getInstance().findAccountBySsn(invokerInfo.ssn);
        }

        //如果没有调用者来源，或者调用者账号Token已失效，就尝试使用当前账号
        if (tempAccount == null || tempAccount.isTokenInvalid()) {
            // This fallback is used both when no invoker account was found and when its token is
            // invalid, so an invoker account with an expired token is replaced rather than
            // returned.
            tempAccount = AccountManager.getCurrentAccount();
        }

        account = tempAccount;
        return account;
    }

    @Nullable
    public InvokerInfo getInvokerInfo() {
        return invokerInfo;
    }

    public int getMibaoState() {
        return mibaoState;
    }

    @NonNull
    public String getSecureAuthContent() {
        // Returns "" when the argument was absent, so subclasses can split or format the value
        // without a null check.
        return secureAuthContent == null? "" : secureAuthContent;
    }

    protected boolean hasFollowRequest() {
        return getFollowRequest() != null;
    }

    protected boolean isInMixedMode() {
        // Every forwarding branch in this class hinges on this check; a page that
        // FmMixedSafeVerify's adapter creates as a tab has that fragment as its parent.
        return getParentFragment() instanceof FmMixedSafeVerify;
    }

    @Override
    public boolean isTitleBarVisible() {
        return !isInMixedMode();
    }

    @Override
    public String getTitleText() {
        return ApplicationManager.getApplicationContext().getString(R.string.title_mb_verify);
    }

    @Override
    public Rect getShadowRect() {
        return isInMixedMode()? null : super.getShadowRect();
    }

    @Override
    protected boolean shouldTrackEnter() {
        return false;
    }

    @Override
    public boolean onBackPress() {
        // Posts an app event so listeners learn that back was pressed, then returns false so the
        // press is not claimed here.
        AppUtils.postEvent(AppEvent.SECURE_VERIFY_FRAGMENT_PRESSED_BACK);
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from this page's own arguments even in mixed mode, because the adapter
        // hands each tab its own extras. The state defaults to 0 when absent.
        secureAuthContent = getArguments().getString("_IK_SECURE_AUTH_CONTENT");
        mibaoState = getArguments().getInt("_IK_MIBAO_STATE", 0);
        invokerInfo = InvokerInfo.getInfoFromBundle(isInMixedMode()? getParentFragment().getArguments() : getArguments());

        // Only for a standalone page being recreated: registers this page's task id as pending
        // with the fragment nav.
        if(!isInMixedMode() && savedInstanceState != null) {
            if(getFragmentNav() != null) {
                getFragmentNav().setPendingTaskId(FragmentNav.getTaskId(this));
            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Any layout that contains action_link gets the WebView link behaviour; layouts without it
        // are skipped.
        View link = v.findViewById(R.id.action_link);
        if(link != null) {
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLinkClicked(v);
                }
            });
        }
    }

    @Override
    public void reload() {
        if(isInMixedMode()) {
            FmMixedSafeVerify fa = (FmMixedSafeVerify)getParentFragment();
            fa.reload();
        } else {
            super.reload();
        }
    }

    @Override
    public void closePage() {
        if(isInMixedMode()) {
            FmMixedSafeVerify fa = (FmMixedSafeVerify)getParentFragment();
            fa.closePage();
        } else {
            super.closePage();
        }
    }

    /**
     * Used only when standalone. In mixed mode getFollowRequest returns the parent's request, so a
     * value set on a child is ignored by verify().
     */
    private FollowRequest followRequest;
    public void setFollowRequest(FollowRequest followRequest) {
        this.followRequest = followRequest;
    }
    public FollowRequest getFollowRequest() {
        return isInMixedMode()? ((FmMixedSafeVerify)getParentFragment()).getFollowRequest() : followRequest;
    }

    /**
     * 点击链接时进入WebView界面，链接地址保存在view的tag中
     * @param view 被点击的链接控件
     */
    protected void onLinkClicked(View view) {
        // A null or non-String tag is ignored, so the click does nothing.
        if(view.getTag() instanceof String) {
            Intent intent = new Intent(getAppContext(), FmWebView.class);
            intent.putExtra("_IK_URL", view.getTag().toString());
            startFragment(intent);
        }
    }

    /**
     * The default ignores both the outcome and the data and just closes the page; subclasses
     * override it to react to the follow request.
     */
    public void onVerifyResult(boolean pass, Object data) {
        closePage();
    }

    @Override
    public AppFragment startFragment(@NonNull Intent intent) {
        // The invoker is attached before the branch, so both the parent path and the local path
        // carry it.
        attachInvoker(intent);
        if(isInMixedMode()) {
            return ((FmMixedSafeVerify)getParentFragment()).startFragment(intent);
        }
        return super.startFragment(intent);
    }

    @Override
    public AppFragment startFragmentForResult(int requestCode, Intent intent) {
        attachInvoker(intent);
        if(isInMixedMode()) {
            return ((FmMixedSafeVerify)getParentFragment()).startFragmentForResult(requestCode, intent);
        }
        return super.startFragmentForResult(requestCode, intent);
    }

    /**
     * Used as the tab title by FmMixedSafeVerify's adapter; subclasses override it with their own
     * label.
     */
    public String getDisplayName(Context context) {
        return "安全校验";
    }

    @Override
    public boolean isScrollable() {
        return true;
    }
}
