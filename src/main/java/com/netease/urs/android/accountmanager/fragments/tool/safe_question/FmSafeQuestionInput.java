/*
 * Lets the user pick and answer three safe questions, then passes them on for confirmation.
 * Tapping a slot opens FmSafeQuestionSelector for a result. The returned question is written into
 * that slot and recorded in the answers map, keyed by slot index. That map survives state saving,
 * is replayed on rebuild, and is sent to the selector so questions already picked are hidden. The
 * action button runs validate and starts the verify screen only when every slot passes.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.TextWatcherAdapter;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FmSafeQuestionInput extends ThemeFragment implements View.OnClickListener{
    private SafeQuestionInputManager inputManager;
    /**
     * The request code is the class name's hash, so it stays the same across runs;
     * onFragmentResult ignores results that carry any other code.
     */
    static final int REQUEST_SELECT_QUESTION = FmSafeQuestionInput.class.getName().hashCode();
    private static final int MAX_ANSWER_LENGTH = 50;
    /**
     * Maps slot index to the question text picked for that slot, not to the typed answer. It is
     * saved under _IK_ARG1 in onSaveInstanceState and reloaded in onCreateContentView.
     */
    private HashMap<Integer, String> answers = new HashMap<>();
    /**
     * True only while restoreAnswers replays saved questions; during that time MyQuestionView
     * neither clears the answer field nor pops up the date picker.
     */
    private boolean restoringAnswers;

    @Override
    public String getTitleText(){
        return getString(R.string.title_set_safe_question);
    }

    @Override
    public void onClick(View v){
        if (inputManager.validate() != -1)
            return;
        Intent intent = new Intent(getAppContext(), FmSafeQuestionInputVerify.class);
        // A list of three Qa items in slot order; the verify screen finishes itself unless it
        // receives exactly three.
        intent.putExtra("_IK_ARG1", inputManager.collectAnswers());
        startFragment(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("_IK_ARG1", answers);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fm_safe_question, container, false);
        if (null != savedInstanceState){
            Serializable serializable = savedInstanceState.getSerializable("_IK_ARG1");
            answers = (HashMap<Integer, String>)serializable;
        }
        inputManager = new SafeQuestionInputManager(view);
        inputManager.restoreAnswers(answers);
        view.findViewById(R.id.action).setOnClickListener(this);
        return view;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object data){
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_QUESTION){
            // -1 is the result code the selector sets when a row is tapped; any other code leaves
            // the slots unchanged.
            if (resultCode == -1 && data instanceof FmSafeQuestionSelector.SelectResult){
                FmSafeQuestionSelector.SelectResult result = (FmSafeQuestionSelector.SelectResult)data;
                inputManager.setQuestionAt(result.questionIndex, result.question);
                // Keyed by slot, so a later pick for the same slot replaces the earlier one in
                // saved state and in the selector's exclusion list.
                answers.put(result.questionIndex, result.question);
            }
        }
    }

    @Override
    public boolean isScrollable(){
        return true;
    }

    private static final int NO_ERROR = -1;

    private class SafeQuestionInputManager implements View.OnClickListener{
        MyQuestionView[] questionViews;
        final int[] layoutIds = {R.id.layout_aq0, R.id.layout_aq1, R.id.layout_aq2};

        SafeQuestionInputManager(View parent){
            bindViews(parent);
            showSelectHints();
        }

        private void bindViews(View parent){
            questionViews = new MyQuestionView[layoutIds.length];
            int i = 0;
            for (int id : layoutIds){
                MyQuestionView view = new MyQuestionView(getFragmentManager(), parent.findViewById(id));
                questionViews[i] = view;
                // The tag holds the slot index, 0 to 2, which onClick reads back to tell the
                // selector which slot is being filled.
                view.view.setTag(i++);
                view.view.setOnClickListener(this);
            }
        }

        void showSelectHints(){
            for (MyQuestionView qv : questionViews){
                qv.questionText.setText("点击选择安全问题");
            }
        }

        /**
         * Returns the first error code found, or NO_ERROR. The per-slot checks run first, in slot
         * order, so the duplicate check only ever compares answers at least two characters long.
         * For answers "ab", "cd", "ab" it flags slots 0 and 2 and returns ERROR_DUPLICATE.
         */
        int validate(){
            for(int i = 0; i < questionViews.length; i++){
                MyQuestionView view = questionViews[i];
                int error = view.validateAnswer();
                if (error != NO_ERROR){
                    view.showError(error);
                    return error;
                }
            }
            // 检查问题答案不重复
            for (QuestionView v1 : questionViews){
                for (QuestionView v2 : questionViews){
                    if (v1 != v2 && v1.getAnswer().equals(v2.getAnswer())){
                        int error = QuestionView.ERROR_DUPLICATE;
                        v1.showError(error);
                        v2.showError(error);
                        new DuplicateErrorClear(v1.answerInput, v2.answerInput);
                        return error;
                    }
                }
            }
            return NO_ERROR;
        }

        @Override
        public void onClick(View v){
            int index = (int)v.getTag();
            Intent intent = new Intent(getAppContext(), FmSafeQuestionSelector.class);
            intent.putExtra("_IK_INDEX", index);
            // Its own task, so the selector's finish() closes it alone and hands the pick back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every picked question is listed, including the one in the slot being edited, so the
            // selector leaves all of them out.
            if (answers.size() > 0)
                intent.putStringArrayListExtra("_IK_ARG1", new ArrayList<String>(answers.values()));
            startFragmentForResult(REQUEST_SELECT_QUESTION, intent);
        }

        void setQuestionAt(int index, String question){
            if (index >= 0 && index < questionViews.length)
                questionViews[index].setQuestionText(question);
        }

        void restoreAnswers(HashMap<Integer, String> answers){
            if (null == answers)
                return;
            restoringAnswers = true;
            for (Map.Entry<Integer, String> entry : answers.entrySet())
                setQuestionAt(entry.getKey(), entry.getValue());
            restoringAnswers = false;
        }

        ArrayList<Qa> collectAnswers(){
            ArrayList<Qa> answers = new ArrayList<>();
            for(QuestionView view : questionViews){
                Qa answer = new Qa();
                answer.setQuestion(view.questionText.getText().toString());
                answer.setAnswer(view.answerInput.getText().toString());
                answers.add(answer);
            }
            return answers;
        }
    }

    enum QuestionType{NORMAL, DATE}

    /**
     * A slot on the input screen that tracks whether a question has been chosen and whether its
     * answer is free text or a date.
     */
    private class MyQuestionView extends QuestionView{
        /**
         * Set by the first setQuestionText call and never cleared; until then validateAnswer
         * reports ERROR_NOT_SELECTED.
         */
        boolean answered;
        QuestionType currentType = QuestionType.NORMAL;

        MyQuestionView(FragmentManager fragmentManager, View view){
            super(fragmentManager, view);
        }

        /**
         * Switching between free text and date input empties the answer unless slots are being
         * restored. The field is then set up for the new type and takes focus.
         */
        public void onTypeChanged(QuestionType from, QuestionType to){
            if (!restoringAnswers)
                answerInput.setText("");
            configureInput(to == QuestionType.DATE, true);
        }

        @Override
        public void setQuestionText(String s){
            super.setQuestionText(s);
            answered = true;
            QuestionType newType = resolveType(s);
            if (newType != currentType){
                onTypeChanged(currentType, newType);
                currentType = newType;
            }
            else
                answerInput.getInputView().requestFocus();
            // Date questions open the picker at once, whether or not the type changed, except
            // while slots are being restored.
            if (newType == QuestionType.DATE && !restoringAnswers)
                showDatePicker();
        }

        /**
         * Checks by character count. A question never chosen gives ERROR_NOT_SELECTED, 1 character
         * gives ERROR_TOO_SHORT, 51 gives ERROR_TOO_LONG, and 2 to 50 pass. A date from the picker
         * is eight characters, so it passes once set.
         */
        public int validateAnswer(){
            if (!answered)
                return ERROR_NOT_SELECTED;
            int len = answerInput.getText().length();
            if (len < 2)
                return ERROR_TOO_SHORT;
            if (len > MAX_ANSWER_LENGTH)
                return ERROR_TOO_LONG;
            return NO_ERROR;
        }

        QuestionType resolveType(String question){
            if (containsBirthday(question))
                return QuestionType.DATE;
            return QuestionType.NORMAL;
        }
    }

    /**
     * Attached to the two fields that hold the same answer. On the first text change in either
     * field it clears both errors and removes itself from both.
     */
    private class DuplicateErrorClear extends TextWatcherAdapter{
        private XEditView[] views;

        DuplicateErrorClear(XEditView... attached){
            views = attached;
            if (null != attached){
                for (XEditView view : attached){
                    view.setExternalTextWatcher(this);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s){
            if (null != views){
                for (XEditView view : views){
                    view.setError(null);   // 输入变化后清除 error 提示
                    view.setExternalTextWatcher(null); // 销毁监听对象
                }
            }
        }
    }
}
