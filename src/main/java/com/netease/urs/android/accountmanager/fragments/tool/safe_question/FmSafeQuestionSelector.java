/*
 * Lists the preset safe questions, minus those already picked on the input screen, and returns the
 * tapped one. The target slot index arrives as _IK_INDEX and the picked questions as _IK_ARG1. A
 * row tap reads the row's text, sends it back with that index as a SelectResult with result code
 * -1, and then finishes.
 */
package com.netease.urs.android.accountmanager.fragments.tool.safe_question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Toolkits;

public class FmSafeQuestionSelector extends ThemeFragment implements View.OnClickListener{
    /**
     * The slot on the input screen being filled; it is read once in onCreate and copied into every
     * result.
     */
    private int selectedIndex;

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fm_safe_question_selector, container, false);
        ListView listView = (ListView)view.findViewById(R.id.list_questions);
        listView.setAdapter(new Adapter());
        return view;
    }

    @Override
    public String getTitleText(){
        return getString(R.string.title_select_safe_question);
    }

    @Override
    public void onClick(View v){
        // The row's text is the question itself, so no lookup by position is needed.
        TextView tv = (TextView)v.findViewById(R.id.tv_question);
        setResult(-1, new SelectResult(selectedIndex, tv.getText().toString()));
        finish();
    }

    public static class SelectResult{
        public int questionIndex;
        public String question;

        public SelectResult(int index, String question){
            this.questionIndex = index;
            this.question = question;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        selectedIndex = getArguments().getInt("_IK_INDEX");
    }

    private class Adapter extends BaseAdapter{
        List<String> questions = null;

        Adapter(){
            // The full list comes from the safe_questions string array; availableQuestions then
            // replaces it with the filtered list.
            final String[] tmp = getResources().getStringArray(R.array.safe_questions);
            questions = Arrays.asList(tmp);
            questions = availableQuestions();
        }

        /**
         * With no picked questions the full list is returned unchanged. Otherwise each question
         * equal to one already picked is dropped, so two picked questions that appear in the array
         * remove two rows.
         */
        private List<String> availableQuestions(){
            ArrayList<String> preseted = getArguments().getStringArrayList("_IK_ARG1");
            if (Toolkits.isListEmpty(preseted))
                return questions;
            List<String> available = new ArrayList<>(questions.size());
            for (String question : questions){
                if (!preseted.contains(question))
                    available.add(question);
            }
            return available;
        }

        @Override
        public int getCount(){
            return Toolkits.listSize(questions);
        }

        @Override
        public Object getItem(int position){
            return questions.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            if (null == convertView){
                convertView = LayoutInflater.from(getAppContext()).inflate(R.layout.row_safe_question, parent, false);
                // The listener is set once per inflated row; recycled rows keep it and only get
                // new text.
                convertView.setOnClickListener(FmSafeQuestionSelector.this);
            }
            String question = (String)getItem(position);
            TextView tv = (TextView)convertView.findViewById(R.id.tv_question);
            tv.setText(question);
            return convertView;
        }
    }
}
