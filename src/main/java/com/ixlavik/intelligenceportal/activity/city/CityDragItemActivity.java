/*
 * Shows the module list in a draggable grid so the user can reorder it, and sends the new order to
 * the server when the screen closes. One list object from CityGridDataProvider backs the adapter,
 * and the grid's change callback reorders it in place, so notifyDataSetChanged is enough to
 * redraw. Both the title-bar back button and the system back key call setNewList and set result
 * code 2.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal.view.city.DragGridView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDragItemActivity extends BaseActivity {

    private RelativeLayout btn_left;
    private TextView text_title;

    private DragGridView mDragGridView;
    private CityMenuAdapter adapterCity;
    /**
     * Shared by the adapter and the drag callback; its order at exit is what setNewList sends.
     */
    List<CityMainName> tempListNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.city_item_select);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Result code 2 is set before the activity finishes so the caller receives it.
        setResult(2);
        super.onBackPressed();
        // 保存新列表，退出拖动界面
        setNewList();
        finish();
    }

    private void initViews() {

        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 保存新列表，退出拖动界面
                setNewList();
                setResult(2);
                finish();
            }
        });

        text_title.setText("模块设置");
        text_title.setTextColor(getResources().getColor(R.color.color_new_city));

        mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
        CityGridDataProvider.prepare();
        // 拖动排序时要刷新的数据
        tempListNew = CityGridDataProvider.getCityList(this);
        adapterCity = new CityMenuAdapter(CityDragItemActivity.this, tempListNew);
        mDragGridView.setAdapter(adapterCity);

        mDragGridView.setOnChangeListener(new DragGridView.OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the item at from to to by swapping it one step at a time, which shifts the
                // items in between by one. For from=1, to=3 on [A,B,C,D], swaps (1,2) and (2,3)
                // give [A,C,D,B]; from=3, to=1 gives [A,D,B,C]; from equal to to changes nothing.
                CityMainName temp = tempListNew.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(tempListNew, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(tempListNew, i, i - 1);
                    }
                }
                // temp was read before the swaps, so this writes the dragged item into its target
                // slot.
                tempListNew.set(to, temp);
                adapterCity.notifyDataSetChanged();
            }

        });

    }

    /**
     * 保存模块排序结果
     */
    private void setNewList() {
        //由上而下
        StringBuffer sb = new StringBuffer();
        // Pairs each key with its zero-based position: keys a, b, c give "a=0|b=1|c=2|", with a
        // trailing separator; an empty list sends an empty value.
        int count = tempListNew.size();
        for (int i = 0; i < count; i++) {
            sb.append(tempListNew.get(i).getKey());
            sb.append("=");
            sb.append(i);
            sb.append("|");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "MOUDLE_SORT");
        params.put("value", sb.toString());
        // Sent as request 2939 in mode 4; its reply arrives in onPostHandle.
        RequestSender http = new RequestSender(this, mHandler, this);
        http.sendRequestWithMode(2939, params, 4);
    }

    @Override
    public void onPostHandle(int what, Object obj, boolean resultFlag, int errorCode) {
        super.onPostHandle(what, obj, resultFlag, errorCode);
        // Closes the progress dialog after any reply, successful or not.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

}
