/*
 * A Dialog that keeps its window size, gravity, animation, flags and dim in fields and writes them
 * into the window attributes in onStart, so setters called before show take effect when the dialog
 * appears. Construction computes a default width from the shorter screen side and a scale
 * resource, and turns on dim-behind. show registers the dialog with DialogBuilder; the internal
 * dismiss listener removes it again, then forwards to any listener set through
 * setOnDismissListener. dismiss does nothing while the owning Activity is already destroyed.
 */
package com.netease.loginapi.ursuiwidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.am.expose.Reserved;
import com.netease.loginapi.R;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 对话框 装饰 修改对话框的默认格式。
 */
public class DecorDialog extends Dialog implements Reserved {
    /* 窗口暗淡参数 */
    private static final float DIM_AMOUNT = 0.6f;

    /**
     * Kept so that dismiss can check whether the context is an Activity that has been destroyed.
     */
    private Context mContext;

    private int mAnimStyleId = R.style.DialogAnimation;
    private int mWidth;
    private int mHeight;
    private int mGravity = Gravity.CENTER;
    /**
     * A copy of the window flags, taken in init and written back in onStart; disableDim clears the
     * dim bit in this copy.
     */
    private int mFlags = 0x0;
    /**
     * The caller's listener; the superclass holds only the internal wrapper set in init.
     */
    private OnDismissListener mOnDismiss = null;
    private String mName;

    /**
     * 在自定主题下的构造函数
     */
    public DecorDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    public DecorDialog(Context context) {
        super(context, R.style.CustomDialogBaseTheme);
        this.mContext = context;
        init();
    }

    private void init() {
        initDialogDefulatSize();
        // 记住原有的 Flags
        mFlags = getWindow().getAttributes().flags;
        mFlags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Goes straight to super because the override below only stores into mOnDismiss; this
        // wrapper is the listener the window really calls, so it can unregister the dialog and
        // then forward.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 对话框关闭时删除这个对话框
                DialogBuilder.remove(DecorDialog.this);
                if (mOnDismiss != null) {
                    mOnDismiss.onDismiss(dialogInterface);
                }
            }
        });
    }

    /**
     * 默认情况下窗口调暗，此方法取消调暗
     */
    public void disableDim() {
        // Takes effect at the next onStart; a dialog that is already showing keeps its dim.
        mFlags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    public void dismiss() {
        if (mContext instanceof Activity) {
            // When the activity is destroyed, neither DialogBuilder.remove nor the caller's
            // listener runs, because the dismiss never happens.
            if (Androids.isActivityDestoryed((Activity) mContext)) {
                // Activity 已销毁时不关闭
                return;
            }
            super.dismiss();
        } else {
            super.dismiss();
        }
    }

    public String getName() {
        return mName;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * 设置默认对话框的大小
     */
    public void initDialogDefulatSize() {
        WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = winMgr.getDefaultDisplay().getWidth();
        int screenHeight = winMgr.getDefaultDisplay().getHeight();
        float dialogWidthScale = 0.8f;
        try {
            // A resource that fails to parse as a float keeps 0.8.
            dialogWidthScale = Float.valueOf(getContext().getResources().getString(R.string.dialog_width_scale));
        } catch (Exception e) {
        }
        // Using the shorter side keeps the width the same in portrait and landscape; for example,
        // a 1080x1920 screen with 0.8 gives 864.
        mWidth = (int) (Math.min(screenWidth, screenHeight) * dialogWidthScale);
        mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The values are applied on every start, so setters take effect the next time the dialog
        // is shown.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mWidth;
        params.height = mHeight;
        params.windowAnimations = mAnimStyleId; /* 设置动画*/
        params.gravity = mGravity; // 对齐方式
        // This replaces all the window flags with the saved copy, so flags added to the window
        // after init are overwritten.
        params.flags = mFlags;
        params.dimAmount = DIM_AMOUNT;     /* 背景的暗淡 0.6 */
        getWindow().setAttributes(params);
    }

    public void setAnimStyleId(int animStyleId) {
        this.mAnimStyleId = animStyleId;
    }


    /**
     * 设置对话框格式
     *
     * @param gravity 设置对齐方式
     */
    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 设置这个对象的OnDissmissListener
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.mOnDismiss = listener;
    }

    public void setWidth(int w) {
        this.mWidth = w;
    }

    /**
     * 屏幕宽度乘以 widthScale 作为对话框宽度
     */
    public void setWidthScale(float widthScale) {
        WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = winMgr.getDefaultDisplay().getWidth();
        // Unlike the default size, this uses the full screen width; for example, 1920 wide in
        // landscape with 0.5 gives 960. The value only applies at the next onStart.
        this.mWidth = (int) (screenWidth * widthScale);
    }

    @Override
    public void show() {
        try {
            // Any exception from showing is swallowed, and put is then skipped, so a dialog that
            // failed to show is never registered.
            super.show();
            // 显示这个对话框 就把这个对话框 加入到管理类中
            DialogBuilder.put(this);
        } catch (Exception e) {
        }
    }
}
