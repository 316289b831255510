/*
 * Declares how dialog content is assembled: size, padding, title, icon, message, header and custom
 * views, and a list of buttons, each with a click listener. Setters return the builder for
 * chaining. The getters expose the views built so far, so callers can read them or change them
 * after configuring.
 */
package com.netease.urs.android.accountmanager.widgets.dialog.declare;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

import ray.toolkit.pocketx.widgets.dialog.DialogButton;

public interface IDialogViewBuilder {
    /** 设置对话框宽度*/
    IDialogViewBuilder setWidth(int width);
    /** 设置对话框高度*/
    IDialogViewBuilder setHeight(int height);
    /** 设置对话框主体边距*/
    IDialogViewBuilder setPadding(int padding);
    /** 设置对话框主体内容*/
    IDialogViewBuilder setMessage(String message);
    /** 设置对话框标题图标*/
    IDialogViewBuilder setIcon(Drawable icon);
    /** 设置对话框精简视图(布局文件仅含内容部分的视图)*/
    IDialogViewBuilder setCustomView(View view);
    /** 设置对话框标题*/
    IDialogViewBuilder setTitle(String title);
    /** 设置对话框精简视图，使用布局文件*/
    IDialogViewBuilder setLayoutRes(int layoutRes);
    /** 添加对话框按钮*/
    IDialogViewBuilder addButton(DialogButton button, OnClickListener listener);
    /** 清除所有对话框按钮*/
    IDialogViewBuilder clearButtons();
    /** 设置对话框头部视图*/
    IDialogViewBuilder setHeaderView(View view);
    /** 获取对话框标题视图*/
    View getTitleView();
    /** 获取对话框内容部分视图*/
    View getContentView();
    /** 获取对话框按钮列表*/
    List<DialogButton> getButtons();
    /** 获取对话框精简视图*/
    View getCustomView();
    /** 设置对话框确定按钮*/
    IDialogViewBuilder setPositiveButton(String text, OnClickListener listener);
    /** 设置对话框取消按钮*/
    IDialogViewBuilder setNegativeButton(String text, OnClickListener listener);
    <T extends View> T findViewById(int id);

    /**
     * What onClick returns tells the dialog owner whether to close. In FragmentDialogBuilder,
     * DISMISS closes the dialog and KEEP leaves it open.
     */
    interface OnClickListener {
        int DISMISS = 0; // 点击按钮后、关闭对话框
        int KEEP = 1; // 点击按钮后，不关闭对话框

        /**
         * Receives the builder the button belongs to, so a handler can read other views, such as
         * input fields, before deciding to return DISMISS or KEEP.
         */
        int onClick(IDialogViewBuilder builder, View button);
    }


}
