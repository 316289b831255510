/*
 * Adds an optional leading icon, configured from styled attributes, to a material EditText
 * container. initIcon builds the ImageView only when a drawable resource is given. onMeasure lets
 * the base measure its input, label and support views first. It then measures the icon, grows the
 * height if the icon is taller, and re-measures the other three views to the width left beside it.
 * onLayout puts the icon at the left padding, aligned top, centre or bottom to the input, and
 * shifts the input, label and support to start after it.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.EditText;

import ray.toolkit.pocketx.tool.Androids;

public class IEditText extends EditText {
	/**
	 * Values compared with the integer read from attribute index 3; anything else is laid out as
	 * top alignment.
	 */
	static final int ALIGN_TOP = 1;
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_BOTTOM = 3;
	private ImageView iconView;
	private int iconAlign = ALIGN_CENTER;
	/**
	 * True only for ALIGN_CENTER; it turns on the extra top margin and makes the icon height
	 * include its vertical margins.
	 */
	private boolean iconCentered = false;

	public IEditText(Context context) {
		this(context, null);
	}

  View labelView;
  View supportView;

	private void initIcon(Context context, AttributeSet attrs,
			int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IEditText);
		// Index 0 holds the icon drawable. When it is 0, iconView stays null and both onMeasure
		// and onLayout skip all icon handling.
		int id = a.getResourceId(0, 0);
		if (id != 0) {
			iconView = new ImageView(getContext());
			iconView.setAdjustViewBounds(true);
			iconView.setImageResource(id);
			int iconSize = a.getDimensionPixelSize(2, ViewGroup.LayoutParams.WRAP_CONTENT);
			iconAlign = a.getInt(3, ALIGN_CENTER);
			iconCentered = iconAlign == ALIGN_CENTER;
			int iconMarginRight = a.getDimensionPixelOffset(1, 0);
			FrameLayout.LayoutParams iconLayout = new FrameLayout.LayoutParams(iconSize, iconSize);
			iconLayout.rightMargin = iconMarginRight;
			if (iconCentered) {
				// A centred icon is pushed down by the input's bottom padding.
				iconLayout.topMargin = mInputView.getPaddingBottom();
			}
			iconView.setLayoutParams(iconLayout);
			addView(iconView);
		}
		// The TypedArray must be recycled once all attribute values have been read.
		a.recycle();
	}

	private int getIconHeightWithMargin() {
		if (iconCentered) {
			int[] margins = getMargins(iconView);
			// Index 1 is the top margin and index 3 the bottom, following getMargins' order.
			return iconView.getMeasuredHeight() + margins[1] + margins[3];
		} else {
			return iconView.getMeasuredHeight();
		}
	}

	public void showKeyboard() {
		mInputView.requestFocus();
		Androids.showKeyBoard(mInputView);
	}

	public android.widget.EditText getInputView() {
		return mInputView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Keeps the base's label and support views, which onMeasure and onLayout dereference
		// whenever an icon exists.
		this.labelView = mLabelView;
		this.supportView = mSupportView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (this.iconView != null) {
			int left = getPaddingLeft();
			int right = r - l - getPaddingRight();

			int inputTop = mInputView.getTop();
			int inputBottom = mInputView.getBottom();
			int inputHeight = mInputView.getMeasuredHeight();
			int iconHeight = getIconHeightWithMargin();
			// Absolute height difference; an input of 48 and an icon of 32 give 16, so a centred
			// icon starts 8 below the input's top.
			int diffHeight = Math.max(inputHeight, iconHeight)
					- Math.min(inputHeight, iconHeight);
			int iconTop;
			int iconBottom;

			switch (iconAlign) {
			case ALIGN_BOTTOM:
				// For bottom alignment, the icon and the input share the input's bottom edge.
				inputTop = inputBottom - inputHeight;
				inputBottom = inputBottom;
				iconTop = inputBottom - iconHeight;
				iconBottom = inputBottom;
				break;
			case ALIGN_CENTER:
				// A taller icon keeps the input's top and the input is centred against it;
				// otherwise the icon is centred within the input's span.
				if (iconHeight > inputHeight) {
					iconTop = inputTop;
					iconBottom = iconTop + iconHeight;
					inputTop = (int) (inputTop + diffHeight / 2f);
					inputBottom = inputTop + inputHeight;
				} else if (iconHeight < inputBottom) {
					inputTop = inputTop;
					inputBottom = inputBottom;
					iconTop = (int) (inputTop + diffHeight / 2f);
					iconBottom = iconTop + iconHeight;
				} else {
					inputTop = inputTop;
					inputBottom = inputBottom;
					iconTop = inputTop;
					iconBottom = inputBottom;
				}

				// The top margin is added after centring, so it shifts the icon down without
				// changing its height.
				iconTop += getMargins(iconView)[1];
				break;
			default:
				inputTop = inputTop;
				inputBottom = inputTop + inputHeight;
				iconTop = inputTop + getMargins(iconView)[1];
				iconBottom = iconTop + iconHeight;
				break;
			}

			iconView.layout(left, iconTop, left + iconView.getMeasuredWidth(),
					iconBottom);

			// The input starts after the icon plus the icon's right margin.
			int inputLeft = iconView.getRight() + getMargins(iconView)[2];
			int inputRight = right;
			mInputView.layout(inputLeft, inputTop, inputRight, inputBottom);

			// The label and support keep their vertical position and right edge; only their left
			// edge moves to the input's start.
			labelView.layout(inputLeft, labelView.getTop(), labelView.getRight(),
					labelView.getBottom());
			supportView.layout(inputLeft, supportView.getTop(),
					supportView.getRight(), supportView.getBottom());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (iconView != null) {
			int selfWidth = getMeasuredWidth();
			int selfHeight = getMeasuredHeight();

			// Counts the input's vertical padding as used height, so the icon is measured to fit
			// inside the input's content area.
			measureChildWithMargins(iconView, widthMeasureSpec, 0,
					heightMeasureSpec, mInputView.getPaddingTop()
							+ mInputView.getPaddingBottom());

			// 当iconView高度超出inputView的高度时，修正整个控件高度
			int iconHeight = getIconHeightWithMargin();
			// Example: a measured height of 100 with an input of 48 and an icon of 60 becomes 100
			// - 48 + 60 = 112.
			if (iconHeight > mInputView.getMeasuredHeight()) {
				setMeasuredDimension(
						selfWidth,
						selfHeight - mInputView.getMeasuredHeight()
								+ iconHeight);
			}

			// 修正inputView宽度
			int iconMarginRight = getMargins(iconView)[2];
			int inputWidth = selfWidth - iconView.getMeasuredWidth()
					- iconMarginRight;
			// The width is capped at what remains beside the icon, while the input's measured
			// height is kept exactly.
			mInputView.measure(
					MeasureSpec
							.makeMeasureSpec(inputWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(mInputView.getMeasuredHeight(),
							MeasureSpec.EXACTLY));

			inputWidth = mInputView.getMeasuredWidth();

			// The label and support get exactly the input's final width, so their edges line up
			// with it.
			labelView.measure(
					MeasureSpec.makeMeasureSpec(inputWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(labelView.getMeasuredHeight(),
							MeasureSpec.EXACTLY));

			supportView
					.measure(MeasureSpec.makeMeasureSpec(inputWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							supportView.getMeasuredHeight(),
							MeasureSpec.EXACTLY));
		}

	}

	public IEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initIcon(context, attrs, defStyleAttr);
	}

	public void hideKeyboard() {
		Androids.hideKeyBoard(mInputView);
	}

	/**
	 * return left, top, right, bottom
	 * 
	 * @param view
	 * @return
	 */
	private int[] getMargins(View view) {
		// Stays all zeros when the view's params carry no margins.
		int[] margins = new int[4];
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			margins[0] = params.leftMargin;
			margins[1] = params.topMargin;
			margins[2] = params.rightMargin;
			margins[3] = params.bottomMargin;
		}
		return margins;
	}
}
