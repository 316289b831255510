/*
 * Entry screen for the safe question feature: it inflates the activated layout, and its action
 * button opens the input screen where three questions are chosen and answered.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

public class FmSafeQuestion extends ThemeFragment{

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fm_safe_question_actived, container, false);
        // Each tap starts a fresh input screen with a bare intent that carries no extras.
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getAppContext(), FmSafeQuestionInput.class);
                startFragment(intent);
            }
        });
        return view;
    }

    @Override
    public String getTitleText(){
        return getString(R.string.title_safe_question);
    }
}
