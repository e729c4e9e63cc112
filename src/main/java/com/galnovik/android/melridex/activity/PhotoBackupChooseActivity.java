/*
 * Shows albums in a two-column grid. Each tap toggles an album through the adapter, then reports
 * how many are checked in a bottom bar, which appears after the first tap.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.AlbumAdapter;

import java.util.List;

public class PhotoBackupChooseActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private GridView gv;
    private AlbumAdapter adapter;
    private View bottom;
    private TextView tvSelected;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.ls_activity_photo_backup_choose);
        bottom = findViewById(R.id.bottom);
        tvSelected = (TextView) findViewById(R.id.tvSelectedPhoto);
        gv = (GridView) findViewById(R.id.gv);
        adapter = new AlbumAdapter(this, 25);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setNumColumns(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        adapter.click(position);

        // The count is read after click, so it includes this tap; for example, two checked albums
        // read 已选择（2）相册. The bar is not hidden again even if the count drops to zero.
        List<Integer> x = adapter.getCheckedIndexs();
        tvSelected.setText(String.format("已选择（%d）相册", x.size()));
        bottom.setVisibility(View.VISIBLE);

    }


}
