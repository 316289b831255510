package ray.toolkit.pocketx.library;

import android.view.animation.Animation;

/**
 * An Animation listener whose callbacks do nothing until overridden.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
