/*
 * Drives a ProgressBar toward reported values with short animations, and once a value reaches 100
 * fills it to the end while fading it out, then hides and resets it. setProgress is the entry
 * point: values below 100 animate from the bar's current progress, and the first value of 100 or
 * more switches to the finishing fade. The completed flag blocks a second finish until the fade
 * ends. show makes the bar visible and opaque again, undoing the fade, and release clears the
 * helper's lists and handler.
 */
package com.daldetro.lzpaysdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public final class ProgressHelper {
    ProgressBar progressBar;
    boolean completed = false;

    private View view;
    private Handler handler;
    private int shownProgress = 0;
    private int startProgress = 0;
    private int pendingProgress = 0;
    private int lastProgress = 0;
    private int maxProgress = 10;
    private int animationDuration = 3;
    private int frameCount = 0;
    private int sampleCount = 0;
    private List<Integer> animationQueue = new ArrayList<>();
    private List<Integer> progressHistory = new ArrayList<>();
    private ObjectAnimator progressAnimator;

    public ProgressHelper(ProgressBar aProgressBar) {

        progressBar = aProgressBar;
    }

    public final void release() {
        if (animationQueue != null) {
            animationQueue.clear();
            animationQueue = null;
        }
        if (progressHistory != null) {
            progressHistory.clear();
            progressHistory = null;
        }

        view = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void show() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(1f);
    }

    public final void setProgress(int toProgress) {
        int currentProgress = progressBar.getProgress();
        // While a fade runs, completed sends further values of 100 or more to a plain animation
        // instead of restarting the fade.
        if (toProgress >= 100 && !completed) {
            completed = true;
            if (progressAnimator != null) {
                // The running progress animation is cancelled so it cannot overwrite the jump to
                // the final value.
                progressAnimator.cancel();
            }
            progressBar.setProgress(toProgress);
            finishProgress(progressBar.getProgress());
        } else {
            animateProgress(toProgress, currentProgress);
        }
    }

    private void animateProgress(int toProgress, int currentProgress) {
        // Each call cancels the previous animator and starts a new 300 ms one through the "progress" property.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, toProgress);
        progressAnimator = animator;
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void finishProgress(final int currentProgress) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "alpha", 1, 0);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Example: starting at 60, halfway through the fade the bar shows 60 + 40 × 0.5 =
                // 80, reaching 100 as alpha reaches 0.
                progressBar.setProgress((int) (currentProgress + (100 - currentProgress) * valueAnimator.getAnimatedFraction()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Resetting to 0 and hiding leave the bar ready for show and a new run; completed
                // is cleared only here.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                completed = false;
            }
        });
        animator.start();
    }
}
