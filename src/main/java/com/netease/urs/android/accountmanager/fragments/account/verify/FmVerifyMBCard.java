/*
 * Verifies a security card. The server sends a list of cell coordinates in the secure auth
 * content, joined by ';'. The user fills in the value for each cell in MbCardInputView. Clicking
 * checks that every cell is filled, then posts the coordinates and codes. Error 454 means the card
 * data has expired. onError then tries to load new coordinates from the raw error response, and
 * closes the page if it cannot.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.RespVerifyMbCode;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyMbCode;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.widgets.MbCardInputView;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 密保验证
 */
public class FmVerifyMBCard extends BaseSecureVerifyFragment implements View.OnClickListener {

    private ProgressButton verifyButton;

    private MbCardInputView mbCardInput;

    /**
     * The server code for an expired card. Only onError checks it.
     */
    static final int ERROR_CODE_MBCARD_EXPIRED = 454;

    int errorIndex = -1;

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_verify_mbcard, container, false);
        // The coordinate list, joined by ';'. If it is empty, the forbidden error is shown and the
        // view is returned without a button listener, so onClick never runs with mbCardInput
        // unset.
        final String coordinate = getSecureAuthContent();
        if (TextUtils.isEmpty(coordinate)) {
            showForbiddenError();
            return view;
        }

        mbCardInput = view.findViewById(R.id.view_mbcard);
        // For example, "x;y;z" gives three cells.
        mbCardInput.setCoordinate(coordinate.split(";"));
        mbCardInput.showKeyboard();

        verifyButton = view.findViewById(R.id.action_verify);
        verifyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        final String[] code = mbCardInput.getMBCode();
        // A return of 0 or more marks that cell as an error and sends nothing. A return of -1
        // means every cell is filled.
        int emptyIndex = findFirstEmptyIndex(code);
        if (emptyIndex >= 0) {
            mbCardInput.setError(emptyIndex);
            return;
        }

        requestVerifyMbCode(code);
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        // On 454, the new coordinates are loaded from the raw response and the error still goes to
        // super.onError. If they cannot be loaded, a toast is shown and the page closes, skipping
        // super.
        if (e.getCode() == ERROR_CODE_MBCARD_EXPIRED) {
            String raw = AppSvrError.compatGetRawResponse(e);
            if (!updateCoordinate(raw)) {
                Androids.shortToast(getAppContext(), "密保卡过期，请重试");
                closePage(); //关闭当前页面
                return;
            }
        }

        super.onError(e, requestBuilder, what, extra);
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        super.onSuccess(result, requestBuilder, what, extra);
        // Runs verify() after the base success handling.
        verify();
    }

    private void requestVerifyMbCode(String[] code) {
        mbCardInput.hideKeyboard();
        // Sends the coordinates the input shows now, joined back with ';'. After a 454 update
        // these are the new cells, not the ones from the first auth content.
        Http.builder(this).setMockResult(new RespVerifyMbCode())
                .setProgress(verifyButton.setProgressToken(-1))
                .want(RespVerifyMbCode.class)
                .post(getString(R.string.action_verify_mbcode), new ReqVerifyMbCode(
                        getAccount(), Toolkits.concat(";", mbCardInput.getCoordinate()), code));
    }

    /**
     * Returns the index of the first null or empty code. A null array returns 0, so the first cell
     * is flagged. For {"12", "", "34"} it returns 1. For all cells filled it returns -1.
     */
    private int findFirstEmptyIndex(String[] codes) {
        if (codes == null) {
            return 0;
        }

        int index = 0;
        for (String code : codes) {
            if (TextUtils.isEmpty(code)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    private boolean updateCoordinate(String raw) {
        // A dead fragment returns false, which leads onError to the toast and close path.
        if(!Androids.isFragmentAlive(this)){
            return false;
        }

        try {
            // optString gives an empty string when "coordinateStr" is absent, so the empty check
            // below returns false.
            String coordinate = new JSONObject(raw).optString("coordinateStr");
            if(TextUtils.isEmpty(coordinate)){
                return false;
            }

            // New coordinates replace the grid, and the old entries are cleared so the user starts
            // over on the new cells.
            mbCardInput.setCoordinate(coordinate.split(";"));
            mbCardInput.clear();

            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public String getDisplayName(Context ctx) {
        return "密保校验";
    }
}
