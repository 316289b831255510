package ray.toolkit.pocketx.widgets;

import android.animation.Animator;
import android.view.View;

/**
 * A listener for view.animate(). When the animation ends it takes itself off the view's
 * animator, so later animations of that view don't call it again.
 */
public abstract class AnimatorListenerAdapter extends android.animation.AnimatorListenerAdapter {

    private final View view;

    public AnimatorListenerAdapter(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().setListener(null);
    }
}
