/*
 * Draws a scrollable yearly AQI chart: six horizontal colour bands for air-quality levels, then
 * month labels and a white polyline with dot markers through each month's readings. Callers pass
 * labels and month-grouped readings to setInfo, which marks the layout stale. The next onDraw runs
 * checkCoordinate, which gives each month half the grandparent's width and widens the view through
 * its LayoutParams. A host HorizontalScrollView, if set, is scrolled right on each size change,
 * and every touch forces a redraw.
 */
package com.ixlavik.intelligenceportal.activity.city.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.ixlavik.intelligenceportal.R;

import java.util.HashMap;
import java.util.List;

public class WeatherChartViewForYear extends View {
	/**
	 * Keys are month numbers as strings, "1" for the first XLabel entry; onDraw also reads key i+2
	 * to join a month's last point to the next month's first.
	 */
	public HashMap<String, List<Aqi4Year>> Data;// 按月份分组的AQI数据
	public String[] XLabel;// x轴坐标label文字
	public String[] YLabel;// y轴坐标label文字
	/**
	 * The constructor replaces both YPoint and YScale with values from integer resources.
	 */
	public int YPoint = 460;// y轴起点
	public int XScale = 53;// x轴刻度间距
	public int YScale = 60;// y轴刻度间距

	public int XLength = 640;// x轴长度
	public int YLength = 360;// y轴长度
	/**
	 * Set by setInfo and cleared by checkCoordinate, so new data forces one re-measure on the next
	 * draw.
	 */
	private boolean infoChanged = false;
	private HorizontalScrollView scrollView;

	public WeatherChartViewForYear(Context context, AttributeSet attrs) {
		super(context, attrs);
		YPoint = getResources().getInteger(R.integer.weather_YPoint);
		YScale = getResources().getInteger(R.integer.weather_YScale);
	}

	public void setInfo(String[] xLabel,HashMap<String, List<Aqi4Year>> data) {
		infoChanged = true;
		XLabel = xLabel;//X轴文字注释
		YLabel = new String[] { "0", "50", "100", "150", "200", "300", ">500" };//Y轴文字注释
		Data = data;//数据
		if(xLabel.length!=0){
			// Provisional only; checkCoordinate recomputes XScale from the grandparent's width on
			// the next draw.
			XScale = XLength / 2;
		}

	}

	public HorizontalScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (scrollView != null) {
			// HorizontalScrollView clamps the offset, so scrolling to the full width shows the
			// last months.
			scrollView.scrollTo(getWidth(), scrollView.getScrollY());
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch schedules a redraw, which also re-runs checkCoordinate.
		invalidate();
		return super.onTouchEvent(event);
	}

