/*
 * Shows a modal privacy-policy dialog and reports the user's choice to an optional
 * OnActionListener. The agree button reports onAgree and closes the dialog. The disagree button
 * steps through three stages, and its own label records the current stage: each stage changes the
 * title and shows a different agreement view. The final stage reports onExit and closes. Links
 * tapped in the agreement views are mapped to a document address and passed to onOpenAgreement.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.agreement.OnAgreementClickListener;
import com.netease.urs.android.accountmanager.widgets.agreement.UrAgreementTextView;

public class UserPrivacyDialog extends Dialog {

    private OnActionListener listener;

    public UserPrivacyDialog(@NonNull Context context) {
        super(context, R.style.UpdateDialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_privacy);
        // Applied after setContentView so the window spans the screen width and wraps its content
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        // With both outside touches and back cancelling disabled, only the buttons can close the
        // dialog.
        setCancelable(false);
        initViews();
    }

    /**
     * Optional. When it is null, the buttons still change stages and dismiss, but nothing is
     * reported.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.title_text);
        TextView agreeText = findViewById(R.id.ido_tv);
        TextView disagreeText = findViewById(R.id.no_ido_tv);
        TextView contentText = findViewById(R.id.content_text);
        UrAgreementTextView agreement1 = findViewById(R.id.tv_agreement);
        UrAgreementTextView agreement2 = findViewById(R.id.tv_agreement02);
        UrAgreementTextView agreement3 = findViewById(R.id.tv_agreement03);
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
            }
        });

        disagreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stage is read back from the label, so these literals must match each other
                // and the layout's initial text. A label matching none of them makes the button do
                // nothing.
                if (disagreeText.getText().toString().equals("不同意")) {
                    titleText.setText("您需要同意本隐私政策，才能继续使用");
                    disagreeText.setText("仍不同意");
                    contentText.setVisibility(View.GONE);
                    agreement1.setVisibility(View.GONE);
                    agreement2.setVisibility(View.VISIBLE);
                } else if (disagreeText.getText().toString().equals("仍不同意")) {
                    titleText.setText("我们将充分尊重并保护您的隐私");
                    disagreeText.setText("退出应用");
                    agreement1.setVisibility(View.GONE);
                    agreement2.setVisibility(View.GONE);
                    agreement3.setVisibility(View.VISIBLE);
                } else if (disagreeText.getText().toString().equals("退出应用")) {
                    if (listener != null) {
                        listener.onExit();
                    }
                    dismiss();
                }
            }
        });


        agreement1.setAgreementClickListener(agreementClickListener);
        agreement2.setAgreementClickListener(agreementClickListener);
        agreement3.setAgreementClickListener(agreementClickListener);
    }

    /**
     * Assigned as a field initializer during construction, so it is already set when onCreate
     * calls initViews. The url argument is matched as the link's displayed title. An unmatched
     * title leaves src null, and that null is still passed to the listener.
     */
    private final OnAgreementClickListener agreementClickListener = new OnAgreementClickListener() {
        @Override
        public void onAgreementClick(String originText, String url, boolean isAgreement) {
            String src = null;
            switch (url) {
                case "《网易邮箱帐号服务条款》":
                    src = "https://terms.example/iTerm/doc.html?id=541";
                    break;
                case "《网易手机帐号服务条款》":
                    src = "https://terms.example/iTerm/doc.html?id=542";
                    break;
                case "《网易帐号管家隐私政策》":
                    src = "https://terms.example/iTerm/doc.html?id=598";
                    break;
                case "《第三方SDK目录》":
                    src = "https://terms.example/iTerm/doc.html?id=603";
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onOpenAgreement(src);
            }
        }
    };

    public interface OnActionListener {
        void onAgree();

        void onOpenAgreement(String url);

        void onExit();
    }
}
