/*
 * A pattern-lock grid made as a GridView of columns × rows dot cells, 3 × 3 by default, supplied
 * by its own adapter. A touch-down resets the grid and selects the dot under the finger. Moves add
 * more dots and any skipped midpoint dot. Touch-up scores the pattern against minLength and an
 * optional expected pattern, recolours the selection and reports the result to the listener. The
 * pattern is the selected cell indices joined into a string. Each DotLayout computes its pixel
 * centre and hit rectangle during layout, and grid coordinates are assigned in dispatchDraw once
 * all cells exist.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Keep;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.netease.urs.android.accountmanager.R;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.PropertyValuesBuilder;

public class PatternView extends GridView {
    /**
     * Status codes passed to PatternViewEventListener.onUserDone.
     */
    public static final int STATUS_OK = 1, STATUS_WRONG = -1, STATUS_TOO_SHORT = -2;
    private PatternViewEventListener listener;
    private int columns = 3, rows = 3;
    private int minLength = 4, maxLength = 6;
    private int dotSize = 40, lineWidth = 10;
    private int defaultColor = 0xFFFFFFFF, correctColor = 0xFF00FF00, wrongColor = 0xFFFFFF00;
    /**
     * Colour of the selected dots and the connecting lines. Touch-up sets it to correctColor or
     * wrongColor, and reset sets it back to defaultColor.
     */
    private int currentColor = defaultColor;
    private boolean dotsInitialized;

    /**
     * Peak scale of the pulse animation played when a dot is selected.
     */
    private float scale = 1.5f;
    /**
     * The most recently selected dot. Null means no gesture is active, so moves are ignored until
     * a touch-down lands on a dot.
     */
    private Node lastNode = null;

    private String expectedPattern;

    private Paint linePaint = new Paint();
    private Paint dotPaint = new Paint();

    /**
     * The latest finger position, used for the line that follows the finger, and the last masked
     * action, which decides whether that line is drawn.
     */
    int touchX, touchY, lastAction;

    public PatternView(Context context) {
        this(context, null);
    }

    Paint debugPaint = new Paint();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Grid coordinates can only be assigned after the adapter has created every child, which
        // has happened by the time children are drawn. initDots runs its work only once.
        initDots();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);

        // The line to the finger shows only while the finger is down or moving. After up or
        // cancel, only the segments between dots remain.
        if (lastAction == MotionEvent.ACTION_DOWN || lastAction == MotionEvent.ACTION_MOVE) {
            drawCurrentLine(canvas);
        }
    }

    /**
     * Fills each dot's hit rectangle with the red debugPaint to show the touch areas.
     */
    private void drawDebugRects(Canvas canvas) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            canvas.drawRect(((DotLayout) getChildAt(i)).hitRect, debugPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is claimed here, so the grid items never handle it and onTouchEvent receives
        // the whole gesture.
        return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // do nothing!
    }

    /**
     * set the pattern to compare while user drawing, or {@code null} if not required
     */
    public void setCompare(String pattern) {
        expectedPattern = pattern;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the event, but ignores it.
        if (!isEnabled())
            return true;

        touchX = (int) event.getX();
        touchY = (int) event.getY();
        boolean changed = false;

        int action = MotionEventCompat.getActionMasked(event);
        lastAction = action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                changed = onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                changed = onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changed = onTouchUp(event);
                break;

        }
        if (changed)
            invalidate();
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        // For example, with minLength 4, three dots give STATUS_TOO_SHORT whatever they spell.
        // Four dots "0125" against an expected "01258" give STATUS_WRONG. A null or empty expected
        // pattern accepts any pattern that is long enough.
        int status = selectedNodes.size() >= minLength ? STATUS_OK : STATUS_TOO_SHORT;
        String pattern = encodePattern();

        if (status == STATUS_OK && !TextUtils.isEmpty(expectedPattern) && !expectedPattern.equals(pattern))
            status = STATUS_WRONG;

        if (status != STATUS_OK) {
            currentColor = wrongColor;
        } else {
            currentColor = correctColor;
        }

        linePaint.setColor(currentColor);
        dotPaint.setColor(currentColor);
        // Selected dots are redrawn so that DotView.onDraw picks up the new currentColor.
        invalidateNodes();

        // The listener is told on every up or cancel, including a gesture that selected nothing.
        // That case reports STATUS_TOO_SHORT and an empty pattern.
        if (listener != null)
            listener.onUserDone(this, status, pattern);

        return true;
    }

    private void initDots() {
        // Cells are visited in row-major order, so in a 3 × 3 grid child 5 gets column 2, row 1.
        if (!dotsInitialized && getChildCount() == columns * rows) {
            int index = 0;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    DotLayout dotLayout = (DotLayout) getChildAt(index);
                    dotLayout.node.setCoordinate(col, row);
                    index++;
                }
            }
            dotsInitialized = true;
        }
    }

    private Node findNodeAt(MotionEvent event) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            // hitRect holds the cell's bounds in this view's coordinates, so the raw event
            // position can be tested against it directly. The first hit wins.
            Node node = ((DotLayout) getChildAt(i)).hitTest(event.getX(), event.getY());
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    private boolean onTouchMove(MotionEvent event) {
        if (lastNode != null) {
            Node node = findNodeAt(event);
            if (node != null) {
                selectNode(node);
            }
        }
        // Returns true for the whole of an active gesture, so the line to the finger is redrawn on
        // every move, even when no new dot is hit.
        return lastNode != null;
    }

    public PatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean selectNode(Node node) {
        // A dot can appear at most once. contains compares dots through Node.equals, which matches
        // on index only.
        if (selectedNodes.contains(node))
            return false;

        if (lastNode != null) {
            // The skipped midpoint is selected first, so it comes before the touched dot. For
            // example, going from 0 straight to 2 records "012".
            selectIntermediate(lastNode, node);
        }

        selectedNodes.add(node);
        lastNode = node;
        animateNode(node);

        if (listener != null)
            listener.onChecked(this, selectedNodes, node);

        return true;
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        debugPaint.setStyle(Paint.Style.FILL);
        debugPaint.setColor(0xFFFF0000);

        // Capacity is one slot per cell, which is the most a pattern can hold.
        selectedNodes = new ArrayList<Node>(columns * rows);

        setNumColumns(columns);
        // A transparent selector hides GridView's item highlight.
        setSelector(new ColorDrawable(0));

        readAttributes(context, attrs, defStyleAttr);
        // Goes through super because this class's setAdapter override ignores its argument.
        super.setAdapter(new Adatper());
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults come from the PatternView style, and the numeric indices are positions in the
        // PatternView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternView, defStyleAttr, R.style.PatternView);

        if (a != null) {
            lineWidth = a.getDimensionPixelSize(5, lineWidth);
            dotSize = a.getDimensionPixelSize(4, dotSize);

            // The default and current colours come from the same attribute, so an idle grid starts
            // in defaultColor.
            defaultColor = currentColor = a.getColor(0, currentColor);
            correctColor = a.getColor(2, correctColor);
            wrongColor = a.getColor(1, wrongColor);
            minLength = a.getInt(7, minLength);
            maxLength = a.getInt(6, Integer.MAX_VALUE);

            scale = a.getFloat(3, scale);
            Object[] debugValues = {Integer.toHexString(currentColor), Integer.toHexString(correctColor), Integer.toHexString(wrongColor), minLength, maxLength};
            a.recycle();
        }

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(currentColor);

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(currentColor);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

    }

    private void invalidateNodes() {
        for (Node n : selectedNodes) {
            DotLayout dotLayout = n.dotLayout;
            dotLayout.dotView.invalidate();
        }
    }

    private void drawCurrentLine(Canvas canvas) {
        if (lastNode != null) {
            canvas.drawLine(lastNode.x, lastNode.y, touchX, touchY, linePaint);
        }
    }

    /**
     * Euclidean pixel distance from the last selected dot's centre to the event. For example,
     * offsets of 30 and 40 give 50. lastNode must be non-null.
     */
    private float getDistance(MotionEvent event) {
        float width = Math.abs(event.getX() - lastNode.x);
        float height = Math.abs(event.getY() - lastNode.y);
        return (float) Math.sqrt(Math.abs(width * width + height * height));
    }

    private boolean onTouchDown(MotionEvent event) {
        // Starting a gesture clears the previous pattern, its colours and any pending delayed
        // clear.
        reset();
        Node node = findNodeAt(event);
        if (node != null) {
            selectNode(node);
        }
        // A touch-down outside every hit rectangle leaves lastNode null, so the rest of the
        // gesture does nothing.
        return lastNode != null;
    }

    private float getDefaultOffset() {
        return 0;
    }

    /**
     * Indices are appended in selection order, so dots 0, 4 and 8 give "048". In a 3 × 3 grid each
     * index is a single digit.
     */
    private String encodePattern() {
        StringBuilder sb = new StringBuilder(columns * rows);
        for (Node n : selectedNodes) {
            sb.append(n.index);
        }
        return sb.toString();
    }

    private void drawLines(Canvas canvas) {
        int count = selectedNodes.size();
        // With fewer than two dots there is no segment to draw. Otherwise each dot is joined to
        // the one before it.
        if (count <= 1)
            return;
        Node node = null;
        for (int i = 0; i < count; i++) {
            Node n = selectedNodes.get(i);
            if (node != null) {
                canvas.drawLine(node.x, node.y, n.x, n.y, linePaint);
            }
            node = n;
        }
    }

    /**
     * Connect the skipped dot lying midway between two selected dots.
     */
    private void selectIntermediate(Node currentNode, Node touchingNode) {
        if (currentNode == touchingNode)
            return;
        Point currentPoint = currentNode.point;
        Point touchingPoint = touchingNode.point;
        if (currentPoint == null || touchingPoint == null)
            return;

        int x1 = currentPoint.x, x2 = touchingPoint.x;
        int y1 = currentPoint.y, y2 = touchingPoint.y;
        int avgX, avgY;
        int diffX, diffY;

        diffX = Math.abs(x1 - x2);
        diffY = Math.abs(y1 - y2);

        // A midpoint lies on the grid only when both differences are even. For example, (0,0) to
        // (2,0) gives (1,0) and (0,0) to (2,2) gives (1,1), but (0,0) to (2,1) gives nothing. The
        // nested selectNode call compares the old lastNode with a neighbour, so it adds nothing
        // further. If the midpoint is already selected, nothing changes.
        if (diffX % 2 == 0 && diffY % 2 == 0) {
            if (diffX == 2 || diffY == 2) {
                avgX = (x1 + x2) / 2;
                avgY = (y1 + y2) / 2;
                final Node intermediateNode = findNodeByPoint(new Point(avgX, avgY));
                if (intermediateNode != null) {
                    selectNode(intermediateNode);
                }
            }
        }

    }

    /**
     * Compares grid coordinates, which are all (0,0) until initDots has run.
     */
    Node findNodeByPoint(Point point) {
        if (point != null) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                DotLayout dotLayout = (DotLayout) getChildAt(i);
                if (point.equals(dotLayout.node.point)) {
                    return dotLayout.node;
                }
            }
        }
        return null;
    }

    /**
     * Scales the dot up to scale over 200ms, then reverses once back to normal, for 400ms in
     * total.
     */
    void animateNode(Node node) {
        DotLayout dotLayout = node.dotLayout;
        ObjectAnimator animator
                = ObjectAnimator.ofPropertyValuesHolder(dotLayout.dotView, new PropertyValuesBuilder()
                .ofFloat(View.SCALE_X, scale)
                .ofFloat(View.SCALE_Y, scale)
                .create())
                .setDuration(200);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        animator.start();
    }

    private Runnable clearRunnable;

    /**
     * Schedules a reset and redraw after delay milliseconds. The posted runnable is stored so that
     * reset() can cancel it, and a later call replaces the stored reference.
     */
    public void clearDelayed(int delay) {
        postDelayed(clearRunnable = new Runnable() {
            @Override
            public void run() {
                clearRunnable = null;
                reset();
                invalidate();
            }
        }, delay);
    }

    /**
     * Returns a readable name for the masked action. Any other action comes back as its number in
     * a string.
     */
    static String actionName(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
        }
        return "" + action;
    }

    /**
     * Reset current pattern
     */
    public void reset() {
        // Cancels the pending delayed clear, so it cannot wipe a gesture that has just started.
        if (clearRunnable != null)
            removeCallbacks(clearRunnable);
        lastNode = null;
        dotPaint.setColor(currentColor = defaultColor);
        linePaint.setColor(defaultColor);
        // Selected dots are invalidated before the list is cleared, so they redraw in the default
        // colour.
        invalidateNodes();
        selectedNodes.clear();
    }

    public void setPatternViewEventListener(PatternViewEventListener listener) {
        this.listener = listener;
    }

    @Keep
    public static interface PatternViewEventListener {
        /**
         * Called for each newly selected dot, including an added midpoint, with the live selection
         * list.
         */
        void onChecked(PatternView patternView, List<Node> selectedNodes, Node currentNode);

        void onUserDone(PatternView patternView, int status, String pattern);
    }

    private List<Node> selectedNodes;

    /**
     * Provides columns × rows new DotLayouts, indexed by adapter position. getView builds a fresh
     * cell on every call and ignores convertView.
     */
    private class Adatper extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return columns * rows;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DotLayout dot = new DotLayout(getContext());
            dot.setIndex(position);
            return dot;
        }

    }

    /**
     * A square grid cell that centres a DotView of dotSize pixels and owns the Node describing
     * that dot.
     */
    private class DotLayout extends FrameLayout {
        private float offset = 0;
        private int index;
        /**
         * The touch area in the parent PatternView's coordinates, updated during layout.
         */
        Rect hitRect = new Rect();

        private Node node = new Node(this);
        private DotView dotView;

        public DotLayout(Context context) {
            this(context, null);
        }

        public DotLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Node hitTest(float x, float y) {
            boolean hit = hitRect.contains((int) x, (int) y);
            return hit ? node : null;
        }

        public DotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.dotView = new DotView(context);
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.gravity = Gravity.CENTER;
            addView(dotView, lp);

            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                // The rectangle is inset by a quarter of the cell on each side, keeping the middle
                // half. For example, a 120px cell at left 240, top 0 gets the rectangle (270, 30,
                // 330, 90) and the centre (300, 60).
                int hitPadding = (int) (getMeasuredWidth() / 4f);
                int hitPaddingY = (int) (getMeasuredHeight() / 4f);
                hitRect.set(getLeft() + hitPadding, getTop() + hitPaddingY, getRight() - hitPadding, getBottom() - hitPaddingY);
                node.set(index, (int) (getLeft() + getMeasuredWidth() / 2f), (int) (getTop() + getMeasuredHeight() / 2f));
            }
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            // Each cell is as tall as its column is wide.
            setMeasuredDimension(size, size);
        }
    }

    private class DotView extends View {
        public DotView(Context context) {
            super(context);
        }

        public DotView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth(), height = getHeight();
            float r = Math.min(width, height) / 2f;
            float cx = width / 2f, cy = height / 2f;
            Node node = ((DotLayout) getParent()).node;
            // dotPaint is shared by every dot, so its colour is set again for each one. Selected
            // dots use currentColor and the others use defaultColor.
            if (node != null && selectedNodes.contains(node)) {
                dotPaint.setColor(currentColor);
            } else {
                dotPaint.setColor(defaultColor);
            }
            // The circle fills the shorter side of the view, so a dotSize of 40 gives a radius of
            // 20.
            canvas.drawCircle(cx, cy, r, dotPaint);
        }
    }

    @Keep
    public class Node {
        DotLayout dotLayout;
        public int index;
        public Point point = new Point();
        public int x;
        public int y;

        Node(DotLayout dotLayout) {
            this.dotLayout = dotLayout;
        }

        public void set(int index, int x, int y) {
            this.index = index;
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Node) {
                Node other = (Node) o;
                // Two Nodes are equal when their indices match, whatever their coordinates.
                return this.index == other.index;
            }
            return super.equals(o);
        }

        public void setCoordinate(int x, int y) {
            this.point.set(x, y);
        }

        @Override
        public String toString() {
            return "Node:" + index + "[" + point.x + "," + point.y + "]";
        }
    }

}
