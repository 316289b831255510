/*
 * Text watcher that clears the whole text of its target input as soon as the text contains any CJK
 * ideograph in the U+4E00–U+9FA5 range.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 仅输入英文的watcher
 *
 */
public class EnglishOnlyTextWatcher implements TextWatcher {

    /**
     * Matches a single character in that range; find is used, so one such character anywhere is
     * enough.
     */
    Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    private Object target;

    /**
     * 构建
     * @param target 目标文本框，目前只支持 {@link EditText}、{@link com.rey.material.widget.EditText} 、 {@link com.netease.urs.android.accountmanager.widgets.InputView}
     */
    public EnglishOnlyTextWatcher(Object target) {
        this.target = target;
    }

    /**
     * InputView is tested first; a target of any other listed type gets the text, and anything
     * else is left unchanged, so the watcher has no effect on it.
     */
    private void setTargetText(String text) {
        if (target instanceof InputView) {
            ((InputView) target).setText(text);
        } else if (target instanceof EditText) {
            ((EditText) target).setText(text);
        } else if (target instanceof com.rey.material.widget.EditText) {
            ((com.rey.material.widget.EditText) target).setText(text);
        }
    }

    /**
     * 不处理
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 输入的文字变化时检测输入正确性
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole text is cleared, not just the matching characters; if clearing fires this
        // watcher again, the empty text does not match, so it goes no further.
        if (chinesePattern.matcher(s.toString()).find()) {
            setTargetText("");
        }
    }

    /**
     * 不处理
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
