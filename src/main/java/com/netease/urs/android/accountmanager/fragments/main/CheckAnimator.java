/*
 * Runs the home page security check as a timed sequence of steps. getCheckItems builds the item
 * list for the account type, and startCheck creates a Handler-based AnimationDriver bound to the
 * starting account. The driver posts one message per item, about a second apart, and may first
 * fetch fresh account data over HTTP. Each message stops the previous item's animation and starts
 * the next one; through a ColorPath built from the old and new account it may also switch the home
 * page colors and status text via ColorManager events. Only getCheckItems builds mCheckItems,
 * which completion and findCheckItemById iterate, so it has to be called first.
 */
package com.netease.urs.android.accountmanager.fragments.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.fragments.PageHome;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.AccountCheckItem;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.CheckItemEmergencyMobile;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.CheckItemHumanAuth;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.CheckItemLoginHistory;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.CheckItemPwdStrength;
import com.netease.urs.android.accountmanager.fragments.main.checkitem.CheckItemSafeMobile;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqGetUserInfo;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.AppLocalHttpError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 安全检测动画
 * 
 */
@Keep
public class CheckAnimator implements AccountConsts {

    static final String TAG = "CheckAnimator";

    /**
     * Zero delay for results that end the run at once (errors); schedule also puts it in the
     * message's arg2.
     */
    private static final int NO_DELAY = 0;

    /**
     * Message that begins a run; while it is still queued, startCheck and retry refuse to start
     * another.
     */
    private static final int MSG_UPDATE_ACCOUNT = 1;

    /**
     * Message carrying one step's result: arg1 is the index of the item to start next, and the
     * item just finished is arg1 - 1.
     */
    private static final int MSG_UPDATE_ACCOUNT_COMPLETE = 2;

    private Context mContext;

    private PageHome mPageHome;

    private List<AccountCheckItem> mCheckItems;

    /**
     * True between onCheckStart and onCheckComplete. It is set only when the driver handles its
     * first message, so a queued but unhandled start leaves it false; that is why callers also
     * check hasMessages.
     */
    private boolean mIsChecking;

    /* 首页颜色 */
    private int mHomePageColor[];

    /**
     * Driver tied to one starting account; it is replaced when startCheck gets a different account
     * and cleared by abort.
     */
    private AnimationDriver mDriver;

    /**
     * Built from the from account and the fetched account when the result with index 1 arrives. It
     * is reset to null before each run so a new run never reads the old path.
     */
    private ColorPath mColorPath;

    private CheckEventListener mCheckEventListener;

    
    /**
     * Milliseconds between item steps; also given to setMinInterval on the account request.
     */
    private static final int CHECK_ANIM_DURATION = 1000;

    /**
     * A null result tells onCheckComplete2 that the run succeeded.
     */
    public static final URSException UPDATE_OK = null;

    /**
     * Result handed to onCheckComplete2 when a running check is aborted.
     */
    public static final URSException CHECK_MANUAL_ABORT = new URSException(0, 0, (String) null);

    /**
     * Receives events in run order: onCheckStart2 once, then onItemCheckStart and
     * onItemCheckComplete for the items, then onCheckComplete2 with null on success, an error, or
     * CHECK_MANUAL_ABORT.
     */
    public static interface CheckEventListener {

        void onCheckStart2(Account account);

        void onItemCheckStart(AccountCheckItem item);

        void onItemCheckComplete(AccountCheckItem item);

        void onCheckComplete2(URSException result, Account from);

    }

    public CheckAnimator(PageHome home) {
        mPageHome = home;
        // The application context is used to build the check items and to read the request label
        // string.
        mContext = ApplicationManager.getApplicationContext();
    }

    /**
     * 分析动画路径
     * 
     */
    private void anaylizeColorPath(Account from, Account to) {
        mColorPath = ColorPath.anaylize(from, to);
    }

