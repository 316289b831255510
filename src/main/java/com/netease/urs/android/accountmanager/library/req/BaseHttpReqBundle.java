/*
 * Base for requests that post themselves to a server over HTTPS. Each subclass supplies a URL
 * action and a result type, and its own fields become the body. The constructors settle an account
 * and an application context. getURL turns the action into a full address once and caches it.
 * getAccountType and isEmailAccount let subclasses pick an action from the account, while headers
 * and JSON come from the parent class.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;

import com.netease.am.http.HttpReqBundle;
import com.netease.urs.android.accountmanager.URLActions;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.http.URLBuilderImpl;
import com.netease.urs.android.http.HttpMethod;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * 所有需要与服务器交互的POST请求
 */
public abstract class BaseHttpReqBundle extends BaseJsonRequest implements HttpReqBundle, URLActions {

    /**
     * Both fields are marked transient, so Java serialization leaves them out.
     */
    private transient Context mContext;
    private transient String mURL;

    public BaseHttpReqBundle() {
        this(null, AccountManager.getCurrentAccount());
    }

    public BaseHttpReqBundle(Account account) {
        this(null, account);
    }

    public BaseHttpReqBundle(Context context, Account account) {
        super(account);
        // Keeps the application context rather than the given one, so the request does not hold on
        // to an activity. A null context falls back to the global application context, which the
        // constructors without a context always pass.
        this.mContext = context == null ? ApplicationManager.getApplicationContext() : context.getApplicationContext();
    }

    protected int getAccountType() {
        final Account account = getAccount();
        // With no account the result is -1, so isEmailAccount is false and subclasses take their
        // non-email branch.
        if (account == null) return -1;
        return account.getAccountType();
    }

    /**
     * @return 请求的URL地址，可以为常量或常量资源Id
     */
    public abstract Object getURLAction();

    @Override
    public Object getParams() {
        return this;
    }

    @Override
    public String getURL() {
        // Computed only on the first call. If the account changes later, the URL stays the same
        // even when getURLAction depends on the account type.
        if(mURL == null) {
            final Object action = getURLAction();
            // An Integer action is read as a string resource through mContext. A null action
            // becomes an empty path, and anything else uses its toString.
            String url = ((action == null) ? "" : (action instanceof Integer ? mContext.getString((Integer) action) : action.toString()));
            mURL = new URLBuilderImpl().getHttpsURL(url);
        }
        return mURL;
    }

    public boolean isEmailAccount() {
        return getAccountType() == 1;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String toString() {
        // super.toString returns the cached JSON body, and the result type is appended after it.
        final StringBuilder builder = new StringBuilder(super.toString());
        if (getResultType() != null) {
            builder.append("\nResultType:").append(getResultType());
        }
        return builder.toString();
    }
}
