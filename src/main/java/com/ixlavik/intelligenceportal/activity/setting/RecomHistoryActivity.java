/*
 * Lists the user's recommendation history ten records at a time, with a count in text_num.
 * onCreate requests the first page with 2625, and onPostHandle passes successful replies to
 * showData. showData shows the count, appends the page to listEntity, rebuilds the adapter and
 * moves the insertTime cursor, which is sent as createTime, to the last record. The footer hint
 * loads the next page, and the empty view retries the first page when isClick allows it.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.setting.adapter.RecommendHistoryAdapter;
import com.ixlavik.intelligenceportal.model.setting.UserTuijianEntity;
import com.ixlavik.intelligenceportal.model.setting.UserTuijianList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecomHistoryActivity extends BaseActivity implements
        View.OnClickListener {


    private RecommendHistoryAdapter historyAdapter;
    private RelativeLayout btn_left;
    private TextView text_title, text_tip, text_num, moreHint;
    private List<UserTuijianEntity> listEntity;
    private ListView listViewhistory;
    private RelativeLayout no_tip;
    private LinearLayout linearShow;

    private View moreView;
    //当前已有数据的索引
    private int curIndex;
    //分页查询的起始时间
    private String insertTime;
    //标记无数据页是否可以点击
    private boolean isClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommhistory);
        // The cursor starts empty for the first page and is later set from the last record's
        // createtime.
        insertTime = "";
        curIndex = 0;
        isClick = false;
        listEntity = new ArrayList<UserTuijianEntity>();
        initRes();

        sendQueryUserTuijian(true);
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    /**
     * 绑定组件
     */
    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        text_num = (TextView) findViewById(R.id.text_num);
        listViewhistory = (ListView) findViewById(R.id.listhistory);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        text_tip = (TextView) findViewById(R.id.text_tip);
        linearShow = (LinearLayout) findViewById(R.id.linearshow);
        text_title.setText("推荐历史");
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        moreHint = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        moreHint.setVisibility(View.GONE);
        moreHint.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        no_tip.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        Tracker.onClick(view);

        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.xlistview_footer_hint_textview:
                // Removing the footer before requesting stops a second tap from sending the same
                // page twice; onPostHandle re-adds it on failure.
                listViewhistory.removeFooterView(moreView);
                sendQueryUserTuijian(false);
                break;
            case R.id.no_tip:
                // isClick is set only by a failed first load and cleared by an empty successful
                // one, so a tap on the empty view retries only after a failure.
                if (isClick)
                    sendQueryUserTuijian(true);
                break;
        }
    }


    private void sendQueryUserTuijian(boolean isFirst) {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
            mPopupDialog.show();

        Map<String, String> paramGroup = new HashMap<String, String>();
        paramGroup.put("currRecNum", "10");
        // The cursor goes under the createTime key, and the page size stays 10 to match the check
        // in showData.
        paramGroup.put("createTime", insertTime);
        RequestSender requestSender = new RequestSender(this, mHandler, this);
        // The first load and the retry use sendRequest with true; later pages use
        // sendEncryptedRequest.
        if (isFirst)
            requestSender.sendRequest(2625, paramGroup, true);
        else
            requestSender.sendEncryptedRequest(
                    2625, paramGroup);
    }


    @Override
    public void onPostHandle(int requestCode, Object response,
                             boolean isSuccess, int statusCode, String errorMessage) {
        super.onPostHandle(requestCode, response, isSuccess, statusCode, errorMessage);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (requestCode) {
                case 2625:
                    showData(response);
                    break;
            }
        } else {
            switch (requestCode) {
                case 2625:
                    // With nothing loaded, a failure shows the tappable empty view so the first
                    // page can be retried.
                    if (listEntity == null || listEntity.size() == 0) {
                        isClick = true;
                        text_tip.setText(getResources().getString(
                                R.string.nodata_click));
                        no_tip.setVisibility(View.VISIBLE);
                        linearShow.setVisibility(View.GONE);
                        return;
                    }
                    // The footer comes back only if the last page offered more and no footer is
                    // attached. After a tapped "load more" fails, the count is 0 and the hint is
                    // still visible, so it is re-added once. Every 2625 failure path returns, so
                    // the toast below is reached only for other request codes.
                    if (moreHint.getVisibility() == View.VISIBLE
                            && listViewhistory.getFooterViewsCount() == 0)
                        listViewhistory.addFooterView(moreView);
                    return;
            }
            if (!"".equals(errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    private void showData(Object response) {

        UserTuijianList tuijianList = (UserTuijianList) response;
        List<UserTuijianEntity> userTuijianList = tuijianList.getUserTuijianList();
        String codeCount = tuijianList.getCodeCount();
        // A missing count shows "0" instead of an empty field.
        if (codeCount == null) {
            text_num.setText("0");
        } else {
            text_num.setText(codeCount);
        }


        // 数据满一页时显示“加载更多”
        if (userTuijianList.size() >= 10
                && tuijianList.getCacheDataType() != 1) {
            // Example: 10 records with any cache type but 1 attach the footer; 4 records only hide
            // the hint.
            moreHint.setVisibility(View.VISIBLE);
            listViewhistory.addFooterView(moreView);
        } else {
            moreHint.setVisibility(View.GONE);
        }
        // Cache types 1 and 2 replace the list and reset curIndex; other types append.
        if (tuijianList.getCacheDataType() == 1
                || tuijianList.getCacheDataType() == 2) {
            curIndex = 0;
            listEntity.clear();
        }
        listEntity.addAll(userTuijianList);
        historyAdapter = new RecommendHistoryAdapter(this, listEntity);
        listViewhistory.setAdapter(historyAdapter);
        // Rows before curIndex are old, so the selection lands on the first new row. A second page
        // of 10 selects row 10 and then sets curIndex to 20.
        listViewhistory.setSelection(curIndex);
        curIndex = listEntity.size();
        // With no entries at all, the empty view is shown, the list is hidden and retry taps are
        // off. insertTime is not advanced.
        if (listEntity == null || listEntity.size() == 0) {
            isClick = false;
            text_tip.setText(getResources().getString(
                    R.string.nodata_noclick));
            no_tip.setVisibility(View.VISIBLE);
            linearShow.setVisibility(View.GONE);
            return;
        }
        no_tip.setVisibility(View.GONE);
        linearShow.setVisibility(View.VISIBLE);
        UserTuijianEntity lastEntity = listEntity.get(listEntity.size() - 1);
        // The cursor comes from the last record of the whole list, which after an append is the
        // last record of this page.
        insertTime = lastEntity.getCreatetime();
    }

}
