/*
 * Lists the user's bound cars (request 295) and lets them open one, add one, or delete one. The
 * list is reloaded on every resume and after each delete. When the first reply holds exactly one
 * selectable car and CarInfoActivity.isOpened is false, it jumps straight to NewCarInfoActivity
 * and finishes, and an empty list sends the user to CarAddActivity instead. setList switches the
 * adapter between normal mode ("0") and a selection mode, and it also flips the add and finish
 * buttons. chooseIndex, set through setChooseIndex, names the row removed when request 132
 * succeeds.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter3.DriverCarAdapter;
import com.ixlavik.intelligenceportal.activity.my.MyMainFragment;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.VehicleListEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private TextView text_title, text_tip, finish;
    private RelativeLayout no_tip, info_come, btn_left;
    private AddOrUpdateCarWindow addOrUpdateCarWindow;
    private RequestSender httpManger;
    private ListView list_person;
    /**
     * true only after a failed load that left nothing on screen, which makes a tap on the no_tip
     * hint retry.
     */
    private boolean isClick;
    private String currDate = "2199-12-31 00:00:00";
    private ImageView addOrUpdate;
    private List<DriverCarEntity> listInfo;
    private DriverCarAdapter carBreakAdapter;
    /**
     * Position in listInfo removed locally when a delete (132) succeeds.
     */
    private int chooseIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_carlicense_detail);
        initRes();
        isClick = false;
        httpManger = new RequestSender(this, mHandler, this);
    }

    private void initRes() {
        info_come = (RelativeLayout) findViewById(R.id.info_come);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        text_tip = (TextView) findViewById(R.id.text_tip);
        list_person = (ListView) findViewById(R.id.list_person);
        addOrUpdate = (ImageView) findViewById(R.id.addOrUpdate);
        finish = (TextView) findViewById(R.id.finish);
        listInfo = new ArrayList<DriverCarEntity>();
        addOrUpdate.setVisibility(View.VISIBLE);
        text_title.setText("违章");
        text_title.setTextColor(getResources().getColor(R.color.color_new_my));
        btn_left.setOnClickListener(this);
        no_tip.setOnClickListener(this);
        addOrUpdate.setOnClickListener(this);
        finish.setOnClickListener(this);
        list_person.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.no_tip:
                if (isClick) {
                    sendCarsList(true);
                }
                break;
            case R.id.addOrUpdate:
                // A new window is built on each tap, anchored to the whole view at the bottom.
                addOrUpdateCarWindow = new AddOrUpdateCarWindow(CarListActivity.this);
                addOrUpdateCarWindow.showAtLocation((View) findViewById(R.id.whole), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.finish:
                // Leaves selection mode and restores the add button.
                setList("0");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets additions and deletions made on other screens show up
        // here.
        sendCarsList(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        switch (parent.getId()) {
            case R.id.list_person:
                DriverCarEntity data = listInfo.get(position);
                // Cars whose check state is "2" do not open a detail screen.
                if (!"2".equals(data.getCheckState())) {
                    Intent intent = new Intent(this, NewCarInfoActivity.class);
                    intent.putExtra("entity", data);
                    startActivity(intent);
                }
                break;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onPostHandle(int requestCode, Object resultObj, boolean isOk, int errorCode) {
        super.onPostHandle(requestCode, resultObj, isOk, errorCode);
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isOk) {
            VehicleListEntity obj = null;
            switch (requestCode) {
                case 295:
                    obj = (VehicleListEntity) resultObj;
                    // The reply replaces listInfo entirely, and it is the list the adapter shows.
                    listInfo = obj.getDriverCarEntityList();
                    if (null != listInfo && listInfo.size() != 0) {
                        if (null == carBreakAdapter) {
                            // The single-car jump happens only on the first reply, while no
                            // adapter exists yet.
                            if (listInfo.size() == 1) {

                                DriverCarEntity data = listInfo.get(0);
                                if (!"2".equals(data.getCheckState()) && !CarInfoActivity.isOpened) {
                                        Intent i = new Intent(this, NewCarInfoActivity.class);
                                        // CLEAR_TOP lets an existing NewCarInfoActivity in the
                                        // stack be reused; this screen then finishes.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtra("entity", data);
                                        i.putExtra("theone", "1");
                                        startActivity(i);
                                        finish();
                                } else {
                                    info_come.setVisibility(View.VISIBLE);
                                    no_tip.setVisibility(View.GONE);
                                    carBreakAdapter = new DriverCarAdapter(CarListActivity.this, listInfo, httpManger);
                                    list_person.setAdapter(carBreakAdapter);
                                }
                            } else {
                                info_come.setVisibility(View.VISIBLE);
                                no_tip.setVisibility(View.GONE);
                                carBreakAdapter = new DriverCarAdapter(CarListActivity.this, listInfo, httpManger);
                                list_person.setAdapter(carBreakAdapter);
                            }
                        } else {

                            info_come.setVisibility(View.VISIBLE);
                            list_person.setVisibility(View.VISIBLE);
                            no_tip.setVisibility(View.GONE);
                            // On later reloads the adapter keeps its mode: setList reapplies
                            // selectedState to the new data before the redraw.
                            carBreakAdapter.cars = listInfo;
                            setList(carBreakAdapter.selectedState);
                            carBreakAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no cars at all the user goes straight to the add-car screen and
                        // this one finishes.
                        isClick = false;
                        startActivity(new Intent(this, CarAddActivity.class));
                        finish();
                        info_come.setVisibility(View.GONE);
                        list_person.setVisibility(View.GONE);
                        no_tip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 132:
                    MyMainFragment.isChange = true;
                    // The row is removed locally for an immediate redraw, then sendCarsList(false)
                    // reloads the list from the server.
                    listInfo.remove(chooseIndex);
                    if (listInfo.size() > 0) {
                        carBreakAdapter.cars = listInfo;
                        setList(carBreakAdapter.selectedState);
                        carBreakAdapter.notifyDataSetChanged();
                    } else {
                        // After the last car is deleted, normal mode is restored and the empty
                        // hint is shown.
                        setList("0");
                        isClick = false;
                        info_come.setVisibility(View.GONE);
                        list_person.setVisibility(View.GONE);
                        no_tip.setVisibility(View.VISIBLE);
                    }
                    sendCarsList(false);
                    break;
            }
        } else {
            // When isOk is false, 295 offers a tap-to-retry hint only if nothing is shown
            // yet, and 132 reports a failed delete.
            switch (requestCode) {
                case 295:
                    // The retry hint appears only if nothing is on screen, so a failed reload
                    // keeps an existing list visible.
                    if (null == listInfo || listInfo.size() == 0) {
                        isClick = true;
                        text_tip.setText(getResources().getString(R.string.nodata_click));
                        info_come.setVisibility(View.GONE);
                        list_person.setVisibility(View.GONE);
                        no_tip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 132:
                    Toast.makeText(CarListActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Requests the car list (request 295) for the current user's id number; isDialog is passed
     * straight to sendRequest, while the progress dialog is shown in every case.
     */
    private void sendCarsList(boolean isDialog) {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("currDate", currDate);
        parameter.put("currNum", "");
        parameter.put("idNumber", IpApplication.getInstance().getIdNumber());
        parameter.put("ownernum", "");// 证件号码
        httpManger.sendRequest(295, parameter, isDialog);
    }


    /**
     * "0" always restores normal mode. Any other state applies only if some car has a check state
     * other than "2" and getIscuur other than "0". For example, with two cars, one in state "2"
     * and the other with getIscuur "0", no car qualifies and both the buttons and the adapter stay
     * as they were.
     */
    public void setList(String state) {
        if ("0".equals(state)) {
            addOrUpdate.setVisibility(View.VISIBLE);
            finish.setVisibility(View.GONE);
            carBreakAdapter.selectedState = state;
            carBreakAdapter.notifyDataSetChanged();
        } else {
            boolean isScuur = false;
            for (int i = 0; i < listInfo.size(); i++) {

                if (!"2".equals(listInfo.get(i).getCheckState())) {
                    if (!"0".equals(listInfo.get(i).getIscuur())) {
                        isScuur = true;
                        break;
                    }
                }
            }
            if (isScuur) {
                addOrUpdate.setVisibility(View.GONE);
                finish.setVisibility(View.VISIBLE);
                carBreakAdapter.selectedState = state;
                carBreakAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Read and set from outside this class, before a delete, to mark which listInfo row the 132
     * reply removes.
     */
    public int getChooseIndex() {
        return chooseIndex;
    }

    public void setChooseIndex(int chooseIndex) {
        this.chooseIndex = chooseIndex;
    }
}
