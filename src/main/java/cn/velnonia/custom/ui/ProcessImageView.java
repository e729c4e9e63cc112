/*
 * Image view that overlays progress: a tinted band covers the unfinished share of the height from
 * the top, and the finished share at the bottom is left uncovered. While progress is below 100 it
 * also draws the percentage centred. setProgress stores the value and requests a redraw through
 * postInvalidate.
 */
package cn.velnonia.custom.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.velnonia.tools.ScreenDisplayMetrics;

public class ProcessImageView extends ImageView {
	private Paint mPaint;

	int width = 0;

	int height = 0;

	Context context = null;

	int progress = 0;

	public ProcessImageView(Context context) {
		super(context);
		this.context = context;
		mPaint = new Paint();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mPaint = new Paint();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setAntiAlias(true); // 设置抗锯齿，防止画面上有齿
		mPaint.setStyle(Paint.Style.FILL);// 设置填充

		mPaint.setColor(Color.parseColor("#70000000"));
		// The split point is height minus height*progress/100, multiplying first so integer
		// division does not drop small values. With height 200 and progress 30, the band covers 0
		// to 140 and the lower 60 pixels stay clear.
		canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, mPaint);

		// This color has zero alpha, so this rectangle leaves the image unchanged.
		mPaint.setColor(Color.parseColor("#00000000"));
		canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), mPaint);
		if (progress <= 99) {
			float scaleDensity = ScreenDisplayMetrics.getDisplayMetrics(context).density;
			mPaint.setTextSize(15 * scaleDensity);

			mPaint.setColor(Color.parseColor("#FFFFFF"));
			mPaint.setStrokeWidth(2);

			Rect rect = new Rect();
			mPaint.setTextAlign(Paint.Align.LEFT);
			// 获取文字的边界
			mPaint.getTextBounds(progress + "%", 0, (progress + "%").length(), rect);
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			// 使文字在视图中垂直居中的基线
			int baseline = (this.getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			canvas.drawText(progress + "%", getMeasuredWidth() / 2 - rect.width() / 2, baseline, mPaint);
		}

	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
