/*
 * A three-segment code entry. Each segment is inflated from view_mbcard_code and pairs a colored
 * label, filled by setCoordinate, with an EditText for the answering code. init creates the
 * segments and keeps their labels and fields in two parallel lists in child order, so a list index
 * is also the child index used by the watcher and setError. Typing three characters moves focus to
 * the next segment, and any edit clears that segment's error highlight. getMBCode returns the
 * entered texts in segment order.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.URSWarnException;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

public class MbCardInputView extends LinearLayout {

    /**
     * Filled by init in the same order as the child views are added.
     */
    private List<TextView> textViews = new ArrayList<>(SEGMENT_COUNT);
    private List<EditText> editTexts = new ArrayList<>(SEGMENT_COUNT);
    private String[] coordinate;
    static final int SEGMENT_COUNT = 3;
    private boolean ready = false;

    public MbCardInputView(Context context) {
        this(context, null);
    }

    /**
     * Hides the keyboard through the first focused field only. If no field has focus, nothing
     * happens.
     */
    public void hideKeyboard() {
        for (EditText editText : editTexts) {
            if (editText.isFocused()) {
                Androids.hideKeyBoard(editText);
                return ;
            }
        }
    }

    public void showKeyboard() {
        EditText editText = editTexts.get(0);
        editText.requestFocus();
        Androids.showKeyBoard(editText);
    }

    public String[] getCoordinate() {
        return coordinate;
    }

    public String[] getMBCode() {
        String[] codes = new String[editTexts.size()];
        int index  = 0;
        for (EditText editText : editTexts) {
            codes[index] = editText.getText().toString();
            index ++;
        }
        return codes;
    }


    /**
     * The array is stored before it is checked, so getCoordinate returns it even when it is
     * rejected. Exactly SEGMENT_COUNT entries fill the labels in order, while anything else, null
     * included, is reported through URSWarnException.
     */
    public void setCoordinate(String[] coordinate) {
        this.coordinate = coordinate;

        if (coordinate != null && coordinate.length == SEGMENT_COUNT) {
            for (int i = 0; i < coordinate.length; i++) {
                String coor = coordinate[i];
                TextView textView = textViews.get(i);
                textView.setText(coor);
            }
        }
        else {
            URSWarnException.throwException(MbCardInputView.class, "The coordinates of mibao card is invalid");
        }
    }

    private class MyTextWather extends TextWatcherAdapter {

        EditText editText;

        MyTextWather(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // The field's list position equals its segment's child index, because init adds both
            // in the same loop.
            int index = editTexts.indexOf(editText);
            View view = MbCardInputView.this.getChildAt(index);
            view.setSelected(false);
            // Reaching three characters jumps to the next field, while the last field keeps focus.
            if (s.length() == 3 && index < editTexts.size() - 1) {
                EditText newEditText = editTexts.get(index + 1);
                newEditText.requestFocus();
            }
        }
    }

    public void setError(int index) {
        // An index of -1 clears the highlight on every segment. An index below the child count
        // shakes that segment and marks it selected, which this view uses as its error state.
        if (index == -1) {// 清除所有错误
            for (int i = 0 ; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setSelected(false);
            }
        }
        else if (index < getChildCount()) {
            Androids.playShakeAnimation(getChildAt(index), 50);
            getChildAt(index).setSelected(true);
        }
    }
    public MbCardInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int space = getResources().getDimensionPixelOffset(R.dimen.space_l);
        // The colors array is indexed once per segment, so it needs at least SEGMENT_COUNT
        // entries.
        int[] colors = getResources().getIntArray(R.array.mbcard_coordinate_colors);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            View child = inflater.inflate(R.layout.view_mbcard_code, this, false);
            // Zero width with weight 1 gives every segment the same width. Each segment except the
            // last also gets a space_l right margin.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

            if (i != SEGMENT_COUNT - 1) {
                lp.rightMargin = space;
            }

            TextView textView = (TextView) child.findViewById(R.id.mbcard_textview);
            textViews.add(textView);
            textView.setTextColor(colors[i]);

            EditText editText = (EditText) child.findViewById(R.id.mbcard_edittext);
            editTexts.add(editText);
            editText.addTextChangedListener(new MyTextWather(editText));

            addView(child, lp);
        }
    }

    /**
     * Every other constructor chains down to this one, so init runs once per instance.
     */
    public MbCardInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Empties every field and returns focus to the first one.
     */
    public void clear() {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
        editTexts.get(0).requestFocus();
    }
}
