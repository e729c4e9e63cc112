package com.ixlavik.intelligenceportal.view.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This class  helps gridview be scrolled in the scrollview.
 */
public class DragScrollView extends ScrollView
{
	/*
	 * Flag for checking dragging or not on the screen.
	 */
	private boolean dragged;

	public DragScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DragScrollView(Context context)
	{
		super(context);
	}

	/**
	 * The result is stored on every intercept check. DragGridView reads it so that no drag starts
	 * while this view is scrolling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		/* Remember whether this view intercepts the touch to scroll. */
		dragged = super.onInterceptTouchEvent(ev);

		/* Return the dragging flag. */
		return dragged;
	}

	/**
	 * This function for check drag or not in the outer DragGridView.
	 * 
	 * @return true, if is draged
	 */
	public boolean isDraged()
	{
		return dragged;
	}

	/**
	 * Sets the dragged.
	 * 
	 * @param dragged the new dragged
	 */
	public void setDraged(boolean dragged)
	{
		// An externally set value lasts only until the next intercept check overwrites it.
		this.dragged = dragged;
	}

}
