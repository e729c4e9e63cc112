/*
 * Lists recommended doctors for the current reservation account. When the view is created it sends
 * request 2808 with the account and shows the loading dialog. When the reply reaches onPostHandle,
 * the doctor list is stored and bound to the list view. Tapping a row stores that doctor with
 * ReservationUtil.setCurDoctor and opens ReservationDoctorDetailActivity, which reads it back from
 * there.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationDoctorAdapter;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationTuijianList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationFamousDocFragment extends BaseFragment {

    private ListView listFamousDoc;

    private View rootView;

    private ReservationDoctorAdapter adapter;

    private List<ReservationDoctor> doctorList;

    private RequestSender http;

    public static ReservationFamousDocFragment newInstance() {
        ReservationFamousDocFragment fragment = new ReservationFamousDocFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.reservation_famousdoctor, null);
        initView();
        return rootView;
    }

    private void initView() {
        listFamousDoc = (ListView) rootView.findViewById(R.id.famousdoclist);
        http = new RequestSender(getActivity(), mHandler);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("yuyueAccount", ReservationUtil.CurrentAccount.getYuyueAccount());
        // The request is sent each time the view is created, so returning to the fragment
        // refetches the list.
        http.sendRequest(2808, result, true);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        listFamousDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Tracker.onItemClick(arg0, arg1, arg2, arg3);
                // arg2 indexes doctorList, which is set together with the adapter when the reply
                // arrives, so rows exist only once the list does.
                ReservationUtil.setCurDoctor(doctorList.get(arg2));
                startActivity(
                        new Intent(getActivity(), ReservationDoctorDetailActivity.class));
            }
        });
    }


    private void initData() {
        adapter = new ReservationDoctorAdapter(getActivity(), doctorList);
        listFamousDoc.setAdapter(adapter);
    }


    @Override
    public void onPostHandle(int requestCode, Object data, boolean success, int error) {
        // The dialog is dismissed for every reply, so a failed request does not leave it showing.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        super.onPostHandle(requestCode, data, success, error);
        if (success) {
            if (requestCode == 2808) {
                ReservationTuijianList list = (ReservationTuijianList)data;
                doctorList = list.getDocTuijianList();
                initData();
            }
        }
    }

}
