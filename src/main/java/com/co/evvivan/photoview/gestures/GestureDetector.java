/*
 * Contract for a detector that takes motion events, reports whether a scale gesture is under way,
 * and notifies a listener.
 */
package com.co.evvivan.photoview.gestures;

import android.view.MotionEvent;

public abstract interface GestureDetector
{
  public abstract boolean isScaling();

  public abstract boolean onTouchEvent(MotionEvent event);

  public abstract void setOnGestureListener(OnGestureListener listener);
}
