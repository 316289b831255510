/*
 * A LinearLayout that builds its children from a ViewGenerator adapter and draws a horizontal
 * divider line under them after the children are drawn. Divider color, thickness, side padding and
 * an anchor id come from XML attributes. An anchor found inside a child moves that child's divider
 * start to the anchor's left edge or past its right edge. Setting a generator subscribes an
 * observer that rebuilds every child when the data changes. insertTail, removeTails and
 * notifyDataChanged add, trim or rebind children in place.
 */
package ray.toolkit.pocketx.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ray.toolkit.pocketx.R;
import ray.toolkit.pocketx.tool.Androids;

/**
 * <p>
 * 绘制尽是按照各个Divider的状态绘制的，绘制的长度由末端View决定
 * </p>
 * 对齐Id优先级最高
 */
public class ListLinearLayout extends LinearLayout
{
    public static interface DividerDrawer
    {
        void drawDivider(Canvas canvas, View child, int padding);
    }

    /**
     * Rebuilds every child from the stored generator whenever the adapter reports a change.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            removeAllViews();
            applyViewGenerator(mGenerator);
            System.out.println("onChanged");
        }

        @Override
        public void onInvalidated()
        {
        }
    };
    /**
     * When true, the layout's own left and right padding is added to the divider insets.
     */
    private boolean mApplyLayoutPadding;
    /**
     * Whether the last child also gets a divider below it.
     */
    private boolean mDrawBottomDivider;
    private int mDrawTopAndBottom;
    private int mDividerColor = 0;
    private int mDividerHeight = 1;
    private int mDividerPaddingLeft;
    private int mDividerPaddingRight;
    /**
     * Resource id of a view inside each child; the divider starts past that view's right edge, and
     * this is checked only when mAliginStartWithId is 0.
     */
    private int mRightOfId;
    private int mAliginStartWithId;
    private ViewGenerator mGenerator;
    private Paint mDividerPaint;
    
    public ListLinearLayout(Context context)
    {
        super(context);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(Color.GRAY);
    }
    
