/*
 * Shows a full-screen dialog explaining how real-name information is used, with one part of the
 * text colored and a confirm view that closes it.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;

public class RealNameRationaleDialog extends Dialog {

    /**
     * Uses a dedicated dialog style from resources.
     */
    public RealNameRationaleDialog(@NonNull Context context) {
        super(context, R.style.RealNameRationaleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_real_name_rationale);
        Window w = getWindow();
        if (w != null) {
            // Applied after setContentView so the window fills the screen; skipped if the dialog
            // has no window.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        findViewById(R.id.dialog_real_name_rationale_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String content = "1.网易游戏根据帐号的实名信息，是否成年以及审核状态，国家相关防沉迷政策，在游戏登录和使用中进行相应的限制。\n" +
                "2.实名信息作为帐号归属的判断依据，在帐号申诉时会作为重要的参考依据。\n" +
                "3.实名信息设置后不可更改，请谨慎认真填写。";
        // The span offsets 93 and 104 are character indices into content, so editing any earlier
        // text shifts the colored range. SPAN_EXCLUSIVE_INCLUSIVE also colors text later inserted
        // at the span's end.
        SpannableString spannableString = new SpannableString(content);
        // highlights the first clause of item 3
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF031A),
                93,
                104,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.dialog_real_name_rationale_content_tv)).setText(spannableString);
    }
}
