/*
 * Contract for supplying the animators to play on a given view.
 */
package com.garneren.lib.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface AnimatorProvider {

    Animator[] createAnimators(View view);
}
