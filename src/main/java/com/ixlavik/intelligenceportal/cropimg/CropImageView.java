package com.ixlavik.intelligenceportal.cropimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The image being cropped, fitted and centred in the view, with the crop highlights (HighlightView)
 * drawn over it.
 */
public class CropImageView extends ImageView {

	public final ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();
	CropImageHelper cropImage;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setCropImage(CropImageHelper cropImage) {
		this.cropImage = cropImage;
	}

	public void add(HighlightView highlight) {
		mHighlightViews.add(highlight);
		invalidate();
	}

	/** A new bitmap (e.g. rotated): shown fitted, the old highlights dropped. */
	public void resetView(Bitmap bitmap) {
		setImageBitmapResetBase(bitmap, true);
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetHighlights) {
		setImageBitmap(bitmap);
		if (resetHighlights) {
			mHighlightViews.clear();
		}
	}

	/** The image is always shown fitted: no zoom. */
	public float getScale() {
		return 1.0F;
	}

	/** Fitted images are centred by the layout; a new pass places it again. */
	public void center(boolean horizontal, boolean vertical) {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView highlight : mHighlightViews) {
			if (highlight.visible && highlight.drawRect != null) {
				canvas.drawRect(highlight.drawRect, highlight.borderPaint);
			}
		}
	}
}
