/*
 * Final screen shown after the questions are saved; both its action button and the back key call
 * close().
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

public class FmSetSafeQuestionSuccess extends ThemeFragment implements OnBackPressListener{


    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fm_set_safe_question_success, container, false);
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                close();
            }
        });
        return view;
    }

    @Override
    public String getTitleText(){
        return getString(R.string.title_safe_question);
    }

    /**
     * Returns true after calling close(), reporting the back key as handled by this screen.
     */
    @Override
    public boolean onBackPress(){
        close();
        return true;
    }

}
