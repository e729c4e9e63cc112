/*
 * Holds the state of a crop selection drawn over an image: a crop rectangle in image coordinates,
 * a matrix mapping it to view coordinates, and the paints and corner drawables used for drawing.
 * setup must run before anything else, since computeDisplayRect and computeHitMode read the matrix
 * and rectangles it fills. computeHitMode turns a touch point into edge or move flags. setMode
 * stores the chosen drag mode and redraws the view when it changes.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixlavik.intelligenceportal.R;

public final class HighlightView {
    /**
     * cropRect mapped through displayMatrix and rounded to whole pixels; refreshed by setup and
     * updateDisplayRect.
     */
    public Rect drawRect;
    public RectF imageRect;
    /**
     * Stored by reference in setup, so the caller's later changes to that RectF show up here.
     */
    public RectF cropRect;
    public Matrix displayMatrix;
    View          view;
    boolean       selected;
    ModifyMode         modifyMode      = ModifyMode.None;
    boolean            initialized     = false;
    boolean            circleMode      = false;
    final Paint        fillPaint       = new Paint();
    final Paint        shadePaint      = new Paint();
    final Paint        borderPaint     = new Paint();
    public enum ModifyMode {
         None,  Move,  Grow;
    }
    /**
     * Width over height of the crop rect at setup; a zero height gives infinity or NaN under float
     * division.
     */
    float aspectRatio;
    public boolean visible;
    Drawable       cornerIndicator;
    Drawable       cornerIndicator2;
    public HighlightView(View context) {
        view = context;
    }
    private void loadIndicators() {
        Resources resource = view.getResources();
        cornerIndicator = resource.getDrawable(R.drawable.gl_indicator_autocrop);
        cornerIndicator2 = resource.getDrawable(R.drawable.gl_indicator_autocrop2);
    }
    /**
     * Invalidates the view only on a real change, so repeated calls with the same mode cause no
     * redraw.
     */
    public final void setMode(ModifyMode mode) {
        if (mode != modifyMode) {
            modifyMode = mode;
            view.invalidate();
        }
    }

    /**
     * Rectangle example: with r = (100,100,300,300), the point (105,95) is within 20 of the left
     * and top edges, giving 1|2|8 = 11. A point inside away from the edges gives 32, and one far
     * outside stays 1.
     */
    public final int computeHitMode(float x, float y) {
        Rect r = computeDisplayRect();
        // hit flags: 1 none, 2 left edge, 4 right edge, 8 top edge, 16 bottom edge, 32 move
        int mode = 1;
        // Circle example: with center (200,200) and radius 100, the point (200,105) is 95 from the
        // center. That is within 20 of the radius, and the vertical offset dominates and is
        // negative, so the result is 8.
        if (circleMode) {
            float fromCenterX = x - r.centerX();
            float fromCenterY = y - r.centerY();
            int distanceFromEdge = (int)Math.sqrt(fromCenterX * fromCenterX + fromCenterY
                    * fromCenterY);
            // Radius comes from drawRect, so updateDisplayRect must run after cropRect or the
            // matrix changes.
            int r2 = drawRect.width() / 2;
            if (Math.abs(distanceFromEdge - r2) <= 20.0F) {
                if (Math.abs(fromCenterY) > Math.abs(fromCenterX)) {
                    return (fromCenterY < 0) ? 8 : 16;
                }
                return (fromCenterX < 0) ? 2 : 4;
            } else if (distanceFromEdge < r2) {
                mode = 32;
            }

        } else {
            boolean verticalCheck = (y >= r.top - 20.0F)
                    && (y < r.bottom + 20.0F);
            boolean horizCheck = (x >= r.left - 20.0F)
                    && (x < r.right + 20.0F);
            if ((Math.abs(r.left - x) < 20.0F) && verticalCheck) {
                mode |= 2;
            }
            if ((Math.abs(r.right - x) < 20.0F) && verticalCheck) {
                mode |= 4;
            }
            if ((Math.abs(r.top - y) < 20.0F) && horizCheck) {
                mode |= 8;
            }
            if ((Math.abs(r.bottom - y) < 20.0F) && horizCheck) {
                mode |= 16;
            }
            // Move is chosen only when no edge flag was set.
            if ((mode == 1) && r.contains((int)x, (int)y)) {
                mode = 32;
            }
        }
        return mode;
    }

    final Rect computeDisplayRect() {
        // A copy is mapped because mapRect overwrites its argument and cropRect must stay in image
        // coordinates.
        RectF displayRect = new RectF(cropRect.left, cropRect.top, cropRect.right,
                cropRect.bottom);
        displayMatrix.mapRect(displayRect);

        return new Rect(Math.round(displayRect.left), Math.round(displayRect.top),
                Math.round(displayRect.right), Math.round(displayRect.bottom));
    }
    public final void updateDisplayRect() {
        drawRect = computeDisplayRect();
    }

    public final void setup(Matrix m, Rect imageRect, RectF cropRect) {
        // Copied so later changes to the caller's matrix do not move the highlight.
        displayMatrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        initialized = true;
        circleMode = false;
        aspectRatio = this.cropRect.width() / this.cropRect.height();
        drawRect = computeDisplayRect();
        fillPaint.setARGB(125, 50, 50, 50);
        shadePaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        modifyMode = ModifyMode.None;
        loadIndicators();
    }
}
