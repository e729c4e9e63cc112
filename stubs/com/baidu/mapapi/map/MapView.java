/*
 * Stand-in for the Baidu map SDK's map view (vendor SDK with a native renderer, no registry serves it):
 * a plain view group that holds its BaiduMap (overlays, status, listeners) and draws no map. It shows the
 * info window's view at its point, reports "loaded" after its first layout, and turns taps into marker
 * and map clicks.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private boolean laidOut;
    private View infoView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.doubleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clearListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
        if (!laidOut) {
            laidOut = true;
            map.loaded();
        }
    }

    void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoView = window.view != null ? window.view : imageOf(window);
        infoView.setTag(window);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoView != null) {
            removeView(infoView);
            infoView = null;
        }
    }

    /** Puts the info window's bottom centre at its point, moved up or down by its offset. */
    private void placeInfoWindow() {
        if (infoView == null) {
            return;
        }
        InfoWindow window = (InfoWindow) infoView.getTag();
        Point p = map.getProjection().toScreenLocation(window.position);
        int w = infoView.getMeasuredWidth();
        int h = infoView.getMeasuredHeight();
        int left = p.x - w / 2;
        int top = p.y + window.yOffset - h;
        infoView.layout(left, top, left + w, top + h);
    }

    /** An info window made from an image: the image, clickable when the window has a listener. */
    private View imageOf(final InfoWindow window) {
        android.widget.ImageView image = new android.widget.ImageView(getContext());
        if (window.image != null && window.image.bitmap != null) {
            image.setImageBitmap(window.image.bitmap);
        } else if (window.image != null) {
            image.setImageResource(window.image.resourceId);
        }
        if (window.clickListener != null) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.clickListener.onInfoWindowClick();
                }
            });
        }
        return image;
    }
}