    /**
     * 指定条目的ViewHolder
     */
    private PageHome.CheckItemViewHolder getCheckItemVH(int checkId) {
        ViewGroup list = getListView();
        if (list == null) {
            return null;
        }
        // checkId is used as a child position in the list, not as an item type, so the order of
        // the view's children must follow the step order the handler drives.
        return (PageHome.CheckItemViewHolder) list.getChildAt(checkId).getTag();
    }

    /**
     * 检测列表
     */
    private ViewGroup getListView() {
        return mPageHome.securityCheckList;
    }

    /**
     * Run after every completion so the next run starts with every item idle.
     */
    private void resetCheckItemState() {
        for (AccountCheckItem item : mCheckItems) {
            item.setState(AccountCheckItem.CheckState.IDLE);
        }
    }

    /**
     * Lets the driver report CHECK_MANUAL_ABORT if a check is running and cancels any color
     * transition through an event. It then drops the driver, so getFromAccount returns null and
     * retry does nothing until startCheck is called again.
     */
    public void abort() {
        if (mDriver != null) {
            mDriver.abort();
            ColorManager.abort();
            mDriver= null;
        }
    }

    /**
     * Looks up by item type, not by position; returns null when no item has that type.
     */
    public AccountCheckItem findCheckItemById(int id) {
        for (AccountCheckItem item : mCheckItems) {
            if (item.getType() == id) {
                return item;
            }
        }
        return null;
    }

    public List<AccountCheckItem> getCheckItems(final Account from) {
        // A null account counts as type 1. Type 1 adds human auth and safe mobile, type 2 adds
        // human auth and emergency mobile, and any other type adds neither; password strength and
        // login history are added for every type.
        final int sortType = from == null ? 1 : from.getAccountType();
        mCheckItems = new ArrayList<AccountCheckItem>(4);

        switch (sortType) {
            case 1:
                mCheckItems.add(new CheckItemHumanAuth(mContext));
                mCheckItems.add(new CheckItemSafeMobile(mContext));
                break;

            case 2:
                mCheckItems.add(new CheckItemHumanAuth(mContext));
                mCheckItems.add(new CheckItemEmergencyMobile(mContext));
                break;
        }

        mCheckItems.add(new CheckItemPwdStrength(mContext));
        mCheckItems.add(new CheckItemLoginHistory(mContext));
        Collections.sort(mCheckItems, new Comparator<AccountCheckItem>() {

            @Override
            public int compare(AccountCheckItem lhs, AccountCheckItem rhs) {
                // Orders items by each type's position in the type-1 order array, or in the mobile
                // order array for every other type. For example, types at index 0 and index 2
                // compare as -2, so the first goes ahead.
                int[] order = (sortType == 1) ? AccountConsts.CHECK_ORDER_EMAIL : AccountConsts.CHECK_ORDER_MOBILE;
                return Toolkits.indexInArray(order, lhs.getType()) - Toolkits.indexInArray(order, rhs.getType());
            }
        });
        return mCheckItems;
    }

    public Account getFromAccount() {
        return mDriver == null ? null : mDriver.getFrom();
    }

    public int[] getHomePageColor() {
        // Level-1 colors until syncHomePageColor or a color step stores an array.
        return mHomePageColor == null ? RiskResources.getColorsForLevel(1) : mHomePageColor;
    }

    public boolean isChecking() {
        return mIsChecking;
    }

    /**
     * The listener is told before the items are reset to IDLE, so item states are still those of
     * the finished run when it runs.
     */
    public void onCheckComplete(URSException result, Account from) {
        mIsChecking = false;
        if (mCheckEventListener != null) {
            mCheckEventListener.onCheckComplete2(result, from);
        }
        resetCheckItemState();
    }

    public void onCheckStart(Account from) {
        mIsChecking = true;
        if (mCheckEventListener != null) {
            mCheckEventListener.onCheckStart2(from);
        }
    }

    public void retry() {
        if (mDriver == null) {
            return;
        }
        // Reruns only when idle with no start queued. restart reuses the last target and alternate
        // accounts, so a run begun with ACCOUNT_ONLINE fetches again.
        if (!isChecking() && !mDriver.hasMessages(MSG_UPDATE_ACCOUNT)) {
            mColorPath = null;
            mDriver.restart();
        }
    }

