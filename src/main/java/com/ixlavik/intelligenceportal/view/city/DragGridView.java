package com.ixlavik.intelligenceportal.view.city;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Grid view whose items can be rearranged.</br>
 * Long press to drag an item; swaps are reported to the change listener.</br>
 */
public class DragGridView extends GridView
{
	/*
	 * Drag response time setting.
	 */
	private long dragResponseMs = 1000;

	/*
	 * Check draging or not.
	 */
	private boolean dragging = false;

	/*
	 * Main Move Item View.
	 */
	private View dragItemView = null;

	/*
	 * Touch down point x.
	 */
	private int downX;

	/*
	 * Touch down point y.
	 */
	private int downY;

	/*
	 * Window coordinate x offset.
	 */
	private int windowX;

	/*
	 * Window coordinate y offset.
	 */
	private int windowY;

	/*
	 * Window coordinate x value at touch down.
	 */
	private int startWindowX;

	/*
	 * Window coordinate y value at touch down.
	 */
	private int startWindowY;

	/*
	 * Distance the view may move in its window before it counts as moved.
	 */
	private int touchSlop = 0;

	/*
	 * Set when the view moved in its window since the touch down.
	 */
	private boolean hasMoved = false;

	/*
	 * Item Position is changed or not.
	 */
	private boolean positionChanged = false;

	/*
	 * Whether dragging is enabled.
	 */
	private boolean dragable = true;

	/*
	 * WindowManager & WindowManager.LayoutParams, control moving view screen.
	 */
	private WindowManager windowManager;
	/**
	 * Created only when a long press starts a drag. onTouchEvent reads it only while dragging and
	 * dragImageView is set.
	 */
	private WindowManager.LayoutParams windowParams;

	/*
	 * Handler for Runnable Task.
	 */
	private Handler handler = new Handler();

	/*
	 * Vibrator for long-press feedback.
	 */
	private Vibrator vibrator;

	/*
	 * OnChangeListener for Item Swapping.
	 */
	private OnChangeListener onChangeListener;

	/*
	 * OnFinishListener for Drag Finish.
	 */
	private OnFinishListener onFinishListener;

	/*
	 * Current Draging Position.
	 */
	private int dragPosition;

	/*
	 * Touch offset inside the dragged item, x.
	 */
	private int itemOffsetX;

	/*
	 * Touch offset inside the dragged item, y.
	 */
	private int itemOffsetY;

	/*
	 * Move Item as Image Type, show in draging.
	 */
	private ImageView dragImageView;

	/*
	 * Move Item Bitmap dragBitmap.
	 */
	private Bitmap dragBitmap;

	/*
	 * Background Scroll Top, if move item over this position, screen will scroll up.
	 */
	private int scrollTopBound;

	/*
	 * Background Scroll Bottom, if move item over this position, screen will scroll bottom.
	 */
	private int scrollBottomBound;

	/*
	 * Move Item Current X.
	 */
	private int currentX;

	/*
	 * Move Item Current Y.
	 */
	private int currentY;

	/*
	 * Status bar height in this device.
	 */
	private int statusBarHeight;

	/*
	 * Generally, drag gridview is placed in the scrollview, and swipe up and down at the same time.
	 */
	private DragScrollView scrollView;

	/*
	 * Constructor of DragGridView.
	 */
	public DragGridView(Context context)
	{
		this(context, null);
	}

	/*
	 * Constructor of DragGridView.
	 */
	public DragGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/*
	 * Constructor of DragGridView.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle)
	{
		// The context must be an Activity, because getStatusBarHeight casts it.
		super(context, attrs, defStyle);

		/* Need to get Vibrator Instance. */
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

