package com.ixlavik.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.zxing.client.android.camera.CameraManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: the dimmed surroundings of the framing square, its corners, a
 * moving scan line, the points the decoder found, the description below, and the decoded frame
 * once a code is read.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final int pointColor;
	private Bitmap resultBitmap;
	private String description;
	private boolean running = true;
	private int laserOffset;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		pointColor = getResources().getColor(R.color.result_points);
	}

	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	public void resume() {
		running = true;
		invalidate();
	}

	public void pause() {
		running = false;
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/** Shows the decoded frame in the square instead of the scan line. */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > 20) {
				possibleResultPoints.remove(0);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager2 manager = CameraManager2.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setColor(frameColor);
		int corner = frame.width() / 10;
		int thick = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		paint.setColor(laserColor);
		laserOffset = (laserOffset + 5) % Math.max(frame.height(), 1);
		canvas.drawRect(frame.left + thick, frame.top + laserOffset, frame.right - thick,
				frame.top + laserOffset + 3, paint);

		paint.setColor(pointColor);
		synchronized (this) {
			for (ResultPoint point : possibleResultPoints) {
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 4.0f, paint);
			}
			possibleResultPoints.clear();
		}

		if (description != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(frame.width() / 14f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(description, frame.centerX(), frame.bottom + paint.getTextSize() * 2, paint);
		}
		if (running) {
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
