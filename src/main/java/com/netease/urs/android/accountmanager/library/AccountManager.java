/*
 * Process-wide registry of the accounts stored through AccountDBHelper, holding an in-memory list
 * plus two pointers: activeAccount, the entry with actived set to 1, and selectedAccount, the one
 * being worked on, which falls back to the active account. Writes go through upsertAccount, which
 * saves to the database first and then mirrors the result into the list. addAccount and
 * updateAccount wrap it to post events on the app event bus. Deletions reload the whole list from
 * the database, then call onActiveAccountChanged, which clears the SDK login data when no active
 * account remains. refreshUserInfo fetches user info asynchronously and saves the result through
 * updateAccount.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.text.TextUtils;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.loginapi.NEConfig;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqGetUserInfoBundle;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Ciphers;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 账号管理类<br>
 * 该类为独立于UI之外对整个账号机制的综合管理描述<br>
 */
public class AccountManager implements Const, AccountConsts {
    /**
     * Log tag referenced inside the refreshUserInfo callback, which has no instance of its own.
     */
    private static final Class selfClass = AccountManager.class;
    private static AccountManager instance;
    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * pin an Activity.
     */
    private transient Context appContext;
    /**
     * 当前选中的帐号<br>同时只有一个帐号被选中
     */
    private Account selectedAccount;
    /**
     * 当前处于激活状态的用户
     */
    private Account activeAccount;
    /**
     * 当前账户列表(激活和未激活集合)
     */
    private List<Account> accountList;

    /**
     * Loading happens in the constructor, so init and the first getInstance both read the
     * database.
     */
    private AccountManager(Context context) {
        this.appContext = context.getApplicationContext();
        reloadAccounts();
        if (isLoggedIn()) {
            Object[] format = new Object[] {
                    accountList.size(), activeAccount.getSSN(), activeAccount.getLastCheckTime()
            };
        }
    }

    /**
     * init account manager
     */
    public static void init(Context context) {
        instance = new AccountManager(context);
    }

    /**
     * release instance
     */
    public static void release() {
        instance = null;
    }

    /**
     * Creates the instance on first use from the context ApplicationManager holds when init was
     * not called, and again after release.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            init(ApplicationManager.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static shortcut with the same fallback as getSelectedAccount: an empty selection is filled
     * from the active account and kept.
     */
    public static Account getCurrentAccount() {
        AccountManager mgr = AccountManager.getInstance();
        Account selected = mgr.selectedAccount;
        if (selected == null) {
            mgr.selectedAccount = selected = mgr.activeAccount;
        }
        return selected;
    }

