/*
 * Keeps a running step total that grows by one per detected step or is overwritten by setSteps.
 * Every change calls each registered StepsChangedListener in order, and passes no value.
 */
package com.ixlavik.intelligenceportal.step;

import java.util.ArrayList;

public final class StepCounter implements StepListener {
	private int steps = 0;

	private ArrayList<StepsChangedListener> listeners = new ArrayList<StepsChangedListener>();

	public void setSteps(int steps) {
		this.steps = steps;
		notifyListeners();
	}

	public StepCounter(StepStore stepStore) {
		this.stepStore = stepStore;
		notifyListeners();
	}

	@Override
	public void onStepDetected() {
		steps++;
		notifyListeners();
	}

	public void addListener(StepsChangedListener stepsListener) {
		listeners.add(stepsListener);
	}

	/**
	 * Listeners receive no count, so they must read the current total themselves.
	 */
	public void notifyListeners() {
		for (StepsChangedListener stepsChangedListener : listeners) {
			stepsChangedListener.onStepsChanged();

		}
	}

	StepStore stepStore;

	public interface StepsChangedListener {
		public void onStepsChanged();
	}

}