    public void setOnCheckEventListener(CheckEventListener listener) {
        mCheckEventListener = listener;
    }

    /**
     * 开始补充安全信息，整个过程有四步:
     * <ol>
     * <li>请求当前最新的账户信息</li>
     * <li>将返回结果与本地存储的账户信息合并</li>
     * <li>更新账户到数据库</li>
     * <li>分析结果，启动动画</li>
     * </ol>
     * 
     * @param from
     *            - 执行安全扫描动画的起始账户
     * @param to
     *            - 用于设置的账户
     * @param alternateAccount
     *            - 当安全检测发生异常而结束时，则使用{@code alternateAccount}代替{@code to}
     *            来执行动画。
     * @return 如果正在执行检测，则返回{@code false}，否则返回{@code true}
     */
    public boolean startCheck(Account from, Account to, Account alternateAccount) {
        // The driver is keyed by this account, so null is rejected at once.
        if (from == null) {
            throw new NullPointerException("The from account is null");
        }
        // A driver is reused only for an equal from account. Otherwise the old driver is aborted,
        // which may fire onCheckComplete with CHECK_MANUAL_ABORT, and mIsChecking is cleared for
        // the new one.
        if (mDriver == null || !from.equals(mDriver.getFrom())) {
            if (mDriver != null) {
                mDriver.abort();
            }
            mDriver = new AnimationDriver(this, from);
            mIsChecking = false;
        }
        // Returns false while a run is active or its start message is still queued.
        if (!mIsChecking && !mDriver.hasMessages(MSG_UPDATE_ACCOUNT)) {
            mColorPath = null;
            mDriver.start(to, alternateAccount);
            return true;
        }
        return false;
    }

    /**
     * 开始条目检查动画
     */
    public void startItemCheckAnim(int checkId) {
        // Binds the item's holder to the checking state using the driver's from account, so
        // mDriver must exist here.
        PageHome.CheckItemViewHolder checkItemVH = getCheckItemVH(checkId);
        checkItemVH.bindChecking(mDriver.getFrom());
        if (mCheckEventListener != null) {
            mCheckEventListener.onItemCheckStart(checkItemVH.checkItem);
        }
    }

    /**
     * 停止条目动画，且展示检测项的检测结果
     */
    public void stopItemCheckAnim(int checkId, Account from) {
        PageHome.CheckItemViewHolder checkItemVH = getCheckItemVH(checkId);
        checkItemVH.bindDone(from);
        /* 设置新的颜色 */
        if (mColorPath != null) {
            // Color flag for this item from the path. A flag of 0 leaves colors and status text
            // unchanged; any other value picks that level's colors, starts a transition through a
            // ColorManager event and sets the matching risk text.
            int changeFlag = mColorPath.getFlag(checkId);
            if (changeFlag != 0) {
                mHomePageColor = RiskResources.getColorsForLevel(changeFlag);
                ColorManager.transitColors(mHomePageColor);
                mPageHome.setStatusText(RiskResources.getRiskTextId(changeFlag));
            }
        }
        if (mCheckEventListener != null) {
            mCheckEventListener.onItemCheckComplete(checkItemVH.checkItem);
        }
    }

    public void syncHomePageColor(int[] homePageColor) {
        this.mHomePageColor = homePageColor;
    }

