/*
 * Draws a circular progress ring inside a FrameLayout that also holds a centred TextView label.
 * The constructor reads the styled attributes and builds the label. onDraw paints an optional
 * background and an arc that starts at twelve o'clock and sweeps progress / maxProgress of a full
 * turn. setProgress stores the value, updates the label in the mode chosen by viewProgress, then
 * redraws. doRound switches to an endless spin, and the key flag makes onDraw skip the ring
 * meanwhile. stopRound clears the flag and restores the default background.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.task.images.BackupRealtime;

public class CircleProgressBar extends FrameLayout {
	private float           maxProgress = 100;
	private float           progress    = 0;
	private int             strokeWidth = 3;
	@SuppressWarnings("unused")
	private int             inStoreWidth = 8;
	@SuppressWarnings("unused")
	private int             inStoreColor = Color.rgb(89, 154, 253);
	private int             color = Color.WHITE;
	private Drawable        bgColor = null;
	private int             lineColor = Color.rgb(247, 247, 247); //灰色
	private boolean			viewText = false;
	private int             textColor = Color.RED;
	private int             textSize = 17;
	private boolean			key =false;
	private ColorStateList  mTextColor;
	private Drawable        animationbg;
	private String          text = "开始";
	private boolean viewProgress = false; // 不显示进度
	RectF oval;
	RectF inOval;
	Paint paint;
	private float subtractLine = 0f;
	private RotateAnimation rotateAnimation;
	private TextView innerView;
	private float innerTextSizePx;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// FrameLayout skips onDraw by default; without this call the ring would never be painted.
		setWillNotDraw(false);
		oval = new RectF();
		inOval = new RectF();
		paint = new Paint();
		// The pivot sits at half the view's width and height, so the widget spins around its own
		// centre.
		rotateAnimation = new RotateAnimation(
				0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f
				);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ls_CircleProgressBar, 0, 0);

		strokeWidth = ta.getInteger(R.styleable.ls_CircleProgressBar_ls_strokeWidth, strokeWidth);
		color = ta.getColor(R.styleable.ls_CircleProgressBar_ls_color, color);
		bgColor = ta.getDrawable(R.styleable.ls_CircleProgressBar_ls_bgColor);
		lineColor = ta.getColor(R.styleable.ls_CircleProgressBar_ls_lineColor, lineColor);
		viewText = ta.getBoolean(R.styleable.ls_CircleProgressBar_ls_viewText, false);
		mTextColor = ta.getColorStateList(R.styleable.ls_CircleProgressBar_ls_vtextColor);
		// Custom label text is read only when a text colour is also given; otherwise the default
		// label stays.
		if(mTextColor != null){
			textColor = mTextColor.getColorForState(getDrawableState(),textColor);
			String vText = ta.getString(R.styleable.ls_CircleProgressBar_ls_vText);
			if(vText != null){
				text = vText;
			}
		}
		// When the attribute is missing, textSize itself is returned and treated as a pixel value.
		int r_vtextSize = ta.getDimensionPixelSize(R.styleable.ls_CircleProgressBar_ls_vtextSize, textSize);
		
		innerView = new TextView(context);
		
		LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER);
		innerView.setLayoutParams(mLayoutParams);
		innerView.setTextColor(textColor);
		// An XML size is applied as pixels. Otherwise setTextSize(float) takes textSize in scaled
		// sp, so the default is 17 sp.
		if(r_vtextSize > 0){
			innerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r_vtextSize);
		}else{
			innerView.setTextSize(textSize);
		}
		// The resolved pixel size is kept so that percentage mode in setProgress can put it back.
		innerTextSizePx = innerView.getTextSize();
		innerView.setGravity(Gravity.CENTER);
		addView(innerView);
		innerView.setText(text);
		
		ta.recycle();
	}
	
	public void setSubtractLine(int subtractLine){
		// Converts the dp inset to pixels; it shrinks the ring equally on every side.
		this.subtractLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subtractLine, getResources().getDisplayMetrics());
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// While spinning, this method paints neither the background nor the ring.
		if(key)
			return;

		int width = getWidth();
		int height = getHeight();

		// The shorter side is used so the oval stays square, anchored at the top-left corner.
		if (width != height) {
			width = Math.min(width, height);
		}

		paint.setAntiAlias(true);  //设置画笔为抗锯齿
		paint.setColor(color); //设置画笔颜色

		//画背景
		if(bgColor != null && viewText){
			// The background drawable is painted only in text mode, and it covers the full view
			// even when the view is not square.
			bgColor.setBounds(0, 0, getWidth(), getHeight());
			bgColor.draw(canvas);
		}else{
			canvas.drawColor(Color.TRANSPARENT);
		}

		//画笔
		float strokeWidthdp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
		// The strokeWidth attribute is read as dp, converted just above.
		paint.setStrokeWidth(strokeWidthdp); //线宽
		paint.setStyle(Paint.Style.STROKE);

		// Insetting by half the stroke keeps the line inside the view. For example, width 100 px
		// and stroke 6 px with no subtractLine give an oval from 3 to 97.
		oval.left = oval.top = strokeWidthdp / 2 + subtractLine;
		oval.bottom = oval.right = width - strokeWidthdp / 2 - subtractLine;

		paint.setColor(lineColor);
		if(progress >= 0){
			// The sweep is progress / maxProgress * 360 degrees, running clockwise from -90 (the
			// top). Progress 25 of 100 draws a 90-degree quarter arc, and negative progress draws
			// nothing.
			canvas.drawArc(oval, -90, progress / maxProgress * 360, false, paint); 
		}
		paint.setStrokeWidth(1);
	}

	public void setAnimationbg(Drawable animationbg) {
		this.animationbg = animationbg;
	}


	/**
	 * Sets key so onDraw stops painting the ring. If an animation background is set, it swaps to
	 * it and zeroes progress. It then hides the label and starts a linear rotation of 2 seconds
	 * per turn that repeats forever.
	 */
	public void doRound() {
		key = true;
		if(animationbg != null){
			setBackground(animationbg);
			setProgress(0);
		}
		innerView.setVisibility(View.GONE);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		this.setAnimation(rotateAnimation);
		this.startAnimation(rotateAnimation);
	}

	/**
	 * Undoes the spin by clearing key and the animation. It then restores the ls_center_bg_img
	 * background and zero progress, and redraws.
	 */
	public void stopRound() {
		key = false;
		this.clearAnimation();
		setBackground(getResources().getDrawable(R.drawable.ls_center_bg_img));
		setProgress(0);
		this.invalidate();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void setBackground(Drawable background) {
		// Calls setBackground on API 16 and later and setBackgroundDrawable below that, based on
		// MelridexContext.SDK_INT.
		if (MelridexContext.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackground(background);
		} else {
			setBackgroundDrawable(background);
		}
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * With viewProgress false, the label changes only while progress is strictly between 0 and 100
	 * and a text colour exists. The bound is a fixed 100, not maxProgress. With no text colour,
	 * the label is cleared. With viewProgress true, viewText true and progress of 0 or more, the
	 * label shows the number followed by a percent sign.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		if( !viewProgress ){ // 不显示进度百分比
			if (this.progress > 0 && this.progress < 100 && mTextColor != null) {//上传中~
                // When BackupRealtime reports auto-upload as paused, the label offers "开始";
                // otherwise it offers "暂停". The label is replaced only if it already shows one of
                // these two strings.
                String pause = BackupRealtime.getInstance().getAutoUploadPause() ? "开始" : "暂停";
				if(text.equals("开始") || text.equals("暂停")){
					innerView.setText(pause);
				}
			}
            if(mTextColor == null){
                innerView.setText("");
            }
		}else if(viewText && 0<= progress) { // 显示进度百分比
			StringBuilder strProgress = new StringBuilder(
					String.format("%.00f", progress)).append("%");
			innerView.setVisibility(View.VISIBLE);
			//设置颜色
			if(mTextColor != null){
				innerView.setTextColor(mTextColor);
			}else{
				innerView.setTextColor(textColor);
			}
			// Restores the pixel size captured in the constructor.
			innerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerTextSizePx);
			//设置文字
			innerView.setText(strProgress);
		}
		this.invalidate();
	}

	public float getProgress() {
		return this.progress;
	}

	/**
	 * Sets only the value and leaves the label alone; postInvalidate lets this run from a non-UI
	 * thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}
	
	public TextView getInnerView()
	{
		return this.innerView;
	}
	public void setInnerViewText(String text)
	{
		// Storing text matters, because setProgress swaps the label only when this text is one of
		// the two toggle strings.
		this.text=text;
		innerView.setText(text);
	}
	public void setInnerViewColor(int color)
	{
		innerView.setTextColor(color);
	}
	public void setViewProgress(boolean viewprogress){
		this.viewProgress = viewprogress;
	}
}
