package com.ixlavik.intelligenceportal.step;

/**
 * Called once per detected step, by StepDetector and by the filter in StepService.
 */
public interface StepListener {
  void onStepDetected();
}
