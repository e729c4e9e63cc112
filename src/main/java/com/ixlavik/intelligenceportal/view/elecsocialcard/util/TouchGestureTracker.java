/*
 * Tracks touch input for the card. A single pointer records press and release points, mapped back
 * through the inverse of an optional matrix. Two pointers yield the change in span and the pan of
 * their midpoint between successive events. Callers pass MotionEvents to onTouch and then poll
 * checkTapButton or checkReleaseInRect, each of which consumes a match so it reports once. A
 * coordinate of -1 means no point is recorded.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard.util;

import android.graphics.Matrix;
import android.view.MotionEvent;

public final class TouchGestureTracker {

	/**
	 * Set by the first object ever constructed or by getInstance. Later constructions do not
	 * replace it.
	 */
	private static TouchGestureTracker instance;
	/**
	 * 1 after a down event, 2 while moving, 0 after release.
	 */
	public byte gestureState = 0;
	/**
	 * These defaults equal the Android KeyEvent codes for DPAD up, left, down and right, DPAD
	 * centre, Enter, Delete and Space.
	 */
	public int keyUp = 19;
	public int keyLeft = 21;
	public int keyDown = 20;
	public int keyRight = 22;
	public int keyCenter = 23;
	public int keyEnter = 66;
	public int keyDelete = 67;
	public int keySpace = 62;
	/**
	 * Raw view coordinates, held only until recordPress maps them and resets them to -1.
	 */
	private float pressX = -1.0F;
	private float pressY = -1.0F;
	private float releaseX = -1.0F;
	private float releaseY = -1.0F;
	/**
	 * Matrix-mapped coordinates read by the check methods.
	 */
	public float pressedX = -1.0F;
	public float pressedY = -1.0F;
	public float releasedX = -1.0F;
	public float releasedY = -1.0F;
	public byte pressedButton = -1;
	public int pointerCount = 0;
	public boolean pinched = false;
	public int firstCenterX;
	public int firstCenterY;
	public int prevX1;
	public int prevY1;
	public int prevX2;
	public int prevY2;
	public int centerX;
	public int centerY;
	public int prevSpan;
	public int spanDelta;
	public int panX;
	public int panY;
	private int action;
	private boolean pressed;
	private boolean released;
	public boolean tapPending;
	public static byte mode = -1;
	private Matrix matrix;

	public TouchGestureTracker() {
		if (instance == null) {
			instance = this;
		}
	}

	public static TouchGestureTracker getInstance() {
		if (instance == null) {
			instance = new TouchGestureTracker();
		}
		return instance;
	}

	public final void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public final boolean onTouch(MotionEvent event) {
		boolean handled = false;
		this.pointerCount = event.getPointerCount();
		// With one pointer, the pinch data is reset on every event.
		if (this.pointerCount == 1) {
			reset();
			// getAction is compared directly with the action constants. This works here because
			// only one pointer is present, so no pointer index is packed into the value.
			this.action = event.getAction();
			if (this.action == MotionEvent.ACTION_DOWN) {
				this.pressX = event.getX();
				System.out.println("ACTION_DOWN" + this.pressX);
				this.pressY = event.getY();
				this.pressed = true;
				this.gestureState = 1;
				recordPress();
				handled = true;
			} else if (this.action == MotionEvent.ACTION_MOVE) {
				this.pressX = event.getX();
				this.pressY = event.getY();
				this.pressed = true;
				recordPress();
				this.gestureState = 2;
				handled = true;
			} else if (this.action == MotionEvent.ACTION_UP) {
				// pressX and pressY are still -1 from the previous recordPress, so this call also
				// overwrites pressedX and pressedY with the mapped point (-1, -1).
				this.releaseX = event.getX();
				this.releaseY = event.getY();
				this.pressed = false;
				this.released = true;
				recordPress();
				this.gestureState = 0;
				// A pending tap is dropped on release and pressedButton goes back to -1.
				if (this.tapPending) {
					this.tapPending = false;
					this.pressedButton = -1;
				}
				handled = true;
			} else {
				handled = false;
			}
		} else if (this.pointerCount == 2) {
			// Two-pointer coordinates are divided by the CardConfig scales and shifted into card
			// space.
			int pointer0X = (int) (event.getX(0) / CardConfig.scaleX - CardConfig.angleOffset);
			int pointer0Y = (int) (event.getY(0) / CardConfig.scaleY - CardConfig.textSize);
			int pointer1X = (int) (event.getX(1) / CardConfig.scaleX - CardConfig.angleOffset);
			int pointer1Y = (int) (event.getY(1) / CardConfig.scaleY - CardConfig.textSize);
			int curCenterX = (pointer1X + pointer0X) / 2;
			int curCenterY = (pointer1Y + pointer0Y) / 2;
			// Euclidean distance between the two pointers: points (0, 0) and (30, 40) give 50.
			int curSpan = (int) Math.sqrt(((pointer1Y - pointer0Y) * (pointer1Y - pointer0Y) + (pointer1X - pointer0X) * (pointer1X - pointer0X)));
			// Centre and span come from the previous event's pointers. After a reset those are -1,
			// giving centre -1 and prevSpan 0, so on that first event spanDelta equals the whole
			// current span.
			this.centerX = ((this.prevX2 + this.prevX1) / 2);
			this.centerY = ((this.prevY2 + this.prevY1) / 2);
			this.prevSpan = ((int) Math.sqrt(((this.prevY2 - this.prevY1) * (this.prevY2 - this.prevY1) + (this.prevX2 - this.prevX1) * (this.prevX2 - this.prevX1))));
			this.spanDelta = (curSpan - this.prevSpan);
			this.panX = (curCenterX - this.centerX);
			this.panY = (curCenterY - this.centerY);
			// pinched becomes true only from the second two-pointer event on. firstCenter keeps
			// the centre of the first sample of the gesture.
			if (this.prevX1 != -1) {
				this.pinched = true;
				if (this.firstCenterX == -1) {
					this.firstCenterX = this.centerX;
					this.firstCenterY = this.centerY;
				}
			}
			// Saved for the next event so that deltas are measured event to event, not from the
			// start of the gesture.
			this.prevX1 = pointer0X;
			this.prevY1 = pointer0Y;
			this.prevX2 = pointer1X;
			this.prevY2 = pointer1Y;
			handled = false;
		} else {
			// Three or more pointers discard all pinch state.
			reset();
			handled = true;
		}
		return handled;
	}

	private void reset() {
		this.firstCenterX = -1;
		this.firstCenterY = -1;
		this.prevX1 = -1;
		this.prevY1 = -1;
		this.prevX2 = -1;
		this.prevY2 = -1;
		this.spanDelta = 0;
		this.panX = 0;
		this.panY = 0;
		this.pinched = false;
	}

	/**
	 * Converts view coordinates into the matrix's source space. With a matrix that scales by 2,
	 * (200, 100) maps to (100, 50). Without a matrix, or when it cannot be inverted, the point is
	 * returned unchanged.
	 */
	private float[] mapToMatrix(float x, float y) {
		float[] point = { x, y };
		if (matrix != null) {
			Matrix inverse = new Matrix();
			if (this.matrix.invert(inverse))
				inverse.mapPoints(point);
		}
		return point;
	}

	/**
	 * Order matters: both raw points are mapped and published before being reset to -1, so a later
	 * event never reuses stale raw values.
	 */
	private void recordPress() {
		float[] tempPressPoint = mapToMatrix(pressX, pressY);
		this.pressX = tempPressPoint[0];
		this.pressY = tempPressPoint[1];
		float[] tempReleasePoint = mapToMatrix(releaseX, releaseY);
		this.releasedX = tempReleasePoint[0];
		this.releasedY = tempReleasePoint[1];
		this.pressedX = this.pressX;
		this.pressedY = this.pressY;
		System.out.println("---press----x:" + this.pressedX + "y:" + this.pressedY);
		this.pressX = (this.pressY = -1.0F);
		this.releaseX = (this.releaseY = -1.0F);
	}

	public final boolean checkTapButton() {
		boolean checkTap = false;
		System.out.println("curPressedX:" + TouchGestureTracker.this.pressedX);
		// Fixed rectangle, x 451 to 1212 and y 483 to 584 in mapped coordinates, edges included. A
		// hit clears pressed and the coordinates, so it reports true only once until the next down
		// or move event.
		if (this.pressed && this.pressedX >= 451 && this.pressedX <= 1212
					&& this.pressedY >= 483 && this.pressedY <= 584) {
			this.pressed = false;
			clearCoordinates();
			checkTap = true;
		}
		
		return checkTap;
	}

	/**
	 * @param rectX
	 *            矩形左上角的x坐标
	 * @param rectY
	 *            矩形左上角的y坐标
	 * @param rectWidth
	 *            矩形的宽度
	 * @param rectHeight
	 *            矩形的高度
	 * @return 表示判断此矩形区域是否被点击，并且点击抬起
	 */
	public final boolean checkReleaseInRect(int rectX, int rectY, int rectWidth,
			int rectHeight) {
		boolean isRelease = false;
		// Both edges are inclusive: a rectangle at (10, 20) of size 100 x 50 accepts releasedX
		// from 10 to 110. A hit consumes the release, so the same lift is not reported twice.
		if (this.released && this.releasedX>=rectX&&TouchGestureTracker.this.releasedX <= rectX + rectWidth
				&& TouchGestureTracker.this.releasedY >= rectY && TouchGestureTracker.this.releasedY <= rectY + rectHeight) {
			this.released = false;
			this.clearCoordinates();
			isRelease = true;
		}
		return isRelease;
	}
	
	/**
	 * description 清空按钮的坐标值
	 */
	private void clearCoordinates() {
		// -1 is the marker for no point, matching the initial field values.
		this.pressedX = -1F;
		this.pressedY = -1F;
		this.releasedX = -1F;
		this.releasedY = -1F;
	}

}
