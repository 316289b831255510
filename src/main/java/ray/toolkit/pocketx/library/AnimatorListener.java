package ray.toolkit.pocketx.library;

/**
 * An Animator listener whose callbacks do nothing until overridden.
 */
public abstract class AnimatorListener extends android.animation.AnimatorListenerAdapter {
}
