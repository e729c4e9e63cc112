package com.caltania.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框：框外半透明遮罩，框内一条上下移动的扫描线；setRun(false) 时停止刷新
 */
public class ViewfinderView extends View {

    private static final long FRAME_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean run = true;
    private int laserY = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRun(boolean run) {
        this.run = run;
        if (run) {
            invalidate();
        }
    }

    /** 与 CaptureActivity.getFramingRect 相同：上边在 1/5 处，下边在 3/5 处，左右各留 20 像素 */
    private Rect frame() {
        int w = getWidth();
        int h = getHeight();
        return new Rect(20, h / 5, w - 20, h * 3 / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = frame();
        int w = getWidth();
        int h = getHeight();
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        paint.setColor(Color.GREEN);
        if (laserY < frame.top || laserY > frame.bottom) {
            laserY = frame.top;
        }
        canvas.drawRect(frame.left, laserY, frame.right, laserY + 3, paint);
        laserY += 5;
        if (run) {
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
