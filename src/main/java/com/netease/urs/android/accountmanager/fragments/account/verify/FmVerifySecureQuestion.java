/*
 * Verification step that uses security questions. onCreate splits the secure auth content on ";"
 * into questions, and the view fills the three answer layouts in order. Empty content, or any
 * count other than three, finishes the step with an error. Submit checks that all three answers
 * are at least two characters long and posts them with the questions. A successful response
 * finishes verification.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyQuestion;
import com.netease.urs.android.accountmanager.tools.AsyncCommsFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

public class FmVerifySecureQuestion extends BaseSecureVerifyFragment implements View.OnClickListener {
    /**
     * These are the three container layouts. Their order fixes both the question index in
     * showQuestions and the answer index in collectAnswers, and both loops rely on there being
     * exactly three.
     */
    private int answerLayoutIds[] = new int[]{
            R.id.layout_aq0,
            R.id.layout_aq1,
            R.id.layout_aq2};

    /**
     * Stays null when the secure auth content is empty; showQuestions then finishes with an error.
     */
    private String questions[];

    private ProgressButton submitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, content "a;b;c" gives three questions, and empty content ends the step at
        // once.
        if (TextUtils.isEmpty(getSecureAuthContent())) {
            finishWithError();
        } else {
            this.questions = getSecureAuthContent().split(";");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_question, container, false);

        showQuestions(view, questions);

        submitButton = view.findViewById(R.id.action);

        submitButton.setOnClickListener(this);
        return view;
    }

    private void showQuestions(View view, String[] questions) {
        // Exactly three questions are needed. String.split drops trailing empty strings, so "a;b;"
        // gives two and "a;b;c;d" gives four, and both finish with an error.
        if (questions != null && questions.length == 3) {
            int index = 0;
            for (int id : answerLayoutIds) {
                TextView textView = view.findViewById(id).findViewById(R.id.tv_question);
                textView.setText(questions[index]);
                index++;
            }
        } else {
            finishWithError();
        }
    }

    /**
     * Stops at the first answer that is empty or shorter than two characters, shows the error on
     * that field and returns null, so later fields are not checked. Otherwise it returns the
     * answers in layout order.
     */
    private String[] collectAnswers(View view) {
        String[] result = new String[3];
        int index = 0;
        for (int id : answerLayoutIds) {
            XEditView xEditView = view.findViewById(id).findViewById(R.id.input_anwser);
            String answer = xEditView.getText().toString();
            if (TextUtils.isEmpty(answer) || answer.length() < 2) {
                xEditView.showError(getString(R.string.error_empty_answer), true);
                return null;
            } else {
                result[index] = xEditView.getText().toString();
            }
            index++;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The fragment's root view is used because v is the clicked button, not the form.
        String[] answers = collectAnswers(getView());
        // Null means an error is already showing, so no request is sent. Otherwise the answers are
        // posted with the questions, limited by Const.REQUEST_MIN_INTERVAL, with progress shown on
        // the submit button.
        if (answers == null) {
            return;
        }

        ((AsyncHttpComms) AsyncCommsFactory.create(this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(submitButton.createProgress(-1))
                .want(RespSuccess.class))
                .post(getString(R.string.action_verify_question), new ReqVerifyQuestion(questions, answers));
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder comms,
                          int token, Object attach) {
        // The base success handling runs first, then the step reports completion.
        super.onSuccess(result, comms, token, attach);
        finishVerify();
    }

    @Override
    public boolean isSecureMode() {
        return true;
    }
}
