/*
 * Fades a view's background drawable between two alpha values over a duration, starting at once
 * and returning the running animator.
 */
package ray.toolkit.pocketx.tool;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundAlphaTransition {
  private Drawable drawable;

  public BackgroundAlphaTransition (View view) {
    // The view must already have a background, or start will fail on a null drawable.
    drawable = view.getBackground ();
  }

  public ObjectAnimator start (int from, int to, int duration) {
    // Set first because ofInt with one target value animates from the property's current value.
    drawable.setAlpha (from);
    ObjectAnimator anim = ObjectAnimator.ofInt (drawable, "alpha", to);
    anim.setDuration (duration);
    anim.start ();
    return anim;
  }
}
