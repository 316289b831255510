/*
 * Verification request carrying three security questions and their answers for an account.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.tool.Toolkits;

public class ReqVerifyQuestion extends BaseJsonRequest {

    String question1;
    String question2;
    String question3;
    String answer1;
    String answer2;
    String answer3;

    public ReqVerifyQuestion(Account account, String[] list, String[] answers) {
        super(account);
        // Fields are set only when both arrays are non-null and hold exactly three items each.
        // Otherwise all six fields stay null and the error is logged through Tracker, with each
        // array joined by semicolons. Example: two questions with three answers is logged and sets
        // nothing.
        if (list != null && answers != null && list.length == 3 && answers.length == 3) {
            this.question1 = list[0];
            this.question2 = list[1];
            this.question3 = list[2];
            this.answer1 = answers[0];
            this.answer2 = answers[1];
            this.answer3 = answers[2];
        } else
            Tracker.logErrorMessage("ReqVerifyQuestion", "verify question params wrong q[%s], a[%s]",
                    Toolkits.concat(";", list), Toolkits.concat(";", answers));

    }
}
