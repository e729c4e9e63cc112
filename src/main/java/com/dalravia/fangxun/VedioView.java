package com.dalravia.fangxun;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the camera screens: can be sized to a given width and height, and reports when
 * the first frame is rendered.
 */
public class VedioView extends VideoView {
	private int videoWidth;
	private int videoHeight;

	public VedioView(Context context) {
		super(context);
	}

	public VedioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sizes the view to width x height pixels. */
	public void setVideoScale(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoWidth > 0 && videoHeight > 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnRenderingStartListener(final OnRenderingStartListener listener) {
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
					listener.OnRenderingStart();
					return true;
				}
				return false;
			}
		});
	}

	public interface OnRenderingStartListener {
		void OnRenderingStart();
	}
}