    /**
     * Add account
     * 
     * @return true unless saving failed
     */
    public boolean addAccount(Account acnt) {
        // upsertAccount returns 1 for insert, 10 for update and -1 for failure. The ACCOUNT_ADDED
        // event fires only on insert; an update still counts as success but posts nothing here.
        int result = upsertAccount(acnt);
        if (result == 1) {
            // post event
            App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACCOUNT_ADDED, acnt));
        }
        return result != -1;
    }

    public boolean isLoggedIn() {
        return this.activeAccount != null && this.activeAccount.isLogin();
    }

    /**
     * Get accounts list<br>
     * Not safe since cant not assert, so see as read only list
     * 
     * @return Readonly list
     */
    public List<Account> getAccounts() {
        // Returns a copy so callers cannot change the internal list. The Account objects inside
        // are still shared.
        return this.accountList == null ? new ArrayList<Account>(0)
                : new ArrayList<Account>(accountList);
    }

    /**
     * Set any account to replace the selected one, any pointed you want to
     * selected
     */
    public synchronized void setSelectedAccount(Account account) {
        this.selectedAccount = account;
    }

    /**
     * Get the selected account
     * 
     * @return account
     */
    public Account getSelectedAccount() {
        if (this.selectedAccount == null) {
            this.selectedAccount = this.activeAccount;
        }
        return this.selectedAccount;
    }

    /**
     * Reload all account from database
     */
    public synchronized void reloadAccounts() {
        // Both pointers are cleared before the scan. The first entry marked active becomes both
        // active and selected.
        this.accountList = AccountDBHelper.getAllAccounts();
        this.selectedAccount = null;
        this.activeAccount = null;
        // find active
        for (Account acnt : accountList) {
            if (acnt.isActived()) {
                this.selectedAccount = this.activeAccount = acnt;
                break;
            }
        }
        // In debug and preview environments, a non-empty list with no active entry throws.
        // Otherwise the first entry is made active only in memory, since setActiveAccount writes
        // nothing to the database.
        if (accountList.size() > 0 && activeAccount == null) {
            // list is not empty but none is active
            if (AppEnv.isDebugEnv() || AppEnv.isPreviewEnv()) {
                throw new RuntimeException("账号列表不为空但未找到已选中账号");
            } else {
                this.setActiveAccount(this.accountList.get(0));
            }
        }
    }

    /**
     * 从数据库移除当前激活的帐号,并切换到最近的帐号
     */
    public boolean verifyActiveAccount() {
        try {
            if (accountList == null || this.activeAccount == null) {
                return false;
            }
            Object[] progress = {this.activeAccount.getSSN()};
            // With a single account, the row is deleted and the list reloaded, leaving
            // activeAccount null. The null notification then clears the SDK login data.
            if (accountList.size() == 1) {
                if (AccountDBHelper.deleteAccount(
                        this.activeAccount.getSSN()) == 1) {
                    reloadAccounts();
                    onActiveAccountChanged(this.activeAccount);
                    return true;
                }
                return false;
            }
            boolean dbResult = false;
            // With several accounts, the most recent stored account is read before the current row
            // is deleted. deleteAccount(lastActive) then marks it active and reloads. The result
            // is true only when that leaves a different, non-null active account.
            Account lastActive = this.loadAccountFromDb();
            if (lastActive != null && this.activeAccount != null) {
                if (AccountDBHelper.deleteAccount(
                        this.activeAccount.getSSN()) == 1) {
                    dbResult = true;
                }
                if (dbResult && deleteAccount(lastActive)) {
                    if (this.activeAccount != null) {
                        onActiveAccountChanged(this.activeAccount);
                    }
                    return this.activeAccount != null;
                }
            }
            // fallback
            Tracker.logError(
                    this.getClass(),
                    "解绑失败:lastActive:%s, current:%s, dbResult:%s",
                    lastActive, activeAccount, dbResult);
        } finally {
            Object[] result = {this.activeAccount == null ? "null" : this.activeAccount.getSSN()};
        }
        return false;
    }

    /**
     * 重置选中的账号为激活状态
     */
    public void resetSelectedAccount() {
        this.selectedAccount = this.activeAccount;
    }

    /**
     * Get the size of account.
     * 
     * @return size of account exist.
     */
    public int getAccountCount() {
        return this.accountList == null ? 0 : accountList.size();
    }

    /**
     * Update the account in database by current selected account<br>
     * See {@link #upsertAccount(Account)}
     * 
     * @return true on success
     */
    public boolean updateSelectedAccount() {
        return this.updateAccount(getSelectedAccount());
    }

    /**
     * Create an account and set it as the selected one.
     */
    public static Account createAccount(
            String SSN, String loginToken, String sessionId, int loginType) {
        // The account is not saved or added to the list. It becomes the selection but is not
        // active.
        Account newAccount = new Account();
        newAccount.setSSN(SSN);
        newAccount.setToken(loginToken);
        newAccount.setSessionId(sessionId);
        newAccount.setAccountType(loginType);
        // set as selected account
        getInstance().setSelectedAccount(newAccount);
        return newAccount;
    }

    /**
     * Change the account persist flag ONLY.
     * 
     * @return true when the database reports success
     */
    public static boolean isPersisted(Account account) {
        // Writes only the account's flags. Returns true only when the database reports exactly one
        // row changed.
        return AccountDBHelper.updateFlags(account) == 1;
    }

    /**
     * 保存账号到数据库,<br>
     * 同时更新accountList中的账号数据
     * 
     * @return database result: 1 added, 10 updated
     */
    public synchronized int upsertAccount(Account acnt) {
        // The database is written first, and the in-memory list changes only for results 1 and 10.
        // Any other result, such as -1, leaves memory untouched.
        int dbResult = AccountDBHelper.saveAccount(acnt);
        if (dbResult == 1 || dbResult == 10) {
            // only when db inserted or update will enter here.
            // refresh account list
            if (accountList == null) {
                accountList = new ArrayList<Account>();
            }
            // if insert success, add to first
            if (dbResult == 1) {
                // New accounts go to the front, so index 0 is the most recently inserted.
                accountList.add(0, acnt);
                // if set as active, just call setActive
                if (acnt != null && acnt.isActived()) {
                    setActiveAccount(acnt);
                }
            } else {
                // find it
                int index = accountList.indexOf(acnt);
                if (index >= 0) {
                    // replace
                    boolean isOldActive = this.activeAccount != null
                            && this.activeAccount.equals(acnt);
                    if (isOldActive) {
                        acnt.setActived(1);
                        notifyUIAttrChanged(acnt);
                        this.activeAccount = acnt;
                        this.selectedAccount = acnt;
                    } else if (acnt.isActived()) {
                        setActiveAccount(acnt);
                    }
                    accountList.set(index, acnt);
                } else {
                    Tracker.logError(getClass(), "DB tell account updated but can not found in list:%s",
                            acnt == null ? "null" : acnt.getSSN());
                }
            }
        }
        return dbResult;
    }

    /**
     * 通常用于活动账号切换时进行标记操作
     */
    public synchronized void setActiveAccount(Account newOne) {
        // Clears actived on every other entry in memory only, matching by SSN. Passing null clears
        // all entries and sets both pointers to null.
        if (this.accountList != null) {
            // reset other account actived
            for (Account acnt : accountList) {
                if (!acnt.equals(newOne)) {
                    acnt.setActived(0);
                }
            }
        }
        if (newOne != null) {
            newOne.setActived(1);
        }
        this.activeAccount = this.selectedAccount = newOne;
    }

    /**
     * 更新账号信息,仅在账号被更新时发送更新事件
     * 
     * @return true unless saving failed
     * @see #addAccount(Account)
     * @see #upsertAccount(Account)
     */
    public boolean updateAccount(Account acnt) {
        int dbResult = upsertAccount(acnt);
        // Posts ACCOUNT_UPDATED only for result 10. An insert through this method posts no event,
        // unlike addAccount.
        if (dbResult == 10) {
            App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACCOUNT_UPDATED, acnt));
        }
        return dbResult != -1;
    }

    /**
     * load last account from database and not set as active.
     */
    public Account loadAccountFromDb() {
        return AccountDBHelper.getRecentAccount();
    }

    /**
     * Stamp the selected account with the current time and persist it.
     */
    public void updateLastCheckTime() {
        // Does nothing when neither a selected nor an active account exists. Otherwise the new
        // time is written to memory and then to the database.
        if (this.getSelectedAccount() != null) {
            this.getSelectedAccount().setLastCheckTime(System.currentTimeMillis());
            AccountDBHelper.updateLastCheckTime(this.getSelectedAccount());
        }
    }

    public boolean hasMobileAccount(String mobile) {
        if (this.accountList != null) {
            // The input is hashed with md5 and compared against each stored mobile, ignoring case.
            // Entries whose flags carry bit 1, the same bit isTokenInvalid checks, are not
            // counted.
            String targetSsn = Ciphers.md5Hex(mobile);
            for (Account acnt : this.accountList) {
                if (acnt.getAccountType() == 2
                        && targetSsn.equalsIgnoreCase(acnt.getMobile())
                        && !Toolkits.hasBit(acnt.getFlags(), 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Account getActiveAccount() {
        return this.activeAccount;
    }

    public boolean deleteAccount(Account needDel) {
        // Snapshot taken so the reload result can be compared with the previous active account.
        Account preActive = activeAccount;
        // Returns true only when the database reports one row and the reload leaves a non-null
        // active account that differs by SSN from before. A database success with no change still
        // returns false.
        if (AccountDBHelper.setActiveAccount(needDel) == 1) {
            this.reloadAccounts();
            // notify only when the active account actually changed
            if (this.activeAccount != null && !this.activeAccount.equals(preActive)) {
                onActiveAccountChanged(this.activeAccount);
                return true;
            }
        }
        return false;
    }

    /**
     * notify ui some of its vital attributes has changed
     * 
     * @param newAccount the updated account
     */
    private void notifyUIAttrChanged(Account newAccount) {
        // activeAccount is still the old entry here, so the diff is old versus new. The event is
        // posted only when at least one attribute changed.
        List<Account.UIAttr> result = this.activeAccount.getChangedUIAttrs(newAccount);
        if (result.size() != 0) {
            AppUtils.postEvent(
                    new CommonEvent(AppEvent.ACCOUNT_UI_ATTR_CHANGED, newAccount, result));
        }
    }

    public boolean hasEmailAccount(String anotherSsn) {
        return hasEmailAccount(anotherSsn, true);
    }

    public boolean hasEmailAccount(String anotherSsn, boolean needEncrypt) {
        if (this.accountList != null) {
            // With needEncrypt set to false, the caller passes an already-hashed value. The match
            // is against the SSN of email accounts, ignoring case, and skips entries flagged with
            // bit 1.
            String targetSsn = needEncrypt ? Ciphers.md5Hex(anotherSsn) : anotherSsn;
            for (Account acnt : this.accountList) {
                if (acnt.getAccountType() == 1
                        && acnt.getSSN().equalsIgnoreCase(targetSsn)
                        && !Toolkits.hasBit(acnt.getFlags(), 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onActiveAccountChanged(Account account) {
        // Only a null account triggers any work, clearing the SDK's stored login data. A non-null
        // account is ignored.
        NEConfig config = UrsHelper.getConfig();
        // 当用户删除导致当前账号为null
        if (account == null) {
            config.clearLoginData();
        }
    }

    public Account findAccountBySsn(String ssn) {
        // Linear, case-insensitive search. Returns null for a null or empty ssn or when nothing
        // matches.
        if (this.accountList != null && !TextUtils.isEmpty(ssn)) {
            for (Account acnt : this.accountList) {
                if (acnt.getSSN().equalsIgnoreCase(ssn)) {
                    return acnt;
                }
            }
        }
        return null;
    }

    /**
     * 如果账号存在,则删除账号
     * 
     * @return 是否成功删除
     */
    public boolean refreshIfExists(Account search, boolean reload) {
        if (search == null) {
            return false;
        }
        // Deletes by SSN and reloads only when reload is true and a row was removed. With reload
        // false, the in-memory list keeps the removed account until the next reload.
        boolean exists = AccountDBHelper.deleteAccount(search.getSSN()) == 1;
        if (reload && exists) {
            this.reloadAccounts();
        }
        return exists;
    }

    public static void refreshUserInfo(Account userAccount, Account account) {
        // userAccount supplies the session state (token, tn, session id, actived) copied into
        // whichever account gets saved. account is the fallback that is saved when the request
        // fails.
        if (userAccount == null) {
            return;
        }
        Http.newAsyncBuilder(new AsyncHttpCallback() {
            @Override
            public void onError(
                    URSException e, AsyncCommsBuilder builder, int degradeTo, Object attacher) {
                // On failure, the fallback account still receives the session state and is saved.
                // Without a fallback, nothing is written.
                if (account != null) {
                    fillAndNotify(account);
                }
                Class logTag = selfClass;
            }

            private void fillAndNotify(Account success) {
                // fill copies actived from userAccount, so the active flag is forced back to 1
                // when this account matches the current active one by SSN. That keeps
                // upsertAccount treating it as the active entry.
                success.fill(userAccount);
                if (success.equals(getInstance().getActiveAccount())) {
                    success.setActived(1);
                }
                AccountManager.getInstance().updateAccount(success);
            }

            @Override
            public void onSuccess(
                    Object dataSource, AsyncCommsBuilder builder, int degradeTo, Object attacher) {
                // The request's parsed result is expected to be an Account, which is filled and
                // saved the same way as the fallback.
                Account p2 = (Account) dataSource;
                fillAndNotify(p2);
            }
        })
                .parallel()
                .notInterruptCallback()
                .build()
                .request(new ReqGetUserInfoBundle(userAccount, true));
    }
}
