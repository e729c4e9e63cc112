/* Stand-in for the Baidu map SDK's sample overlay of POI results (vendor sample code): one marker per point
 * of the result, the map zoomed to show them all, a marker click reported as onPoiClick(index). */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap map;
    private final List<Overlay> markers = new ArrayList<Overlay>();
    private PoiResult result;

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult result) {
        this.result = result;
    }

    public PoiResult getPoiResult() {
        return result;
    }

    public void addToMap() {
        if (result == null) {
            return;
        }
        List<PoiInfo> pois = result.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).location == null) {
                continue;
            }
            Bundle index = new Bundle();
            index.putInt("index", i);
            Overlay marker = map.addOverlay(new MarkerOptions().position(pois.get(i).location)
                    .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_on)));
            marker.setExtraInfo(index);
            markers.add(marker);
        }
    }

    /** Centres the map on the middle of the points. */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        double lat = 0;
        double lng = 0;
        for (Overlay marker : markers) {
            lat += ((Marker) marker).getPosition().latitude;
            lng += ((Marker) marker).getPosition().longitude;
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / markers.size(), lng / markers.size())));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!markers.contains(marker) || marker.getExtraInfo() == null) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
