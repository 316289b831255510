/*
 * Lets the user confirm a scanned login by picking one of the stored accounts. onCreate copies the
 * accounts, reads the raw QR text and the ProductInfo passed by the scan screen, and orders the
 * accounts with type 1 first. onViewCreated shows the product icon and name, and the list adapter
 * binds each account to a row. Tapping a row calls loginWithAccount, which sends the QR text with
 * that account's token through URSdk and, on success, closes back to the scan screen.
 */
package com.netease.urs.android.accountmanager.fragments.qr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.image.Image;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.NeedLoginFragment;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.ProductInfo;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.ViewHolder;
import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 扫码登录
 * 展示产品信息、登录账号等基本信息供用户核对
 * 选择登录的账号后向服务器发送请求，并显示扫码登录结果
 */
public class FmQRLogin extends NeedLoginFragment implements AccountConsts {

    /**
     * A copy of the manager's accounts, so sorting never reorders the manager's own list; it is
     * null when the manager returns null.
     */
    private List<Account> accountList;
    private ProductInfo product;
    private String qrResult;

    private void showAppError() {
        HttpErrorDialogCreatorFactory.show(this, new AppSvrError(AppSvrAccountError.MOBILE_ACCOUNT_FROZEN, "", ""));
    }

    /*-----------------------------------------------------------------------------------------------------
     * C02. 账号选择
     *-----------------------------------------------------------------------------------------------------*/
    private class Adapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return Toolkits.listSize(accountList);
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated and given the click listener only once; recycled rows keep their
            // listener and get the new account through the view holder.
            if (convertView == null) {
                convertView = Androids.inflate(getAppContext(), R.layout.row_qr_account, parent);
                convertView.setOnClickListener(this);
            }
            ViewFinder.getViewHolder(convertView, VHAccount.class, (Account) getItem(position)).bind();
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Relies on the row's tag being the VHAccount set up in getView, whose data is the
            // bound account.
            VHAccount vh = (VHAccount) v.getTag();
            Account account = (Account) vh.getData();
            loginWithAccount(account);
        }
    }

    private static class VHAccount extends ViewHolder {
        @ViewAttrs(R.id.ic_account_type)
        public View accountTypeIcon;
        @ViewAttrs(R.id.tv_account_name)
        public TextView accountNameView;

        public VHAccount(View v) {
            super(v);
        }

        public void setActive(boolean active) {
            // Active rows are fully opaque with primary text colour; inactive rows are half
            // transparent with secondary text colour.
            accountTypeIcon.setAlpha(active ? 1.0f : 0.5f);
            accountNameView.setTextColor(accountNameView.getResources().getColor(active ? R.color.dark_text_primary : R.color.dark_text_secondary));
        }

        public void bind() {
            Account account = (Account) getData();
            // Type 1 gets the email icon and every other type the mobile icon; bind always marks
            // the row active.
            accountTypeIcon.setBackgroundResource(account.getAccountType() == 1 ? R.drawable.ic_email_color : R.drawable.ic_mobile_color);
            accountNameView.setText(account.getDisplayUsername());
            setActive(true);
        }
    }

    /*-----------------------------------------------------------------------------------------------------
     * C03. Life Cycle
     *-----------------------------------------------------------------------------------------------------*/
    private void showUnsupportedDialog() {
        new DialogBuilder(getAppActivity())
                .setMessage(getString(R.string.msg_unsupport_mobileqr))
                .addPositiveButton(getString(R.string.confirm), null)
                .show();
    }

    private void closeScreen() {
        close();
    }

    /**
     * Back to the scan screen, which scans again once visible.
     */
    private void resumeCapture() {
        close();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_scan);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountList = AccountManager.getInstance().getAccounts() == null ? null : new ArrayList<Account>(AccountManager.getInstance().getAccounts());
        qrResult = getArgumentsSafe().getString("_IK_QR_RESULT");
        product = (ProductInfo) getArgumentsSafe().getSerializable("_IK_PRODUCT");
        // Missing text or a missing product closes the screen at once, and the accounts are sorted
        // only when both are present.
        if (!Toolkits.notEmpty(qrResult, product)) {
            closeScreen();
            return;
        }
        sortAccounts();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iconView = (ImageView) view.findViewById(R.id.ic_product);
        TextView nameView = (TextView) view.findViewById(R.id.tv_product_name);
        // The product icon is loaded only when an image URL is present; otherwise the layout's own
        // image stays.
        if (!TextUtils.isEmpty(product.getImgUrl())) {
            Image.name(product.getImgUrl()).create(product.getImgUrl()).into(iconView);
        }
        nameView.setText(product.getProductName());
    }

    /**
     * 邮箱账号排在手机账号之前
     */
    private void sortAccounts() {
        if (!Toolkits.isListEmpty(accountList)) {
            // Type 1 is ordered before every other type; every other pair compares equal.
            // Collections.sort is stable, so equal accounts keep their original order, e.g. types
            // [2,1,3,1] become [1,1,2,3].
            Collections.sort(accountList, new Comparator<Account>() {
                @Override
                public int compare(Account lhs, Account rhs) {
                    int tl = lhs.getAccountType();
                    int tr = rhs.getAccountType();
                    if (tl != 1 && tr == 1) {
                        return 1;
                    }
                    if (tl == 1 && tr != 1) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    private void loginWithAccount(final Account account) {
        // Each tap is tracked and gets its own progress dialog, which is closed on either outcome.
        AppUtils.trackFragmentBehavior(this, "QRLogin");
        final ProgressDialog progressDialog = new ProgressDialog(getAppActivity()).setMessage(getString(R.string.msg_loading));
        progressDialog.onProgress();
        // Sends the QR text with the chosen account's token, with calls at least 500 ms apart. An
        // error shows a dialog and keeps this screen, so another account can be tried; success
        // shows a toast and closes back to the scan screen.
        URSdk.customize("ursapp_client", new URSAPICallback() {
            @Override
            public void onError(URSAPI module, int what, int statusCode, int loginType, String clientType, Object results, Object successArg) {
                progressDialog.onDone(false);
                if (Androids.isFragmentAlive(FmQRLogin.this)) {
                    UrsHelper.showError(FmQRLogin.this, module, what, statusCode, loginType, clientType, results, successArg);
                }
            }

            @Override
            public void onSuccess(URSAPI module, Object results, Object successArg) {
                progressDialog.onDone(true);
                if (Androids.isFragmentAlive(FmQRLogin.this)) {
                    Androids.shortToast(getAppContext(), getString(R.string.msg_login_confirmed));
                    resumeCapture();
                }
            }
        }).setMinInterval(500, TimeUnit.MILLISECONDS).build().qrAuthVerifyForMail(qrResult, account.getToken());
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter reads accountList, which onCreate has already filled and sorted.
        final View rootView = inflater.inflate(R.layout.fm_qr_account_select, container, false);
        ((ListView) rootView.findViewById(R.id.list_account)).setAdapter(new Adapter());
        return rootView;
    }
}
