/*
 * Confirmation screen: it shows the three questions passed from the input screen, asks for each
 * answer again, and submits only if every retyped pair matches one of the passed pairs. The list
 * is read in onCreate and the slots are bound in onViewCreated. A successful request marks the
 * current account as having safe questions and opens the success screen.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.req.ReqSetSafeQuestion;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import java.util.ArrayList;
import java.util.List;

public class FmSafeQuestionInputVerify extends HttpCallbackFragment implements View.OnClickListener{
    private ProgressButton submitButton;
    /**
     * Filled by bindQuestions in the order of the passed answers, so slot i shows question i.
     */
    private List<QuestionView> questionViews = new ArrayList<>(3);
    private ArrayList<Qa> answers;

    private void submitAnswers(){
        ReqSetSafeQuestion req = new ReqSetSafeQuestion(answers);
        Http.newAsyncBuilder(this)
                .setProgress(submitButton)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL).build().request(req);
    }

    /**
     * Builds a Qa from each slot's question and retyped answer and looks it up with indexOf, which
     * calls Qa.equals. An empty answer never matches, and the first slot without a match gets the
     * error and ends the check.
     */
    private boolean checkAnswers(){
        for (QuestionView view : questionViews){
            String question = view.questionText.getText().toString();
            String answer = view.answerInput.getText().toString();
            Qa sqa = new Qa(question, answer);
            if (answers.indexOf(sqa) < 0){
                view.answerInput.showError("答案错误", true);
                return false;
            }
        }
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fm_safe_question, container, false);
        return view;
    }

    @Override
    public String getTitleText(){
        return getString(R.string.title_confirm_safe_question);
    }

    @Override
    public void onClick(View v){
        if (checkAnswers())
            submitAnswers();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        answers = (ArrayList<Qa>) getArguments().getSerializable("_IK_ARG1");
        // The layout has exactly three slots and bindQuestions indexes them by position, so any
        // other count closes the screen.
        if (null == answers || answers.size() != 3)
            finish();
    }

    @Override
    public void onSuccess(Object t, AsyncCommsBuilder request, int srcId, Object results){
        super.onSuccess(t, request, srcId, results);
        // The account flag is changed and saved only when it was not already set; the success
        // screen opens either way.
        if (!AccountManager.getCurrentAccount().isSafeQuestionSet()){
            AccountManager.getCurrentAccount().setIsSafeQuestionSet(true);
            AccountManager.getInstance().updateSelectedAccount();
        }

        final Intent intent = new Intent(getAppContext(), FmSetSafeQuestionSuccess.class);
        startFragment(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        submitButton = (ProgressButton)view.findViewById(R.id.action);
        submitButton.setOnClickListener(this);
        bindQuestions(view);
    }

    private void bindQuestions(View parent){
        final int [] layoutIds = {R.id.layout_aq0, R.id.layout_aq1, R.id.layout_aq2};
        int i = 0;
        for (Qa ans : answers){
            // layoutIds has three entries, so this loop relies on the size check in onCreate.
            QuestionView view = new MyQuestionView(getFragmentManager(), parent.findViewById(layoutIds[i++]));
            questionViews.add(view);
            view.setQuestionText(ans.getQuestion());
        }
    }

    private class MyQuestionView extends QuestionView{

        MyQuestionView(FragmentManager fragmentManager, View view){
            super(fragmentManager, view);
            // Questions cannot be changed on this screen, so the ic_enter icon is hidden.
            view.findViewById(R.id.ic_enter).setVisibility(View.GONE);
        }

        @Override
        public void setQuestionText(String s){
            super.setQuestionText(s);
            // Birthday questions get the date picker input, but unlike the input screen the field
            // does not take focus.
            configureInput(containsBirthday(s), false);
        }
    }
}
