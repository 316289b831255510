/*
 * Shows the signed-in account's login history as a paged list, one page per request. Showing the
 * empty hint starts an asynchronous POST for page 1, and its success callback hands the response
 * to onPageLoaded. Later pages come from loadItems, which blocks on a synchronous request. Both
 * paths use the endpoint picked by getHistoryAction. Abnormal entries are drawn in the danger
 * color, and an extra menu entry opens FmLoginManage unless the secure-mobile binder first asks
 * the user to bind a phone.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.BaseFmHistory;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.IHistoryItem;
import com.netease.urs.android.accountmanager.library.LoginHistoryItem;
import com.netease.urs.android.accountmanager.library.RespLoginHistory;
import com.netease.urs.android.accountmanager.library.req.ReqPagingList;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SecureMobileBinder;
import com.netease.urs.android.accountmanager.tools.http.URLBuilderImpl;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.http.HttpMethod;

import java.util.Arrays;
import java.util.List;

/**
 * 登录历史记录。
 */
public class FmLoginHistory extends BaseFmHistory {

    /**
     * Created in onCreate; the menu-click and fragment-result handlers dereference it, so they
     * rely on onCreate having run first.
     */
    private SecureMobileBinder secureMobileBinder;

    @Override
    public void showEmptyHint() {
        super.showEmptyHint();
        // After the base class shows its hint, page 1 is requested; the minimum interval throttles
        // repeated triggers of this request.
        loadHistory();
    }

    private void loadHistory() {
        Http.newAsyncBuilder(this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progressDialog)
                .setMockEnabled(false)
                .setMockResult(new RespLoginHistory(createMockHistory()))
                .want(RespLoginHistory.class)
                .post(getHistoryAction(), new ReqPagingList(1))
        ;
    }

    /**
     * Reads the account at call time, so the async first page and the synchronous later pages
     * always use the same rule for choosing the endpoint.
     */
    private String getHistoryAction() {
        // account type 1 is an e-mail account, anything else is a mobile account
        return getString(AccountManager.getCurrentAccount().getAccountType() == 1 ?
                R.string.action_login_history_4email : R.string.action_login_history_4mobile);
    }

    /**
     * Resolves a color resource through the application context rather than the fragment's own
     * resources.
     */
    private int getColorById(int color) {
        return getAppContext().getResources().getColor(color);
    }

    @Override
    protected String getTipText() {
        return getString(R.string.tip_login_history);
    }

    /**
     * Builds three identical entries stamped with the current time in seconds; for example, 5000
     * ms becomes 5.
     */
    List<LoginHistoryItem> createMockHistory() {
        return Arrays.asList(
                new LoginHistoryItem(0, "浙江杭州", System.currentTimeMillis() / 1000L, "梦幻西游"),
                new LoginHistoryItem(0, "浙江杭州", System.currentTimeMillis() / 1000L, "梦幻西游"),
                new LoginHistoryItem(0, "浙江杭州", System.currentTimeMillis() / 1000L, "梦幻西游")
        );
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItems) {
        super.addMenuItems(menuItems);
        menuItems.add(new MenuItem(MenuItem.Type.TEXT, R.string.title_login_manage));
    }

    @Override
    protected List<? extends IHistoryItem> loadItems(int startPage) {
        URSException error = null;
        try {
            // Blocks the calling thread and returns the items of the requested page directly from
            // the parsed response.
            return Http.newSyncBuilder()
                    .want(RespLoginHistory.class)
                    .<RespLoginHistory>read(HttpMethod.POST,
                            new URLBuilderImpl().getURL(getHistoryAction()),
                            new ReqPagingList(startPage))
                    .getItems();
        } catch (URSException e) {
            error = e;
        } catch (Exception ee) {
            // Any other exception is wrapped so callers only ever see URSException; because
            // loadItems declares no throws clause, URSException must be unchecked.
            error = URSException.from(ee);
        }
        // Every path that reaches this point went through one of the catch blocks, so the captured
        // error is rethrown instead of returning an empty page.
        if (error != null) {
            throw error;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        secureMobileBinder = new SecureMobileBinder(this);
    }

    @Override
    public void onSuccess(Object data, AsyncCommsBuilder builder, int responseAction, Object result) {
        super.onSuccess(data, builder, responseAction, result);
        // The cast relies on data being the RespLoginHistory that loadHistory asked for.
        onPageLoaded(((RespLoginHistory) data));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object dataBundle) {
        super.onFragmentResult(requestCode, resultCode, dataBundle);
        // Forwards every fragment result so the binder can finish a binding flow that it started
        // from the menu click.
        secureMobileBinder.onBindResult(requestCode, resultCode, dataBundle);
    }

    @Override
    public void onMenuItemClick2(MenuItem item) {
        super.onMenuItemClick2(item);
        // The manage page opens only when the binder needs no bind prompt for "login_manage";
        // otherwise the click goes no further here.
        if (item.resId == R.string.title_login_manage && secureMobileBinder.shouldPromptBind("login_manage") == false) {
            startFragment(new Intent(getAppContext(), FmLoginManage.class));
        }
    }

    @Override
    protected void onBindItem(VHHistoryItem vh, IHistoryItem item) {
        super.onBindItem(vh, item);
        LoginHistoryItem info = (LoginHistoryItem) item;
        // For abnormal entries, both the tag circle and the text use the danger color; other
        // entries use getCircleColor and the secondary text color.
        if (info.isAbnormal()) {
            vh.tagView.setCircleColor(getColorById(R.color.danger));
            vh.contentView.setTextColor(getColorById(R.color.danger));
        } else {
            vh.tagView.setCircleColor(getCircleColor(info));
            vh.contentView.setTextColor(getColorById(R.color.textSecondary));
        }
    }

    @Override
    protected int getCircleColor(IHistoryItem item) {
        // Repeats the abnormal check so that any base-class caller of getCircleColor also gets the
        // danger tint for abnormal login entries.
        return (item instanceof LoginHistoryItem)&&((LoginHistoryItem)item).isAbnormal()
                ? getResources().getColor(R.color.danger)
                : super.getCircleColor(item)
                ;
    }

    @Override
    protected boolean isPaged() {
        // Returning true lets the base class fetch further pages through loadItems.
        return true;
    }

}
