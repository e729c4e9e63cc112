/*
 * Draws a horizontally scrollable chart on an ImageView for one of five data kinds chosen by the
 * entity's graph type. Types 0 and 1 are a filled area with stems and dots, type 2 is a polyline
 * of ringed dots, type 3 is two connected lines of low and high readings, and type 4 is a filled
 * area with dots. Setting an entity updates maxValue from the data and marks the geometry dirty;
 * the next draw then recomputes the slot width from the grandparent's width, widens the view to
 * two item widths per entry, and paints the series. Lists are laid out right to left, so element 0
 * lands in the rightmost slot, and when a scroll view is set a size change scrolls it to its right
 * end. All drawing methods share one mapping from value to pixel over the plot band between
 * topHeight and the bottom label area.
 */
package com.ixlavik.intelligenceportal.activity.family.fee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.family.BlockDataEntity;
import com.ixlavik.intelligenceportal.model.family.GrapDataEntity;
import com.ixlavik.intelligenceportal.model.family.GraphicsEntity;
import com.ixlavik.intelligenceportal.model.my.LinearDataEntity;

import java.util.List;

/**
 * Chart view whose geometry is cached in width, height and itemWidth and refreshed by
 * checkCoordinate at the start of every draw, so the cached fields are only valid inside draw and
 * the methods it calls.
 */
public class GraphicsView extends ImageView {
    /**
     * 宽度
     */
    private int width;

    /**
     * 高度
     */
    private int height;

    // 一屏要展示的柱子条数
    private int itemCount = 10;

    // 每条的长度
    private int itemWidth;

    // 展示集合图实体
    private GraphicsEntity mEntity;

    // 底部Label展示的高度
    private int bottomHeight;

    // 顶部留白的空间
    private int topHeight;


    // 最大值
    private double maxValue = 100;

    // 最小值
    private double minValue = 0;

    /**
     * Set by setGraphicsEntity and cleared by checkCoordinate; while it is true, the next draw
     * recomputes itemWidth and the layout width even when no size has changed.
     */
    private boolean infoChanged = false;

    /**
     * Optional outer scroller; when set, onSizeChanged scrolls it to the right end so the slot of
     * list element 0 is visible.
     */
    private HorizontalScrollView scrollView;
    /**
     * Fraction of the plot height that the largest value of types 0 to 2 reaches. checkValue sets
     * maxValue to that value divided by 0.67, so a peak of 134 gives maxValue 200 and the peak
     * sits about two thirds of the way up, leaving room for its label.
     */
    private double rate = 0.67;

    /**
     * Both constructors share init, so views built in code and views inflated from layout get the
     * same band sizes.
     */
    public GraphicsView(Context context) {
        super(context);
        init();
    }

    public GraphicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The bottom band for date labels is read from a dimension resource converted to pixels;
        // topHeight is a fixed 20 px margin above the plot.
        bottomHeight = getResources().getDimensionPixelSize(R.dimen.family_graphics_paddingbottom);

