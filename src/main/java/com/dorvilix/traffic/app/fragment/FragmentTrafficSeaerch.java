/*
 * Lets the user list bus stations near the current position, or search stations by a typed
 * keyword, and then open a chosen station on a map. The first location event from App triggers one
 * nearby query, and the refresh icon repeats either the nearby query or the keyword search. Both
 * queries go through ApiClient with callbacks (NearStationCallback, SearchStationCallback) that
 * write into this fragment's package-private stations list, count view, adapter and lineId, then
 * close the progress dialog. Coordinates come from App, or from saved preferences when App has no
 * latitude yet.
 */
package com.dorvilix.traffic.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.traffic.app.App;
import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.activity.ActivityShowMap;
import com.dorvilix.traffic.app.activity.ActivityStationCollection;
import com.dorvilix.traffic.app.adapter.AdapterSearchStation;
import com.dorvilix.traffic.app.api.ApiClient;
import com.dorvilix.traffic.app.callback.LocationCallback;
import com.dorvilix.traffic.app.util.Base64;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.util.MyConstants;
import com.dorvilix.traffic.app.util.NetworkUtils;
import com.dorvilix.traffic.app.vo.Station;

import java.util.ArrayList;

public class FragmentTrafficSeaerch extends FragmentBase implements OnClickListener,LocationCallback {
    private Button ivMyCollect;
    private ListView mListView;
    EditText mEditText;
    private ImageView ivRefresh;
    private Button mFromLineBtn;
    TextView mTxtLineCount;
    AdapterSearchStation adapter;
    /**
     * This list is shared with the adapter created in initView, and the callbacks clear and refill
     * it in place, so reassigning it would detach it from the adapter.
     */
    ArrayList<Station> stations;
    /**
     * Line id from the last keyword search; it stays empty until SearchStationCallback sets it,
     * and it is passed to the map screen with the selected station.
     */
    String lineId = "";
    private static final int TYPE_LINE = 1;
    private static final int TYPE_STATION = 2;
    /**
     * Starts at -1 and becomes TYPE_LINE after the first search with non-empty text; the refresh
     * icon uses it to choose between repeating that search and reloading nearby stations.
     */
    private int mType = -1;
    /**
     * Set after the first location event, so only that event starts a nearby query for this
     * fragment instance.
     */
    private boolean isFirstLoation = false;

    public static FragmentTrafficSeaerch newInstance(Bundle args) {
        FragmentTrafficSeaerch f = new FragmentTrafficSeaerch();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location events arrive only between onResume and onPause, and onPause undoes each
        // registration made here.
        App.getInstance().addLocationEvent(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().removeLocationEvent(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog stays open until a query callback closes it, which happens only after a
        // location event, a search or a refresh.
        showProgressDialog(false);
    }

    @Override
    protected void initView() {
        ivMyCollect = (Button) findViewById(R.id.bt_collect);
        mListView = (ListView) findViewById(R.id.listView_search);
        mEditText = (EditText) findViewById(R.id.edit_search);
        mTxtLineCount = (TextView) findViewById(R.id.txt_line_count);
        mFromLineBtn = (Button) findViewById(R.id.btn_from_line);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        stations = new ArrayList<Station>();
        adapter = new AdapterSearchStation(getActivity(), stations);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void addListener() {

        mFromLineBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity is needed both to build the intent and to finish, so nothing
                // happens once the fragment is detached.
                if (stations != null && stations.get(position) != null && getActivity() != null) {
                    Station s = stations.get(position);
                    Intent intent = new Intent(getActivity(), ActivityShowMap.class);
                    intent.putExtra("st", s);
                    intent.putExtra("lineId", lineId);
                    startActivity(intent);
                    // Finishing the search screen leaves the map screen in its place instead of
                    // stacking it on top.
                    getActivity().finish();
                }

            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    // Once a line search has set mType, refresh reruns the keyword search with the
                    // current text; otherwise it reloads nearby stations.
                    if (mType != -1) {
                        doSearch();
                    } else {
                        getNearStations();
                    }

                } else {
                    Toast.makeText(mContext, "请连接网络后重新刷新", Toast.LENGTH_SHORT).show();
                }

            }

        });
        ivMyCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null token sends the user to the login activity instead of the collection
                // list.
                if (Constant.token == null) {
                    gotologin();
                } else {
                    if (getActivity() != null) {
                        readyGo(getActivity(), ActivityStationCollection.class);
                    }
                }
            }
        });
    }

    /**
     * Starts a login activity named by explicit package and class, then finishes the host
     * activity.
     */
    public void gotologin() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.ixlavik.intelligenceportal", "com.ixlavik.intelligenceportal.activity.login.LoginActivity");
        intent.setComponent(cn);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public int getFragmentId() {
        return R.layout.st_fragment_search_station;
    }

    @Override
    public void onClick(View v) {
        // Empty search text is ignored, so mType keeps its value and no request is sent.
        if (mEditText == null || TextUtils.isEmpty(mEditText.getText().toString())) {
            return;
        }

        if (v.getId() == R.id.btn_from_line) {
            mType = TYPE_LINE;
            doSearch();
        }
    }

    /**
     * Shows the progress dialog, encodes the typed text with the project's Base64 helper and sends
     * it with the current coordinates; SearchStationCallback then fills the list and closes the
     * dialog.
     */
    final void doSearch() {
        showProgressDialog(false);
        String keyword = Base64.encode(mEditText.getText().toString());
        String latitude = App.getInstance().getLatitude();
        String lontitude = App.getInstance().getLontitude();
        // Only latitude is tested: if App has none yet, both values come from saved preferences,
        // and they are empty strings if none were ever saved.
        if (TextUtils.isEmpty(latitude)) {
            SharedPreferences sp = mContext.getSharedPreferences(MyConstants.PREF_TAG, Context.MODE_PRIVATE);
            latitude = sp.getString(MyConstants.PREF_LATITUDE, "");
            lontitude = sp.getString(MyConstants.PREF_LONTITUDE, "");
        }
        // The API takes longitude before latitude.
        ApiClient.getStApiClient().getSearchFromStation(keyword, lontitude, latitude, new SearchStationCallback(this));
    }

    /**
     * Uses the same coordinate fallback as doSearch but shows no progress dialog;
     * NearStationCallback still closes the dialog when the reply arrives.
     */
    final void getNearStations() {
        String latitude = App.getInstance().getLatitude();
        String lontitude = App.getInstance().getLontitude();
        if (TextUtils.isEmpty(latitude)) {
            SharedPreferences sp = mContext.getSharedPreferences(MyConstants.PREF_TAG, Context.MODE_PRIVATE);
            latitude = sp.getString(MyConstants.PREF_LATITUDE, "");
            lontitude = sp.getString(MyConstants.PREF_LONTITUDE, "");
        }
        ApiClient.getStApiClient().getNearStations(lontitude, latitude, new NearStationCallback(this));
    }

    @Override
    public void onLocation(String latitude, String lontitude) {
        // The reported coordinates are not used directly, because getNearStations reads them back
        // from App; later location events are ignored.
        if (!isFirstLoation) {
            getNearStations();
            isFirstLoation = true;
        }
    }
}
