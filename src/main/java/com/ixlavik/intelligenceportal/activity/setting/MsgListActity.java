/*
 * Shows the user's messages ten at a time and opens them. onCreate asks for the first page with
 * request 2624, and onPostHandle passes each reply to showData. showData appends the page to
 * listMsg, rebuilds the adapter and moves the insertTime cursor to the page's last entry, so the
 * next "load more" tap continues from there. Tapping an entry parses its JSON msgCon and, by
 * messageType, opens a web page, a module or MsgDetailActivity; only the detail case also sends
 * request 2909, whose reply marks the matching entry read in the adapter. listMsg, curIndex,
 * insertTime and isClick are shared between the request and reply paths.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.model.setting.MsgEntity;
import com.ixlavik.intelligenceportal.model.setting.MsgList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.setting.adapter.MsgAdapter;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgListActity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private RelativeLayout btn_left;
    private TextView text_title;
    private ImageView ismsg_check_image;
    /**
     * Every loaded message in display order; the adapter is rebuilt on this same list, and list
     * positions index into it.
     */
    private List<MsgEntity> listMsg;
    private ListView list_msg;
    /**
     * Footer row holding the tappable "load more" hint. It is attached after a full page and after
     * a failed later page, and it is removed when tapped.
     */
    private View moreView;
    private MsgAdapter msgAdapter;
    private TextView text_tip,moreHint;
    private LinearLayout linear_null,linear_have;
    //当前已有数据的索引
    private int curIndex;
    //分页查询的起始时间，以及正在标记已读的消息id
    private String insertTime,curId;
    //标记无数据页是否可以点击
    private boolean isClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        // insertTime starts empty for the first request and is replaced by the last entry's insert
        // time after each loaded page.
        insertTime = "";
        curIndex = 0;
        isClick = false;
        listMsg = new ArrayList<MsgEntity>();
        initRes();

        sendQueryUserMsg(true);
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }


    private void initRes() {
        btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        ismsg_check_image = (ImageView) findViewById(R.id.ismsg_check_image);
        list_msg = (ListView) findViewById(R.id.list_msg);
        linear_have = (LinearLayout)findViewById(R.id.linear_have);
        linear_null = (LinearLayout) findViewById(R.id.linear_null);
        text_tip = (TextView)findViewById(R.id.text_tip);

        text_title.setText("消息通知");
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        moreHint = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        moreHint.setVisibility(View.GONE);
        moreHint.setOnClickListener(this);
        btn_left.setOnClickListener(this);

        ismsg_check_image.setOnClickListener(this);
        linear_null.setOnClickListener(this);
        list_msg.setOnItemClickListener(this);

        // On first use the "isMsg" preference is empty, so it is stored as "1" and the box is
        // drawn with check_orange. Otherwise drawing is left to
        // PreferenceUtil.updateCheckBackground with true, while a tap on the image calls it with
        // false.
        if (PreferenceUtil.isEmpty((String) PreferenceUtil.getValue(this,
                "String", "isMsg"))) {
            PreferenceUtil.putValue(this, "isMsg", "1");
            ismsg_check_image.setBackgroundResource(R.drawable.check_orange);
        } else {
            PreferenceUtil.updateCheckBackground(this, ismsg_check_image,
                    "isMsg", true);
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.btn_left:
                // Both this and onBackPressed record the same exit event for "infoCenter" before
                // finishing, so either way out is logged.
                RecordManager.getInstance(MsgListActity.this).addModuleInOrOut(false,"","infoCenter","退出消息中心");
                finish();
                break;
            case R.id.xlistview_footer_hint_textview:
                // The footer is detached before the request so the hint cannot be tapped again
                // while the page loads; a failed reply puts it back.
                list_msg.removeFooterView(moreView);
                sendQueryUserMsg(false);
                break;
            case R.id.ismsg_check_image:
                PreferenceUtil.updateCheckBackground(this, ismsg_check_image,
                        "isMsg", false);
                break;
            case R.id.linear_null:
                // isClick is set only by a failed first load and cleared by an empty successful
                // reply, so a tap on the empty view retries only after a failure.
                if (isClick)
                    sendQueryUserMsg(true);
                break;
        }
    }

    //修改阅读状态，2909
    private void sendModifyUserMsg(String id) {
        Map<String, String> paramGroup = new HashMap<String, String>();
        // Request 2909 carries only the message id; its reply is matched back to the list by the
        // id field of the response.
        paramGroup.put("id", id);
        curId = id;
        RequestSender requestSender = new RequestSender(this, mHandler, this);
        requestSender.sendEncryptedRequest(2909,
                paramGroup);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Tracker.onItemClick(parent, view, position, id);
        if (parent.getId() == R.id.list_msg) {
            try {
                // Any exception from the position lookup or from parsing msgCon is caught and
                // printed, so a malformed entry opens nothing and the badge is not refreshed.
                openMsg(listMsg.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openMsg(MsgEntity msgEntity) throws Exception {
        String msgCon = msgEntity.getMsgCon();
        JSONObject jsonObject = new JSONObject(msgCon);
        String messageType = jsonObject.optString("messageType");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String moduleId = jsonObject.optString("moduleId");
        String moduleName = jsonObject.optString("moduleName");
        String userId = jsonObject.optString("userId");
        String createTime = jsonObject.optString("createTime");
        String sendTime = jsonObject.optString("sendTime");
        String remindFlag = jsonObject.optString("remindFlag");
        String htmlTitle = jsonObject.optString("htmlTitle");
        String htmlUrl = jsonObject.optString("htmlUrl");
        String tabId = jsonObject.optString("tabId");

        Intent intent = null;
        // messageType "3" opens MoudleWebActivity with htmlTitle and htmlUrl under both their
        // html_ keys and title/url. "0" leaves navigation to ModuleNavigator, so intent stays
        // null. Any other value, including a missing one that optString turns into an empty
        // string, shows MsgDetailActivity.
        if ("3".equals(messageType)) {
            // 跳转到模块的图文消息界面
            intent = new Intent(MsgListActity.this, MoudleWebActivity.class);
            intent.putExtra("msg_type", messageType);
            intent.putExtra("module_id", moduleId);
            intent.putExtra("msg_content", content);
            intent.putExtra("html_title", htmlTitle);
            intent.putExtra("html_url", htmlUrl);
            intent.putExtra("title", htmlTitle);
            intent.putExtra("url", htmlUrl);
            intent.putExtra("ismsg", true);

        } else if ("0".equals(messageType)){
            ModuleNavigator navigator = ModuleNavigator.getInstance();
            navigator.openModule(this, moduleId, R.id.list_msg);
        } else {
            intent = new Intent(MsgListActity.this,
                    MsgDetailActivity.class);
            // Only this branch marks the message read on the server; types "3" and "0" leave the
            // read flag as it is.
            intent.putExtra("msgEntity", msgEntity);

            //标记为已读
            sendModifyUserMsg(msgEntity.getId());
        }

        if (intent != null) {
            // NEW_TASK is added to either started intent. The badge refresh below runs for every
            // type, including "0" where this method starts nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        //刷新徽标数字
        IpApplication.getInstance().updateBadge();


    }

    private void sendQueryUserMsg(boolean isFirst) {
        // The progress dialog is shown only if not already up, and it is dismissed at the top of
        // onPostHandle for either outcome.
        if (mPopupDialog != null && !mPopupDialog.isShowing())
            mPopupDialog.show();
        Map<String, String> paramGroup = new HashMap<String, String>();
        // Each page asks for 10 records after the insertTime cursor; showData compares against the
        // same 10 to decide whether to offer another page.
        paramGroup.put("currRecNum", "10");
        paramGroup.put("insertTime", insertTime);
        RequestSender requestSender = new RequestSender(this, mHandler, this);
        // The first load and the empty-view retry go through sendRequest with true as the third
        // argument; later pages go through sendEncryptedRequest.
        if (isFirst)
            requestSender.sendRequest(2624, paramGroup, true);
        else
            requestSender.sendEncryptedRequest(
                    2624, paramGroup);
    }

    @Override
    public void onPostHandle(int requestCode, Object response, boolean isSuccess, int statusCode, String errorMessage) {
        super.onPostHandle(requestCode, response, isSuccess, statusCode, errorMessage);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (requestCode) {
                case 2624:
                    showData(response);
                    break;
                case 2909:
                    JSONObject jsonObject = (JSONObject)response;
                    String idFlag = jsonObject.optString("id");
                    // optString returns an empty string when the reply has no id, so then no entry
                    // matches and the list is only redrawn. Otherwise the loop stops at the first
                    // entry with the returned id.
                    for (int i = 0; i < msgAdapter.msgs.size(); i++) {
                        if (msgAdapter.msgs.get(i).getId().equals(String.valueOf(idFlag))) {
                            msgAdapter.msgs.get(i).setReadflag("1");
                            break;
                        }
                    }
                    msgAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            switch (requestCode) {
                case 2624:
                    // A failed 2624 switches to the tappable empty view only when nothing is
                    // loaded yet. A failed later page keeps the current list, puts "load more"
                    // back and shows the error message. 2909 returns before the toast.
                    if (listMsg == null || listMsg.size() == 0) {
                        isClick = true;
                        text_tip.setText(getResources().getString(
                                R.string.nodata_click));
                        linear_null.setVisibility(View.VISIBLE);
                        linear_have.setVisibility(View.GONE);
                        return;
                    }
                    list_msg.addFooterView(moreView);
                    break;
                case 2909:
                    return;
            }
            if (!"".equals(errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    private void showData(Object response) {

        MsgList msgList = (MsgList) response;
        List<MsgEntity> userMessageList = msgList.getUserMessageList();
        // An empty reply shows the non-tappable empty view and returns with listMsg, curIndex and
        // insertTime unchanged. This happens for a later page as well as the first.
        if (userMessageList == null || userMessageList.size() == 0) {
            isClick = false;
            text_tip.setText(getResources().getString(
                    R.string.nodata_noclick));
            linear_null.setVisibility(View.VISIBLE);
            linear_have.setVisibility(View.GONE);
            return;
        }

        linear_null.setVisibility(View.GONE);
        linear_have.setVisibility(View.VISIBLE);

        // 数据满一页时显示“加载更多”
        if (userMessageList.size() >= 10
                && msgList.getCacheDataType() != 1) {
            // Example: 10 entries with any cache type but 1 attach the footer. 7 entries hide the
            // hint and, if the data came from the network, toast that everything is loaded.
            moreHint.setVisibility(View.VISIBLE);
            list_msg.addFooterView(moreView);
        } else {
            moreHint.setVisibility(View.GONE);

            if (msgList.isDataFromNet()) {
                Toast.makeText(this, getResources().getString(R.string.load_all), Toast.LENGTH_LONG).show();
            }
        }

        // Cache types 1 and 2 replace the list instead of appending, so curIndex goes back to 0
        // with it.
        if (msgList.getCacheDataType() == 1
                || msgList.getCacheDataType() == 2) {
            curIndex = 0;
            listMsg.clear();
        }
        listMsg.addAll(userMessageList);
        // setSelection(curIndex) scrolls to the first new row before curIndex advances. A first
        // page of 10 selects row 0 and sets curIndex to 10; the next page of 10 selects row 10 and
        // sets it to 20.
        msgAdapter = new MsgAdapter(this, listMsg);
        list_msg.setAdapter(msgAdapter);
        list_msg.setSelection(curIndex);
        curIndex = listMsg.size();
        // The cursor is taken from the new page; after an append this is also the last entry of
        // listMsg.
        MsgEntity lastEntity = userMessageList.get(userMessageList.size() - 1);
        insertTime = lastEntity.getInsertTime();

    }

    @Override
    public void onBackPressed() {
        RecordManager.getInstance(MsgListActity.this).addModuleInOrOut(false,"","infoCenter","退出消息中心");
        finish();
    }
}
