/*
 * A six-digit numeric code entry field. An invisible EditText lies over a row of six square cells.
 * The EditText receives the keyboard input and is capped at six characters. A TextWatcher copies
 * every change into the cells, filling one cell with "*" per typed character. The raw digits stay
 * in the EditText and are read back through getPassword.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;

public class PasswordView extends FrameLayout {
    /**
     * Sets both the input length limit and the number of cells, so each allowed character has
     * exactly one cell.
     */
    static final int MAX_LENGTH = 6;
    PasswordTextLayout textLayout;
    private EditText editText;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The caret is moved to the end before each change, so edits always happen at the end
            // of the text and the cells fill from left to right.
            editText.setSelection(editText.getText().toString().length());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Passing true masks every filled cell with "*" instead of showing the digit.
            textLayout.setDisplayText(s.toString(), true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public String getPassword() {
        return editText.getText().toString();
    }

    private void initViews() {
        textLayout = new PasswordTextLayout(getContext());
        editText = new EditText(getContext());
        // Transparent background and text with no cursor hide the EditText, but it can still take
        // focus and key input.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
        // The limit keeps the text at six characters or fewer, so setDisplayText never has more
        // characters than cells.
        InputFilter[] filter = {new InputFilter.LengthFilter(MAX_LENGTH)};
        editText.setFilters(filter);
        editText.addTextChangedListener(textWatcher);

        // Both children are MATCH_PARENT wide and WRAP_CONTENT high. The EditText is added second,
        // so it sits on top and receives the touches.
        addView(textLayout, new LayoutParams(-1, -2));
        addView(editText, new LayoutParams(-1, -2));
    }

    /**
     * A horizontal row of MAX_LENGTH inflated TextView cells, with a grey vertical separator
     * between neighbouring cells.
     */
    private static class PasswordTextLayout extends LinearLayout {
        private Paint linePaint = new Paint();

        public PasswordTextLayout(Context context) {
            this(context, null);
        }

        public PasswordTextLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // A 1px grey stroke is used for the separators drawn in dispatchDraw.
            linePaint.setStrokeWidth(1);
            linePaint.setColor(0xFF888888);
            addDotViews();
        }

        private void addDotViews() {
            for (int i = 0; i < MAX_LENGTH; i++) {
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pay_pwd_textview, this, false);
                // Each cell is tagged with its position, from 0 to 5.
                textView.setTag(i);
                addView(textView);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The separator is drawn at the right edge of every cell except the last, so six cells
            // give five lines.
            for (int i = 0; i < getChildCount(); i++) {
                if (i == getChildCount() - 1)
                    break;
                View view = getChildAt(i);
                canvas.drawLine(view.getRight(), 0, view.getRight(),
                        canvas.getHeight(), linePaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Cells are square and one sixth of the available width. For example, 720px gives
            // 120px cells and a row 120px tall. Any remainder from the integer division, such as
            // 5px of 725, stays empty.
            int singleWidth = width / MAX_LENGTH;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getLayoutParams().width = singleWidth;
                getChildAt(i).getLayoutParams().height = singleWidth;
            }
            setMeasuredDimension(width, singleWidth);
        }

        /**
         * All cells are cleared first, then the first min(6, length) cells are filled. A shorter
         * text therefore empties the cells it no longer covers. An empty string leaves every cell
         * blank.
         */
        public void setDisplayText(String text, boolean security) {
            for (int i = 0; i < MAX_LENGTH; i++) {
                ((TextView) getChildAt(i)).setText("");
            }

            int length = text.length();
            for (int i = 0; i < Math.min(MAX_LENGTH, length); i++) {
                ((TextView) getChildAt(i)).setText(security ? "*" : String.valueOf(text.charAt(i)));
            }
        }
    }
}
