/*
 * Verifies the account with three security questions. onCreate splits the secure auth content on
 * ';' into questions. The view binds each question to one of three answer layouts. A click
 * collects all three answers, stopping at the first empty one, then posts the questions and
 * answers in the same order. Empty or malformed question data shows the forbidden error.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyQuestion;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

/**
 * 安全问题校验
 */
public class FmVerifySafeQuestion extends BaseSecureVerifyFragment implements View.OnClickListener {

    /**
     * Set in onCreate. It stays null when the auth content is empty, and bindQuestions then shows
     * the forbidden error again.
     */
    private String[] questions;

    /**
     * One layout per question. Their order matches the question order and the order of the answers
     * array sent to the server.
     */
    private int[] answerLayoutIds = {
            R.id.layout_aq0,
            R.id.layout_aq1,
            R.id.layout_aq2
    };

    private ProgressButton verifyButton;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_question, container, false);

        bindQuestions(view, questions);

        verifyButton = view.findViewById(R.id.action);
        verifyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Null means an empty answer was found and already marked, so nothing is sent.
        final String[] answers = collectAnswers(getView());
        if (answers == null) {
            return;
        }

        Http.builder(this).setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(verifyButton.setProgressToken(-1))
                .want(RespSuccess.class).post(getString(R.string.action_verify_question), new ReqVerifyQuestion(getAccount(), questions, answers));
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no auth content, the forbidden error is shown and questions stays null.
        if (TextUtils.isEmpty(getSecureAuthContent())) {
            showForbiddenError();
            return;
        }

        // For example, "q1;q2;q3" gives three questions. Any other count is rejected later by
        // bindQuestions.
        questions = getSecureAuthContent().split(";");
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        super.onSuccess(result, requestBuilder, what, extra);
        verify();
    }

    private void bindQuestions(View vRoot, String[] questions) {
        // Exactly as many questions as answer layouts are needed. Any other count shows the
        // forbidden error and leaves the layouts unbound.
        if (questions == null || questions.length != answerLayoutIds.length) {
            showForbiddenError();
            return;
        }

        int index = 0;
        // index pairs the i-th layout with the i-th question. This is safe because the lengths
        // were checked equal above.
        for (int layoutId : answerLayoutIds) {
            View vItem = vRoot.findViewById(layoutId);
            ((TextView) vItem.findViewById(R.id.tv_question))
                    .setText(questions[index]);

            ((XEditView) vItem.findViewById(R.id.input_anwser))
                    .getInputView().setHint("请输入答案");
            index++;
        }
    }

    private String[] collectAnswers(View vRoot) {
        // The array has one slot per layout, so answers[i] answers questions[i].
        String[] answers = new String[answerLayoutIds.length];
        int index = 0;
        for (int layoutId : answerLayoutIds) {
            XEditView answerView = vRoot.findViewById(layoutId).findViewById(R.id.input_anwser);
            // Stops at the first empty answer, so later fields are not checked or marked on that
            // click.
            if(TextUtils.isEmpty(answerView.getText().toString())){
                answerView.showError(getString(R.string.error_empty_answer), true);
                return null;
            }

            answers[index] = answerView.getText().toString();
            index ++;
        }

        return answers;
    }

    @Override
    public String getDisplayName(Context ctx) {
        return "问题验证";
    }
}
