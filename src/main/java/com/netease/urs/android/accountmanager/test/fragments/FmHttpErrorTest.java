/*
 * Test screen that builds a server error from the typed code and shows the dialog that the error
 * factory picks for it. An empty field gives a 403 account error with sample text; otherwise the
 * typed number becomes the code of a plain AppSvrError. The close listener receives the error and
 * its code when the dialog closes.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;

import ray.toolkit.pocketx.tool.Toolkits;

public class FmHttpErrorTest extends ThemeFragment {
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_http_error, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText codeField = (EditText) view.findViewById(R.id.code);
        view.findViewById(R.id.show_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSvrError err;
                // TextUtils.isEmpty treats both null and zero-length text as empty.
                if (TextUtils.isEmpty(codeField.getText())) {
                    err = new AppSvrAccountError(403, "", "{text: 帐号XXXX在XXXX已失效}");
                } else {
                    // -1 is the value given to Toolkits.asInt for text it cannot read as an int.
                    err = new AppSvrError(Toolkits.asInt(codeField.getText().toString(), -1), "服务器消息", "{message: 服务器消息}");
                }
                // The factory chooses the creator from the error passed in, so the 403 account
                // error and a plain AppSvrError can lead to different dialogs.
                HttpErrorDialogCreator p = HttpErrorDialogCreatorFactory.createCreator(FmHttpErrorTest.this, err);
                p.setDialogCloseListener(new HttpErrorDialogCreator.OnDialogCloseListener() {
                    @Override
                    public void onDialogClosed(URSException e, int errCode) {
                        Object[] logArgs = {e, errCode};
                    }
                });
                // The close listener is set before show so that it is in place when the dialog
                // closes.
                p.show();
            }
        });
    }
}