    /**
     * 根据现有的账户数据，立即更新所有检测项，无动画
     * 
     * @param from
     *            - 账户
     */
    public void updateCheckItemsNow(Account from) {
        // A null account does nothing, not even a completion callback.
        if (from == null) {
            return;
        }
        ViewGroup list = getListView();
        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = list.getChildAt(i);
            // Only children tagged with a check item holder are bound; the others are skipped.
            if (child.getTag() instanceof PageHome.CheckItemViewHolder) {
                ((PageHome.CheckItemViewHolder) child.getTag()).bindDone(from);
            }
        }
        // Completes with a null result, the same as a successful run, which also resets the item
        // states.
        onCheckComplete(null, from);
    }

    /**
     * Steps through the items by message. Built without a Looper, the Handler uses the Looper of
     * the thread that creates it, and its steps and UI calls run there.
     */
    @Keep
    private static class AnimationDriver extends Handler {

        /**
         * Set by abort. Once true, schedule and both HTTP callbacks drop their results, so no
         * further step runs.
         */
        private boolean isDestory;

        private CheckAnimator mCheckAnimator;

        private Account mFromAccount;

        private Account mToAccount;

        private Account mAlternateAccount;

        /**
         * Index from the last handled message; abort uses it to stop that item's animation.
         */
        private int mCheckingIndex;

        public AnimationDriver(CheckAnimator checkAnimator, Account from) {
            mCheckAnimator = checkAnimator;
            mFromAccount = from;
        }

        private void updateAccount(final int checkingIndex) {
            // Captured at call time, so the response is merged with the same account the request
            // was built from.
            final Account from = mFromAccount;
            int accountType = from.getAccountType();
            int nextIndex = checkingIndex + 1;
            // The result is scheduled with nextIndex, so handleMessage stops this item and starts
            // the following one. The request label is the email string for type 1 and the mobile
            // string otherwise.
            Http
                    .newAsyncBuilder(new AsyncHttpCallback() {
        
                        @Override
                        public void onSuccess(Object result, AsyncCommsBuilder builder, int requestId, Object object) {
                            Account account = (Account) result;
                            if (isDestory) {
                                return;
                            }
                            // tn is read before fill and set back after it, so the server's tn
                            // survives even if fill copies the local one over it. The merged
                            // account is then marked active and its token recomputed.
                            String tn = account.getTn();
                            account.fill(from);
                            account.setActived(1);
                            account.setTn(tn);
                            account.updateRealToken();
                            // If upsertAccount returns -1, the run ends at once with a local
                            // database error. Otherwise the next step waits CHECK_ANIM_DURATION
                            // and an update event is posted.
                            if (AccountManager
                                    .getInstance()
                                    .upsertAccount(account) != -1) {
                                account.getSafeEvaulateItems().setRiskLevel(account.getRiskLevel());
                                schedule(nextIndex, new HandlerObj(account), CHECK_ANIM_DURATION);
                                AppUtils.postEvent(new CommonEvent(AppEvent.ACCOUNT_UPDATED_BY_SAFETY_CHECK, account));
                            } else {
                                schedule(nextIndex, new HandlerObj(new AppLocalHttpError(AppLocalHttpError.WRITE_ACCOUNT_INTO_DB_FAIL,
                                        "Write account to db fail")), NO_DELAY);
                            }
                        }
        
                        @Override
                        public void onError(URSException ex, AsyncCommsBuilder builder, int requestId, Object context) {
                            if (isDestory) {
                                return;
                            }
                            // Network errors end the run without delay; handleMessage sees a
                            // result that is not an Account.
                            schedule(nextIndex, new HandlerObj(ex), NO_DELAY);
                        }
                    })
                    .setMinInterval(CHECK_ANIM_DURATION)
                    .parallel()
                    .notInterruptCallback()
                    .want(Account.class)
                    .post(mCheckAnimator.mContext.getString(accountType == 1 ? R.string.action_email_account_info1
                            : R.string.action_mobile_account_info1), new ReqGetUserInfo(from, true));
        }

        public void abort() {
            isDestory = true;
            removeCallbacksAndMessages(null);
            if (mCheckAnimator.isChecking()) {
                mCheckAnimator.stopItemCheckAnim(mCheckingIndex, mFromAccount);
                mCheckAnimator.onCheckComplete(CHECK_MANUAL_ABORT, mFromAccount);
            }
        }

        public Account getFrom() {
            return mFromAccount;
        }

        public Account getTo() {
            return mToAccount;
        }

        @Override
        public void handleMessage(Message msg) {
            
            ViewGroup list = mCheckAnimator.getListView();
            // arg1 is 0 for the start message and the next item index for result messages.
            int checkingIndex = mCheckingIndex = msg.arg1;
            int nextIndex = checkingIndex + 1;
            switch (msg.what) {
                case MSG_UPDATE_ACCOUNT:
                    /*
                     * 开始检测
                     */
                    mCheckAnimator.onCheckStart(mFromAccount);
                    mCheckAnimator.startItemCheckAnim(checkingIndex);
                    // An identity match with the ACCOUNT_ONLINE marker chooses a network fetch;
                    // any other target is used as it is after one step delay.
                    if (mToAccount == Account.ACCOUNT_ONLINE) {
                        //从网络获取目标账户
                        updateAccount(checkingIndex);
                        break;
                    }
                    schedule(nextIndex, new HandlerObj(mToAccount), CHECK_ANIM_DURATION);
                    break;

                case MSG_UPDATE_ACCOUNT_COMPLETE:
                    /*
                     * 判断是否继续
                     */
                    HandlerObj _msg = (HandlerObj) msg.obj;
                    // Trace with 4 list children: the start message handles index 0. Results at 1,
                    // 2 and 3 stop items 0 to 2 and start items 1 to 3. The result at 4 stops item
                    // 3 and, since 4 is not below 4, completes the run.
                    if (_msg.isAccountUpated()) {
                        Account toAccount = (Account) _msg.updateResult;
                        // The path is computed once, at the first result and before item 0 is
                        // stopped, so every stop in this run can read it.
                        if (checkingIndex == 1) {
                            mCheckAnimator.anaylizeColorPath(mFromAccount, toAccount);
                        }
                        mCheckAnimator.stopItemCheckAnim(checkingIndex - 1, toAccount);
                        if (checkingIndex < list.getChildCount()) {
                            mCheckAnimator.startItemCheckAnim(checkingIndex);
                            schedule(nextIndex, _msg, CHECK_ANIM_DURATION);
                        } else {
                            // The new account becomes the from account, so a later startCheck with
                            // an equal account reuses this driver.
                            mFromAccount = toAccount;
                            mCheckAnimator.onCheckComplete(UPDATE_OK, toAccount);
                        }
                    } else {
                        // On failure the current item shows the old account, and the listener gets
                        // the error together with the alternate account.
                        mCheckAnimator.stopItemCheckAnim(checkingIndex - 1, getFrom());
                        mCheckAnimator.onCheckComplete((URSException) _msg.updateResult, mAlternateAccount);
                    }
                    break;
            }
        }

        public void restart() {
            start(mToAccount, mAlternateAccount);
        }

        public void schedule(int checkIndex, HandlerObj msg, int delayMillis) {
            if (isDestory) {
                return;
            }
            Message obtainMessage = obtainMessage(MSG_UPDATE_ACCOUNT_COMPLETE, checkIndex, NO_DELAY, msg);
            sendMessageDelayed(obtainMessage, delayMillis);
        }

        /**
         * Fetch-online variant: the given account becomes the alternate account used on failure.
         */
        public void start(Account from) {
            start(Account.ACCOUNT_ONLINE, from);
        }

        /**
         * Resets the index and queues the start message; onCheckStart runs only when that message
         * is handled.
         */
        public void start(Account to, Account alternateAccount) {
            mCheckingIndex = 0;
            mToAccount = to;
            mAlternateAccount = alternateAccount;
            obtainMessage(MSG_UPDATE_ACCOUNT).sendToTarget();
        }

        /**
         * Holds either an Account, meaning the step succeeded, or an error that ends the run;
         * isAccountUpated tells them apart by type.
         */
        @Keep
        private class HandlerObj {
            HandlerObj(Object msg) {
                updateResult = msg;
            }

            boolean isAccountUpated() {
                return updateResult instanceof Account;
            }

            Object updateResult;
        }
    }

}
