/*
 * Runs the two-step flow for setting or changing the pattern lock. The user draws a pattern on the
 * first PatternView, then redraws it on a second view that is given the first pattern to compare
 * against. firstPattern, activePatternView and confirmed carry the step state between onUserDone,
 * showConfirmStep, showDrawStep and onBackPress. If a pattern is already stored, onCreate requires
 * the arguments to carry a matching code, or the screen closes silently. A successful second draw
 * saves the pattern, posts PATTERN_CODE_CHANGED and returns the new code as the result.
 */
package com.netease.urs.android.accountmanager.fragments.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.widgets.PatternView;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Description : 手势密码设置、或重置
 */

public class FmPatternCodeSetting extends ThemeFragment implements PatternView.PatternViewEventListener, OnBackPressListener {
    private PatternView firstPatternView;
    private PatternView confirmPatternView;
    /**
     * Tells onBackPress which step is on screen. It starts as the first view and is switched by
     * showConfirmStep and showDrawStep.
     */
    private PatternView activePatternView;
    private TextView messageView;
    /**
     * Null or empty during the draw step. Once the confirm step starts it holds the first drawn
     * pattern, and it is the value that gets saved.
     */
    private String firstPattern;
    /**
     * Set once the confirm draw succeeds, so a later back press is no longer turned into a return
     * to the draw step.
     */
    private boolean confirmed;

    @Override
    public android.view.View onCreateContentView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_pattern, container, false);
        firstPatternView = (PatternView) contentView.findViewById(R.id.pattern_view0);
        firstPatternView.setPatternViewEventListener(this);
        activePatternView = firstPatternView;
        confirmPatternView = (PatternView) contentView.findViewById(R.id.pattern_view1);
        confirmPatternView.setPatternViewEventListener(this);
        messageView = (TextView) contentView.findViewById(R.id.tv_msg);
        return contentView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_pattern_set);
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before any view exists, so a caller without the right code never sees
        // the pattern screen.
        verifyExistingPattern();
    }

    private void verifyExistingPattern() {
        // 已设置过手势密码，则先需要验证通过才能继续
        PatternCodeManager patternCodeManager = PatternCodeManager.getInstance();
        Bundle args = getArguments();
        // getArguments must not be null here. The code itself may be null; that only fails the
        // check when a pattern is already stored.
        String code = args.getString("_IK_PATTERN_CODE");
        if (patternCodeManager.hasPatternCode()) {
            // With no stored pattern the match is skipped, so first-time setup needs no code.
            if (!patternCodeManager.matchesPatternCode(code)) {
                finishSilently();
            }
        }

    }

    @Override
    public void onChecked(PatternView pv, List<PatternView.Node> passed, PatternView.Node node) {
    }

    @Override
    public void onUserDone(PatternView pv, int code, String message) {
        // A success while firstPattern is empty records the pattern and moves to the confirm step.
        // A success while firstPattern is set comes from the confirm step and saves firstPattern,
        // not the second message.
        if (code == 1) {
            if (TextUtils.isEmpty(firstPattern)) {
                firstPattern = message;
                showConfirmStep(message);
            } else {
                showMessage(false, getString(R.string.text_pattern_set));
                confirmed = true;
                saveNewPattern();
            }
        } else if (code == -1) {
            showMessage(true, getString(R.string.error_pattern_confirm));
            pv.clearDelayed(2000);
        } else {
            showMessage(true, getString(R.string.error_pattern_links));
            pv.clearDelayed(2000);
        }
    }

    private void saveNewPattern() {
        // The label is chosen before savePatternCode runs, because after saving hasPatternCode may
        // already be true even for a first-time setup.
        AppUtils.trackFragmentBehavior(this, PatternCodeManager.getInstance().hasPatternCode() ? "ChangePattern" : "SetPattern");
        boolean succ = PatternCodeManager.getInstance().savePatternCode(firstPattern);
        if (!succ) {
            showSetFailedDialog();
            return;
        }
        // Reached only when the save succeeded, so listeners see no change event for a failed
        // save.
        App.getDefaultEventBus().post(new CommonEvent(AppEvent.PATTERN_CODE_CHANGED));
        Bundle resultBundle = new Bundle();
        resultBundle.putString("_IK_PATTERN_CODE", firstPattern);
        setResult(Activity.RESULT_OK, resultBundle);
        finish();
        Androids.shortToast(getActivity(), "手势密码设置成功");
    }

    private void showSetFailedDialog() {
        new DialogBuilder(getActivity())
                .setMessage("很抱歉，由于系统异常，设置锁屏失败， 请重试")
                .setCancelable(false)
                .addPositiveButton(getString(R.string.close), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        closeFragment();
                        return false;
                    }
                }).show();
    }

    private void showConfirmStep(String viewPattern) {
        // View.animate returns the same ViewPropertyAnimator for a given view, so the end listener
        // set here stays attached until showDrawStep replaces it with null.
        firstPatternView.animate().scaleX(1.2f).scaleY(1.2f).alpha(0.f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                firstPatternView.reset();

                firstPatternView.setVisibility(View.INVISIBLE);
            }
        }).start();
        // Gives the confirm view the first pattern to compare the second draw against.
        confirmPatternView.setCompare(viewPattern);
        confirmPatternView.setScaleX(0.8f);
        confirmPatternView.setScaleY(0.8f);
        confirmPatternView.setAlpha(0.f);
        confirmPatternView.setVisibility(View.VISIBLE);

        // setListener(null) drops the end listener that showDrawStep put on this view's animator.
        // Without it, that listener would reset and hide the view when this fade-in ends.
        confirmPatternView.animate().scaleX(1.f).scaleY(1.f).alpha(1.f).setDuration(300).setListener(null).start();
        activePatternView = confirmPatternView;

        showMessage(false, getString(R.string.text_confirm_pattern));
    }

    private void showMessage(boolean warning, String msg) {
        if (warning) {
            messageView.setTextColor(getResources().getColor(R.color.danger));
            Androids.playShakeAnimation(messageView, 50);
        } else {
            messageView.setTextColor(getResources().getColor(R.color.dark_text_primary));
        }
        messageView.setText(msg);
    }

    private void showDrawStep() {
        // 切换回上一画画面
        firstPatternView.setVisibility(View.VISIBLE);
        // For the same reason, this clears the listener from showConfirmStep, which would
        // otherwise reset and hide the first view when this animation ends.
        ViewPropertyAnimator animator1 = firstPatternView.animate().scaleX(1.f).scaleY(1.f).alpha(1.f).setDuration(300).setListener(null);
        animator1.start();

        ViewPropertyAnimator animator2 = confirmPatternView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                confirmPatternView.reset();
                confirmPatternView.setVisibility(View.INVISIBLE);
            }
        });
        animator2.start();
        // From here on, onBackPress leaves back handling to the default until the next confirm
        // step.
        activePatternView = firstPatternView;
        showMessage(false, getString(R.string.text_draw_pattern));
        // 重新输入
        firstPattern = null;
    }

    @Override
    public boolean onBackPress() {
        // Back is handled here only during the confirm step and before the pattern is saved.
        // Returning true keeps the screen open and goes back to the draw step.
        if (confirmed || activePatternView != confirmPatternView) {
            return false;
        }
        showDrawStep();
        return true;
    }
}