        topHeight = 20;
    }

    /**
     * 设置显示实体
     *
     * @param entity
     */
    public void setGraphicsEntity(GraphicsEntity entity) {
        // checkValue must run before the redraw so that maxValue matches the new data. The entity
        // must be non-null and must hold a non-null list for its graph type, because checkValue
        // reads that list without a null check. postInvalidate allows this method to be called
        // from a non-UI thread.
        mEntity = entity;
        checkValue();
        infoChanged = true;
        this.postInvalidate();
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Rescales every series on the next draw, but does not invalidate by itself. checkValue
     * overwrites this value when an entity is set: for types 3 and 4 a manual value survives only
     * if no reading exceeds it, and for types 0 to 2 only if no value is above zero.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * drawLinear maps minValue to the baseline; the other drawing methods map 0 to the baseline
     * and use maxValue - minValue only as the span.
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void draw(Canvas canvas) {
        // The ImageView content is drawn first so the chart paints over any image. checkCoordinate
        // must run before any series so that itemWidth and height reflect the current entity and
        // parent sizes.
        super.draw(canvas);
        // 建立坐标系

        checkCoordinate();

        // With no entity, only the base ImageView is drawn. Each case returns early when its list
        // is null. The loops pass size - index - 1 as the slot so that list element 0 is placed at
        // the right end; for example, with 3 type 0 entries, element 0 goes to slot 2 at x = 5 *
        // itemWidth.
        if (mEntity != null)
            switch (mEntity.getGrapType()) {
                case 0:
                    // 水费
                    List<GrapDataEntity> waterDatas = mEntity.getWaterData();
                    if (waterDatas == null) {
                        return;
                    }
                    // The filled area is painted before the per-entry stems and dots so that they
                    // stay on top of it.
                    drawWaterBackGround(canvas, waterDatas);
                    for (int index = 0; index < waterDatas.size(); index++) {
                        GrapDataEntity entityData = waterDatas.get(index);
                        drawWater(canvas, waterDatas.size() - index - 1, entityData);
                    }
                    break;
                case 1:
                    // 电费
                    List<GrapDataEntity> electdDatas = mEntity.getElecData();
                    if (electdDatas == null) {
                        return;
                    }
                    // Type 1 follows the same order as type 0: the filled area first, then each
                    // entry over it.
                    drawElectricBackGround(canvas, electdDatas);
                    for (int index = 0; index < electdDatas.size(); index++) {
                        GrapDataEntity entityData = electdDatas.get(index);
                        drawElecctric(canvas, electdDatas.size() - index - 1, entityData);
                    }
                    break;
                case 2:
                    // 天然气
                    List<GrapDataEntity> gasDatas = mEntity.getGasData();
                    if (gasDatas == null) {
                        return;
                    }

                    // Types 2 and 3 have no filled area; their connecting lines are drawn inside
                    // the per-entry methods.
                    for (int index = 0; index < gasDatas.size(); index++) {
                        GrapDataEntity entityData = gasDatas.get(index);
                        drawGasInfo(canvas, gasDatas.size() - index - 1, entityData);
                    }
                    break;
                case 3:
                    // 血压

                    List<LinearDataEntity> linearDatas = mEntity.getLinearData();
                    if (linearDatas == null) {
                        return;
                    }
                    for (int index = 0; index < linearDatas.size(); index++) {
                        LinearDataEntity entityData = linearDatas.get(index);
                        drawLinear(canvas, linearDatas.size() - index - 1, entityData);
                    }
                    break;
                case 4:
                    // 体温、BMI
                    List<BlockDataEntity> blockDatas = mEntity.getBlockData();
                    // An empty list is rejected here as well, because the colors are chosen from
                    // the first element's data type.
                    if (blockDatas == null || blockDatas.size() == 0) {
                        return;
                    }
                    // Data type 0 selects the Bmi point and background colors and 1 selects the
                    // Temp pair; any other type leaves both at -1, which as an ARGB int is opaque
                    // white.
                    int pColor = -1, backColor = -1;
                    switch (blockDatas.get(0).getDataType()) {
                        case 0:
                            pColor = mEntity.getBmiPointColor();
                            backColor = mEntity.getBmiBackgroundColor();
                            break;
                        case 1:
                            pColor = mEntity.getTempPointColor();
                            backColor = mEntity.getTempBackgroundColor();
                            break;
                    }
                    drawBlock(canvas, blockDatas, backColor,pColor);
                    break;

            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forces a redraw on each touch event before the normal ImageView handling, whose result
        // is returned unchanged.
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * 绘制水费条形图背景底图
     *
     * @param canvas
     * @param waterDatas
     */
    private void drawWaterBackGround(Canvas canvas, List<GrapDataEntity> waterDatas) {
        // Builds one closed polygon under the series. It walks the points from element 0 at the
        // right to the last element at the left, drops to the baseline at topHeight + maxHeight,
        // runs back along the baseline to element 0's x and closes up to the first point.
        Path p = new Path();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // 最大高度
        double gesture = maxValue - minValue;
        // After the loop this holds the x of the last element, which is the leftmost slot at
        // itemWidth.
        int xOffset = 0;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        for (int i = 0; i < waterDatas.size(); i++) {
            // Maps value 0 to the baseline and maxValue - minValue to topHeight. With the numbers
            // above and a span of 100, a value of 50 gives 20 + (int)(237 - 118.5) = 138.
            int y = topHeight + (int) (maxHeight - maxHeight * (waterDatas.get(i).getValue()) / gesture);
            xOffset = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i);

            // The final vertex is nudged 1.2 px right, and the drop to the baseline reuses that x,
            // so the left edge of the fill is vertical. With a single entry the first branch wins
            // and the polygon collapses to a sliver 1.2 px wide.
            if (i == 0) {
                p.moveTo(xOffset, y);
            } else if (i == waterDatas.size() - 1) {
                p.lineTo((float) (xOffset + 1.2), y);
            } else {
                p.lineTo(xOffset, y);
            }
        }

        p.lineTo((float) (xOffset + 1.2), topHeight + maxHeight);
        p.lineTo(itemWidth + (waterDatas.size() - 1) * itemWidth * 2, topHeight + maxHeight);

        p.close();

        paint.setColor(mEntity.getWaterFillColor());

        canvas.drawPath(p, paint);

        // 绘制折线

        for (int i = 0; i < waterDatas.size(); i++) {
            // Each segment joins element i+1 in the left slot to element i in the right slot and
            // is drawn twice. First comes a 2 px dark edge 3 px above the point heights, then a 2
            // px line in the entity's white color 1 px above them. The dark edge lines up with the
            // dots that drawWater centres 3 px above y.
            if ((i + 1) < waterDatas.size()) {
                int y_Down =  topHeight + (int) (maxHeight - maxHeight * (waterDatas.get(i).getValue()) / gesture);
                int _x = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i);
                int x = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i - 1);
                int y = (int) (topHeight + maxHeight - maxHeight * waterDatas.get(i+1).getValue() / gesture);
                // 绘制背景颜色之前的一根阴影线
                // -------------背景 颜色 为阴影面积的上边框
                paint.setColor(mEntity.getWaterDarkColor());

                paint.setStrokeWidth(2f);
                canvas.drawLine(x, y - 3, _x, y_Down - 3, paint);
                // -------------阴影颜色
                paint.setStrokeWidth(2f);
                paint.setColor(mEntity.getWhiteColor());
                canvas.drawLine(x, y - 1, _x, y_Down - 1, paint);
            }
        }

    }
    /**
     * 绘制电表背景底图
     *
     * @param canvas
     * @param waterDatas
     */
    private void drawElectricBackGround(Canvas canvas, List<GrapDataEntity> waterDatas) {
        // Same geometry as drawWaterBackGround, and draws with the same entity fill, dark and
        // white color getters, applied to the list of graph type 1.
        Path p = new Path();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // 最大高度
        double gesture = maxValue - minValue;
        int xOffset = 0;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        for (int i = 0; i < waterDatas.size(); i++) {
            int y = topHeight + (int) (maxHeight - maxHeight * (waterDatas.get(i).getValue()) / gesture);
            xOffset = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i);

            if (i == 0) {
                p.moveTo(xOffset, y);
            } else if (i == waterDatas.size() - 1) {
                p.lineTo((float) (xOffset + 1.2), y);
            } else {
                p.lineTo(xOffset, y);
            }
        }

        p.lineTo((float) (xOffset + 1.2), topHeight + maxHeight);
        p.lineTo(itemWidth + (waterDatas.size() - 1) * itemWidth * 2, topHeight + maxHeight);

        p.close();

        paint.setColor(mEntity.getWaterFillColor());

        canvas.drawPath(p, paint);

        // 绘制折线

        for (int i = 0; i < waterDatas.size(); i++) {
            if ((i + 1) < waterDatas.size()) {
                int y_Down =  topHeight + (int) (maxHeight - maxHeight * (waterDatas.get(i).getValue()) / gesture);
                int _x = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i);
                int x = itemWidth + itemWidth * 2 * (waterDatas.size() - 1 - i - 1);
                int y = (int) (topHeight + maxHeight - maxHeight * waterDatas.get(i+1).getValue() / gesture);
                // 绘制背景颜色之前的一根阴影线
                // -------------背景 颜色 为阴影面积的上边框
                paint.setColor(mEntity.getWaterDarkColor());

                paint.setStrokeWidth(2f);
                canvas.drawLine(x, y - 3, _x, y_Down - 3, paint);
                // -------------阴影颜色
                paint.setStrokeWidth(2f);
                paint.setColor(mEntity.getWhiteColor());
                canvas.drawLine(x, y - 1, _x, y_Down - 1, paint);
            }
        }

    }

    /**
     * 绘制水费记录
     *
     * @param info
     */
    private void drawWater(Canvas canvas, int index, GrapDataEntity info) {
        // x is the centre of slot index, itemWidth * (2 * index + 1). With itemWidth 108, slot 0
        // sits at 108 and slot 1 at 324, so slots are two item widths apart and one screen width
        // holds five.
        int x = itemWidth * index * 2 + itemWidth;
        // 最大高度
        double gesture = maxValue - minValue;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        // Uses the same value-to-pixel mapping as the background, so the stem and dot meet the top
        // edge of the filled area.
        int y = topHeight + (int) (maxHeight - maxHeight * info.getValue() / gesture);

        // ---------------------绘制竖线

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // Draws a 1 px stem in plain white from the point down to the baseline.
        canvas.drawRect(new RectF((float) (x - 0.5), y, (float) (x + 0.5), topHeight + maxHeight), paint);

        // -----------------绘制圆点
        // 描白圈
        paint.setColor(mEntity.getWhiteColor());
        // Both circles are centred 3 px above y so that they sit on the background's dark edge
        // line. The outer radius is bloodCircleWidth and the inner one bloodCircleCenterWidth, so
        // the outer circle shows as a ring only if its radius is the larger.
        canvas.drawCircle(x, y - 3, mEntity.getBloodCircleWidth(), paint);
        // 蓝色点
        paint.setColor(mEntity.getWaterDarkColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y - 3, mEntity.getBloodCircleCenterWidth(), paint);

        // ---------------绘制底部Label显示时间
        paint.setColor(mEntity.getLabelTextColor());
        paint.setTextSize(mEntity.getLabelTextSize());

        // The date is centred under the slot, with its baseline one label text size below the top
        // of the label band.
        canvas.drawText(info.getDate(), itemWidth + itemWidth * index * 2 - paint.measureText(info.getDate()) / 2,
                height - bottomHeight + mEntity.getLabelTextSize(), paint);
        // ---------------绘制顶部label 显示具体的数量
        paint.setColor(mEntity.getValueTextColor());
        paint.setTextSize(mEntity.getValueTextSize());
        // The value, with the suffix 元 appended, is centred over the dot with its baseline 12 px
        // above y; the 67 percent scaling in checkValue leaves headroom for it.
        canvas.drawText(info.getValue() + "元",
                itemWidth + itemWidth * index * 2 - paint.measureText(info.getValue() + "元") / 2, y - 12, paint);
        // The 2 px border spans the whole view width and is redrawn by every entry. It lies
        // between height - bottomHeight - 2 and height - bottomHeight, just under the baseline.
        paint.setColor(mEntity.getBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }

    /**
     * 绘制电表记录
     *
     * @param info
     */
    private void drawElecctric(Canvas canvas, int index, GrapDataEntity info) {
        // Same steps and color getters as drawWater, applied to the entries of graph type 1.
        int x = itemWidth * index * 2 + itemWidth;
        // 最大高度
        double gesture = maxValue - minValue;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        int y = topHeight + (int) (maxHeight - maxHeight * info.getValue() / gesture);

        // ---------------------绘制竖线

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF((float) (x - 0.5), y, (float) (x + 0.5), topHeight + maxHeight), paint);

        // -----------------绘制圆点
        // 描白圈
        paint.setColor(mEntity.getWhiteColor());
        canvas.drawCircle(x, y - 3, mEntity.getBloodCircleWidth(), paint);
        // 蓝色点
        paint.setColor(mEntity.getWaterDarkColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y - 3, mEntity.getBloodCircleCenterWidth(), paint);

        // ---------------绘制底部Label显示时间
        paint.setColor(mEntity.getLabelTextColor());
        paint.setTextSize(mEntity.getLabelTextSize());

        canvas.drawText(info.getDate(), itemWidth + itemWidth * index * 2 - paint.measureText(info.getDate()) / 2,
                height - bottomHeight + mEntity.getLabelTextSize(), paint);
        // ---------------绘制顶部label 显示具体的数量
        paint.setColor(mEntity.getValueTextColor());
        paint.setTextSize(mEntity.getValueTextSize());
        canvas.drawText(info.getValue() + "元",
                itemWidth + itemWidth * index * 2 - paint.measureText(info.getValue() + "元") / 2, y - 12, paint);
        paint.setColor(mEntity.getBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }

    /*绘制体温图、BMI*/

    /**
     * @param canvas
     */
    private void drawBlock(Canvas canvas, List<BlockDataEntity> blockDatas,int fillColor,int pointColor) {
        // Draws type 4 in two passes over the same list. First comes a filled polygon built like
        // drawWaterBackGround's but colored with fillColor, then a dot, a date and a value for
        // each entry, so every dot lies on top of the fill.
        Path p = new Path();
        Paint paint = new Paint();
        // 最大高度
        double gesture = maxValue - minValue;
        int xOffset = 0;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        for (int i = 0; i < blockDatas.size(); i++) {

            int y = topHeight + (int) (maxHeight - maxHeight * (blockDatas.get(i).getValue()) / gesture);
            xOffset = itemWidth + itemWidth * 2 * (blockDatas.size() - i - 1);

            if (i == 0) {
                p.moveTo(xOffset, y);
            } else if (i == (blockDatas.size() - 1)) {
                p.lineTo((float) (xOffset+1.2), y);
            } else {
                p.lineTo(xOffset, y);
            }

        }
        // Checking the size skips the fill for an empty list; draw already returns before reaching
        // this method in that case.
        if (blockDatas.size() > 0) {
            p.lineTo((float) (xOffset+1.2), topHeight + maxHeight);
            p.lineTo(itemWidth + (blockDatas.size() - 1) * itemWidth * 2, topHeight + maxHeight);

            p.close();
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            canvas.drawPath(p, paint);
        }

        // This pass walks the slots left to right and reads element size - i - 1, the same slot
        // mapping the polygon used; with 4 entries, slot 0 shows element 3. The dots are centred
        // on y itself, without the 3 px lift of the fee charts.
        for (int i = 0; i < blockDatas.size(); i++) {
            BlockDataEntity info = blockDatas.get(blockDatas.size() - i - 1);
            int x = itemWidth + i * itemWidth * 2;
            int y = topHeight + (int) (maxHeight - maxHeight * (
                    info.getValue()) / gesture);

            // -----------------绘制圆点
            // 描白圈
            paint.setColor(mEntity.getBloodCircleBorderColor());
            canvas.drawCircle(x, y, mEntity.getBloodCircleWidth(), paint);
            // 蓝色点
            paint.setColor(pointColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, mEntity.getBloodCircleCenterWidth(), paint);

            // ---------------绘制底部Label显示时间
            paint.setColor(mEntity.getLabelTextColor());
            paint.setTextSize(mEntity.getLabelTextSize());

            canvas.drawText(info.getDate(),
                    itemWidth + itemWidth * i * 2 - paint.measureText(info.getDate()) / 2,
                    height - bottomHeight + mEntity.getLabelTextSize(), paint);
            // ---------------绘制顶部label 显示具体的数量
            paint.setColor(pointColor);
            paint.setTextSize(mEntity.getValueTextSize());
            canvas.drawText("" +  info.getValue(),
                    itemWidth + itemWidth * i * 2
                            - paint.measureText( info.getValue() + "") / 2,
                    y - 12, paint);
        }
        // The border is drawn once after all entries, whereas the per-entry methods redraw it on
        // every call.
        paint.setColor(mEntity.getBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }
    /*线性图基础数据判断*/
    private void checkValue() {
        // 费用类图表中已遇到的最大数据值
        double maxData = 0;
        // Only maxValue is derived; minValue stays as set. Types 0 to 2 track the largest value
        // seen in maxData and store it divided by rate, so values 30, 67 and 50 make maxValue 100.
        // If no value exceeds 0, maxValue keeps its previous value.
        switch (mEntity.getGrapType()) {
            case 0:
                for (int index = 0; index < mEntity.getWaterData().size(); index++) {
                    double value = mEntity.getWaterData().get(index).getValue();
                    if (maxData < value) {
                        setMaxValue(value / rate);
                        maxData = value;
                    }
                }
                break;
            case 1:
                for (int index = 0; index < mEntity.getElecData().size(); index++) {
                    double value = mEntity.getElecData().get(index).getValue();
                    if (maxData < value) {
                        setMaxValue(value / rate);
                        maxData = value;
                    }
                }
                break;
            case 2:
                for (int index = 0; index < mEntity.getGasData().size(); index++) {
                    double value = mEntity.getGasData().get(index).getValue();
                    if (maxData < value) {
                        setMaxValue(value / rate);
                        maxData = value;
                    }
                }
                break;
            case 3:
                // Types 3 and 4 compare against maxValue itself and use readings unscaled, so
                // maxValue only grows across entities. Readings of 120 and 150 with maxValue 100
                // end at 150, which with minValue 0 puts the highest reading exactly at topHeight.
                for (int index = 0; index < mEntity.getLinearData().size(); index++) {
                    double value = mEntity.getLinearData().get(index).getHeighValue();
                    if (maxValue < value) {
                        setMaxValue(value);
                    }
                }
                break;
            case 4:
                for (int index = 0; index < mEntity.getBlockData().size(); index++) {
                    double value = mEntity.getBlockData().get(index).getValue();
                    if (maxValue < value) {
                        setMaxValue(value);
                    }
                }
                break;

        }
    }

    /**
     * 绘制体温记录
     *
     * @param info
     */
    private void drawTemp(Canvas canvas, int index, BlockDataEntity info) {
        // Draws one block entry as a 1 px white stem, a dot of radius 6 in the entity's outside
        // circle color at y, the date below the band, and the bare value 5 px above the dot.
        int x = itemWidth * index * 2 + itemWidth;
        // 最大高度
        double gesture = maxValue - minValue;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        int y = topHeight + (int) (maxHeight - maxHeight * info.getValue() / gesture);

        // ---------------------绘制竖线

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF((float) (x - 0.5), y, (float) (x + 0.5), topHeight + maxHeight), paint);

        // -----------------绘制圆点
        paint.setColor(mEntity.getOutSideCircleColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, 6, paint);

        // ---------------绘制底部Label显示时间
        paint.setColor(mEntity.getLabelTextColor());
        paint.setTextSize(mEntity.getLabelTextSize());

        canvas.drawText(info.getDate(), itemWidth + itemWidth * index * 2 - paint.measureText(info.getDate()) / 2,
                height - bottomHeight + mEntity.getLabelTextSize(), paint);
        // ---------------绘制顶部label 显示具体的数量
        paint.setColor(mEntity.getValueTextColor());
        paint.setTextSize(mEntity.getValueTextSize());
        canvas.drawText("" +  info.getValue(),
                itemWidth + itemWidth * index * 2
                        - paint.measureText("" +  info.getValue()) / 2,
                y - 5, paint);
        paint.setColor(mEntity.getBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }

    /**
     * 绘制血压记录
     *
     * @param info
     */
    private void drawLinear(Canvas canvas, int index, LinearDataEntity info) {
        // Each slot shows two readings, low and high, as separate dots in the green and red entity
        // colors. A reading of 0 or less gets no dot and no label, so an entry can show just one
        // of the two.
        int x = itemWidth * index * 2 + itemWidth;
        // 最大高度
        double gesture = maxValue - minValue;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        // Unlike the fee charts, this mapping subtracts minValue. For example, minValue 40,
        // maxValue 160 and maxHeight 237 put a reading of 130 at 20 + (int)(237 - 177.75) = 79.
        int y_low = topHeight + (int) (maxHeight - maxHeight * (info.getLowValue() - minValue) / gesture);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // di converts the slot back to a list position: draw passes slot n - i - 1, so di equals
        // i. The left neighbour, slot index - 1, is element di + 1, and the right neighbour, slot
        // index + 1, is element di - 1.
        int di = mEntity.getLinearData().size() - index - 1;
        int y_height = topHeight + (int) (maxHeight - maxHeight * (info.getHeighValue() - minValue) / gesture);

        // Only even slots draw connecting lines, to both neighbours, so each adjacent pair is
        // joined exactly once; with 4 slots, slot 0 draws 0-1 and slot 2 draws 1-2 and 2-3. Lines
        // use a 3 px stroke and are drawn only when the neighbour's reading is above 0.
        if (index % 2 == 0) {
            if (index - 1 >= 0) {
                if (mEntity.getLinearData().get(di + 1).getLowValue() > 0) {
                    int x_left = itemWidth + itemWidth * (index - 1) * 2;
                    int y_left = topHeight + (int) (maxHeight - maxHeight
                            * (mEntity.getLinearData().get(di + 1).getLowValue() - minValue) / gesture);
                    paint.setColor(mEntity.getBloodpressuregreenColor());
                    paint.setStrokeWidth(3);
                    canvas.drawLine(x, y_low, x_left, y_left, paint);

                    // 描白圈
                    paint.setColor(mEntity.getBloodCircleBorderColor());
                    canvas.drawCircle(x_left, y_left, mEntity.getBloodCircleWidth(), paint);
                    // 绿色点
                    paint.setColor(mEntity.getBloodpressuregreenColor());
                    canvas.drawCircle(x_left, y_left, mEntity.getBloodCircleCenterWidth(), paint);

                }

                if (mEntity.getLinearData().get(di + 1).getHeighValue() > 0) {

                    int x_left = itemWidth + itemWidth * (index - 1) * 2;
                    int y_left = topHeight + (int) (maxHeight - maxHeight
                            * (mEntity.getLinearData().get(di + 1).getHeighValue() - minValue) / gesture);
                    paint.setColor(mEntity.getBloodpressureredColor());
                    paint.setStrokeWidth(3);
                    canvas.drawLine(x, y_height, x_left, y_left, paint);
                    // 描白圈
                    paint.setColor(mEntity.getBloodCircleBorderColor());
                    canvas.drawCircle(x_left, y_left, mEntity.getBloodCircleWidth(), paint);
                    // 红色点
                    paint.setColor(mEntity.getBloodpressureredColor());
                    canvas.drawCircle(x_left, y_left, mEntity.getBloodCircleCenterWidth(), paint);
                }

            }

            // The right neighbour exists while index + 1 is still a valid slot, that is, while
            // index is below size - 1.
            if (index + 1 <= mEntity.getLinearData().size() - 1) {

                if (mEntity.getLinearData().get(di - 1).getLowValue() > 0) {
                    int x_right = itemWidth + itemWidth * (index + 1) * 2;
                    int y_right = topHeight + (int) (maxHeight - maxHeight
                            * (mEntity.getLinearData().get(di - 1).getLowValue() - minValue) / gesture);
                    paint.setColor(mEntity.getBloodpressuregreenColor());
                    paint.setStrokeWidth(3);
                    canvas.drawLine(x, y_low, x_right, y_right, paint);

                    // 描白圈
                    paint.setColor(mEntity.getBloodCircleBorderColor());
                    canvas.drawCircle(x_right, y_right, mEntity.getBloodCircleWidth(), paint);
                    // 绿色点
                    paint.setColor(mEntity.getBloodpressuregreenColor());
                    canvas.drawCircle(x_right, y_right, mEntity.getBloodCircleCenterWidth(), paint);

                }

                if (mEntity.getLinearData().get(di - 1).getHeighValue() > 0) {

                    int x_right = itemWidth + itemWidth * (index + 1) * 2;
                    int y_right = topHeight + (int) (maxHeight - maxHeight
                            * (mEntity.getLinearData().get(di - 1).getHeighValue() - minValue) / gesture);
                    paint.setColor(mEntity.getBloodpressureredColor());
                    paint.setStrokeWidth(3);
                    canvas.drawLine(x, y_height, x_right, y_right, paint);
                    // 描白圈
                    paint.setColor(mEntity.getBloodCircleBorderColor());
                    canvas.drawCircle(x_right, y_right, mEntity.getBloodCircleWidth(), paint);
                    // 红色点
                    paint.setColor(mEntity.getBloodpressureredColor());
                    canvas.drawCircle(x_right, y_right, mEntity.getBloodCircleCenterWidth(), paint);

                }

            }

        }

        // -----------------绘制圆点
        if (info.getLowValue() > 0) {
            // 描白圈
            paint.setColor(mEntity.getBloodCircleBorderColor());
            canvas.drawCircle(x, y_low, mEntity.getBloodCircleWidth(), paint);
            // 绿色点
            paint.setColor(mEntity.getBloodpressuregreenColor());
            canvas.drawCircle(x, y_low, mEntity.getBloodCircleCenterWidth(), paint);
        }

        if (info.getHeighValue() > 0) {
            // 描白圈
            paint.setColor(mEntity.getBloodCircleBorderColor());
            canvas.drawCircle(x, y_height, mEntity.getBloodCircleWidth(), paint);
            // 红色点
            paint.setColor(mEntity.getBloodpressureredColor());
            canvas.drawCircle(x, y_height, mEntity.getBloodCircleCenterWidth(), paint);
        }

        // ---------------绘制顶部label 显示具体的数量
        if (info.getLowValue() > 0) {
            paint.setColor(mEntity.getValueTextColor());
            paint.setTextSize(mEntity.getValueTextSize());
            paint.setColor(mEntity.getBloodpressuregreenColor());
            canvas.drawText("" + info.getLowValue(),
                    itemWidth + itemWidth * index * 2
                            - paint.measureText("" + info.getLowValue()) / 2,
                    y_low + 26, paint);
        }

        if (info.getHeighValue() > 0) {
            paint.setColor(mEntity.getValueTextColor());
            paint.setTextSize(mEntity.getValueTextSize());
            paint.setColor(mEntity.getBloodpressureredColor());
            canvas.drawText("" + info.getHeighValue(),
                    itemWidth + itemWidth * index * 2
                            - paint.measureText("" + info.getHeighValue()) / 2,
                    y_height - 16, paint);
        }
        // ---------------绘制底部Label显示时间
        paint.setColor(mEntity.getLabelTextColor());
        paint.setTextSize(mEntity.getLabelTextSize());

        // The date is centred under the slot like the other charts; the border that follows is
        // redrawn by each entry.
        canvas.drawText(info.getDate(), itemWidth + itemWidth * index * 2 - paint.measureText(info.getDate()) / 2,
                height - bottomHeight + mEntity.getLabelTextSize(), paint);
        paint.setColor(mEntity.getBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }

    /**
     * 绘制燃气费记录
     *
     * @param info
     */
    private void drawGasInfo(Canvas canvas, int index, GrapDataEntity info) {
        // Slots here are centred at itemWidth * 2 * index + itemWidth / 2, giving 54, 270 and 486
        // for itemWidth 108. This places the chart half an item width left of the other types.
        int x = itemWidth * index * 2 + itemWidth / 2;
        mEntity.getHistoGramAdjust();
        // 最大高度
        double gesture = maxValue - minValue;

        // 最大的区域高度
        int maxHeight = height - bottomHeight - 3 - topHeight;
        int y = (int) (topHeight + maxHeight - (maxHeight * info.getValue()) / gesture);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // dins maps the slot back to its list element like di in drawLinear; the left neighbour is
        // dins + 1 and the right neighbour dins - 1.
        int dins = mEntity.getGasData().size() - index - 1;
        // Uses the same even-slot scheme as drawLinear, so each neighbouring pair is joined once.
        // Here the values are not checked and the paint keeps its default stroke width. Each
        // neighbour gets a ring: a disc in the gas color covered by a white disc of four fifths
        // the radius.
        if (index % 2 == 0) {
            if (index - 1 >= 0) {
                int x_left = itemWidth / 2 + itemWidth * (index - 1) * 2;
                int y_left = (int) (topHeight + maxHeight
                        - (maxHeight * mEntity.getGasData().get(dins + 1).getValue()) / gesture);
                int x_now = itemWidth / 2 + itemWidth * index * 2;
                int y_now = (int) (topHeight + maxHeight
                        - maxHeight * mEntity.getGasData().get(dins).getValue() / gesture);
                paint.setColor(mEntity.getGasColor());
                canvas.drawLine(x_left, y_left, x_now, y_now, paint);
                paint.setColor(mEntity.getGasColor());
                canvas.drawCircle(x_left, y_left, mEntity.getGasCircleWidth(), paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x_left, y_left, mEntity.getGasCircleWidth() * 4 / 5, paint);
            }
            if (index + 1 <= mEntity.getGasData().size() - 1) {
                int x_now = itemWidth / 2 + itemWidth * index * 2;
                int y_now = (int) (topHeight + maxHeight
                        - maxHeight * mEntity.getGasData().get(dins).getValue() / gesture);
                int x_right = itemWidth / 2 + itemWidth * (index + 1) * 2;
                int y_right = (int) (topHeight + maxHeight
                        - (maxHeight * mEntity.getGasData().get(dins - 1).getValue()) / gesture);
                paint.setColor(mEntity.getGasColor());
                canvas.drawLine(x_now, y_now, x_right, y_right, paint);
                paint.setColor(mEntity.getGasColor());
                canvas.drawCircle(x_right, y_right, mEntity.getGasCircleWidth(), paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x_right, y_right, mEntity.getGasCircleWidth() * 4 / 5, paint);
            }
        }

        // ---------------------绘制竖线
        Rect r = new Rect(x - 1, y, x + 1, topHeight + maxHeight);
        paint.setColor(mEntity.getGasvLineColor());
        canvas.drawRect(r, paint);
        // 绘制小圆点
        paint.setColor(mEntity.getGasColor());
        canvas.drawCircle(x, y, mEntity.getGasCircleWidth(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mEntity.getGasCircleWidth() * 4 / 5, paint);

        paint.setColor(mEntity.getGasvLineColor());

        // ---------------绘制底部Label显示时间
        paint.setColor(mEntity.getLabelTextColor());
        paint.setTextSize(mEntity.getLabelTextSize());
        // The date and value labels are centred on the same half-shifted x as the dot; the value
        // sits 12 px above it with the 元 suffix.
        canvas.drawText(info.getDate(),
                itemWidth * index * 2 + itemWidth / 2 - paint.measureText(info.getDate()) / 2,
                height - bottomHeight + mEntity.getLabelTextSize(), paint);
        // ---------------绘制顶部label 显示具体的数量
        paint.setColor(mEntity.getValueTextColor());
        paint.setTextSize(mEntity.getValueTextSize());
        canvas.drawText(info.getValue() + "元",
                itemWidth * index * 2 + itemWidth / 2 - paint.measureText(info.getValue() + "元") / 2, y - 12,
                paint);
        // This chart's border uses its own border color getter instead of the shared one.
        paint.setColor(mEntity.getGasBorderColor());
        canvas.drawRect(new Rect(0, height - bottomHeight - 2, getWidth(), height - bottomHeight), paint);
    }

    /***
     * 尺寸变化时让外层滚动视图滚动到最右侧
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Scrolling to the view's full width asks for the right end; the scroll view limits the
        // offset to its scroll range, so the slot of list element 0 comes into view.
        if (scrollView != null) {
            scrollView.scrollTo(getWidth(), scrollView.getScrollY());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 检查信息或尺寸是否被更改过，并重新计算坐标
     *
     */
    private void checkCoordinate() {
        // Recomputes the geometry when the entity changed, when the grandparent's width differs
        // from the cached width, or when the cached height differs from this view's own height.
        // The view must sit inside a parent and a grandparent that are Views, since both are cast
        // without checks.
        if (this.infoChanged || width != ((View) getParent().getParent()).getWidth()
                || this.height != getHeight()) {
            infoChanged = false;
            // width comes from the grandparent, while height comes from the direct parent, so
            // drawing uses the parent's height as the chart height.
            width = ((View) getParent().getParent()).getWidth();
            this.height = ((View) getParent()).getHeight();

            // Gives ten item widths per grandparent width, which is five slots per screen because
            // each entry uses two. With width 1080, itemWidth is 108, and integer division drops
            // any remainder.
            itemWidth = width / itemCount;

            if (mEntity != null) {
                switch (mEntity.getGrapType()) {
                    case 0:
                        if (getLayoutParams() != null) {
                            // The view is widened to two item widths per entry but never made
                            // narrower than one screen. Twelve entries at itemWidth 108 give 2592
                            // px, while three entries give 648, which is raised to 1080.
                            int totalWidth = itemWidth * 2 * mEntity.getWaterData().size();
                            if (totalWidth < width) {
                                totalWidth = width;
                            }
                            getLayoutParams().width = totalWidth;
                        }
                        break;
                    case 1:
                        if (getLayoutParams() != null) {
                            int totalWidth = itemWidth * 2 * mEntity.getElecData().size();
                            if (totalWidth < width) {
                                totalWidth = width;
                            }
                            getLayoutParams().width = totalWidth;
                        }
                        break;
                    case 2:
                        if (getLayoutParams() != null) {
                            int totalWidth = itemWidth * 2 * mEntity.getGasData().size();
                            if (totalWidth < width) {
                                totalWidth = width;
                            }
                            getLayoutParams().width = totalWidth;
                        }
                        break;
                    case 3:
                        if (getLayoutParams() != null) {
                            int totalWidth = itemWidth * 2 * mEntity.getLinearData().size();
                            if (totalWidth < width) {
                                totalWidth = width;
                            }
                            getLayoutParams().width = totalWidth;
                        }
                        break;
                    case 4:
                        if (getLayoutParams() != null) {
                            int totalWidth = itemWidth * 2 * mEntity.getBlockData().size();
                            if (totalWidth < width) {
                                totalWidth = width;
                            }
                            getLayoutParams().width = totalWidth;
                        }
                        break;
                }
                // requestLayout applies the new width; when the size actually changes, the
                // framework calls onSizeChanged, which scrolls the outer view to the right end.
                requestLayout();

            }


        }
    }

}