    public ListLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mDividerPaint = new Paint(Color.GRAY);
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListLinearLayout);

            mDividerColor = typedArray.getColor(R.styleable.ListLinearLayout_ll_divider, 0);
            // The thickness defaults to 0 here, and a thickness of 0 turns off divider drawing in
            // dispatchDraw.
            mDividerHeight = typedArray.getDimensionPixelSize(R.styleable.ListLinearLayout_ll_dividerHeight, 0);
            // The shared padding sets both sides first, and the side-specific attributes below
            // replace it only when they are present.
            mDividerPaddingLeft = mDividerPaddingRight = typedArray.getDimensionPixelSize(R.styleable.ListLinearLayout_ll_dividerPadding, 0);
            mDividerPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.ListLinearLayout_ll_dividerPaddingLeft, mDividerPaddingLeft);
            mDividerPaddingRight = typedArray.getDimensionPixelSize(R.styleable.ListLinearLayout_ll_dividerPaddingRight, mDividerPaddingRight);
            mRightOfId = typedArray.getResourceId(R.styleable.ListLinearLayout_ll_dividerRightOf, 0);
            mAliginStartWithId = typedArray.getResourceId(R.styleable.ListLinearLayout_ll_dividerAlignStartWith, 0);
            mApplyLayoutPadding = typedArray.getBoolean(R.styleable.ListLinearLayout_ll_dividerApplyLayoutPadding, false);
            mDrawBottomDivider = typedArray.getBoolean(R.styleable.ListLinearLayout_ll_drawBottomDivider, false);
            mDrawTopAndBottom = typedArray.getInt(R.styleable.ListLinearLayout_ll_dividerTopAndBottom, 0);
            mDividerPaint.setColor(mDividerColor);
            // The stroke width equals the divider height, so the line is that many pixels thick
            // and centred on the child's bottom edge.
            mDividerPaint.setStrokeWidth(mDividerHeight);
            typedArray.recycle();
        }
    }
    
    /**
     * Stores the generator, drops all children and creates one child per item through insertChild;
     * a null generator leaves the layout unchanged.
     */
    private void applyViewGenerator(ViewGenerator generator)
    {
        if (generator == null)
        {
            return;
        }
        mGenerator = generator;
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = generator.getCount();
        for (int i = 0; i < count; i++)
        {
            insertChild(inflater,  i , count);
        }
    }

    /**
     * 目标X当child正常布局时的左侧,因此child的Margin不作为参考
     */
    private int determineStartX(int separatorStartX, View child)
    {
        // The align-start anchor takes priority. Both anchors use Math.max, so they can only push
        // the start rightward of the default.
        if (mAliginStartWithId != 0)
        {
            View anchorView = child.findViewById(mAliginStartWithId);
            if (anchorView != null)
            {
                // For example, a default start of 16 and an anchor at x 72 give 72; an anchor at x
                // 8 keeps 16.
                separatorStartX = Math.max(getChildLeft(anchorView), separatorStartX);
            }
        }
        else if (mRightOfId != 0)
        {
            View anchorView = child.findViewById(mRightOfId);
            if (anchorView != null)
            {
                // The anchor's right edge is taken relative to this layout. The anchor's right margin is
                // added so the line begins past it.
                int margin = getMarginLayoutParams(anchorView) == null ? 0 : getMarginLayoutParams(anchorView).rightMargin;
                separatorStartX = Math.max(getChildLeft(anchorView) + anchorView.getWidth() + margin, separatorStartX);
            }
        }
        return separatorStartX;
    }

    private int getChildLeft(View child)
    {
        int mLocation[] = Androids.getLocationOnScreen(this);
        int childLocationX[] = Androids.getLocationOnScreen(child);
        // Subtracts this layout's x from the child's x, both as returned by
        // Androids.getLocationOnScreen, giving the child's left relative to this layout.
        return childLocationX[0] - mLocation[0];
    }
    
    private MarginLayoutParams getMarginLayoutParams(View child)
    {
        // Returns null when the params carry no margins, which callers treat as a margin of 0.
        return child.getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) child.getLayoutParams() : null;
    }

    private void insertChild(LayoutInflater inflater, int index, int max)
    {
        // No convertView is passed, so the generator has to create a new view for every insert.
        View child = mGenerator.getView(inflater, index, null, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Children without params get MATCH_PARENT width and WRAP_CONTENT height when vertical,
        // with the two swapped when horizontal.
        if (lp == null)
        {
            int newlp[] = {
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            };// vertical
            if (getOrientation() == HORIZONTAL)
            {
                newlp[0] = LayoutParams.WRAP_CONTENT;
                newlp[1] = LayoutParams.MATCH_PARENT;
            }
            lp = child.getLayoutParams() != null ? child.getLayoutParams() : new LayoutParams(newlp[0], newlp[1]);
            child.setLayoutParams(lp);
        }
        // The cast needs LinearLayout params; params of another type set by the generator would
        // throw ClassCastException.
        LayoutParams vlp = (LayoutParams) child.getLayoutParams();
        int space = mGenerator.getSpace(index);
        // The first child never gets leading space, whatever getSpace returns.
        if (index == 0) space = -1;
        if (space > 0)
        {
            // values carrying a package id are dimension resource ids
            if (space >>> 24 >= 2)
            {
                try
                {
                    // If the id does not resolve, the raw value is kept as pixels; a value such as
                    // 12 has a top byte of 0 and is used directly as 12 pixels.
                    space = getResources().getDimensionPixelSize(space);
                }
                catch (Resources.NotFoundException ignore)
                {
                }
            }
            // The space becomes the margin before the child along the layout axis: the top margin
            // when vertical, the left margin when horizontal.
            if (getOrientation() == VERTICAL)
            {
                vlp.topMargin = space;
            }
            else
            {
                vlp.leftMargin = space;
            }
        }
        addView(child);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The children draw first, so the dividers are painted over them.
        super.dispatchDraw(canvas);

        int paddingLeft = mApplyLayoutPadding ? getPaddingLeft() : 0;
        int paddingRight = mApplyLayoutPadding ? getPaddingRight() : 0;
        int defaultSeparatorStartX = paddingLeft + mDividerPaddingLeft;
        if (mDividerHeight == 0)
        {
            return;
        }
        int child;
        View childView;
        int childLastSiblings = (child = getChildCount()) - 1;
        int separatorStartX, separatorStopX, separatorY;
        boolean nextVisible;
        for (int i = 0; (i < child); i++)
        {
            // Without mDrawBottomDivider, the loop stops before the last child.
            if (!mDrawBottomDivider && i == childLastSiblings) return;
            childView = getChildAt(i);
            // the last child always gets its divider; others only when the next child is visible
            nextVisible = i >= childLastSiblings || getChildAt(i + 1).getVisibility() == VISIBLE;
            if (nextVisible)
            {
                separatorStartX = determineStartX(defaultSeparatorStartX, childView);
                // Every divider ends at the same right inset; for example, width 400, no layout
                // padding and a right inset of 16 end the line at 384.
                separatorStopX = getWidth() - paddingRight - mDividerPaddingRight;
                // The line sits at the child's bottom edge, not at the next child's top, so
                // leading space falls below the divider.
                separatorY = childView.getBottom();
                canvas.drawLine(separatorStartX, separatorY, separatorStopX, separatorY, mDividerPaint);
            }
        }
    }
    
    public ViewGenerator getViewGenerator()
    {
        return mGenerator;
    }
    
    /**
     * Appends views only for items past the current child count and leaves existing children
     * alone; nothing happens when the count has not grown.
     */
    public void insertTail()
    {
        if (mGenerator == null)
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int end = getChildCount();
        int count = mGenerator.getCount();
        for (int i = end; i < count; i++)
        {
            insertChild(inflater, i, count);
        }
    }

    /**
     * Rebinds each existing child by passing it as convertView. The returned view is ignored, so
     * the generator must update the view it is given. Children are neither added nor removed.
     */
    public void notifyDataChanged()
    {
        if (mGenerator == null)
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            mGenerator.getView(inflater, i, child, this);
        }
    }
    
    public void notifyDataSetChanged()
    {
        // Rebuilds every child from scratch, the same path the data set observer takes.
        applyViewGenerator(mGenerator);
    }

    /**
     * Drops children beyond the generator's count; for example, 7 children and a count of 5 remove
     * the children at indices 5 and 6.
     */
    public void removeTails()
    {
        if (mGenerator == null)
        {
            return;
        }
        int count = mGenerator.getCount();
        if (getChildCount() > count)
        {
            removeViewsInLayout(count, getChildCount() - count);
            requestLayout();
        }
    }
    
    public void setViewGenarator(ViewGenerator generator)
    {
        // The generator must be non-null. The observer is registered before the children are
        // built, so later data changes trigger a full rebuild.
        generator.registerDataSetObserver(mDataSetObserver);
        applyViewGenerator(generator);
        mGenerator  = generator;
    }
}
