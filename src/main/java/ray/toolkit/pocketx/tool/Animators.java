/*
 * Collects animators in the order they are added and wraps them in a new AnimatorSet that plays
 * them one after another or all at once.
 */
package ray.toolkit.pocketx.tool;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合动画集
 */
public class Animators {
  private List<Animator> anims = new ArrayList<> ();

  /**
   * Returns this so calls can be chained.
   */
  public Animators addAnimator (Animator anim) {
    anims.add (anim);
    return this;
  }

  public AnimatorSet playSequentially () {
    AnimatorSet set = new AnimatorSet ();
    set.playSequentially (anims);
    return set;
  }

  public AnimatorSet playTogether () {
    AnimatorSet set = new AnimatorSet ();
    set.playTogether (anims);
    return set;
  }
}