		/* Get WindowManager Instance. */
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		/* Get Status bar height. */
		statusBarHeight = getStatusBarHeight(context);
	}

	/**
	 * Gets the is task is draggable.
	 * 
	 * @return the is drag able or not
	 */
	public boolean isDragable()
	{
		return dragable;
	}

	/**
	 * Sets the drag able.</br> Set true, the grid can be dragged.</br> Set false, the grid is full of static items.
	 * 
	 * @param dragable the new drag able
	 */
	public void setDragable(boolean dragable)
	{
		this.dragable = dragable;
	}

	/**
	 * Gets the scroll view.
	 * 
	 * @return the scroll view
	 */
	public ScrollView getScrollView()
	{
		return scrollView;
	}

	/**
	 * Sets the scroll view.
	 * 
	 * @param scrollView the new scroll view
	 */
	public void setScrollView(DragScrollView scrollView)
	{
		this.scrollView = scrollView;
	}

	/**
	 * Sets the on change listener. </br> This event will be fired in the dragging.
	 * 
	 * @param onChangeListener the new on change listener
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener)
	{
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Gets the on finish listener.
	 * 
	 * @return the on finish listener
	 */
	public OnFinishListener getOnFinishListener()
	{
		return onFinishListener;
	}

	/**
	 * Sets the on finish listener.</br> This event will be fired at the end of the drag.
	 * 
	 * @param onFinishListener the new on finish listener
	 */
	public void setOnFinishListener(OnFinishListener onFinishListener)
	{
		this.onFinishListener = onFinishListener;
	}

	/**
	 * Sets the drag response MS. The long press delay before dragging starts.
	 * 
	 * @param dragResponseMS the new drag response ms
	 */
	public void setDragResponseMS(long dragResponseMS)
	{
		// Value is in milliseconds (default 1000) and takes effect at the next touch down.
		this.dragResponseMs = dragResponseMS;
	}

	/**
	 * 分发事件，主要做的是判断点击的是那个item, 以及通过postDelayed来设置响应点击时间。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// With dragging off, no long-press timer is posted and the grid behaves normally.
		if (!dragable)
		{
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				/* Get X Y Offset of the Window Surface. */
				int[] xy = new int[2];
				getLocationInWindow(xy);
				// Start and current offsets are reset together, so hasMoved counts only movement
				// since this touch.
				startWindowX = xy[0];
				startWindowY = xy[1];
				windowX = xy[0];
				windowY = xy[1];

				/* Check status from user action. */
				hasMoved = false;
				positionChanged = false;

				// A touch down during a drag ends that drag first: the item is shown, the floating
				// image is removed and the finish listener is called.
				if (dragging)
				{
					/* Finish a drag that is still in progress. */
					endDrag();
					dragging = false;
				}

				/* Delay time start running Task longPressRunnable. */
				handler.postDelayed(longPressRunnable, dragResponseMs);

				/* Get X, Y point of selected coordinate. */
				downX = (int) ev.getX();
				downY = (int) ev.getY();

				/* Get the current drag item position, -1 means position is NULL. */
				dragPosition = pointToPosition(downX, downY);

				/* No item under the touch point. */
				if (dragPosition == -1)
				{
					// No item under the finger: the timer posted above is cancelled, so no drag
					// can start and no snapshot is taken.
					handler.removeCallbacks(longPressRunnable);
					return super.dispatchTouchEvent(ev);
				}

				/* Move Item View Object. */
				dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());

				/* Dragging offset of the current item. */
				itemOffsetY = downY - dragItemView.getTop();
				// Finger offset inside the item. A touch at (130, 260) on an item at (100, 200)
				// gives (30, 60), so the floating image keeps the finger on the same spot.
				itemOffsetX = downX - dragItemView.getLeft();

				/* Get coordinate of the window surface after user action. */
				windowY = (int) (ev.getRawY() - downY);
				windowX = (int) (ev.getRawX() - downX);

				/* Bounds for auto scrolling. */
				scrollTopBound = getHeight() / 4;
				// The outer quarters trigger auto scrolling. For a height of 800 the bounds are
				// 200 and 600.
				scrollBottomBound = getHeight() * 3 / 4;

				/* Enable the drawing cache to snapshot the item. */
				dragItemView.setDrawingCacheEnabled(true);

				/* Create Bitmap from Draw Chace image. */
				dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());

				/* Release the drawing cache. */
				dragItemView.destroyDrawingCache();

				// The snapshot is taken on every touch of an item, before a long press is known.
				// The copied bitmap outlives the destroyed drawing cache.
				break;

			case MotionEvent.ACTION_MOVE:
				/* Cancel the long press once the touch leaves the item. */

				int i = (int) ev.getX();
				int j = (int) ev.getY();

				/* Update the current Window position. */
				updateWindowPosition();

				// The long press is cancelled once the finger leaves the item's bounds or reaches
				// negative coordinates. Small moves inside the item keep the timer running.
				boolean insideItem = false;

				if (dragItemView != null)
				{
					/* Get current dragging item position. */
					int left = dragItemView.getLeft();
					int right = left + dragItemView.getWidth();
					int top = dragItemView.getTop();
					int bottom = top + dragItemView.getHeight();

					/* Touch point at negative coordinates. */
					boolean belowZero = (i < 0) || (j < 0);

					/* Touch point inside the item. */
					insideItem = (i >= left) && (i <= right) && (j >= top) && (j <= bottom) && !belowZero;
				}

				/* Released Callback for Runnable. */
				if (!insideItem)
				{
					handler.removeCallbacks(longPressRunnable);
				}

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				/* Remove Runnable call-back */
				handler.removeCallbacks(longPressRunnable);
				// On lift both pending runnables are removed. A drag in progress is ended by
				// onTouchEvent.
				handler.removeCallbacks(autoScrollRunnable);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 拖动状态下消费事件，否则就和普通的gridView一样了。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// During a drag every event is consumed here and the grid's own scrolling and clicks are
		// skipped.
		if (dragging && dragImageView != null)
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_MOVE:

					/* Coordinate calculation of moving item. */
					currentX = (int) ev.getX();
					currentY = (int) ev.getY();
					int moveX = currentX;
					int moveY = currentY;

					/* User Manual Moving Window, update current X, Y. */
					updateWindowPosition();

					// Same formula as at drag start. With moveX 230, itemOffsetX 30 and windowX 0,
					// the image's x is 200.
					windowParams.x = moveX - itemOffsetX + windowX;
					windowParams.y = moveY - itemOffsetY + windowY - statusBarHeight;

					/* Now set the position of the draging item position to window. */
					windowManager.updateViewLayout(dragImageView, windowParams);

					/* Swapping items for sorting. */
					swapDragItem(moveX, moveY);

					/* Background auto scrolling. */
					handler.removeCallbacks(autoScrollRunnable);
					handler.post(autoScrollRunnable);

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:

					/* Finish dragging. */
					endDrag();

					/* Set Dragging status false. */
					dragging = false;

					// dragging is cleared after endDrag has restored the item.
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Update User Manual Moving Window
	 */
	private void updateWindowPosition()
	{
		/* Get current window position in its surface. */
		int[] xy = new int[2];
		// hasMoved turns true when the grid itself shifts in its window by more than touchSlop (0,
		// so by any pixel), e.g. when an outer scroll view scrolls. It stays true until the next
		// touch down.
		getLocationInWindow(xy);

		/* update current window position. */
		windowX = xy[0];
		windowY = xy[1];

		/* Exact filtering dragging or not. */
		if (Math.abs(windowX - startWindowX) > touchSlop)
		{
			hasMoved = true;
		}
		if (Math.abs(windowY - startWindowY) > touchSlop)
		{
			hasMoved = true;
		}
	}

	/*
	 * Starts dragging after a long press on an item.
	 */
	private Runnable longPressRunnable = new Runnable()
	{
		// Runs dragResponseMs after the touch down unless cancelled. The drag starts only if the
		// grid has not shifted and the scroll view is not intercepting.
		public void run()
		{
			/* Update now the current window position. */
			updateWindowPosition();

			/* The view has not moved in its window since the touch down. */
			boolean shouldDrag1 = !hasMoved;

			boolean shouldDrag2 = false;
			if (scrollView != null)
			{
				shouldDrag2 = scrollView.isDraged();
			}

			/* Start only if neither this view nor the scroll view is moving. */
			if (shouldDrag1 && !shouldDrag2)
			{
				/* Vibrator feedback for user. */
				vibrator.vibrate(30);

				// Keeps the scroll view from taking the following move events away from the grid.
				if (scrollView != null)
				{
					/* Draging flag set for ScrollView. */
					scrollView.requestDisallowInterceptTouchEvent(true);
				}

				/* Draging flag set. */
				dragging = true;

				/* Hide the original item while dragging. */
				dragItemView.setVisibility(View.INVISIBLE);

				Bitmap bitmap = dragBitmap;
				int i = downX;
				int j = downY;

				updateWindowPosition();

				windowParams = new WindowManager.LayoutParams();
				windowParams.format = PixelFormat.TRANSLUCENT;
				windowParams.gravity = Gravity.TOP | Gravity.LEFT;
				// Finger position minus the item offset puts the floating image exactly over the
				// original item.
				windowParams.x = i - itemOffsetX + windowX;
				windowParams.y = j - itemOffsetY + windowY - statusBarHeight;

				windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// The image neither takes focus nor touches, so move events keep reaching the grid
				// underneath.
				windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

				/* Remove a previous drag image, if there is one. */
				removeDragImage();

				/* Draging ImageView. */
				dragImageView = new ImageView(getContext());

				dragImageView.setImageBitmap(bitmap);

				windowManager.addView(dragImageView, windowParams);
			}
		}
	};

	/**
	 * Remove the drag Item ImageView.
	 */
	private void removeDragImage()
	{
		if (dragImageView != null)
		{
			// removeView needs an attached view. Clearing the field prevents a second removal.
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * Swaps the dragged item with the item under the given point.</br>
	 * The change listener is told about every swap.</br>
	 * 
	 * @param moveX the move x
	 * @param moveY the move y
	 */
	private void swapDragItem(int moveX, int moveY)
	{

		/* Get position of the current moving item. */
		int tempPosition = pointToPosition(moveX, moveY);

		/* Update the position of current moving position. */
		if ((tempPosition != dragPosition) && (tempPosition != INVALID_POSITION))
		{
			// Only visibility changes here and no data moves. The target cell becomes the hidden
			// slot. A jump across several cells in one move gives a single onChange from the old
			// to the new position.
			getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);

			getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);

			if (onChangeListener != null)
				onChangeListener.onChange(dragPosition, tempPosition);

			positionChanged = true;
			dragPosition = tempPosition;
		}
	}

	/**
	 * After finished draging, initialize some status of them.
	 */
	private void endDrag()
	{
		/* Draging flag set for ScrollView. */
		if (scrollView != null)
			scrollView.requestDisallowInterceptTouchEvent(false);

		/* Set visible, when this item is over. */
		getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);

		/* Remove remaining image of the dragging item view. */
		removeDragImage();

		/* Notify the finish listener. */
		if (onFinishListener != null)
			onFinishListener.onFinish(positionChanged);
	}

	/**
	 * When the drag item was dragged something.</br> Then it is automatic scrolling.</br> Implements the Runnable class.
	 */
	private Runnable autoScrollRunnable = new Runnable()
	{
		public void run()
		{

			// i is ±80 px. The scroll view scrolls by -i/2, which is 40 px down below the bottom
			// bound and 40 px up above the top bound.
			int i = 0;

			/* Below the bottom bound: keep scrolling down. */
			if (currentY > scrollBottomBound)
			{
				i = -80;
				// Reposts every 25 ms while the finger stays in an outer quarter. The else branch
				// removes every pending copy once it is back between the bounds.
				handler.postDelayed(autoScrollRunnable, 25);
			}
			else if (currentY < scrollTopBound)
			{
				/* Above the top bound: keep scrolling up. */
				i = 80;
				handler.postDelayed(autoScrollRunnable, 25);
			}
			else
			{
				handler.removeCallbacks(autoScrollRunnable);
			}

			/* Swap with the item now under the touch point. */
			swapDragItem(currentX, currentY);

			/* The current dragging items to achieve the position. */
			View localView = getChildAt(dragPosition - getFirstVisiblePosition());

			/* Automatic scrolling function. */
			if (scrollView != null)
			{
				scrollView.smoothScrollBy(0, -i / 2);
			}
			else
			{
				// Without a scroll view, the grid itself moves the dragged item 80 px up or down
				// from its current top.
				smoothScrollToPositionFromTop(dragPosition, localView.getTop() + i);
			}

		}
	};

	/**
	 * Gets the status bar height.
	 * 
	 * @param context the Context
	 * @return the status bar height
	 */
	private static int getStatusBarHeight(Context context)
	{

		// The visible frame's top is 0 before the window is laid out, as when called from the
		// constructor. The lookup then falls back to the system dimension resource, and stays 0 if
		// that fails.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		if (statusBarHeight == 0)
		{
			try
			{
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	/**
	 * Called once per swap with the adapter positions it moved from and to.
	 */
	public interface OnChangeListener
	{
		/**
		 * On change.
		 * 
		 * @param paramInt1 the position the item is moved from
		 * @param paramInt2 the position the item is moved to
		 */
		public abstract void onChange(int paramInt1, int paramInt2);
	}

	/**
	 * changed is true if any swap happened since the touch down.
	 */
	public interface OnFinishListener
	{
		/**
		 * On finish.
		 * 
		 * @param changed the changed
		 */
		public abstract void onFinish(boolean changed);
	}
}
