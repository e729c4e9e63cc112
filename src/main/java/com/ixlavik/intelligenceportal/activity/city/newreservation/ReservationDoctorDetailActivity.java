/*
 * Shows one doctor's booking details, taking the doctor from ReservationUtil's current-doctor
 * slot, then fetches the doctor's schedule slots and shows them either as a two-column grid or as
 * a list grouped by date. initView fills the header from the cached doctor. Unless the launching
 * intent marks segmented mode, it draws any cached slots as a grid, loads the head icon and sends
 * request 2810. onPostHandle replaces doctorHaoList with the reply and calls setDataSection when
 * the reply's isSeg is "1", otherwise setData. Tapping a slot in either layout opens
 * ReservationReservationDetailActivity with the slot and the doctor's names. The fields doctor,
 * doctorHaoList and isSeg are shared by all these paths, so initView must run before any click or
 * reply.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationHaoScetionAdapter;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationDoctorHaoList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for the header, share and remind views. Replies to
 * requests sent through mHandler come back in onPostHandle, and mHandler and mPopupDialog come
 * from BaseActivity.
 */
public class ReservationDoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    // 返回按钮
    private RelativeLayout btnLeft;

    private Button butShare;

    private ImageView imageEmptyRemind;

    private TextView textDocName;

    private ImageView imageHeadIcon;

    private TextView textDocPrincipalship;

    /**
     * Listener for grid cells. It reads the index that bindDoctorHao stored in the cell's tag and
     * looks it up in the current doctorHaoList, so the tag is only meaningful against the list the
     * grid was built from.
     */
    private final View.OnClickListener docHaoOnClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Only bindDoctorHao sets this tag, always with an int index; any other tag type would
            // make the cast throw.
            int index = (Integer)v.getTag();
            ReservationDoctorHao curHao = doctorHaoList.get(index);
            Intent intent = new Intent(ReservationDoctorDetailActivity.this,
                    ReservationReservationDetailActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("docName", doctor.getDocName());
            intent.putExtra("hosName", doctor.getHosName());
            intent.putExtra("depName", doctor.getDepName());
            intent.putExtra("hao", curHao);
            startActivity(intent);
        }
    };

    private ImageView imgDoctorIcon;

    /**
     * Starts as the cached doctor's slot list and is replaced on each 2810 reply. In segmented
     * mode each element is a date group whose detail entities are the individual time slots.
     */
    private List<ReservationDoctorHao> doctorHaoList;

    private ReservationDoctor doctor;

    private TextView textHospitalName;

    private TextView textDepartName;

    private TextView textIntro;

    private LinearLayout layoutClinicContent;

    private LinearLayout layoutClinicNoSection;

    private RelativeLayout layoutClinicSection;

    private RelativeLayout layoutClinic;

    private RelativeLayout layoutEmptyRemind;

    private LinearLayout layoutHospital;

    private LinearLayout layoutDepart;

    private RequestSender http;

    private TextView textYuyueCount;

    private LinearLayout layoutCount;
    
    private RelativeLayout layoutShare;

    /**
     * Holds the date picker created on each tap of the section title, so the date listener can
     * dismiss it.
     */
    private Dialog datePickDialog;

    /**
     * -1 means no date chosen yet. setDataSection turns it into 0, and after that it keeps the
     * user's pick across later re-renders.
     */
    private int selectedDateIndex = -1;

    private ReservationHaoScetionAdapter mSectionAdapter;

    /**
     * "1" selects the date-grouped layout. It is first read from the launching intent and then
     * overwritten by each 2810 reply.
     */
    private String isSeg;

    /**
     * 图片下载相关
     */
    private ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_doctordetail);
        imageLoader = IpApplication.getInstance().getDefaultImageLoader();
        // Read before initView, because initView uses it to decide whether to draw the cached
        // slots straight away.
        isSeg = getIntent().getStringExtra("isSeg");
        initView();
    }


    private void initView() {
        textDocName = (TextView)findViewById(R.id.doctor_name);
        textDocPrincipalship = (TextView)findViewById(R.id.doctor_principalship);
        btnLeft = (RelativeLayout)findViewById(R.id.btn_left);
        textHospitalName = (TextView)findViewById(R.id.hospital_name);
        textDepartName = (TextView)findViewById(R.id.depart_name);
        textIntro = (TextView)findViewById(R.id.doctor_intro);
        layoutClinicContent = (LinearLayout)findViewById(R.id.clinic_content_layout);
        layoutClinic = (RelativeLayout)findViewById(R.id.reservaton_clinic_layout);
        layoutEmptyRemind = (RelativeLayout)findViewById(R.id.auto_remind_layout);
        layoutHospital = (LinearLayout)findViewById(R.id.hospital_layout);
        layoutDepart = (LinearLayout)findViewById(R.id.depart_layout);
        imgDoctorIcon = (ImageView)findViewById(R.id.doctor_icon);
        butShare = (Button)findViewById(R.id.reservation_share);
        textYuyueCount = (TextView)findViewById(R.id.textyuyuecount);
        layoutCount = (LinearLayout)findViewById(R.id.layout_count);
        layoutShare = (RelativeLayout)findViewById(R.id.layout_share);

        layoutClinicSection = (RelativeLayout)findViewById(R.id.clinic_section);
        layoutClinicNoSection = (LinearLayout)findViewById(R.id.clinic_nosection);

        layoutEmptyRemind.setOnClickListener(this);
        layoutHospital.setOnClickListener(this);
        layoutDepart.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        butShare.setOnClickListener(this);
        layoutShare.setOnClickListener(this);

        // The caller must set the current doctor before starting this activity
        // (ReservationFamousDocFragment does it on row tap). A null here makes the next line
        // throw.
        doctor = ReservationUtil.getCurDoctor();
        doctorHaoList = doctor.getDoctorHaoList();

        // Replies to requests sent through this sender go to mHandler, which routes them to
        // onPostHandle.
        http = new RequestSender(this, mHandler);

        // Concatenation turns the count into text. For example, a count of 0 gives "0" and hides
        // the share layout, while 5 shows it with "5".
        String yuYueCount = "" + doctor.getYuYueCount();
        if (yuYueCount == null || yuYueCount.equals("") || yuYueCount.equals("0")) {
            layoutShare.setVisibility(View.GONE);
        }
        else {
            layoutShare.setVisibility(View.VISIBLE);
            textYuyueCount.setText(String.valueOf(yuYueCount));
        }

        textDocName.setText(doctor.getDocName());
        textDocPrincipalship.setText(doctor.getPrincipalship());
        textHospitalName.setText(doctor.getHosName());
        textDepartName.setText(doctor.getDepName());
        textIntro.setText(doctor.getDocIntro());

        doctor.getDocState();

        // In segmented mode nothing is drawn here. Slots appear only after the 2810 reply, which
        // onPostHandle groups by date before calling setDataSection.
        if (!"1".equals(isSeg)) {
            setData();
        }

        // On error the default doctor icon is shown. A response with no bitmap yet is ignored, and
        // a loaded bitmap is shown with a border.
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                imgDoctorIcon.setImageResource(R.drawable.reservation_docicon);
            }


            @Override
            public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                if (arg0.getBitmap() != null) {
                    imgDoctorIcon.setImageBitmap(ReservationUtil.getHeadIconWithBorder(arg0
                            .getBitmap()));
                }
            }
        };

        if (doctor.getImgUrl() != null && doctor.getImgUrl().startsWith("http://")) {
            imageLoader.get(doctor.getImgUrl(), listener);
        }
        sendQueryReservationForDoctor();
    }


    /**
     * Sends request 2825. onPostHandle uses its yuYueCount field to show or hide the count layout.
     */
    private void sendQueryYuYueCountById(String hosCode, String depId, String docId) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("hosCode", hosCode);
        result.put("depId", depId);
        result.put("docId", docId);
        http.sendEncryptedRequest(2825, result);
    }


    /**
     * Asks for page 1 of up to 100 slots for this doctor, with reserveType "2" and empty start and
     * end dates. The loading dialog appears only when no cached slots exist, so a cached grid
     * stays usable while the refresh runs.
     */
    private void sendQueryReservationForDoctor() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("hosCode", doctor.getHosCode());
        result.put("depId", doctor.getDepId());
        result.put("docId", doctor.getDocId());
        result.put("reserveType", "2");
        result.put("startDate", "");
        result.put("endDate", "");
        result.put("index", "1");
        result.put("pageSize", "100");
        http.sendEncryptedRequest(2810, result);
        if (doctorHaoList == null) {
            if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
        }
    }


    /**
     * A hosFlag of "0" or "1" stops here with a toast asking for card details (with the password
     * too for "0"). Any other flag sends the toggle, where optType "0" opens and "1" closes.
     */
    private void sendChangeAuto(boolean isOpen) {
        if ("0".equals(doctor.getHosFlag())) {
            Toast.makeText(this, "请输入就诊卡号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        else if ("1".equals(doctor.getHosFlag())) {
            Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("optType", isOpen ? "0" : "1");
        result.put("hosCode", doctor.getHosCode());
        result.put("depId", doctor.getDepId());
        result.put("docId", doctor.getDocId());
        result.put("yuyueAccount", "2");
        result.put("hosFlag", doctor.getHosFlag());
        result.put("card", "");
        result.put("cardPass", "");
        http.sendEncryptedRequest(2810, result);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }


    /**
     * Fills one grid cell with the slot's formatted date, time and state. The clickable inner
     * layout is tagged with the slot's index so docHaoOnClickListener can find the slot again.
     */
    private void bindDoctorHao(int index, RelativeLayout subLayout, ReservationDoctorHao hao) {
        String date = ReservationUtil.getFormatDate(hao.getWorkDate());
        String time = hao.getWorkTime();
        String state = hao.getSchState();
        TextView textDate = (TextView)subLayout.findViewById(R.id.date);
        TextView textTime = (TextView)subLayout.findViewById(R.id.time);
        ImageView imageState = (ImageView)subLayout.findViewById(R.id.status);
        LinearLayout subMainLayout = (LinearLayout)subLayout.findViewById(R.id.layout);
        subMainLayout.setTag(index);
        textDate.setText(date);
        textTime.setText(time);
        // 未知“0” 过期"1" 停诊"2" 约满"3"
        if ("0".equals(state)) {
            imageState.setVisibility(View.INVISIBLE);
        }
        else if ("1".equals(state)) {
            imageState.setBackgroundResource(R.drawable.reservation_hao_guoqi);
            subMainLayout.setEnabled(false);
            textTime.setTextColor(getResources().getColor(R.color.reservation_textunenable));
            textDate.setTextColor(getResources().getColor(R.color.reservation_textunenable));
        }
        else if ("2".equals(state)) {
            imageState.setBackgroundResource(R.drawable.reservation_hao_tingzheng);
            subMainLayout.setEnabled(false);
            textTime.setTextColor(getResources().getColor(R.color.reservation_textunenable));
            textDate.setTextColor(getResources().getColor(R.color.reservation_textunenable));
        }
        else if ("3".equals(state)) {
            imageState.setBackgroundResource(R.drawable.reservation_hao_yiman);
            subMainLayout.setEnabled(false);
            textTime.setTextColor(getResources().getColor(R.color.reservation_textunenable));
            textDate.setTextColor(getResources().getColor(R.color.reservation_textunenable));
        }
        // The listener is attached to every cell, but a disabled view does not call its click
        // listener, so expired, stopped and full slots cannot be opened.
        subMainLayout.setOnClickListener(docHaoOnClickListener);
    }


    /**
     * Builds the date-grouped view: one title showing the chosen date and its weekday, over a list
     * of that date's slots. Tapping the title opens a date picker that swaps the list in place.
     */
    private void setDataSection() {
        layoutClinicSection.setVisibility(View.VISIBLE);
        layoutClinicNoSection.setVisibility(View.GONE);
        // Cleared first so that repeated 2810 replies replace the section view instead of stacking
        // copies.
        layoutClinicSection.removeAllViews();
        String state = doctor.getDocState();
        if (!"0".equals(state) && !"".equals(state)) {
            layoutEmptyRemind.setVisibility(View.GONE);
        }
        else {
            layoutEmptyRemind.setVisibility(View.GONE);
        }
        // With no slots the whole clinic area is hidden and no section view is built.
        if (doctorHaoList == null || doctorHaoList.size() <= 0) {
            layoutClinic.setVisibility(View.GONE);
        }
        else {
            layoutClinic.setVisibility(View.VISIBLE);
            final View sectionView = LayoutInflater.from(this).inflate(
                    R.layout.reservation_hao_detail, null);
            final RelativeLayout layout = (RelativeLayout)sectionView
                    .findViewById(R.id.reservation_hao_sectiontitle);
            final TextView textSectionDate = (TextView)sectionView
                    .findViewById(R.id.reservation_hao_sectiondate);

            final ImageView imgSectionDropdownBlue = (ImageView)sectionView
                    .findViewById(R.id.reservation_hao_sectiondropdown_blue);
            final ImageView imgSectionDropdownGreen = (ImageView)sectionView
                    .findViewById(R.id.reservation_hao_sectiondropdown_green);

            final ListView sectionList = (ListView)sectionView
                    .findViewById(R.id.reservation_hao_sectionlist);
            imgSectionDropdownGreen.setVisibility(View.GONE);
            imgSectionDropdownBlue.setVisibility(View.VISIBLE);
            textSectionDate.setTextColor(getResources().getColor(R.color.family_lightblue));

            // On first render the first date group is shown.
            if (selectedDateIndex == -1) {
                selectedDateIndex = 0;
            }
            mSectionAdapter = new ReservationHaoScetionAdapter(ReservationDoctorDetailActivity.this,
                    doctorHaoList.get(selectedDateIndex).getReservtionDetailEntity());
            sectionList.setAdapter(mSectionAdapter);
            sectionList.setVisibility(View.VISIBLE);
            // Sets the list height to the number of rows times the fixed item height, so every
            // slot of the date shows at once. For example, 4 slots with a 60px item height give a
            // 240px list.
            setListViewHeight(sectionList, mSectionAdapter, doctorHaoList.get(selectedDateIndex)
                    .getReservtionDetailEntity().size(), getResources().getDimensionPixelSize(
                    R.dimen.reservation_hao_itemheight));
            textSectionDate.setText(doctorHaoList.get(selectedDateIndex).getWorkDate()
                    + " "
                    + ReservationUtil.getWeekString(doctorHaoList.get(selectedDateIndex)
                            .getWorkDate()));
            sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Tracker.onItemClick(arg0, arg1, arg2, arg3);
                    // Copies the chosen slot's code, state, date and time into the date group
                    // object before sending it, so the detail screen gets a single slot. This
                    // changes the shared element of doctorHaoList itself.
                    ReservationDetailEntity reservationDetailEntity = doctorHaoList.get(
                            selectedDateIndex).getReservtionDetailEntity().get(arg2);
                    ReservationDoctorHao curHao = doctorHaoList.get(selectedDateIndex);
                    curHao.setSchCode(reservationDetailEntity.getSchCode());
                    curHao.setSchState(reservationDetailEntity.getSchState());
                    curHao.setWorkDate(reservationDetailEntity.getWorkDate());
                    curHao.setWorkTime(reservationDetailEntity.getWorkTime());
                    Intent intent = new Intent(ReservationDoctorDetailActivity.this,
                            ReservationReservationDetailActivity.class);
                    curHao.setIsSeg(isSeg);
                    curHao.setReservationDetail(reservationDetailEntity);
                    intent.putExtra("hao", curHao);
                    intent.putExtra("docName", doctor.getDocName());
                    intent.putExtra("hosName", doctor.getHosName());
                    intent.putExtra("depName", doctor.getDepName());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });

            // Each title tap builds a new listener. Picking a date updates selectedDateIndex,
            // rebuilds the adapter, title and height for that date, and closes the picker.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    AdapterView.OnItemClickListener dateListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Tracker.onItemClick(arg0, arg1, arg2, arg3);
                            selectedDateIndex = arg2;
                            mSectionAdapter = new ReservationHaoScetionAdapter(
                                    ReservationDoctorDetailActivity.this, doctorHaoList.get(
                                            selectedDateIndex).getReservtionDetailEntity());
                            sectionList.setAdapter(mSectionAdapter);
                            textSectionDate.setText(doctorHaoList.get(selectedDateIndex)
                                    .getWorkDate()
                                    + " "
                                    + ReservationUtil.getWeekString(doctorHaoList.get(
                                            selectedDateIndex)
                                            .getWorkDate()));
                            // datePickDialog holds the dialog returned below, which is already
                            // assigned by the time a date can be tapped.
                            datePickDialog.dismiss();
                            setListViewHeight(sectionList, mSectionAdapter, doctorHaoList.get(
                                    selectedDateIndex)
                                    .getReservtionDetailEntity().size(), getResources()
                                    .getDimensionPixelSize(R.dimen.reservation_hao_itemheight));
                        }
                    };
                    datePickDialog = ReservationUtil.showReservationHaoPopupDialog(
                            ReservationDoctorDetailActivity.this, doctorHaoList, dateListener,
                            selectedDateIndex);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutClinicSection.addView(sectionView, params);
        }
    }


    /**
     * Grid layout with two slots per inflated row. For example, 5 slots give the rows (0,1), (2,3)
     * and (4, empty), where the empty right cell is made invisible but keeps its place.
     */
    private void setData() {
        layoutClinicSection.setVisibility(View.GONE);
        layoutClinicNoSection.setVisibility(View.VISIBLE);
        // Cleared first so that a refresh after the cached render does not duplicate rows.
        layoutClinicContent.removeAllViews();
        String state = doctor.getDocState();
        if (!"0".equals(state) && !"".equals(state)) {
            layoutEmptyRemind.setVisibility(View.GONE);
        }
        else {
            layoutEmptyRemind.setVisibility(View.GONE);
        }
        if (doctorHaoList == null || doctorHaoList.size() <= 0) {
            layoutClinic.setVisibility(View.GONE);
        }
        else {
            layoutClinic.setVisibility(View.VISIBLE);
            for (int i = 0; i < doctorHaoList.size(); i += 2) {
                View subView = LayoutInflater.from(this).inflate(
                        R.layout.reservation_clinicitem_blue, null);
                RelativeLayout subLayout = (RelativeLayout)subView.findViewById(R.id.layout_left);
                bindDoctorHao(i, subLayout, doctorHaoList.get(i));
                subLayout = (RelativeLayout)subView.findViewById(R.id.layout_right);
                if (i + 1 < doctorHaoList.size()) {
                    bindDoctorHao(i + 1, subLayout, doctorHaoList.get(i + 1));
                }
                else {
                    subLayout.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutClinicContent.addView(subView, params);
            }
        }
    }


    /**
     * Dismisses the loading dialog for every reply, including failures, before BaseActivity's
     * handling runs. Only successful 2810 and 2825 replies are handled here.
     */
    @Override
    public void onPostHandle(int requestCode, Object data, boolean success, int errorCode) {
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        super.onPostHandle(requestCode, data, success, errorCode);
        if (success) {
            if (requestCode == 2810) {
                ReservationDoctorHaoList reservationDoctorHaoList = (ReservationDoctorHaoList)data;
                String state = reservationDoctorHaoList.getDoctorState();
                isSeg = reservationDoctorHaoList.getIsSeg();
                // Only a non-empty state overwrites the doctor's state, so a blank reply keeps the
                // cached value.
                if (state != null && !state.equals("")) {
                    doctor.setDocState(state);
                }
                // The reply's isSeg decides the layout: "1" groups the slots by date for
                // setDataSection, and anything else uses the flat list for the grid.
                if ("1".equals(isSeg)) {
                    doctorHaoList = ReservationUtil
                            .groupReservationHaoByDate(reservationDoctorHaoList
                                    .getReservationDoctorHaoList());
                    setDataSection();
                }
                else {
                    doctorHaoList = reservationDoctorHaoList.getReservationDoctorHaoList();
                    setData();
                }
            }
            else if (requestCode == 2825) {
                JSONObject json = (JSONObject)data;
                String yuYueCount = json.optString("yuYueCount");
                // optString returns "" for a missing key, so a missing count hides the layout the
                // same way as zero. INVISIBLE keeps the layout's space.
                if (yuYueCount == null || yuYueCount.equals("") || yuYueCount.equals("0")) {
                    layoutCount.setVisibility(View.INVISIBLE);
                }
                else {
                    layoutCount.setVisibility(View.VISIBLE);
                    textYuyueCount.setText(String.valueOf(yuYueCount));
                }
            }
        }
    }


    /**
     * 设置listview的高度
     */
    private void setListViewHeight(ListView listView, BaseAdapter listAdapter, int rangeTo,
            int divideHeight) {
        int totalHeight = 0;
        for (int i = 0; i < rangeTo; i++) {
            listAdapter.getView(i, null, listView);
            totalHeight += divideHeight;
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }


    /**
     * Routes clicks by view id. The back button finishes the activity, and the share button passes
     * the view with id layout to the share helper along with the hospital and doctor names.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:// 返回
                finish();
                break;
            case R.id.reservation_share:
                ReservationUtil.shwoShareReservationDoctorDetail(this, findViewById(R.id.layout),
                        doctor.getHosName(), doctor.getDocName());
                break;
            case R.id.auto_remind_image:
                // An isAuto of "0" calls sendChangeAuto(false), which sends optType "1". Any other
                // value sends optType "0".
                if ("0".equals(doctor.getIsAuto())) {
                    sendChangeAuto(false);
                }
                else {
                    sendChangeAuto(true);
                }
                break;
            case R.id.auto_remind_layout:
                // The empty-remind layout opens the detail screen with the whole doctor and type
                // 2, while slot taps use type 1 with a single slot.
                Intent intent = new Intent(this, ReservationReservationDetailActivity.class);
                intent.putExtra("doctor", doctor);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
