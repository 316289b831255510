/*
 * Wraps one question slot: a question label plus an answer field that is either typed or filled
 * from a date picker. setQuestionText updates the label, clears any error and sets the hint.
 * configureInput switches the field between typing and picker mode, and showError maps numeric
 * codes to messages. The input and verify screens both subclass it.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ray.toolkit.pocketx.tool.Androids;

public class QuestionView{
    /**
     * Marker searched for in question text to decide whether the answer is a date.
     */
    static final String BIRTHDAY = "生日";

    TextView questionText;
    XEditView answerInput;
    Context context;
    FragmentManager fragmentManager;
    View view;

    QuestionView(FragmentManager fragmentManager, View view){
        this.fragmentManager = fragmentManager;
        this.view = view;
        context = view.getContext();
        questionText = (TextView)view.findViewById(R.id.tv_question);
        answerInput = (XEditView)view.findViewById(R.id.input_anwser);
    }

    /**
     * These are the validation codes; any code not listed, including -1, makes showError clear the
     * error instead.
     */
    static final int ERROR_NOT_SELECTED = 1;
    static final int ERROR_TOO_SHORT = 2;
    static final int ERROR_TOO_LONG = 3;
    static final int ERROR_DUPLICATE = 4;

    /**
     * 错误状态码及显示
     * @param code 错误码
     */
    public void showError(int code){
        String err = null;
        switch(code){
            case ERROR_DUPLICATE:
                err = "问题答案不能相同，请重新输入";
                break;
            case ERROR_NOT_SELECTED:
                err = "请选择并填写安全问题";
                break;
            case ERROR_TOO_LONG:
            case ERROR_TOO_SHORT:
                // configureInput makes date fields non-focusable, so a length error on a date
                // field shows the date prompt instead of the length prompt.
                err = answerInput.getInputView().isFocusable()
                        ? "答案需要2-30个字符" : "请选择日期";
                break;
        }
        if (!TextUtils.isEmpty(err))
            answerInput.showError(err, true);
        else
            answerInput.setError(null);
    }

    public static boolean containsBirthday(String question){
        return question.contains(BIRTHDAY);
    }

    public void setQuestionText(String question){
        questionText.setText(question);
        answerInput.setError(null);
        answerInput.getInputView().setHint(getHint(question));
    }

    /**
     * In date mode the field cannot take focus or typing, and a tap opens the picker; in text mode
     * the tap listener is removed. The cursor moves to the end of any existing text in both modes.
     */
    void configureInput(boolean asDatePicker, boolean requestFocus){
        EditText et = answerInput.getInputView();
        et.setFocusable(!asDatePicker);
        et.setFocusableInTouchMode(!asDatePicker);
        et.setOnClickListener(!asDatePicker ? null : new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDatePicker();
            }
        });
        et.setSelection(et.getText().length());
        if (requestFocus)
            et.requestFocus();
    }

    /**
     * Allows dates from exactly 100 years before now up to now, so the earliest choice is the same
     * calendar day a century back.
     */
    public void showDatePicker(){
        long max = System.currentTimeMillis();
        long min;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(max);
        calendar.add(Calendar.YEAR, -100);
        min = calendar.getTimeInMillis();
        Dialog.Builder builder = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light){

            @Override
            public void onNegativeActionClicked(DialogFragment fragment){
                // Both actions run only while the dialog fragment is still alive, so a tap after
                // it is gone does nothing.
                if (Androids.isFragmentAlive(fragment)){
                    super.onNegativeActionClicked(fragment);
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment){
                if (Androids.isFragmentAlive(fragment)){
                    DatePickerDialog dialog = (DatePickerDialog)fragment.getDialog();
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    // Stores the date as eight digits, year then month then day; for example, 5
                    // March 1990 becomes 19900305.
                    answerInput.setText(dialog.getFormattedDate(format));
                    super.onPositiveActionClicked(fragment);
                }
            }
        }.dateRange(min, max);
        builder.positiveAction(context.getString(R.string.text_confirm))
                .negativeAction(context.getString(R.string.text_cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(fragmentManager, null);
    }

    /**
     * An empty question gives the generic answer hint, a birthday question gives the date hint,
     * and any other question gives a sample free-text answer.
     */
    public String getHint(String questionText){
        if (TextUtils.isEmpty(questionText))
            return context.getString(R.string.hint_answer);
        if (containsBirthday(questionText))
            return context.getString(R.string.hint_input_date);
        return "例：“李明”或者“limin" + "g”";
    }

    public String getAnswer(){
        return answerInput.getText().toString();
    }
}
