/*
 * A vertical layout that keeps its last child, a footer, on screen by shrinking the first child
 * when the two would not both fit. The footer's height is taken at inflation, and onMeasure uses
 * it to cap the first child's height.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MyListLinearLayout extends LinearLayout {

    private int footerHeight = 0;

    public MyListLinearLayout(Context context) {
        super(context);
    }

    public MyListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 1) {
            // measure the last child once so its height can be reserved for it
            View footer = getChildAt(getChildCount() - 1);
            // Unspecified specs give the footer its natural height, to which its vertical margins
            // are then added.
            this.measureChildWithMargins(footer,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            footerHeight = footer.getMeasuredHeight();
            if (footerHeight != 0) {
                MarginLayoutParams lp = (MarginLayoutParams) footer.getLayoutParams();
                footerHeight += lp.topMargin + lp.bottomMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (footerHeight!= 0) {
            View headerView = getChildAt(0);
            // This is the height left for the first child. With 800px measured and a 120px footer,
            // a taller first child is capped at 680px and the layout is measured again.
            int height = this.getMeasuredHeight() - footerHeight;
            if (headerView.getMeasuredHeight() > height) {
                ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                lp.height = height;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            // Restoring WRAP_CONTENT lets the next pass start from the first child's natural
            // height, so the cap follows changes in the layout's size.
            headerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }
}
