/*
 * Overlay listing the remark choices from a string array, attached directly to the activity's
 * decor view. show adds the root view, then on the first pre-draw slides the list up from below
 * and fades the backdrop from transparent to scrimColor. hide reverses both and removes the view
 * only when the slide ends. Whether it is showing is derived from rootView having a parent, and
 * isHiding blocks a second hide while the exit animation runs. Tapping a row records the index,
 * marks the visible rows, notifies the listener and hides; tapping the backdrop just hides.
 */
package com.netease.urs.android.accountmanager.fragments.emgmobile;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.TextView;

import ray.toolkit.pocketx.tool.ColorTransition;
import ray.toolkit.pocketx.widgets.AnimatorListenerAdapter;

class RemarkSelector {

    /**
     * Milliseconds used for both the slide and the backdrop fade, when showing and when hiding.
     */
    private static final int ANIM_DURATION = 200;

    private View rootView;
    private ListView listView;
    private Activity activity;
    private String[] remarks;
    /**
     * ARGB black with alpha 0x66, which is 102 of 255, about 40% opaque.
     */
    private static int scrimColor = 0x66000000;
    /**
     * -1 means nothing is selected, so no row is marked until the first tap.
     */
    private int selectedIndex = -1;

    private OnRemarkSelectListener listener;
    /**
     * Set when an exit animation starts and cleared when it ends. isShowing stays true during that
     * time.
     */
    private boolean isHiding;

    RemarkSelector(Activity activity, OnRemarkSelectListener listener) {
        this.activity = activity;
        this.remarks = activity.getResources().getStringArray(R.array.emergent_mobile_remarks);
        this.listener = listener;
        setupViews(activity);
    }

    boolean isShowing() {
        // rootView has a parent only while it is added to the decor view, so this doubles as the
        // visibility flag.
        return rootView.getParent() != null;
    }

    void show() {
        if (!isShowing()) {
            ((FrameLayout) this.activity.getWindow().getDecorView()).addView(rootView);
            // The listener removes itself, so the entry animation runs once per show. Returning
            // true lets the frame draw.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Slide the list in from below once its height is known
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    listView.setTranslationY(listView.getHeight());
                    listView.animate().translationY(0).setDuration(ANIM_DURATION).start();

                    // colorUpdater writes each interpolated color to rootView's background, fading
                    // the backdrop in from 0.
                    new ColorTransition(ANIM_DURATION).transit(0, scrimColor, colorUpdater);
                    return true;
                }
            });
        }
    }

    void hide() {
        // Returns early when the view is not attached or an exit is already running, so repeated
        // taps do not stack animations.
        if (!isShowing() || isHiding) return;
        listView.animate()
                .translationY(listView.getHeight())
                .setListener(new AnimatorListenerAdapter(listView) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isHiding = false;
                        ((FrameLayout) RemarkSelector.this.activity.getWindow().getDecorView()).removeView(rootView);
                    }
                })
                .setDuration(ANIM_DURATION)
                .start();
        // Fades the backdrop from scrimColor back to fully transparent over the same duration as
        // the slide.
        new ColorTransition(ANIM_DURATION).transit(scrimColor, 0, colorUpdater);
        // isHiding is set after both animations are started. It is cleared only by the end
        // callback.
        isHiding = true;
    }

    private void setupViews(Activity activity) {
        // The decor view is passed only to resolve layout params; the view is not attached until
        // show.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_remark_selector,
                (ViewGroup) activity.getWindow().getDecorView(), false);
        listView = (ListView) rootView.findViewById(R.id.list_remark);

        listView.setAdapter(new Adapter());
        // A click on the root, meaning the backdrop outside the rows, closes the overlay. Row taps
        // go to the Adapter instead.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Only the first of the interpolated colors is used.
     */
    private ColorTransition.Colorful colorUpdater = new ColorTransition.Colorful() {
        @Override
        public void setColor(int[] colors, float fraction) {
            rootView.setBackgroundColor(colors[0]);
        }
    };

    /**
     * The adapter is also the click listener for every row's text view.
     */
    private class Adapter extends BaseAdapter implements View.OnClickListener {

        private void updateSelection(int selectedPosition) {
            // Only the currently visible children are updated; child i holds adapter position
            // getFirstVisiblePosition() + i. For example, with first visible position 3, child 0
            // is position 3.
            for (int i = 0; i < listView.getChildCount(); i++) {
                final View row = listView.getChildAt(i);
                final View tv = row.findViewById(R.id.tv_remark);
                tv.setSelected(selectedPosition == listView.getFirstVisiblePosition() + i);
            }
        }

        @Override
        public int getCount() {
            return remarks.length;
        }

        @Override
        public String getItem(int position) {
            return remarks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(activity).inflate(R.layout.row_remark, parent, false);
            } else {
                view = convertView;
            }
            final String remark = getItem(position);
            final TextView textView = (TextView) view.findViewById(R.id.tv_remark);
            textView.setText(remark);
            // The position is stored as the tag so onClick can recover which remark was tapped.
            textView.setTag(position);
            // Reapplies the selection to recycled rows, because updateSelection only touches the
            // rows visible at tap time.
            textView.setSelected(position == selectedIndex);
            textView.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            final Integer selected = (Integer) v.getTag();
            // The tag holds a position, so the cast and unboxing give the tapped remark's index.
            selectedIndex = selected;
            updateSelection(selectedIndex);
            if (listener != null && selectedIndex >= 0) {
                // The listener receives both the index and the remark string from the array.
                listener.onRemarkSelected(selectedIndex, remarks[selectedIndex]);
            }
            // The overlay hides after every selection.
            hide();
        }
    }

    interface OnRemarkSelectListener {
        void onRemarkSelected(int position, String remark);
    }
}