	private void checkCoordinate() {
		// getParent().getParent() must be a View or the cast throws; its width is the visible
		// width the chart is fitted to.
		if (infoChanged || getWidth() != ((View) getParent().getParent()).getWidth() || getHeight() != getHeight()) {
			infoChanged = false;
			XLength = ((View) getParent().getParent()).getWidth();
			YLength = ((View) getParent()).getHeight();
			// Each month gets half the visible width, so two months are on screen at once.
			XScale = XLength / 2;

			int divideLen = XLabel == null ? 1 : XLabel.length;
			// Because width change when setLayout manually, we compute width and set to edit member directly
			//因为当手动设置LayoutParams.Width，因此我们计算并直接设置width到编辑成员。
			if (getLayoutParams() != null) {
				// Example: a 720 px grandparent and 12 labels give XScale 360 and a width of 4320;
				// one label gives 360, which is raised to 720 so the chart fills the screen.
				int requestWidth = XScale * divideLen;
				if (requestWidth < XLength) {
					requestWidth = XLength;
				}
				getLayoutParams().width = requestWidth;
			}

			// The new width only takes effect after a layout pass, which draws again.
			requestLayout();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {


		super.onDraw(canvas);
		// Must run before drawing, since the bands and the month loop read XScale and
		// getLayoutParams().width.
		checkCoordinate();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setFakeBoldText(true);

		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setColor(getResources().getColor(R.color.remaindcolor));
		paint2.setFakeBoldText(true);
		paint2.setTextSize(getResources().getInteger(R.integer.paint_20));
		
		Paint paint3 = new Paint();
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setAntiAlias(true);
		paint3.setColor(getResources().getColor(R.color.air_color_one));
		// Stroke width equals YScale, so each line paints a solid band one scale step tall.
		paint3.setStrokeWidth(YScale);
		Paint paint4 = new Paint();
		paint4.setStyle(Paint.Style.STROKE);
		paint4.setAntiAlias(true);
		paint4.setColor(getResources().getColor(R.color.air_color_two_old));
		paint4.setStrokeWidth(YScale);
		Paint paint5 = new Paint();
		paint5.setStyle(Paint.Style.STROKE);
		paint5.setAntiAlias(true);
		paint5.setColor(getResources().getColor(R.color.air_color_three));
		paint5.setStrokeWidth(YScale);
		Paint paint6 = new Paint();
		paint6.setStyle(Paint.Style.STROKE);
		paint6.setAntiAlias(true);
		paint6.setColor(getResources().getColor(R.color.air_color_four));
		paint6.setStrokeWidth(YScale);
		Paint paint7 = new Paint();
		paint7.setStyle(Paint.Style.STROKE);
		paint7.setAntiAlias(true);
		paint7.setColor(getResources().getColor(R.color.air_color_five));
		paint7.setStrokeWidth(YScale);
		Paint paint8 = new Paint();
		paint8.setStyle(Paint.Style.STROKE);
		paint8.setAntiAlias(true);
		paint8.setColor(getResources().getColor(R.color.air_color_six));
		paint8.setStrokeWidth(YScale);

		// 按空气质量等级逐行绘制背景色带
		for (int i = 0; i * YScale < 7 * YScale + 1; i++) {
			if (i * YScale != 0) {
				if(i==1){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint3);
				}
				if(i==2){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint4);
				}
				if(i==3){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint5);
				}
				if(i==4){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint6);
				}
				if(i==5){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint7);
				}
				if(i==6){
					canvas.drawLine( getResources().getInteger(R.integer.weather_XPoint_TWO),YPoint - (i + 1) * YScale+YScale/2, getLayoutParams().width, YPoint - (i + 1) * YScale + YScale/2, paint8);
				}
			}
		
		
		
		}
		
		
		
		// 画x轴上数据与坐标
		for (int i = 0; (i * XScale) < getLayoutParams().width; i++) {
			try {
				// 显示x轴坐标上的文字
				canvas.drawText(XLabel[i]+"月份", (XScale * i) + getResources().getInteger(R.integer.weather_XPoint_TWO), YPoint - 40, paint2);
				
				// Month i is keyed by i+1; a month with no entry gets a label but no line.
				if(Data!=null&&Data.containsKey(""+(i+1))){
					List<Aqi4Year> xScore =Data.get(""+(i+1));
					int rangeSize = xScore.size();
					int cAqi=0;
					int nAqi=0;
					for (int k = 0; k < rangeSize; k++) {
						// A month's n points sit XScale/n apart, with point k at offset
						// XScale/n*(k+1); with XScale 360 and 3 readings they fall at 120, 240 and
						// 360.
						int rangeWidth =  XScale/ rangeSize * (k + 1);
						if( k != rangeSize-1 ) {
							// A null reading on either end skips both the segment and its marker.
							if(xScore.get(k) == null || xScore.get(k+1) == null){
								continue;
							}else{
								cAqi=xScore.get(k).getAqi();
								nAqi=xScore.get(k+1).getAqi();
							}
							//x轴数据符号
							if (i >= 0 && YCoord(cAqi) != -999 && YCoord(nAqi) != -999) {
								// Points are plotted one YScale above YCoord, matching the band
								// offset.
								canvas.drawLine(XScale * i + rangeWidth, YCoord(cAqi) - YScale, XScale * i + rangeWidth+XScale/ rangeSize, YCoord(nAqi) - YScale, paint);
							}
							//值得标识符
							canvas.drawCircle(XScale * i + rangeWidth+XScale/ rangeSize, YCoord(nAqi) - YScale, 4, paint);
						}else{
							if(xScore.get(k) == null){
								continue;
							}else if(!Data.containsKey(""+(i+2))){
								
							}else{
								// The last point bridges to the next month's first reading, placed
								// at that month's first slot; if the next month has no entry,
								// nothing is drawn.
								cAqi=xScore.get(k).getAqi();
								int rangeSizeTwo = Data.get(""+(i+2)).size();
								// 下个月的第一个数据
								int nextMonthAqi=Data.get(""+(i+2)).get(0).getAqi();
								//x轴数据符号
								if (i >= 0 && YCoord(cAqi) != -999) {
									canvas.drawLine(XScale * i + rangeWidth, YCoord(cAqi) - YScale, XScale * (i+1) + (XScale/ rangeSizeTwo)*1, YCoord(nextMonthAqi) - YScale, paint);
								}
								//值得标识符
								canvas.drawCircle(XScale * (i+1) + (XScale/ rangeSizeTwo)*1, YCoord(nextMonthAqi) - YScale, 4, paint);
							}	
						}
						
					}
				}
				
			} catch (Exception e) {
				// An exception in one month, such as i running past XLabel, is printed and the
				// loop moves on to the next month.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Scales by YScale pixels per YLabel[1] units: with YPoint 460, YScale 60 and step 50, AQI 100
	 * gives 460-120=340.
	 */
	private int YCoord(int y_val) {
		try {
			return YPoint  - YScale * y_val / Integer.parseInt(YLabel[1]);
		} catch (Exception e) {
			// If YLabel is unset or cannot be parsed, the raw value comes back unscaled.
			return y_val;
		}

	}
	
}
