/*
 * Custom View that draws one bitmap centred horizontally, with its top edge at the view's vertical
 * middle. The bitmap and the w/h draw position are static, so all instances share them, and
 * setMode on one changes what every instance draws.
 */
package com.dalravia.fangxun.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.dalravia.fangxun.R;

public class MyIcon extends View {
	public int ViewWidth;
	public int ViewHeight;
	public static Bitmap mBitmap = null;
	public static int w = 0;
	public static int h = 0;

	public MyIcon(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.dalravia_fangxun_dalravia_rr_middle);
		// Before layout getWidth and getHeight return 0, so w and h start at 0 until onDraw sees
		// ViewWidth or ViewHeight set.
		w = this.getWidth() / 2;
		h = this.getHeight() / 2;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ViewWidth > 0) {
			w = ViewWidth / 2;
		}

		if (ViewHeight > 0) {
			h = ViewHeight / 2;
		}
		// Example: ViewWidth 200, ViewHeight 100 and a bitmap 40 wide put the bitmap at left 80,
		// top 50.
		canvas.drawBitmap(mBitmap, w - mBitmap.getWidth() / 2, h, null);

	}
	
	/**
	 * Modes other than 1 or 2 keep the current bitmap but still request a redraw.
	 */
	public void setMode(int mode) {
    	if(mode==1) {
    		mBitmap = BitmapFactory.decodeResource(getResources(),
    				R.drawable.dalravia_fangxun_dalravia_rr_middle);
    	}else if(mode==2) {
    		mBitmap = BitmapFactory.decodeResource(getResources(),
    				R.drawable.dalravia_fangxun_dalravia_rr_middle02);
    	}
    	
    	invalidate();
    	
    }
}
