/*
 * A composite text input: a RelativeLayout that builds an EditText row from a layout resource
 * named in its XML attributes. It can also add an icon, an animated divider background and, in
 * support-label mode, a helper/error line underneath. The constructor keeps the styled attributes
 * in a shared TypedArray field. initViews, applyInputStyle and the IconView and SupportLabel
 * constructors all read that array before it is recycled, and layoutViews then adds the built
 * views. Focus and text events from the EditText pass through internal listeners that clear the
 * label and toggle the clear button, then reach the caller's listener or watcher. startCountdown
 * drives a once-per-second task posted on the action text view.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.drawable.DividerDrawable;
import com.rey.material.util.ThemeUtil;
import com.rey.material.util.ViewUtil;

import ray.toolkit.pocketx.annotation.XLogout;
import ray.toolkit.pocketx.tool.Androids;

/**
 * 输入框，支持倒计时
 */
@XLogout(0)
public class XEditView extends RelativeLayout implements InputView {
    private static final int LABEL_SUPPORT = 1;
    private int labelMode = 0;

    /**
     * Starts at -1 and is raised to 0 in applyInputStyle when no width attribute is given;
     * setupDivider uses it as the divider's pixel height below the content.
     */
    private int dividerWidth = -1;


    /**
     * View that receives the divider background and mirrors the EditText's focus as its selected
     * state: the inflated layout, or the icon row in inline icon mode.
     */
    private View container;

    private EditText input;
    private TextView actionText;
    private SupportLabel supportLabel;
    private View inputLayout;
    private View clearButton;
    private IconView iconView;
    /**
     * Only ICON_INLINE is compared directly; any other position value takes the overlay branches
     * in initViews and onMeasure.
     */
    private static final int ICON_INLINE = 1;
    private static final int ICON_OVERLAY = 2;
    private static final int NONE = 0;
    private ColorStateList normalColor;
    private ColorStateList focusedColor;
    private boolean useDividerPadding;

    /**
     * Gap in pixels between the content and the divider, set once in applyInputStyle and added to
     * the container's bottom padding by setupDivider.
     */
    private int dividerTop;
    private int nextFocusId;
    private boolean clearErrorOnInput;
    private DividerDrawable divider;
    /**
     * Seconds left in the running countdown; countdownTask decrements it after each tick and stops
     * once it drops below zero.
     */
    private int countdown;
    /**
     * Text restored on the action view when a countdown ends or is reset; only startCountdown
     * assigns it, from the text shown at that moment.
     */
    private String defaultActionText;

    private String countdownFormat;
    private OnFocusChangeListener externalFocusListener;
    private TextWatcher externalTextWatcher;

