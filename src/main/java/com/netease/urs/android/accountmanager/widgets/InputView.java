/*
 * Contract for a text input that can be set, read, cleared and can hide its keyboard.
 */
package com.netease.urs.android.accountmanager.widgets;

public interface InputView {
    void setText(CharSequence text);
    CharSequence getText();
    void hideKeyboard();
    void clear();
}
