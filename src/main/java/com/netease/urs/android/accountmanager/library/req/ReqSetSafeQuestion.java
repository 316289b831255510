/*
 * Saves up to three security questions and answers through the setSecuQues endpoint by flattening
 * the Qa list into numbered fields.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.fragments.tool.safe_question.Qa;
import com.netease.urs.android.accountmanager.library.RespSuccess;

import java.util.ArrayList;

public class ReqSetSafeQuestion extends BaseHttpReqBundle {

    public String question1;
    public String answer1;
    public String question2;
    public String answer2;
    public String question3;
    public String answer3;

    /**
     * The list must be non-null. Entries fill pairs 1 to 3 in list order. Extra entries fall to
     * the default branch and are dropped, and missing entries leave the later pairs null. Example:
     * four entries fill all three pairs and ignore the fourth; one entry sets only question1 and
     * answer1.
     */
    public ReqSetSafeQuestion(ArrayList<Qa> list) {
        int i = 0;
        for (Qa answer : list) {
            switch (i) {
                case 0:
                    this.question1 = answer.getQuestion();
                    this.answer1 = answer.getAnswer();
                    break;
                case 1:
                    this.question2 = answer.getQuestion();
                    this.answer2 = answer.getAnswer();
                    break;
                case 2:
                    this.question3 = answer.getQuestion();
                    this.answer3 = answer.getAnswer();
                    break;
                default:
                    break;
            }
            i += 1;
        }
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/setSecuQues";
    }
}
