/*
 * Static drawing helpers that put text, filled rounded panels, a horizontal divider and scaled
 * bitmaps onto a caller's Canvas. Text, panel and divider drawing all use the one static
 * textPaint. The color, size, typeface and fill style left by setColor, setFontSize and
 * drawRoundPanel carry over into every later call until they are changed, so callers set color and
 * size before each group of draws.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.ixlavik.intelligenceportal.view.elecsocialcard.util.CardConfig;

public final class CardCanvasHelper
{

	/** 文字画笔 */
	public static Paint textPaint = new Paint();
	public static Canvas bufferCanvas = new Canvas();

	/**
	 * 以 y 为文字顶部绘制文本
	 */
	public static void drawText(Canvas canvas,String text,int x,int y)
	{
		// Canvas.drawText takes a baseline, so y is moved down by the full text size to act as the
		// top; for example y = 100 at size 40 draws on baseline 140.
		int top = (int) (y + textPaint.getTextSize());
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, top, textPaint);
	}
	
	public static void setColor(int color)
	{
		// Only the low 24 bits are read, so any alpha in color is dropped and the result is always
		// opaque; 0x80FF0000 becomes opaque red (255, 0, 0).
		int R = (color & 0xff0000) >> 16;
		int G = (color & 0xff00) >> 8;
		int B = color & 0xff;
		textPaint.setColor(Color.rgb(R, G, B));
	}
	
	public static void drawRoundPanel(Canvas canvas,int top,int height)
	{
		//设置圆角的矩形
		RectF rect = new RectF(0,top, 1343, top + height);
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, 42, 42, textPaint);
	}
	
	public static void drawDivider(Canvas canvas)
	{
		float left = 42;
		float startY = 847;//水平分割线的y轴坐标
		float right = 1302;
		
		canvas.drawLine(left, startY, right, startY, textPaint);
	}
	
	
	/**
	 * 将位图图像绘制到指定的坐标
	 * @param canvas 画布
	 * @param bitmap 位图
	 * @param x x轴坐标
	 * @param y y轴坐标
	 * @param destWidth 目标宽度
	 * @param destHeight 目标高度
	 */
	public static void drawBitmapAt(Canvas canvas,Bitmap bitmap,int x,int y,int destWidth,int destHeight)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The whole bitmap is the source, so it is scaled to destWidth by destHeight without
		// keeping its aspect ratio; a 100x50 bitmap drawn at 200x200 is stretched 2x horizontally
		// and 4x vertically.
		Rect src = new Rect(0,0,width,height);
		Rect dest = new Rect(x,y,x + destWidth,y + destHeight);
		canvas.drawBitmap(bitmap, src, dest, CardConfig.bitmapPaint);
	}
	
	public static void setFontSize(float size)
	{
		Typeface family = Typeface.create("宋体", Typeface.NORMAL);//创建一个文本样式对象, 里边参数为:字体名称, 加粗, 倾斜等
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(family);
		textPaint.setTextSize(size);
	}
	
	/**
	 * 加载位图
	 * @param context 当前的上下文 即this
	 * @param resId 资源ID
	 * @return 返回位图
	 */
	public static Bitmap loadBitmap(Context context,int resId)
	{
		// The cast assumes the resource resolves to a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		return ((android.graphics.drawable.BitmapDrawable)context.getResources().getDrawable(resId)).getBitmap();
	}
}
