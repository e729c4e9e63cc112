/*
 * Steps CalendarActivity's view forward or back when an animation ends, then rebuilds its grid,
 * reading and resetting flags shared with that activity.
 */
package com.ixlavik.intelligenceportal.activity.my.calendar;

import android.view.animation.Animation;

class TrMoveAnimationListener implements Animation.AnimationListener {
	
	final CalendarActivity calendarActivity;
	
	TrMoveAnimationListener(CalendarActivity calendarActivity) {
		this.calendarActivity = calendarActivity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// With isTRMove set, strTRMove picks the direction; any other value moves nothing but
		// still clears isCalendarMove.
		if (calendarActivity.isTRMove) {
		if (calendarActivity.strTRMove.equals("next")) {
		calendarActivity.setNextViewItem();
		} else if (calendarActivity.strTRMove.equals("pre")) {
		calendarActivity.setPrevViewItem();
		}
		calendarActivity.isCalendarMove = false;
		}
		// A cleared isTRMove skips the move once and is re-armed for the next animation end.
		if (!calendarActivity.isTRMove) {
		calendarActivity.isTRMove = true;
		}
		// Runs on every animation end, moved or not.
		calendarActivity.CreateGirdView();
	}

}
