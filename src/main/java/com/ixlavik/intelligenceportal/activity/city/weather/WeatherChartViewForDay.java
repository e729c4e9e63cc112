package com.ixlavik.intelligenceportal.activity.city.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.ixlavik.intelligenceportal.R;

/**
 * Line chart of the last hours' AQI, one point per reading over the six AQI bands, drawn like
 * WeatherChartViewForYear: YScale per band, YPoint the base line, XScale between readings.
 */
public class WeatherChartViewForDay extends View {
    private static final int[] BAND_COLORS = {R.color.air_color_one, R.color.air_color_two_old,
            R.color.air_color_three, R.color.air_color_four, R.color.air_color_five, R.color.air_color_six};
    public String[] XLabel;
    public int[] Data;
    public int YPoint;
    public int YScale;
    public int XScale = 80;
    private HorizontalScrollView scrollView;

    public WeatherChartViewForDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        YPoint = getResources().getInteger(R.integer.weather_YPoint);
        YScale = getResources().getInteger(R.integer.weather_YScale);
    }

    /** xLabel[i] names reading data[i]. */
    public void setInfo(String[] xLabel, int[] data) {
        XLabel = xLabel;
        Data = data;
        if (getLayoutParams() != null) {
            getLayoutParams().width = getResources().getInteger(R.integer.weather_XPoint_TWO) + XScale * (xLabel.length + 1);
        }
        requestLayout();
        invalidate();
    }

    public void setScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (scrollView != null) {
            // The newest readings are at the right end.
            scrollView.scrollTo(getWidth(), scrollView.getScrollY());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** AQI 50 is one band, so 100 sits two bands above YPoint. */
    private int yCoord(int aqi) {
        return YPoint - YScale * aqi / 50;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x0 = getResources().getInteger(R.integer.weather_XPoint_TWO);
        Paint band = new Paint();
        band.setStyle(Paint.Style.FILL);
        for (int i = 0; i < BAND_COLORS.length; i++) {
            band.setColor(getResources().getColor(BAND_COLORS[i]));
            canvas.drawRect(x0, YPoint - (i + 1) * YScale, getWidth(), YPoint - i * YScale, band);
        }
        if (Data == null || XLabel == null) {
            return;
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.WHITE);
        line.setStrokeWidth(2);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(getResources().getColor(R.color.remaindcolor));
        label.setTextSize(getResources().getInteger(R.integer.paint_20));
        for (int i = 0; i < Data.length && i < XLabel.length; i++) {
            int x = x0 + XScale * (i + 1);
            canvas.drawText(XLabel[i], x - XScale / 4, YPoint + YScale / 2, label);
            canvas.drawCircle(x, yCoord(Data[i]), 4, line);
            if (i > 0) {
                canvas.drawLine(x - XScale, yCoord(Data[i - 1]), x, yCoord(Data[i]), line);
            }
        }
    }
}
