package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Picks the place to send or to give a group: the device's position with its address. The result
 * holds "location" {longitude, latitude} and "loc_msg" (the address).
 */
public class LocationDemo extends Activity implements BDLocationListener {

    private LocationClient client;
    private TextView address;
    private Button send;
    private BDLocation last;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_location_demo);
        address = (TextView) findViewById(R.id.gp_location_address);
        send = (Button) findViewById(R.id.gp_location_send);
        send.setEnabled(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = last.getAddrStr() != null ? last.getAddrStr() : "";
                setResult(RESULT_OK, new Intent()
                        .putExtra("location", new double[] {last.getLongitude(), last.getLatitude()})
                        .putExtra("loc_msg", addr));
                finish();
            }
        });
        findViewById(R.id.gp_location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        client = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation
                && location.getLocType() != BDLocation.TypeCacheLocation)) {
            address.setText("无法获取位置");
            return;
        }
        last = location;
        address.setText(location.getAddrStr() != null ? location.getAddrStr()
                : location.getLatitude() + ", " + location.getLongitude());
        send.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        client.unRegisterLocationListener(this);
        client.stop();
        super.onDestroy();
    }
}
