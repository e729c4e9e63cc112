package com.gardetia.media.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 录音波形：录音时每次 refreshElement 加入一个 0..1 的音量，从右向左画出最近的音量线，中间显示时间文字
 */
public class LineWaveView extends View {

    private static final int MAX_ELEMENTS = 60;

    private final LinkedList<Float> levels = new LinkedList<Float>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean recording;
    private boolean playing;

    public LineWaveView(Context context) {
        this(context, null);
    }

    public LineWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#FF1E88E5"));
        linePaint.setStrokeWidth(4);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    public void startRecord() {
        levels.clear();
        recording = true;
        playing = false;
        invalidate();
    }

    public void stopRecord() {
        recording = false;
        invalidate();
    }

    public void refreshElement(float level) {
        if (!recording) {
            return;
        }
        levels.addLast(Math.max(0f, Math.min(1f, level)));
        if (levels.size() > MAX_ELEMENTS) {
            levels.removeFirst();
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float mid = h / 2f;
        float step = w / (float) MAX_ELEMENTS;
        float x = w - step / 2;
        for (int i = levels.size() - 1; i >= 0; i--, x -= step) {
            float half = Math.max(2f, levels.get(i) * mid);
            canvas.drawLine(x, mid - half, x, mid + half, linePaint);
        }
        textPaint.setColor(playing ? Color.parseColor("#FF43A047") : Color.DKGRAY);
        canvas.drawText(text, w / 2f, mid - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
