/*
 * Static drawing helpers that share one Paint and Canvas. Each helper changes or uses the shared
 * paint's state, so colour, style, size and typeface set by one call carry into later draws.
 * Bitmaps are the exception and use CardConfig.bitmapPaint.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

public final class CanvasDrawer {
	/**
	 * Shared by every helper here, so callers should set colour and text size before each draw
	 * rather than assume earlier values.
	 */
	public static Paint paint = new Paint();
	public static Canvas sharedCanvas = new Canvas();

	public static void drawText(Canvas canvas, String text, int x, int y) {
		// Treats y as the top of the text. Canvas.drawText wants a baseline, so the text size is
		// added: with y 100 and size 36, the baseline is 136.
		int baseLineY = (int)(y + paint.getTextSize()); // Convert to the right y co-ord for the anchor.
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, baseLineY, paint);
	}
	
    public static void setPaintColor(int color) {
    	// Keeps only the low 24 bits, so any alpha in the argument is dropped and the colour is
    	// always opaque: 0x80FF0000 becomes opaque red.
    	int rgbColor = Color.rgb((color & 0x00ff0000) >> 16, (color & 0x0000ff00) >> 8, color & 0x000000ff);
    	paint.setColor(rgbColor);
    }

    public static void drawRoundedBackground(Canvas canvas) {
		// Fixed 1343 x 847 card shape with 42-pixel corners, filled with whatever colour the
		// shared paint currently holds.
		RectF rect = new RectF(0F, 0F, 1343F, 847F);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, 42F, 42F, paint);	
    }

	public static void drawBitmap(Canvas canvas, Bitmap image, int x, int y, int width, int height) {
		int sourceWidth=image.getWidth();
		int sourceHeight=image.getHeight();
		Rect src = new Rect(0, 0, sourceWidth, sourceHeight);
		// The whole source bitmap is scaled into this rectangle. A 200 x 100 image drawn with
		// width 400 and height 100 is stretched only horizontally.
		Rect dst = new Rect(x, y, x + width, y + height);
		canvas.drawBitmap(image, src, dst, CardConfig.bitmapPaint);
	}
    
    public static void setTextSize(float textSize) {
    	// Style 0 is Typeface.NORMAL.
    	int style = 0;
    	Typeface typeFace = Typeface.create("宋体", style);

    	paint.setAntiAlias(true);
    	paint.setTypeface(typeFace);
    	paint.setTextSize(textSize);
    }

    
    public static Bitmap loadBitmap(Context context,int resourceID){
    	// The resource must be a bitmap drawable, or the cast throws ClassCastException.
    	BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(resourceID);
    	return bitmapDrawable.getBitmap();
    }
	
}
