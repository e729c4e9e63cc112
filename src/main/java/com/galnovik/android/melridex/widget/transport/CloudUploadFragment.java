/*
 * Shows the upload transfer list, with uploads still in RunningList under one header and recent
 * uploaded records from ActionDB under another. Unlike the download list, the rows are built
 * synchronously in initDatas and bound at once by showListView. onResume registers the upload
 * broadcasts handled by the base receiver and rebuilds the rows, and onPause unregisters them.
 */
package com.galnovik.android.melridex.widget.transport;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.CloudFileRunningAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressLint("ValidFragment")
public class CloudUploadFragment extends CloudRunningFragment {
    protected BroadcastReceiver uploadReceiver = new TransportBroadReceiver();

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnovik.android.uploadend");
        intentFilter.addAction("com.galnovik.android.uploading");
        intentFilter.addAction("com.galnovik.android.uploaded");
        getActivity().registerReceiver(uploadReceiver, intentFilter);
        // Rows are rebuilt on every resume; setType runs afterwards, and type already defaults to
        // UPLOAD_LIST.
        initDatas();
        setType(UPLOAD_LIST);
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initDatas() {
        ArrayList<Details> totalData = new ArrayList<Details>();
        LinkedHashMap<String, Details> ings = RunningList.getInstance().getMultiUploadList();
        int ingsSize = ings.size();
        if (ingsSize > 0) {
            Details title1 = new Details();
            title1.setMsg(getString(R.string.ls_transport_uploading));
            totalData.add(title1);

            Iterator<String> iterator = ings.keySet().iterator();
            while (iterator.hasNext()) {
                Details files = ings.get(iterator.next());
                totalData.add(files);
            }
            // Running entries follow the header in the map's insertion order.
            doneCount = ingsSize + 1;
            hasIngDes = true;
        }
        // Asks ActionDB for uploaded records with the arguments 0, 20, true and the order "id
        // desc".
        ArrayList<Details> ends =
                ActionDB.getUploadedInfo(getActivity().getApplicationContext(), 0,
                        20, true, "id desc");
        int endsSize = ends.size();
        if (endsSize > 0) {
            Details title2 = new Details();
            title2.setMsg(getString(R.string.ls_transport_uploaded));
            totalData.add(title2);

            doneCount++;
            hasEndDes = true;
        }
        totalData.addAll(ends);
        int numSize = ings.size();
        int endSize = ends.size();
        // doneCount is recomputed from both sizes, replacing the increments above. For example, 2
        // running and 5 uploaded give 3 + 1 = 4, and nothing running with some uploaded gives 1.
        doneCount = (numSize > 0 ? numSize + 1 : 0) + (endSize > 0 ? 1 : 0);
        showListView(totalData);
    }

    @SuppressWarnings("static-access")
    protected void showListView(ArrayList<Details> data) {
        // The adapter and listeners are created once; later calls only swap the data and redraw.
        if (adapter == null) {
            adapter = new CloudFileRunningAdapter(getActivity(),
                    R.layout.ls_list_cloud_upload_item, data);
            adapter.setItemClick(this);
            lv.setAdapter(adapter);
            lv.setFocusableInTouchMode(true);
            lv.setFocusable(true);
            lv.setOnItemClickListener(this);
            lv.setOnItemLongClickListener(this);
        } else {
            adapter.setFilesList(data);
        }
        adapter.notifyDataSetChanged();
        adapter.setListView(lv);
    }
}
