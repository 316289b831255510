/*
 * Shows the ID number and name passed in as arguments so the user can check them. Confirm submits
 * them as a real-name request, and modify returns to the previous page. Both values are read in
 * onCreate and bound to text views when the content view is built. On a successful response it
 * opens the success page in a new task, passing this page's task id so that page can close the
 * flow that led here.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.req.ReqSubmitRealname;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

public class FmRealNameVerifyConfirm extends HttpCallbackFragment implements View.OnClickListener {

    /**
     * Kept so submit can hand it to the request builder as the progress indicator.
     */
    private ProgressButton confirmButton;

    private String idNumber;
    private String name;
    /**
     * Set true when a request is sent and reset to false in both the error and success callbacks.
     */
    private boolean submitting;

    private void submit() {
        AppUtils.trackFragmentBehavior(this, "SetRealName");
        submitting = true;
        // The button shows progress while the request runs, and the minimum interval limits how
        // often repeated taps can fire the request.
        Http.newAsyncBuilder(this)
                .setProgress(confirmButton)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .build()
                .request(new ReqSubmitRealname(idNumber, name));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_realname_verify_confirm, container, false);
        TextView tvIdNumber = (TextView) view.findViewById(R.id.tv_id_number);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvIdNumber.setText(idNumber);
        tvName.setText(name);

        confirmButton = (ProgressButton) view.findViewById(R.id.action_confirm);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.action_modify).setOnClickListener(this);

        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_realname_verify);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_confirm:
                submit();
                break;
            case R.id.action_modify:
                goBack();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, since a null from getArguments() would throw here; _IK_ARG1
        // holds the ID number and _IK_ARG2 the name.
        idNumber = getArguments().getString("_IK_ARG1");
        name = getArguments().getString("_IK_ARG2");
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder from, int mode, Object arg) {
        super.onError(e, from, mode, arg);
        submitting = false;
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder from, int mode, Object arg) {
        super.onSuccess(result, from, mode, arg);
        submitting = false;
        Intent intent = new Intent(getAppContext(), FmRealNameVerifySuccess.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FmRealNameVerifySuccess reads this as its source task id and closes that task shortly
        // after its view is built.
        intent.putExtra("_IK_ARG1", FragmentNav.getTaskId(this));
        startFragment(intent);
    }

}
