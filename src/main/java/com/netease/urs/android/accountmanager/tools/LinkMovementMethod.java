/*
 * Makes ClickableSpans in a TextView reachable by touch and by directional keys, and can send URL
 * clicks to a listener instead of the span. On touch, ACTION_DOWN selects the span under the
 * finger and ACTION_UP fires it. With keys, up and left move the selection to the previous visible
 * link, down and right move it to the next, and center or enter clicks the one selected link. When
 * there is no link to move to, ScrollingMovementMethod's scrolling takes over. FOCUS_SPAN records
 * that focus arrived going backwards.
 */
package com.netease.urs.android.accountmanager.tools;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 链接点击接法事件实现
 */
public class LinkMovementMethod extends ScrollingMovementMethod {

    /**
     * A zero-width marker set at offset 0 when focus arrives backwards. While it is present and
     * nothing is selected, moveToLink treats the selection as sitting at the end of the text.
     */
    private static Object FOCUS_SPAN=new NoCopySpan.Concrete();

    private static android.text.method.LinkMovementMethod instance;

    /**
     * OnLinkClickListener注册
     */
    public static interface OnLinkClickListener {
        public void onLinkClick(String url);
    }

    /**
     * When set, a touched URLSpan passes its URL here instead of running onClick. Other
     * ClickableSpans still use their own onClick.
     */
    private OnLinkClickListener clickListener;

    /**
     * Action 1 clicks the selected link, 2 selects the previous link and 3 selects the next one.
     * It returns true only after moving the selection; the click path runs the span and still
     * returns false.
     */
    private boolean moveToLink(int action, TextView widget, Spannable text) {
        Layout layout = widget.getLayout();

        // The visible window is the scroll offset plus the view height minus vertical padding. It
        // is turned into lines and then into character offsets, so only spans overlapping the
        // on-screen text become candidates.
        int padding = widget.getTotalPaddingTop()
                + widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        int areaBot = areaTop + widget.getHeight() - padding;

        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);

        int first = layout.getLineStart(lineTop);
        int last = layout.getLineEnd(lineBot);

        ClickableSpan[] candidates = text.getSpans(first, last,
                ClickableSpan.class);

        int a = Selection.getSelectionStart(text);
        int b = Selection.getSelectionEnd(text);

        int selStart = Math.min(a, b);
        int selEnd = Math.max(a, b);

        // With no selection, the offsets are -1. The backward-focus marker moves them to the text
        // end so that "previous" starts from there.
        if (selStart < 0) {
            if (text.getSpanStart(FOCUS_SPAN) >= 0) {
                selEnd = selStart = text.length();
            }
        }

        // A selection outside the visible range collapses to MAX_VALUE or -1. A collapsed
        // selection lets case 2 pick the visible link that ends last and case 3 the one that
        // starts first.
        if (selStart > last) {
            selEnd = selStart = Integer.MAX_VALUE;
        }
        if (selEnd < first) {
            selEnd = selStart = -1;
        }

        switch (action) {
            case 1:
                // A collapsed selection means no link is highlighted. A click happens only when
                // exactly one span covers the selection.
                if (selStart == selEnd) {
                    return false;
                }

                ClickableSpan[] links = text.getSpans(selStart, selEnd,
                        ClickableSpan.class);
                if (links.length != 1)
                    return false;

                links[0].onClick(widget);
                break;

            case 2:
                int bestStart = -1;
                int bestEnd = -1;

                for (int i = 0; i < candidates.length; i++) {
                    int end = text.getSpanEnd(candidates[i]);

                    // Chooses the candidate with the greatest end before selEnd. For example, with
                    // links at 5..10 and 20..25 and 20..25 selected, 5..10 wins. Its selection is
                    // set with the anchor at the end.
                    if (end < selEnd || selStart == selEnd) {
                        if (end > bestEnd) {
                            bestStart = text.getSpanStart(candidates[i]);
                            bestEnd = end;
                        }
                    }
                }

                if (bestStart >= 0) {
                    Selection.setSelection(text, bestEnd, bestStart);
                    return true;
                }

                break;

            case 3:
                int best = Integer.MAX_VALUE;
                int bestStart1 = Integer.MAX_VALUE;

                for (int i1 = 0; i1 < candidates.length; i1++) {
                    int start = text.getSpanStart(candidates[i1]);

                    // Chooses the candidate with the smallest start after selStart. With the same
                    // links and 5..10 selected, 20..25 is picked.
                    if (start > selStart || selStart == selEnd) {
                        if (start < bestStart1) {
                            bestStart1 = start;
                            best = text.getSpanEnd(candidates[i1]);
                        }
                    }
                }

                if (best < Integer.MAX_VALUE) {
                    Selection.setSelection(text, bestStart1, best);
                    return true;
                }

                break;
        }
        return false;
    }

    protected boolean down(TextView widget, Spannable buffer) {
        // Down moves to the next link first; only if there is none does it scroll.
        if (moveToLink(3, widget, buffer))
            return true;
        return super.down(widget, buffer);
    }

    protected boolean handleMovementKey(TextView widget, Spannable buffer,
                                        int keyCode, int movementMetaState, KeyEvent event) {
        // Only the first press of center or enter, with no modifier keys, clicks the link. Repeats
        // from holding the key are ignored.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0
                        && moveToLink(1, widget, buffer)) {
                    return true;
                }
            }
        }

        return super.handleMovementKey(widget, buffer, keyCode,
                movementMetaState, event);
    }

    public void initialize(TextView widget, Spannable text) {
        // New text starts with no selection and no focus marker, so key navigation begins fresh.
        Selection.removeSelection(text);
        text.removeSpan(FOCUS_SPAN);
    }

    protected boolean left(TextView widget, Spannable buffer) {
        if (moveToLink(2, widget, buffer))
            return true;
        return super.left(widget, buffer);
    }

    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);

        // Only focus arriving backwards sets the marker. Any other direction clears it, so
        // navigation starts from the top.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(FOCUS_SPAN, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(FOCUS_SPAN);
        }
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // The touch point is shifted by padding and scroll into layout coordinates, then
            // turned into a line and a character offset. Only the first span at that offset is
            // used.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer
                    .getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    ClickableSpan span = links[0];
                    if (clickListener != null && span instanceof URLSpan) {
                        clickListener.onLinkClick(((URLSpan) span).getURL());
                    } else {
                        links[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }

                // Touches on a link are consumed here. A touch off any link clears the selection
                // and falls through to default handling.
                return true;
            }

            Selection.removeSelection(buffer);
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    protected boolean right(TextView widget, Spannable buffer) {
        // Right behaves like down: it goes to the next link, or scrolls if there is none.
        if (moveToLink(3, widget, buffer))
            return true;
        return super.right(widget, buffer);
    }

    protected boolean up(TextView widget, Spannable buffer) {
        // Up behaves like left: it goes to the previous link, or scrolls if there is none.
        if (moveToLink(2, widget, buffer))
            return true;
        return super.up(widget, buffer);
    }

    /**
     * 注册回调（若用原回调方式，则不必要进行回调）
     */
    public LinkMovementMethod setOnLinkClickListener(OnLinkClickListener listener) {
        // Returns this so the call can be chained when the method is set on a TextView.
        this.clickListener = listener;
        return this;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }
}