    /**
     * One countdown tick, first posted by startCountdown and then reposted every 1000 ms. For
     * startCountdown(3) the ticks show 3, 2, 1 and 0 about a second apart, and the fourth tick
     * restores the saved text.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Fixes the layout width at the current measured width so the view does not resize as
            // the number of digits changes.
            ViewGroup.LayoutParams lp = actionText.getLayoutParams();
            if (lp.width != actionText.getWidth()) {
                lp.width = actionText.getWidth();
                actionText.setLayoutParams(lp);
            }

            if (!TextUtils.isEmpty(countdownFormat)) {
                // A negative start value shows as 0: startCountdown(-5) shows 0 once, countdown
                // becomes -6 and the saved text returns on that same tick. Without a format, the
                // text stays unchanged for the whole countdown.
                actionText.setText(String.format(countdownFormat, countdown < 0 ? 0 : countdown));
            }
            countdown--;
            if (countdown >= 0) {
                actionText.postDelayed(countdownTask, 1000);
            } else {
                actionText.setText(defaultActionText);
                // Re-enables the action view that startCountdown disabled; resetActionText does
                // the same when it stops a countdown early.
                actionText.setEnabled(true);
            }
        }
    };

    /**
     * Installed on the EditText rather than on this view, so the View passed to the external
     * listener is the EditText itself.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (clearErrorOnInput) {
                if (hasFocus && labelMode == LABEL_SUPPORT)
                    setError(null);
            }
            if (container != null)
                container.setSelected(hasFocus);
            if (externalFocusListener != null)
                externalFocusListener.onFocusChange(v, hasFocus);
        }
    };

    /**
     * Attached to the EditText in initViews. The error is cleared before each edit, and the
     * caller's watcher always sees each callback after that.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (clearErrorOnInput) {
                if (supportLabel != null) {
                    setError(null);
                }
            }
            if (externalTextWatcher != null)
                externalTextWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (externalTextWatcher != null)
                externalTextWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (externalTextWatcher != null)
                externalTextWatcher.afterTextChanged(s);
            if (clearButton != null) {
                // INVISIBLE rather than GONE keeps the button's space, so the row does not shift
                // when the first character is typed or the last is deleted.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    public XEditView(Context context) {
        this(context, null);
    }

    public TextView getActionView() {
        return actionText;
    }

    public EditText getInputView() {
        return input;
    }

    @Override
    public CharSequence getText() {
        return input.getText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * In overlay icon mode the support label is indented by the icon's measured width plus its
     * horizontal margins, so the label lines up with the text. Example: a 24 px icon with margins
     * 0 and 8 gives 32 px of left padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (iconView != null) {
            if (iconView.iconPosition == ICON_OVERLAY) {
                if (supportLabel != null) {
                    int left = ((MarginLayoutParams) iconView.getLayoutParams()).leftMargin + ((MarginLayoutParams) iconView.getLayoutParams()).rightMargin;
                    supportLabel.setPadding(iconView.getMeasuredWidth() + left, supportLabel.getPaddingTop(), supportLabel.getPaddingRight(), supportLabel.getPaddingBottom());
                }
            }
        }

    }

    public void setActionText(CharSequence str) {
        if (actionText != null) {
            actionText.setText(str);
        }
    }

    /**
     * Also enables the action view, so calling setEnabled(true) during a countdown makes the
     * action clickable again before the countdown ends.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (input != null) {
            input.setEnabled(enable);
        }
        if (actionText != null) {
            actionText.setEnabled(enable);
        }
    }

    public void setError(String error) {
        showError(error, false);
    }

    /**
     * Ignored outside support-label mode; an empty string clears the label through showHelperText.
     */
    public void setHelper(String helper) {
        if (this.labelMode != LABEL_SUPPORT) {
            return;
        }
        supportLabel.showHelperText(helper);

    }

    public void setOnActionViewClickListener(OnClickListener listener) {
        if (actionText != null) {
            actionText.setOnClickListener(listener);
        }
    }

    /**
     * Stores the listener instead of attaching it; focusListener calls it after its own work, with
     * the EditText's focus changes.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        externalFocusListener = listener;
    }

    @Override
    public void setText(CharSequence str) {
        input.setText(str);
    }

    /**
     * Requires divider, which applyInputStyle creates inside initViews; setupDivider(container)
     * runs after it there. The bottom padding reserves room for the gap and the divider line, e.g.
     * a dividerTop of 4 and a width of 2 give 6 px.
     */
    public void setupDivider(View view) {
        // add custom divider
        view.setPadding(0, 0, 0, dividerTop + dividerWidth);
        divider.setInEditMode(isInEditMode());
        // Animation is off while the drawable becomes the background so its first state shows
        // without an animation, then turned back on for later focus changes.
        divider.setAnimEnable(false);
        ViewUtil.setBackground(view, divider);
        divider.setAnimEnable(true);
    }

