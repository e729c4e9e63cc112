/*
 * Stand-in for the Baidu map SDK's map controller (vendor SDK with a native renderer, no registry serves it):
 * keeps the overlays, the status (centre, zoom within the allowed levels), the location layer's data and the
 * listeners. A status change is reported to the status listener later on the main thread; a change to the same
 * status (to well under a pixel) reports nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** How near (in dp) to a marker's point a tap must land to click it. */
    private static final float MARKER_TAP_DP = 24;
    /** Targets closer than this (degrees, well under a pixel) are the same place. */
    private static final double SAME = 1e-9;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private float minZoom = 3;
    private float maxZoom = 21;
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;

    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Adds an overlay (any thread) and gives it back: a Marker or a Polyline as the options say. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.setVisible(options.visible);
        overlay.map = this;
        synchronized (overlays) {
            overlays.add(overlay);
        }
        return overlay;
    }

    /** Takes every overlay off the map, and the info window. */
    public void clear() {
        for (Overlay overlay : snapshot()) {
            overlay.remove();
        }
        hideInfoWindow();
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Moves at once (nothing is drawn to animate); the listener hears it as it does for setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        changeStatus(new MapStatusUpdate(new MapStatus.Builder().build()));
    }

    private void changeStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(status);
        next = new MapStatus(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)));
        if (next.zoom == status.zoom && Math.abs(next.target.latitude - status.target.latitude) < SAME
                && Math.abs(next.target.longitude - status.target.longitude) < SAME) {
            return;
        }
        status = next;
        final MapStatus reported = next;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(reported);
                    l.onMapStatusChange(reported);
                    l.onMapStatusChangeFinish(reported);
                }
                view.requestLayout();
            }
        });
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Shows the user's position; in FOLLOWING mode the map also moves to it. */
    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (myLocationEnabled && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            changeStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
    }

    public void showInfoWindow(InfoWindow window) {
        view.showInfoWindow(window);
    }

    public void hideInfoWindow() {
        view.hideInfoWindow();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    void clearListeners() {
        loadedCallback = null;
        markerClickListener = null;
        mapClickListener = null;
        doubleClickListener = null;
        touchListener = null;
        statusChangeListener = null;
    }

    /** The view has its size: the map counts as loaded. */
    void loaded() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }

    void touched(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A tap clicks the nearest visible marker within reach, else the map at that point. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float reach = MARKER_TAP_DP * view.getResources().getDisplayMetrics().density;
        Marker nearest = null;
        double best = reach * reach;
        for (Overlay o : snapshot()) {
            if (o instanceof Marker && o.isVisible()) {
                Point p = projection.toScreenLocation(((Marker) o).getPosition());
                double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
                if (d <= best) {
                    best = d;
                    nearest = (Marker) o;
                }
            }
        }
        if (nearest != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(nearest);
        } else if (nearest == null && mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A double tap zooms in one level about the map's centre when zoom gestures are on. */
    void doubleTap(float x, float y) {
        LatLng point = getProjection().fromScreenLocation(new Point((int) x, (int) y));
        if (uiSettings.zoomGestures) {
            changeStatus(new MapStatusUpdate(new MapStatus.Builder().zoom(status.zoom + 1).build()));
        }
        if (doubleClickListener != null) {
            doubleClickListener.onMapDoubleClick(point);
        }
    }

    private List<Overlay> snapshot() {
        synchronized (overlays) {
            return new ArrayList<Overlay>(overlays);
        }
    }
}
