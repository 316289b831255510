/*
 * Declares the window-level half of the builder, covering the dialog's creation, appearance and
 * lifecycle listeners. Content is configured separately through IDialogViewBuilder. Setters return
 * the builder so calls can be chained.
 */
package com.netease.urs.android.accountmanager.widgets.dialog.declare;

import android.content.Context;
import android.content.DialogInterface;

public interface IDialogBuilder {
    /**创建一个Dialog*/
    IDialog create();
    /**配置动画*/
    IDialogBuilder setAnimationStyle(int style);
    /** 配置Dialog改变了显示监听 */
    IDialogBuilder addShowListener(IDialog.onDialogShowListener showListener);
    /** 配置Dialog主题*/
    IDialogBuilder setTheme(int theme);
    /**获取上下文环境*/
    Context getContext();
    /** 设置Dialog是否可取消 */
    IDialogBuilder setCancelable(boolean cancelable);
    /**设置Dialog消失事件*/
    IDialogBuilder setOnDissmissListener(DialogInterface.OnDismissListener listener);
    /**立即显示Dialog*/
    IDialog show();
}
