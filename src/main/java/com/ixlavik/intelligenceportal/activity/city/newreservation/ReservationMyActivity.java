/*
 * Shows one patient's reservation information in three tabs that share a single ListView: waiting
 * visits (selectType 0), reservation history (1) and automatic reservations (2). The patient
 * arrives as the "member" extra. Tab clicks, onResume and activity results reset the paging state
 * and send encrypted requests through RequestSender, and onPostHandle routes each response by
 * message id to loadData, loadAutoData or the member-list handler. Records are paged 30 at a time:
 * curIndex counts the rows loaded, isNewLoad chooses between replacing and appending, and the
 * moreView footer is removed before each paged request and added back only after a full page. When
 * no patient was passed, the add-member flow queries the bound patients and adopts the first one.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationAutoAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationRecordAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationAutoItem;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationAutoList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYue;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYueList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊信息
 */
public class ReservationMyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key, with the next constant as its value, passed to
     * ReservationAddMemberActivity so that screen knows it was opened from here.
     */
    public static final String Manage_Mem_Oper = "Manage_Mem_Oper";
    public static final String Manage_Mem_Oper_ReservationMy = "Manage_Mem_Oper_ReservationMy";//预约就诊信息管理家人信息标记
    public static final String MemberEntity = "MemberEntity";
    private RelativeLayout btnLeft;//返回
    private TextView textTitle;//title
    private RelativeLayout linearSomething;//有数据
    private TextView textname;//名字
    private TextView textMoren;//默认标识
    private TextView textuser;//证件号
    private TextView textmoblie;//手机号
    private RelativeLayout relateNothing;//无数据
    private RelativeLayout relate_waitTreat;//待就诊
    private TextView textwaitTreat;
    private ImageView img_waitTreat_line;//待就诊-下划线
    private RelativeLayout relate_record;//预约记录
    private TextView textRecord;
    private ImageView img_record_line;//预约记录-下划线
    private ListView listView;//预约记录列表
    private PopupWindow popAccoutConfirm;//提示
    private RelativeLayout relate_autoTreat;//自动预约
    private TextView textautoTreat;
    private ImageView img_autoTreat_line;//自动预约-下划线
    private ImageView imgDot;//待就诊提示点
    private RelativeLayout linearNothing;//线性 无数据
    private TextView textTip;//提示
    private PopupWindow window;
    private Resources rs;
    private RequestSender http;  //网络请求发送类
    private ReservationMemberEntity memberEntity;//就诊人
    /**
     * Besides the highlighted tab, this picks the request and the handler: 0 and 1 share the paged
     * record query, 2 uses the auto list query. Only the tab clicks change it.
     */
    private int selectType;//0 待就诊 1 预约记录  2 自动预约
    /**
     * Number of record rows already loaded. It gives the next page number (curIndex / 30 + 1) and
     * is the scroll target after a page is appended.
     */
    private int curIndex;
    private List<ReservationYuYue> listYuYue;//预约记录列表信息
    private List<ReservationAutoItem> listAuto;//自动预约列表信息
    private ReservationRecordAdapter recordAdapter;
    private ReservationAutoAdapter autoAdapter;
    /**
     * True when the next record response must replace listYuYue (tab switch, resume, relink);
     * false when a further page from the footer is appended.
     */
    private boolean isNewLoad;
    /**
     * Inflated once and reused; the ListView shows it only after loadData calls addFooterView for
     * a full page.
     */
    private View moreView;//加载更多的布局
    private TextView bt;
    /**
     * Closes the one-button tip that showTip stores in window.
     */
    View.OnClickListener okClickListent = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Tracker.onClick(arg0);
            window.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reservation_my);
        rs = getResources();
        selectType = 0;//0待就诊  1预约记录  2自动预约
        isNewLoad = true;
        listYuYue = new ArrayList<>();
        listAuto = new ArrayList<>();
        // Responses do not come back as return values; they arrive later through onPostHandle,
        // keyed by message id.
        http = new RequestSender(this, mHandler, this);
        // May be null when the caller passed no patient. Every send method reads memberEntity, so
        // the click handlers and onResume check it first.
        memberEntity = (ReservationMemberEntity) getIntent().getSerializableExtra("member");
        initRes();
        updateStatusBar(findViewById(R.id.linear), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void initRes() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);//返回
        textTitle = (TextView) findViewById(R.id.text_title);//title
        linearSomething = (RelativeLayout) findViewById(R.id.linearSomething);//有数据
        textname = (TextView) findViewById(R.id.textname);//名字
        textMoren = (TextView) findViewById(R.id.textMoren);//默认标识
        textuser = (TextView) findViewById(R.id.textuser);//证件号
        textmoblie = (TextView) findViewById(R.id.textmoblie);//手机号
        relateNothing = (RelativeLayout) findViewById(R.id.relateNothing);//无数据
        relate_waitTreat = (RelativeLayout) findViewById(R.id.relate_waitTreat);//待就诊
        textwaitTreat = (TextView) findViewById(R.id.textwaitTreat);
        img_waitTreat_line = (ImageView) findViewById(R.id.img_waitTreat_line);   //待就诊-下划线
        relate_record = (RelativeLayout) findViewById(R.id.relate_record);//预约记录
        textRecord = (TextView) findViewById(R.id.textRecord);
        img_record_line = (ImageView) findViewById(R.id.img_record_line);//预约记录-下划线
        listView = (ListView) findViewById(R.id.listView);//预约记录列表
        relate_autoTreat = (RelativeLayout) findViewById(R.id.relate_autoTreat);//自动预约
        textautoTreat = (TextView) findViewById(R.id.textautoTreat);
        img_autoTreat_line = (ImageView) findViewById(R.id.img_autoTreat_line);//自动预约-下划线
        imgDot = (ImageView) findViewById(R.id.imgDot);//待就诊提示点
        linearNothing = (RelativeLayout) findViewById(R.id.linearNothing);//线性 无数据
        textTip = (TextView) findViewById(R.id.textTip);//提示

        textTitle.setText("就诊信息");
        btnLeft.setOnClickListener(this);
        linearSomething.setOnClickListener(this);
        relateNothing.setOnClickListener(this);
        relate_waitTreat.setOnClickListener(this);
        relate_record.setOnClickListener(this);
        relate_autoTreat.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Inflated with a null parent because it is attached later as a list footer, not to a
        // layout now.
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        bt = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        bt.setTextColor(getResources().getColor(R.color.mecolor));
        bt.setOnClickListener(this);
        // Starts at the first page: 0 / 30 + 1 gives index 1.
        curIndex = 0;//默认加载停留条数
        // Without a patient the "nothing" panel stays visible, and its click leads to the
        // add-member screen.
        if (null != memberEntity) {
            linearSomething.setVisibility(View.VISIBLE);
            relateNothing.setVisibility(View.GONE);
            loadMemberInfo(memberEntity);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left://返回
                finish();
                break;

            case R.id.linearSomething:

                break;
            case R.id.relateNothing:
                // Request code 1 is handled in onActivityResult, which re-queries the bound
                // patients on success.
                Intent addMemberIntent = new Intent(this, ReservationAddMemberActivity.class);
                addMemberIntent.putExtra(Manage_Mem_Oper, Manage_Mem_Oper_ReservationMy);
                startActivityForResult(addMemberIntent, 1);
                break;
            case R.id.relate_waitTreat://待就诊
                if (null != memberEntity) {
                    // The footer is removed first so a "load more" from the previous tab does not
                    // linger. Resetting isNewLoad and curIndex makes the response replace the list
                    // from page 1.
                    listView.removeFooterView(moreView);
                    isNewLoad = true;
                    selectType = 0;
                    curIndex = 0;
                    textwaitTreat.setTextColor(rs.getColor(R.color.reservation_lightblue));
                    textRecord.setTextColor(rs.getColor(R.color.color_6));
                    textautoTreat.setTextColor(rs.getColor(R.color.color_6));
                    img_waitTreat_line.setVisibility(View.VISIBLE);
                    img_record_line.setVisibility(View.GONE);
                    img_autoTreat_line.setVisibility(View.GONE);
                    sendCallReservationForYuYueRecord();
                } else {
                    showTip("请先添加就诊者");
                }
                break;
            case R.id.relate_record://预约记录
                if (null != memberEntity) {
                    // Same reset as the waiting tab. With selectType 1 the query sends an empty
                    // state, and an empty result shows the history tip.
                    listView.removeFooterView(moreView);
                    isNewLoad = true;
                    selectType = 1;
                    curIndex = 0;
                    textwaitTreat.setTextColor(rs.getColor(R.color.color_6));
                    textRecord.setTextColor(rs.getColor(R.color.reservation_lightblue));
                    textautoTreat.setTextColor(rs.getColor(R.color.color_6));
                    img_waitTreat_line.setVisibility(View.GONE);
                    img_record_line.setVisibility(View.VISIBLE);
                    img_autoTreat_line.setVisibility(View.GONE);
                    sendCallReservationForYuYueRecord();
                } else {
                    showTip("请先添加就诊者");
                }
                break;
            case R.id.relate_autoTreat://自动预约
                if (null != memberEntity) {
                    // Same reset as the other tabs, although the auto list is not paged and
                    // loadAutoData always clears it.
                    listView.removeFooterView(moreView);
                    isNewLoad = true;
                    selectType = 2;
                    curIndex = 0;
                    textwaitTreat.setTextColor(rs.getColor(R.color.color_6));
                    textRecord.setTextColor(rs.getColor(R.color.color_6));
                    textautoTreat.setTextColor(rs.getColor(R.color.reservation_lightblue));
                    img_waitTreat_line.setVisibility(View.GONE);
                    img_record_line.setVisibility(View.GONE);
                    img_autoTreat_line.setVisibility(View.VISIBLE);
                    sendQueryAutoList();
                } else {
                    showTip("请先添加就诊者");
                }
                break;
            case R.id.xlistview_footer_hint_textview: //加载更多(listview底部和脚布局)
                // Load more appends, so isNewLoad is false and curIndex keeps its value to request
                // the next page. The footer stays off until a response again returns a full page.
                isNewLoad = false;
                listView.removeFooterView(moreView);
                sendCallReservationForYuYueRecord();
                break;
            default:
                break;
        }
    }

    /**
     * 查询所有绑定的就诊人
     */
    private void sendQueryAllReservationBind() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> dataBody = new HashMap<String, String>();

        // Sends an empty body. The 2811 response shows the first bound patient and then loads that
        // patient's records.
        http.sendEncryptedRequest(2811,
                dataBody);
    }

    @Override
    public void onResume() {
        // This also performs the first load after onCreate and reloads when returning from detail
        // screens. The auto tab reloads its whole list; the other tabs restart paging at page 1.
        super.onResume();
        if (null != memberEntity) {
            if (2 == selectType) {
                sendQueryAutoList();
            } else {
                listView.removeFooterView(moreView);
                isNewLoad = true;
                curIndex = 0;
                sendCallReservationForYuYueRecord();
            }
        }
    }

    private void sendCallReservationForYuYueRecord() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> dataBody = new HashMap<String, String>();
        // Needs a non-null memberEntity. The account and password come from the patient, and a
        // rejected account comes back as returnFlag "2", handled in loadData.
        dataBody.put("checkId", memberEntity.getYuyueAccount());//12320账号
        dataBody.put("password", memberEntity.getPassword());//12320密码
        // Only the waiting tab filters with state "2"; the history tab sends the field empty.
        if (0 == selectType) {
            dataBody.put("state", "2");
        } else {
            dataBody.put("state", "");
        }
        dataBody.put("startDate", "");
        dataBody.put("endDate", "");
        // Page number derived from rows loaded: curIndex 0 gives 1, 30 gives 2, 60 gives 3.
        dataBody.put("index", String.valueOf(curIndex / 30 + 1));
        dataBody.put("pageSize", "30");
        dataBody.put("resPath", "0");
        http.sendEncryptedRequest(2813,
                dataBody);
    }

    @Override
    public void onPostHandle(int msgId, Object obj, boolean isOk, int code, String errorMsg) {
        super.onPostHandle(msgId, obj, isOk, code);
        if (isOk) {
            switch (msgId) {
                case 2811://查询所有绑定的就诊人

                    // Only the first bound patient is used. A null or empty list leaves the
                    // add-patient panel showing.
                    ReservationMemberList reservationMemberList = (ReservationMemberList) obj;
                    List<ReservationMemberEntity> list = reservationMemberList.getReservationList();
                    if (null == list || list.size() == 0) {
                        linearSomething.setVisibility(View.GONE);
                        relateNothing.setVisibility(View.VISIBLE);
                    } else {
                        linearSomething.setVisibility(View.VISIBLE);
                        relateNothing.setVisibility(View.GONE);
                        memberEntity = list.get(0);
                        loadMemberInfo(memberEntity);
                        sendCallReservationForYuYueRecord();
                    }
                    break;
                case 2813://预约记录查询
                    loadData(obj);
                    break;
                case 2955://自动预约查询
                    loadAutoData(obj);
                    break;
            }
        } else {
            // A failed request shows the server message as a long toast, unless that message is
            // empty. It changes no list state.
            if (!"".equals(errorMsg)) {
                Toast.makeText(this, errorMsg,
                        Toast.LENGTH_LONG).show();
            }
        }
        // The loading dialog opened by each send method is closed here on success and failure
        // alike.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    private void loadMemberInfo(ReservationMemberEntity entity) {
        textname.setText(entity.getName());
        // The textMoren label is shown only when getIscurr() is "0".
        if ("0".equals(entity.getIscurr())) {
            textMoren.setVisibility(View.VISIBLE);
        } else {
            textMoren.setVisibility(View.GONE);
        }
        textuser.setText(entity.getIdnumber());
        textmoblie.setText(entity.getPhone());
    }

    //预约记录
    private void loadData(Object obj) {
        // The list is cleared before the flag check, so on a new load the relink prompt also
        // leaves listYuYue empty.
        if (isNewLoad) {
            listYuYue.clear();
        }
        ReservationYuYueList reservationYuYueList = (ReservationYuYueList) obj;

        // A returnFlag of "2" produces no rows. Instead, a two-button popup offers to relink
        // through ReservationCheckAccountActivity (request code 2) or to cancel.
        if ("2".equals(reservationYuYueList.getReturnFlag())) {//12320账号有误
            popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(
                    ReservationMyActivity.this, "你关联的12320账号不正确，请重新关联",
                    "去关联", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            Intent intent = new Intent(ReservationMyActivity.this, ReservationCheckAccountActivity.class);
                            intent.putExtra("member", memberEntity);
                            startActivityForResult(intent, 2);
                            popAccoutConfirm.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            popAccoutConfirm.dismiss();
                        }
                    });
            popAccoutConfirm.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
        } else {
            List<ReservationYuYue> newlist = reservationYuYueList.getReservationYuYueList();
            listYuYue.addAll(newlist);
            // Emptiness is judged on the accumulated list, so an empty later page keeps the rows
            // already shown. On the waiting tab imgDot follows whether any waiting visit exists.
            if (listYuYue.size() == 0) {
                if (0 == selectType) {
                    imgDot.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                linearNothing.setVisibility(View.VISIBLE);
                if (0 == selectType) {
                    textTip.setText("没有待就诊信息");
                } else {
                    textTip.setText("没有历史预约记录");
                }
            } else {
                if (0 == selectType) {
                    imgDot.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.VISIBLE);
                linearNothing.setVisibility(View.GONE);
                // A full page of 30 or more offers the footer; a shorter page ends paging. The
                // footer is added before setAdapter, so the ListView wraps the new adapter
                // together with it.
                if (newlist.size() >= 30) {
                    listView.addFooterView(moreView);
                }
                // Each response sets a new adapter over the shared listYuYue, and setSelection
                // then jumps to the first appended row. For example, with 30 rows shown and 30
                // appended, the selection is 30 and curIndex becomes 60.
                recordAdapter = new ReservationRecordAdapter(this, listYuYue, memberEntity, selectType, this.http);
                listView.setAdapter(recordAdapter);
                setListViewHeight(listView);
                listView.setSelection(curIndex);
                curIndex = listYuYue.size();
            }
        }
    }

    //自动预约
    private void loadAutoData(Object obj) {
        ReservationAutoList reservationAutoList = (ReservationAutoList) obj;
        // The auto list is never paged: each response replaces it, and no footer is added.
        listAuto.clear();
        List<ReservationAutoItem> newlist = reservationAutoList.getDoctorAutoList();
        listAuto.addAll(newlist);
        if (listAuto.size() == 0) {
            listView.setVisibility(View.GONE);
            linearNothing.setVisibility(View.VISIBLE);
            textTip.setText("没有自动预约记录");
        } else {
            listView.setVisibility(View.VISIBLE);
            linearNothing.setVisibility(View.GONE);
            autoAdapter = new ReservationAutoAdapter(this, listAuto);
            listView.setAdapter(autoAdapter);
            setListViewHeight(listView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 takes a replacement patient from the "member" extra, redraws the
                // header and reloads records from page 1.
                case 0:
                    isNewLoad = true;
                    curIndex = 0;
                    listView.removeFooterView(moreView);
                    memberEntity = (ReservationMemberEntity) data.getSerializableExtra("member");
                    loadMemberInfo(memberEntity);
                    sendCallReservationForYuYueRecord();
                    break;
                case 1:
                    sendQueryAllReservationBind();
                    break;
                case 2:
                    //关联12320账号回来
                    memberEntity = (ReservationMemberEntity) data.getSerializableExtra("member");
                    listView.removeFooterView(moreView);
                    isNewLoad = true;
                    curIndex = 0;
                    sendCallReservationForYuYueRecord();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // A click on the footer can also arrive as an item click; it is handled like the footer
        // text click and appends the next page.
        if (view == moreView) {
            isNewLoad = false;
            listView.removeFooterView(moreView);
            sendCallReservationForYuYueRecord();
        } else {
            if (parent.getId() == R.id.listView) {
                if (2 == selectType) {
                    //自动预约详情
                    if (listAuto == null || listAuto.size() <= position) {
                        return;
                    }
                    Intent dIntent = new Intent(this, ReservationAutoDetailActivity.class);
                    dIntent.putExtra("patient", memberEntity);
                    dIntent.putExtra("autoyuyue", listAuto.get(position));
                    startActivity(dIntent);
                } else {
                    //预约详情
                    if (listYuYue == null || listYuYue.size() <= position) {
                        return;
                    }
                    Intent dIntent = new Intent(this, ReservationReservationDetailActivity.class);
                    dIntent.putExtra("type", 0);
                    dIntent.putExtra("patient", memberEntity);
                    dIntent.putExtra("yuyue", listYuYue.get(position));
                    startActivity(dIntent);
                }
            }
        }
    }

    private void showTip(String tip) {
        window = TipPopuWindow.getInstance().TipOnePopuWindow(ReservationMyActivity.this, tip
                , "确定", okClickListent);
        window.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
    }

    /**
     * Fixes the ListView height to fit every row, using a fixed item-height dimension instead of
     * measuring rows. Height = count × item height + divider × (count − 1); for example, 3 rows of
     * 120 px with a 2 px divider give 364. getAdapter returns the wrapping adapter when a footer
     * is attached, so the footer is counted too.
     */
    private void setListViewHeight(ListView listView) {
        //获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        int cout = listAdapter.getCount();
        for (int i = 0; i < cout; i++) {
            totalHeight += getResources().getDimensionPixelSize(R.dimen.reservation_my_item_hight);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (cout - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 自动预约列表查询
     */
    private void sendQueryAutoList() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> dataBody = new HashMap<String, String>();
        // Only the linked account is sent. The 2955 response goes to loadAutoData.
        dataBody.put("yuyueAccount", memberEntity.getYuyueAccount());
        http.sendEncryptedRequest(2955,
                dataBody);
    }
}
