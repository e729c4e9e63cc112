package com.dalravia.fangxun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalravia.fangxun.BaseFragmentActivty;
import com.dalravia.fangxun.FangxunVideoPlayerActivity;
import com.dalravia.fangxun.R;
import com.dalravia.fangxun.RainWaterDetailActivity;
import com.dalravia.fangxun.element.DefensiveAreaInfo;
import com.dalravia.fangxun.element.FloodInfo;
import com.dalravia.fangxun.element.FloodListInfo;
import com.dalravia.fangxun.element.HazardousSectionInfo;
import com.dalravia.fangxun.element.MaterialInfo;
import com.dalravia.fangxun.element.MaterialListInfo;
import com.dalravia.fangxun.element.RainInfo;
import com.dalravia.fangxun.element.RainListInfo;
import com.dalravia.fangxun.element.WaterInfo;
import com.dalravia.fangxun.element.WaterListInfo;
import com.dalravia.net.MyDataService;
import com.dalravia.utils.StatusBarUtils;

import java.util.List;

/**
 * Map screen of the flood module, for the topic in the extra "type": rain, water and
 * standing-water stations and material stores as markers, dangerous sections ("danger") and duty
 * areas ("blame") as lines. A rain or water marker opens its chart (RainWaterDetailActivity), a
 * standing-water marker its camera (FangxunVideoPlayerActivity).
 */
public class FangxunBaiduMapActivity extends BaseFragmentActivty implements View.OnClickListener,
        BaiduMap.OnMarkerClickListener {
    private static final LatLng CENTER = new LatLng(32.0415, 118.7841);
    private MapView mapView;
    private BaiduMap baiduMap;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalravia_fangxun_baidu_map);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.text_title)).setText(titleOf(type));
        findViewById(R.id.btn_left).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(CENTER).zoom(12).build()));
        dataService = new MyDataService(this, netHandler);
        MyDataService service = (MyDataService) dataService;
        if ("rain".equals(type)) {
            service.getAllRainInfo();
        } else if ("water".equals(type)) {
            service.getAllWaterInfo();
        } else if ("flood".equals(type)) {
            service.getFloodInfo();
        } else if ("material".equals(type)) {
            service.getMaterialInfo();
        } else if ("danger".equals(type)) {
            service.getHazardousSectionInfo();
        } else if ("blame".equals(type)) {
            service.getDefensiveAreaInfo();
        }
    }

    private static String titleOf(String type) {
        if ("rain".equals(type)) return "雨情分布";
        if ("water".equals(type)) return "水情分布";
        if ("flood".equals(type)) return "积水分布";
        if ("material".equals(type)) return "防汛物资";
        if ("danger".equals(type)) return "险工险段";
        if ("blame".equals(type)) return "防汛责任";
        return "防汛地图";
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void responseOnSuccess(Message msg) {
        if (msg.what == MyDataService.KEY_KEY_ALL_RAIN_INFO && ok(((RainListInfo) msg.obj).getStatus())) {
            for (RainInfo r : ((RainListInfo) msg.obj).getData()) {
                addMarker(r.getLTTD(), r.getLGTD(), R.drawable.dalravia_rr_marker, "rain", r.getSTCD(), r.getSTNM(), null);
            }
        } else if (msg.what == MyDataService.KEY_ALL_WATERINFO_INSIDE && ok(((WaterListInfo) msg.obj).getStatus())) {
            for (WaterInfo w : ((WaterListInfo) msg.obj).getData()) {
                addMarker(w.getLTTD(), w.getLGTD(), R.drawable.dalravia_rr_marker_2, "water", w.getSTCD(), w.getSTNM(), w.getFAVAL());
            }
        } else if (msg.what == MyDataService.KEY_FLOODINFO && ok(((FloodListInfo) msg.obj).getStatus())) {
            for (FloodInfo f : ((FloodListInfo) msg.obj).getData()) {
                addMarker(String.valueOf(f.getNtla()), String.valueOf(f.getElso()), R.drawable.dalravia_rr_marker, "flood",
                        f.getCameraid(), f.getDlmc(), null);
            }
        } else if (msg.what == MyDataService.KEY_MATERIALINFO && ok(((MaterialListInfo) msg.obj).getStatus())) {
            for (MaterialInfo m : ((MaterialListInfo) msg.obj).getData()) {
                addMarker(m.getLTTD(), m.getLGTD(), R.drawable.dalravia_rr_marker_2, "material", m.getCANGKUID(), m.getNAME(), null);
            }
        } else if (msg.what == MyDataService.KEY_HAZARDOUS_SECTION_INFO && ok(((HazardousSectionInfo) msg.obj).getStatus())) {
            for (HazardousSectionInfo.HazardousSectionInfoItem item : ((HazardousSectionInfo) msg.obj).data) {
                addLine(item.getPoints(), 0xffe53935);
            }
        } else if (msg.what == MyDataService.KEY_DEFENSIVE_AREA_INFO && ok(((DefensiveAreaInfo) msg.obj).getStatus())) {
            for (DefensiveAreaInfo.DefensiveAreaInfoItem item : ((DefensiveAreaInfo) msg.obj).data) {
                addLine(item.getPoints(), 0xff1e88e5);
            }
        }
    }

    private boolean ok(int status) {
        if (status != 1) {
            Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }
        return status == 1;
    }

    @Override
    protected void responseOnFailure(Message msg) {
        Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
    }

    private void addMarker(String lat, String lng, int icon, String kind, String id, String name, String warning) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return;
        }
        Bundle info = new Bundle();
        info.putString("type", kind);
        info.putString("id", id);
        info.putString("name", name);
        info.putString("warning", warning);
        Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                .icon(BitmapDescriptorFactory.fromResource(icon)));
        marker.setExtraInfo(info);
    }

    private void addLine(List<LatLng> points, int color) {
        if (points.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().width(8).color(color).points(points));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle info = marker.getExtraInfo();
        String kind = info == null ? null : info.getString("type");
        if ("rain".equals(kind) || "water".equals(kind)) {
            Intent intent = new Intent(this, RainWaterDetailActivity.class);
            intent.putExtra("type", kind);
            intent.putExtra("stcd", info.getString("id"));
            intent.putExtra("stnm", info.getString("name"));
            intent.putExtra("warning", info.getString("warning"));
            startActivity(intent);
        } else if ("flood".equals(kind) && !TextUtils.isEmpty(info.getString("id"))) {
            Intent intent = new Intent(this, FangxunVideoPlayerActivity.class);
            intent.putExtra("id", info.getString("id"));
            startActivity(intent);
        } else if (info != null) {
            Toast.makeText(this, info.getString("name"), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