    public XEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order is fixed: attributes must be obtained before initViews, because IconView and
     * SupportLabel read the same field while they are built. It is recycled right after, and
     * layoutViews only adds the views that were built.
     */
    public XEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.XEditView);
        labelMode = attributes.getInt(28, 0);
        nextFocusId = attributes.getResourceId(23, -1);
        clearErrorOnInput = attributes.getBoolean(24, true);
        initViews(context, attrs);
        attributes.recycle();
        layoutViews();
    }

    /**
     * Valid only during the constructor; after recycle() nothing may read it, including later
     * calls to applyInputStyle or new IconView or SupportLabel instances.
     */
    private TypedArray attributes;

    /**
     * Everything depends on the layout resource attribute. Without it no child view is created, so
     * input stays null, and getText, setText, clear and hideKeyboard cannot be used.
     */
    private void initViews(Context context, AttributeSet attrs) {
        int inputLayoutResource = attributes.getResourceId(22, 0);
        if (inputLayoutResource != 0) {
            inputLayout = LayoutInflater.from(getContext()).inflate(inputLayoutResource, this, false);
            int editTextId = attributes.getResourceId(21, R.id.sc_input_view_id);
            input = (EditText) inputLayout.findViewById(editTextId);
            // A generated id keeps several instances built from the same layout from sharing one
            // EditText id, which would make their saved view states collide.
            input.setId(View.generateViewId());
            input.setOnFocusChangeListener(focusListener);
            input.setHint(attributes.getString(17));
            ColorStateList hintColor = attributes.getColorStateList(18);
            if (hintColor != null) {
                input.setHintTextColor(hintColor);
            }
            // inputType and maxLength are read straight from the android namespace of the
            // AttributeSet; absent values return -1 and are skipped.
            int inputType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "inputType", -1);

            if (inputType >= 0) {
                input.setInputType(inputType);
            }

            int maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
            if (maxLength >= 0) {
                // Replaces any filters the inflated EditText had with a single length filter.
                InputFilter filters[] = {new InputFilter.LengthFilter(maxLength)};
                input.setFilters(filters);
            }
            input.addTextChangedListener(textWatcher);

            if (nextFocusId != -1) {
                // On Enter, focus moves to the view with nextFocusId in this view's parent. It
                // must be one of the EditText types, or an InputView, which gets hideKeyboard().
                input.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                                (event.getAction() == KeyEvent.ACTION_UP)) {
                            View to = ((View) (getParent())).findViewById(nextFocusId);
                            if (to instanceof EditText) {
                                ((EditText) to).requestFocus();
                            } else if (to instanceof com.rey.material.widget.EditText) {
                                ((com.rey.material.widget.EditText) to).requestFocus();
                            } else if (to instanceof InputView) {
                                ((InputView) to).hideKeyboard();
                            }
                            // Only the key-up of Enter is consumed; the key-down returns false and
                            // keeps its default handling.
                            return true;
                        } else return false;
                    }
                });

            }

            // Only vertical padding is applied; the left and right padding of the EditText are set
            // to 0.
            int padding = attributes.getDimensionPixelOffset(20, 0);
            input.setPadding(0, padding, 0, padding);

            applyInputStyle(context, attrs, input);
            initClearButton();


            // The action view is optional; when the layout lacks it, setActionText,
            // setOnActionViewClickListener and the countdown methods do nothing.
            int actionTextId = attributes.getResourceId(1, R.id.sc_inner_action_view_id);
            actionText = (TextView) inputLayout.findViewById(actionTextId);
            if (actionText != null) {
                String defaultActionText = attributes.getString(16);
                actionText.setText(defaultActionText);
                countdownFormat = attributes.getString(2);
            }

            container = inputLayout;
            // add icon
            int iconDrawableId = attributes.getResourceId(11, NONE);
            // The icon and the inflated layout are placed in a new horizontal row, and inputLayout
            // is repointed at that row so layoutViews adds the row.
            if (iconDrawableId != NONE) {
                iconView = new IconView(getContext(), iconDrawableId);
                LinearLayout l = new LinearLayout(getContext());
                l.setGravity(Gravity.CENTER_VERTICAL);
                l.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp;
                // Without a size attribute (-1) or with 0, the icon wraps its width and fills
                // the row's height.
                if (iconView.iconSize <= 0) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    lp = new LinearLayout.LayoutParams(iconView.iconSize, iconView.iconSize);
                }

                // Inline mode moves the divider and selected state to the whole row, running under
                // the icon too; overlay mode keeps them on the inner layout, so the divider starts
                // after the icon.
                if (iconView.iconPosition == ICON_INLINE) {
                    container = l;
                } else {

                    lp.topMargin = dividerTop;
                }
                lp.rightMargin = iconView.rightMargin;
                lp.topMargin = 1;
                l.addView(iconView, lp);


                // Zero width with weight 1 lets the input take all space the icon leaves in the
                // row.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                l.addView(inputLayout, lp);
                inputLayout = l;
            }

            // The support label's RelativeLayout rules refer to this id, so the row or inflated
            // root must have one.
            if (inputLayout.getId() == View.NO_ID) {
                inputLayout.setId(R.id.sc_input_layout_id);
            }

            labelMode = attributes.getInt(28, 0);
            if (labelMode == LABEL_SUPPORT) {
                supportLabel = new SupportLabel(getContext(), attributes);
            }


            setupDivider(container);

        }
    }

    /**
     * The input layout fills the width; the support label sits below it and shares its left and
     * right edges.
     */
    private void layoutViews() {
        // layout
        if (inputLayout != null) {
            Object[] objs = new Object[1];
            objs[0] = inputLayout;
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(inputLayout, lp);
        }
        if (supportLabel != null) {
            int inputLayoutId = inputLayout.getId();
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, inputLayoutId);
            lp.addRule(RelativeLayout.ALIGN_LEFT, inputLayoutId);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, inputLayoutId);
            addView(supportLabel, lp);
        }
    }


    /**
     * Looked up in the inflated layout before any icon row wraps it; without a clear view nothing
     * is wired.
     */
    private void initClearButton() {

        clearButton = inputLayout.findViewById(R.id.sc_clear_text);
        if (clearButton == null) {
            return;
        }
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the text and clears the label; the emptied text also reaches
                // textWatcher, which hides the button again.
                setText(null);
                showError(null, false);
            }
        });


        // Matches the starting visibility to any text already present, since textWatcher only
        // reacts to later edits.
        if (input.getText().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The helper/error line below the input. It switches the shared divider between normalColor
     * and focusedColor, so it must be built after applyInputStyle has set those colors.
     */
    private class SupportLabel extends AppCompatTextView {


        ColorStateList helperTextColor;

        ColorStateList errorTextColor;
        String helperText;
        String errorText;


        public SupportLabel(Context context, TypedArray array) {
            super(context);

            int paddingLeft = array.getDimensionPixelSize(29, 0);

            int textSize = array.getDimensionPixelSize(34, 20);
            errorTextColor = array.getColorStateList(32);
            helperTextColor = array.getColorStateList(33);
            boolean singleLine = array.getBoolean(30, true);
            int maxLines = array.getInt(27, Integer.MAX_VALUE);
            helperText = array.getString(9);
            errorText = array.getString(10);
            setPadding(0, paddingLeft, 0, 0);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setSingleLine(singleLine);
            setMaxLines(maxLines);
            // The error is shown first and the helper second, so when both attributes are set the
            // helper text is what remains.
            if (!TextUtils.isEmpty(errorText)) {
                showErrorText(errorText);
            }
            if (!TextUtils.isEmpty(helperText)) {
                showHelperText(helperText);
            }

        }

        @SuppressWarnings("deprecation")
        public void showHelperText(String str) {
            // Any message from setHelper, setError or showError arrives here. An empty one clears
            // the label through showErrorText and returns the divider to normalColor.
            if (TextUtils.isEmpty(str)) {
                showErrorText(null);
                return;
            }
            setText(str);
            divider.setColor(focusedColor);
            if (helperTextColor != null) {
                setTextColor(helperTextColor);
            }
        }

        /**
         * Reached directly from the constructor and, for empty strings, from showHelperText; a
         * null error clears the text but still applies normalColor and the error text color.
         */
        @SuppressWarnings("deprecation")
        public void showErrorText(String error) {
            String e = getText().toString();
            // Clearing a label that is already empty is a no-op, so repeated clears from focus and
            // typing leave the divider color alone.
            if (TextUtils.isEmpty(e) && TextUtils.isEmpty(error)) {
                return;
            }
            setText(error);
            divider.setColor(normalColor);
            if (errorTextColor != null) {
                setTextColor(errorTextColor);
            }
        }
    }


    /**
     * Reads its size, margin and position from the shared attributes field, so it can only be
     * built during the constructor, before recycle().
     */
    private class IconView extends AppCompatImageView {
        int iconSize;
        int rightMargin;
        int iconPosition;

        public IconView(Context context, int iconDrawableId) {
            super(context);

            setScaleType(ScaleType.CENTER);
            setAdjustViewBounds(true);

            setImageResource(iconDrawableId);
            // iconSize stays -1 without the attribute, which initViews handles by letting the icon
            // wrap its width and fill the row's height.
            rightMargin = attributes.getDimensionPixelOffset(13, 0);
            iconSize = attributes.getDimensionPixelSize(15, -1);
            iconPosition = attributes.getInt(14, ICON_OVERLAY);
        }

    }

    /**
     * Focuses the EditText and passes it to Androids.showKeyBoard; the Enter handling of another
     * instance calls this when focus moves here.
     */
    @Override
    public void hideKeyboard() {
        input.requestFocus();
        Androids.showKeyBoard(input);
    }

    public void clearError() {
        setError(null);
    }

    public void hideKeyboard2() {
        Androids.hideKeyBoard(input);
    }

    /**
     * Stops a pending tick and puts back the saved text. Because defaultActionText is only set by
     * startCountdown, this has no effect before the first countdown.
     */
    public void resetActionText() {
        if (actionText == null) {
            return;
        }

        if (TextUtils.isEmpty(defaultActionText)) {
            return;
        }
        actionText.removeCallbacks(countdownTask);
        actionText.setText(defaultActionText);
        actionText.setEnabled(true);
    }

    /**
     * Restarting during a countdown is allowed: the pending tick is removed, so only one chain of
     * ticks runs.
     */
    public void startCountdown(int seconds) {
        if (actionText == null)
            return;

        // Only zero is rejected; negative values run one tick, as traced in countdownTask.
        if (seconds == 0) {
            return;
        }
        actionText.setVisibility(View.VISIBLE);
        actionText.removeCallbacks(countdownTask);
        countdown = seconds;
        // Saved before the first tick changes the text, so the original label can be restored
        // afterwards.
        defaultActionText = actionText.getText().toString();
        actionText.post(countdownTask);
        // Disabled right after posting, while the first tick is still queued, so the action cannot
        // be clicked until the countdown ends or resetActionText runs.
        actionText.setEnabled(false);

    }

    /**
     * Only moves focus to the EditText; the text is left as it is.
     */
    @Override
    public void clear() {
        input.requestFocus();
    }


    /**
     * 设置外部输出框TextWatcher
     */
    public void setExternalTextWatcher(TextWatcher textWatcher) {
        // Replaces any earlier watcher; textWatcher calls this one after its own error clearing in
        // beforeTextChanged, and before the clear-button update in afterTextChanged.
        externalTextWatcher = textWatcher;
    }

    /**
     * 展示错误消息
     */
    public void showError(String msg, boolean shake) {
        // Outside support-label mode no label exists, so messages are dropped, and shake is
        // skipped too.
        if (labelMode != LABEL_SUPPORT) {
            return;
        }
        if (shake) {
            Androids.playShakeAnimation(this, 50);
        }
        // Every message is passed to showHelperText, so a non-empty one uses the helper text color
        // and focusedColor on the divider.
        this.supportLabel.showHelperText(msg);
    }

    /**
     * 配置样式属性
     */
    private void applyInputStyle(Context context, AttributeSet attrs, EditText input) {
        // Reads from the shared constructor array, so it must run before recycle(); initViews
        // calls it for that reason.
        TypedArray a2 = attributes;
        final int N2 = a2.getIndexCount();
        ColorStateList normal = null;
        ColorStateList activated = null;
        int paddingTop = -1;
        int dividerExpanding = -1;
        // Only attributes actually present in the XML are visited, so paddingTop and
        // dividerExpanding stay -1 when absent, and useDividerPadding stays false.
        for (int i = 0; i < N2; i++) {
            int attr = a2.getIndex(i);

            if (attr == 4) {
                normal = a2.getColorStateList(attr);
            } else if (attr == 6) {
                activated = a2.getColorStateList(attr);
            } else if (attr == 7)
                dividerWidth = a2.getDimensionPixelSize(attr, 0);
            else if (attr == 8) {
                paddingTop = a2.getDimensionPixelSize(attr, 0);
            } else if (attr == 3)
                dividerExpanding = a2.getInteger(attr, 0);
            else if (attr == 5) {
                useDividerPadding = a2.getBoolean(attr, true);
            }
        }


        // The divider and both stored colors are created only once; a second call would reread the
        // attributes but keep the existing divider.
        if (divider == null) {
            ColorStateList dividerColor = normal;
            ColorStateList dividerColorActivated = activated;

            // The default divider colors follow the theme: colorControlNormal when unfocused and
            // colorControlActivated when focused and enabled, with black if the theme lacks them.
            if (dividerColor == null) {
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_focused},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}
                };
                int[] colors = new int[]{
                        ThemeUtil.colorControlNormal(context, Color.BLACK),
                        ThemeUtil.colorControlActivated(context, Color.BLACK)
                };

                dividerColor = new ColorStateList(states, colors);
            }

            // SupportLabel sets the divider to this color when helper text is shown; it falls back
            // to the theme accent, or red.
            if (dividerColorActivated == null) {
                dividerColorActivated = ColorStateList.valueOf(ThemeUtil.colorAccent(context, Color.RED));
            }

            if (dividerWidth < 0) {
                dividerWidth = 0;
            }

            // A missing or negative padding attribute gives a zero gap between content and
            // divider.
            dividerTop = paddingTop < 0 ? 0 : paddingTop;
            // Without an expanding value the divider uses the platform's short animation duration.
            if (dividerExpanding < 0)
                dividerExpanding = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            Object[] objs = new Object[1];
            objs[0] = this.getPaddingBottom();
            // With useDividerPadding the line is inset by the EditText's total left and right
            // padding; otherwise it spans the container's full width.
            divider = new DividerDrawable(dividerWidth, useDividerPadding ? input.getTotalPaddingLeft() : 0, useDividerPadding ? input.getTotalPaddingRight() : 0, dividerColor, dividerExpanding);
            normalColor = dividerColor;
            focusedColor = dividerColorActivated;
        }

    }


}
