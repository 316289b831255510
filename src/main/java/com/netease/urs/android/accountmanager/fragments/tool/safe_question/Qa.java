/*
 * A serializable question and answer pair, passed in an intent extra from the input screen to the
 * verify screen and matched there by equals.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.text.TextUtils;

import java.io.Serializable;

public class Qa implements Serializable{
    private String question;
    private String answer;

    @Override
    public boolean equals(Object obj){
        // A pair whose own question or answer is empty equals nothing, not even an identical pair,
        // so a blank retyped answer never matches in checkAnswers.
        if (obj instanceof Qa){
            if (TextUtils.isEmpty(question)
                    || TextUtils.isEmpty(answer))
                return false;
            Qa other = (Qa)obj;
            return question.equals(other.question)
                    && answer.equals(other.answer);
        }
        return super.equals(obj);
    }

    public String getAnswer(){
        return answer;
    }

    public String getQuestion(){
        return question;
    }

    public void setAnswer(String answer){
        this.answer = answer;
    }

    public void setQuestion(String question){
        this.question = question;
    }

    public Qa(String question, String answer){
        this.question = question;
        this.answer = answer;

    }

    public Qa(){}
}
