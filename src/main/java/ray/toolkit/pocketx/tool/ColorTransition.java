package ray.toolkit.pocketx.tool;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

/**
 * Animates colours from one set to another and hands each frame's colours to a Colorful.
 */
public class ColorTransition {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public ColorTransition() {
        this(300);
    }

    public ColorTransition(int durationMillis) {
        animator.setDuration(durationMillis);
    }

    public void transit(int from, int to, Colorful colorful) {
        transit(new int[]{from}, new int[]{to}, colorful);
    }

    /** from and to are paired by index. */
    public void transit(final int[] from, final int[] to, final Colorful colorful) {
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int[] colors = new int[Math.min(from.length, to.length)];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = getColor(from[i], to[i], fraction);
                }
                colorful.setColor(colors, fraction);
            }
        });
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /** The ARGB colour at fraction (0 to 1) of the way from one colour to the other. */
    public static int getColor(int from, int to, float fraction) {
        return (Integer) EVALUATOR.evaluate(fraction, from, to);
    }

    public interface Colorful {
        void setColor(int[] colors, float fraction);
    }
}
