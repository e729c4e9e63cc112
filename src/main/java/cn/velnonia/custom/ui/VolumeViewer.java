package cn.velnonia.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loudness while a voice message is recorded: as many bars as the level (0 to 7) that the
 * recorder reports.
 */
public class VolumeViewer extends View {

    private static final int MAX = 7;
    private int value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VolumeViewer(Context context) {
        super(context);
    }

    public VolumeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolumeValue(int value) {
        this.value = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barHeight = getHeight() / (MAX * 2f);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < value; i++) {
            float bottom = getHeight() - i * barHeight * 2;
            float width = getWidth() * (i + 2) / (MAX + 1f);
            canvas.drawRect(0, bottom - barHeight, width, bottom, paint);
        }
    }
}
