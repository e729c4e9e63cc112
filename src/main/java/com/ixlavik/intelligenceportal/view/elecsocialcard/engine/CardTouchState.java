/*
 * Holds input state for custom-drawn views: raw down and up screen points, the logical press and
 * release points derived from them, per-direction indices and counts, and the key codes treated as
 * directions. Callers write screen points into downX/downY and upX/upY. commitPress maps them
 * through the inverse of transform into pressX/pressY and releaseX/releaseY and sets the raw
 * fields back to -1, and clearRelease sets the logical points back to -1, the value that marks a
 * point as unset. A shared instance comes from getInstance.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard.engine;

import android.graphics.Matrix;
import android.view.KeyEvent;

public final class CardTouchState {
	private static CardTouchState instance = null;
	public boolean isLocked;
	/**
	 * Only the first instance ever created is recorded; later new calls build separate objects,
	 * while getInstance keeps returning the first.
	 */
	public CardTouchState()
	{
		if(instance==null)
		{
			instance = this;
		}
	}
	public static CardTouchState getInstance()
	{
		if(instance==null)
		{
			new CardTouchState();
		}
		return instance;
	}
	
	public static byte mode = (byte)-1;
	
	public byte type = 0;
	public int leftIndex;
	public int topIndex;
	
	public int rightIndex;
	public int bottomIndex;
	public int centerIndex;
	public int lastIndex;
	public int bottomCount;
	public int centerCount;
	public int lastCount;
	public int leftCount;
	public int topCount;
	public int rightCount;
	
	/**
	 * Sets the six indices to -1 and the left, top and right counts to 0, and clears active;
	 * bottomCount, centerCount, lastCount and all touch points keep their values.
	 */
	public void reset()
	{
		this.leftIndex = -1;
		this.topIndex = -1;
		this.rightIndex = -1;
		this.bottomIndex = -1;
		this.centerIndex = -1;
		this.lastIndex = -1;
		this.leftCount = 0;
		this.topCount = 0;
		this.rightCount = 0;
		
		this.active = false;
	}
	
	public int keyUp = KeyEvent.KEYCODE_DPAD_UP;
	public int keyLeft = KeyEvent.KEYCODE_DPAD_LEFT;
	public int keyDown = KeyEvent.KEYCODE_DPAD_DOWN;
	public int keyRight = KeyEvent.KEYCODE_DPAD_RIGHT;
	public int keyCenter = KeyEvent.KEYCODE_DPAD_CENTER;
	public int keyEnter = KeyEvent.KEYCODE_ENTER;
	public int keyDelete = KeyEvent.KEYCODE_DEL;
	public int keySpace = KeyEvent.KEYCODE_SPACE;
	
	public int pointerCount;
	public boolean isDown;
	public boolean isUp;
	public float downX = -1;
	public float downY = -1;
	public float upX = -1;
	public float upY = -1;
	public float pressX = -1;
	public float pressY = -1;
	public float releaseX = -1;
	public float releaseY = -1;
	
	public byte pending = -1;
	public int index = 0;
	
	public boolean active = false;
	
	public Matrix transform;
	
	/**
	 * 用变换矩阵的逆矩阵映射坐标点
	 */
	private float [] mapPoint(float x,float y)
	{
		
		// The point comes back unchanged when transform is null or cannot be inverted; otherwise
		// screen coordinates are mapped back into the transform's space, so under a 2x scale (200,
		// 100) becomes (100, 50).
		float [] mapPoints = new float[]{x,y};
		if(this.transform!=null)
		{
			Matrix matrix = new Matrix();
			if(this.transform.invert(matrix))
			{
				matrix.mapPoints(mapPoints);
			}
		}
		return mapPoints;
	}
	
	/**
	 * 映射判断手指触摸点对应的逻辑触摸点
	 */
	public void commitPress()
	{
		float [] mapPoints = this.mapPoint(this.downX, this.downY);
		this.downX = mapPoints[0];
		this.downY = mapPoints[1];
		
		mapPoints = this.mapPoint(this.upX, this.upY);
		this.releaseX = mapPoints[0];
		this.releaseY = mapPoints[1];
		
		this.pressX = this.downX;
		this.pressY = this.downY;
		
		this.downX = -1;
		this.downY = -1;
		this.upX = -1;
		this.upY = -1;
	}
	
	public void clearRelease()
	{
		this.pressX = -1;
		this.pressY = -1;
		this.releaseX = -1 ;
		this.releaseY = -1 ;
	}
}
