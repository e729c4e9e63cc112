/*
 * Shows one car's details and a paged list of its PeccancyEntity records, and lets the user delete
 * the car's binding, add another car, or put the inspection date into a calendar entry. onCreate
 * either fills the header from a DriverCarEntity passed in the intent and asks for the first page
 * of records (request 119), or, without one, asks for the whole car (request 118). Every reply
 * arrives in onPostHandle, which switches on the request code. The shared list field gathers
 * records across pages, and a footer view under the ListView is the only way to ask for the next
 * page. The static isOpened flag is set on resume and read by CarListActivity.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter3.PeccancyAdapter;
import com.ixlavik.intelligenceportal.activity.my.MyMainFragment;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarEditActivity;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.ListPeccancyEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.RegisterSuccessDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfoActivity extends BaseActivity implements OnClickListener {

    private TextView title, vehicleNum, carType, examinationTime, add_activity, text_balance;
    private ListView infoList;
    private RequestSender http;
    private PeccancyAdapter mdapater;
    private DriverCarEntity myVehicleEntity;
    private Intent intent;
    /**
     * theone being non-empty turns on the add_car menu button; currNum is the page size, sent with
     * each page request and parsed again in onPostHandle to decide whether another page may exist.
     */
    private String theone, currDate = "2199-12-31 00:00:00", currNum = "10";
    /**
     * Records from every page loaded so far, in arrival order; the last entry supplies the paging
     * cursor for the next request.
     */
    private List<PeccancyEntity> list;
    private ImageButton btnLeft, add_car;
    private RelativeLayout no_tip;
    /**
     * Footer holding bt, which acts as the load-more button; it is attached to and removed from
     * infoList rather than hidden, so it never shows without a full page behind it.
     */
    private View moreView;
    private TextView bt;
    /**
     * Size of list before the newest page is appended, so the ListView can scroll to the first new
     * row.
     */
    private int lastTag;
    /**
     * Static, so it keeps its value across instances; CarListActivity reads it before opening a
     * car screen on its own.
     */
    public static boolean isOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_info);
        intent = getIntent();
        // May be null, in which case the car is fetched from the server instead.
        myVehicleEntity = (DriverCarEntity) intent.getSerializableExtra("entity");
        theone = intent.getStringExtra("theone");
        iniView();
        // Inflated with no parent and kept detached until a 119 reply shows that more records may
        // follow.
        moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
        bt = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        bt.setVisibility(View.GONE);
        bt.setOnClickListener(this);
        setListener();
        if (null == myVehicleEntity) {
            sendHttp();
        } else {
            vehicleNum.setText(myVehicleEntity.getDriverCarId());
            carType.setText(getCarType(myVehicleEntity.getDriverCarType()));
            text_balance.setText(myVehicleEntity.getBandingAccount());
            if ("".equals(myVehicleEntity.getInspectionTime())) {
                examinationTime.setText("");
            } else {
                examinationTime.setText(myVehicleEntity.getInspectionTime());
            }
            // true selects the first page, using the fixed start date instead of a record's date.
            sendGetListHttp(myVehicleEntity, true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume; CarListActivity skips its single-car jump to the detail screen
        // while this is true.
        isOpened = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void iniView() {
        btnLeft = (ImageButton) findViewById(R.id.btn_left);
        add_activity = (TextView) findViewById(R.id.add_activity);
        title = (TextView) findViewById(R.id.text_title);

        add_car = (ImageButton) this.findViewById(R.id.add_car);
        vehicleNum = (TextView) findViewById(R.id.my_licensename);
        carType = (TextView) findViewById(R.id.car_type_text);
        text_balance = (TextView) findViewById(R.id.text_balance);
        examinationTime = (TextView) findViewById(R.id.examination_time);
        infoList = (ListView) findViewById(R.id.car_infolist);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        title.setText("车辆信息");
        title.setTextColor(getResources().getColor(R.color.color_new_my));
        // The button and its menu exist only when the caller passed a non-empty theone.
        if (!TextUtils.isEmpty(theone)) {
            add_car.setVisibility(View.VISIBLE);

            add_car.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Tracker.onClick(arg0);
                    showEditPopwindow();
                }
            });
        }
        // One sender is used for requests 118, 119 and 132, whose replies are handled in
        // onPostHandle.
        http = new RequestSender(this, mHandler, this);
        // Starts empty so the size checks in onPostHandle hold before the first page arrives.
        list = new ArrayList<PeccancyEntity>();
    }

    private void setListener() {
        btnLeft.setOnClickListener(this);
        add_activity.setOnClickListener(this);
    }

    /**
     * Asks for the car itself (request 118) with blank plate and owner number; onCreate calls it
     * only when no entity was passed in.
     */
    private void sendHttp() {
        Map<String, String> parameter2 = new HashMap<String, String>();
        parameter2.put("currDate", currDate);
        parameter2.put("currNum", "");
        parameter2.put("ownernum", "");// 证件号码
        parameter2.put("isBand", "0");
        parameter2.put("driverCarId", "");// 车牌号码
        http.sendRequest(118, parameter2, true);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * Builds a page request for the car's records: on refresh the cursor is the fixed start date,
     * otherwise it is the peccancyDate of the last loaded record, and the page size is currNum.
     */
    private void sendGetListHttp(DriverCarEntity carEntity, boolean isRefresh) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(new Date()) + "";
        Map<String, String> parameter = new HashMap<String, String>();
        if (isRefresh) {
            parameter.put("peccancyDate", "2199-12-31 00:00:00");
        } else {
            // Needs a non-empty list; the footer that leads here is attached only after a full
            // page or after a failed page request while list is non-empty.
            parameter.put("peccancyDate", list.get(list.size() - 1).getPeccancyDate());
        }
        parameter.put("currNum", currNum);
        // Uses the plate number, or the bound account when the plate is empty.
        parameter.put("carnum", TextUtils.isEmpty(carEntity.getDriverCarId()) ? carEntity.getBandingAccount() : carEntity.getDriverCarId());// 车牌号码
        parameter.put("hpzl", carEntity.getDriverCarType());//号牌种类
        // The first page goes through sendRequest, later pages through sendEncryptedRequest.
        if (isRefresh) {
            http.sendRequest(119, parameter, true);
        } else {
            http.sendEncryptedRequest(119, parameter);
        }
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostHandle(int requestCode, Object resultObj, boolean isOk, int errorCode) {
        super.onPostHandle(requestCode, resultObj, isOk, errorCode);
        // The progress dialog shown by every sender is closed first, whatever the request code or
        // result.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        // When isOk is false, only a failed 119 page request updates this screen: it puts
        // the footer that the load-more tap removed back, so the page can be asked for again.
        if (isOk) {
            if (requestCode == 118) {
                DriverCarEntity obj = (DriverCarEntity) resultObj;
                if (null != obj) {
                    myVehicleEntity = obj;
                    vehicleNum.setText(obj.getDriverCarId());
                    carType.setText(getCarType(obj.getDriverCarType()));
                    if ("".equals(obj.getInspectionTime())) {
                        examinationTime.setText("");
                    } else {
                        examinationTime.setText(obj.getInspectionTime());
                    }
                    // With no record list the empty hint replaces the ListView, and the method
                    // returns before any adapter is set.
                    if (null == obj.getPeccancyEntityList()) {
                        no_tip.setVisibility(View.VISIBLE);
                        infoList.setVisibility(View.GONE);
                        return;
                    }
                    // Replaces any earlier records, so paging after this reply continues from this
                    // list.
                    list = obj.getPeccancyEntityList();
                    mdapater = new PeccancyAdapter(this, list);
                    infoList.setAdapter(mdapater);
                }
            } else if (requestCode == 119) {

                ListPeccancyEntity quaryActivityList = (ListPeccancyEntity) resultObj;
                // A missing page shows the empty hint only when nothing is loaded yet; records
                // already on screen stay.
                if (null == quaryActivityList || null == quaryActivityList.getPeccancyEntityList()) {

                    if (list.size() == 0) {
                        no_tip.setVisibility(View.VISIBLE);
                        infoList.setVisibility(View.GONE);
                    }

                    return;
                }
                // Cache types 1 and 2 clear the list, so the reply replaces the earlier records;
                // other values, including -1, append to them.
                int cacheDataType = quaryActivityList.getCacheDataType();
                if (-1 != cacheDataType) {
                    if (cacheDataType == 1 || cacheDataType == 2) {
                        list.clear();
                    }
                }
                // Cache type 1 never offers another page.
                if (quaryActivityList.getCacheDataType() == 1) {

                    bt.setVisibility(View.GONE);
                } else {

                    // With currNum "10", a page of 10 records attaches the footer again, since the
                    // tap removed it, while a page of 7 means no more pages and the button stays
                    // hidden.
                    int intCurrNum = Integer.parseInt(currNum);
                    if (quaryActivityList.getPeccancyEntityList().size() < intCurrNum) {

                        bt.setVisibility(View.GONE);
                    } else {

                        bt.setVisibility(View.VISIBLE);
                        infoList.addFooterView(moreView);

                    }
                }
                // Both branches store the current size: for example, with 10 rows loaded and a new
                // page of 10, lastTag is 10, the first new row.
                if (list.size() == 0) {
                    lastTag = 0;
                } else {
                    lastTag = list.size();
                }
                // Only an empty page on an empty list shows the empty hint.
                if (quaryActivityList.getPeccancyEntityList().size() == 0 && list.size() == 0) {
                    no_tip.setVisibility(View.VISIBLE);
                    infoList.setVisibility(View.GONE);
                } else {
                    // A new adapter is built on each page, and setSelection keeps the view at the
                    // first appended row instead of the top.
                    list.addAll(quaryActivityList.getPeccancyEntityList());
                    mdapater = new PeccancyAdapter(CarInfoActivity.this, list);
                    infoList.setAdapter(mdapater);
                    infoList.setSelection(lastTag);
                }
            } else if (requestCode == 12) {
                Toast.makeText(CarInfoActivity.this, "添加日程成功", Toast.LENGTH_LONG).show();
            } else if (requestCode == 132) {
                // Request 132 deleted the binding; isChange tells MyMainFragment to refresh before
                // this screen closes.
                MyMainFragment.isChange = true;
                finish();
            }
        } else if (requestCode == 119 && list.size() != 0 && infoList.getFooterViewsCount() == 0) {
            // The footer-count check stops a second copy of the footer being attached.
            infoList.addFooterView(moreView);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.xlistview_footer_hint_textview:
                // Detaching the footer first prevents a second tap while the page is loading;
                // onPostHandle attaches it again after a full page or a failure.
                infoList.removeFooterView(moreView);
                sendGetListHttp(myVehicleEntity, false);
                break;
            case R.id.add_activity:
                Intent intent1 = new Intent(CarInfoActivity.this, CalendarEditActivity.class);
                intent1.putExtra("flag", "add");
                // The calendar start is the inspection date text plus a fixed 09:00:00 time; with
                // no inspection time this is just the time part.
                intent1.putExtra("currentDate", examinationTime.getText() + " 09:00:00");

                String date[] = examinationTime.getText().toString().split("-");
                String title = "";
                if (date.length > 3) {
                    title = date[0] + "年" + date[1] + "月" + date[2] + "日";
                }
                // The reminder text carries the plate number and the inspection date shown on
                // screen.
                intent1.putExtra("tip", "您的车辆：" + myVehicleEntity.getDriverCarId() + "，需要在：" + examinationTime.getText() + "之前审验。");
                startActivity(intent1);

                break;
            case R.id.edit:
                if (null != mEditPopwindow && mEditPopwindow.isShowing()) {
                    mEditPopwindow.dismiss();
                }
                // The car entity's id is sent as bindingId once the user confirms in the dialog.
                makeDialogTips(myVehicleEntity.getId());
                break;
            case R.id.add:
                if (null != mEditPopwindow && mEditPopwindow.isShowing()) {
                    mEditPopwindow.dismiss();
                }
                // The add-car screen is opened on top; this screen stays in the back stack.
                startActivity(new Intent(this, CarAddActivity.class));
                break;
            case R.id.img_close:
                if (null != mEditPopwindow && mEditPopwindow.isShowing()) {
                    mEditPopwindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Creates a calendar task (request 12) through its own sender, with reminders off; the success
     * toast comes from onPostHandle.
     */
    private void sendAddCalendarTask(String createTime, String remindTime, String taskContent) {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("taskContent", taskContent);
        parameter.put("remindFlag", "0");
        parameter.put("remindTime", remindTime);
        RequestSender http = new RequestSender(CarInfoActivity.this, mHandler, CarInfoActivity.this);
        parameter.put("createTime", createTime);
        http.sendEncryptedRequest(12, parameter);
    }

    //返回车型
    private String getCarType(String inumVehicleType) {
        // Maps plate-type codes to display labels; null and unlisted codes keep the default label,
        // because equals is called on the literal.
        String strType = "其它";
        if ("01".equals(inumVehicleType)) {

            strType = "大型汽车";
        } else if ("02".equals(inumVehicleType)) {

            strType = "小型汽车";
        } else if ("06".equals(inumVehicleType)) {

            strType = "外籍汽车";
        } else if ("07".equals(inumVehicleType)) {

            strType = "两、三轮摩托车";
        } else if ("08".equals(inumVehicleType)) {

            strType = "轻便摩托车";
        } else if ("13".equals(inumVehicleType)) {

            strType = "农用运输车";
        } else if ("14".equals(inumVehicleType)) {

            strType = "拖拉机号牌";
        } else if ("15".equals(inumVehicleType)) {

            strType = "挂车号牌";
        } else if ("16".equals(inumVehicleType)) {

            strType = "教练汽车";
        } else if ("17".equals(inumVehicleType)) {

            strType = "教练摩托车";
        } else if ("18".equals(inumVehicleType)) {

            strType = "试验汽车";
        } else if ("19".equals(inumVehicleType)) {

            strType = "试验摩托车";
        } else if ("20".equals(inumVehicleType)) {

            strType = "临时入境汽车";
        } else if ("21".equals(inumVehicleType)) {

            strType = "临时入境摩托车";
        } else if ("22".equals(inumVehicleType)) {

            strType = "临时行驶车";
        } else if ("99".equals(inumVehicleType)) {

            strType = "其它";
        }

        return strType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != data) {
            // Only request 7776 is handled: the extra isSuccess must equal "true" for the success
            // dialog, and a missing or other value shows the failure dialog. A null data intent is
            // ignored.
            if (requestCode == 7776) {
                boolean issuccess = "true".equals(data.getStringExtra("isSuccess"));
                if (issuccess) {
                    RegisterSuccessDialog registerSuccessDialog = new RegisterSuccessDialog(this);
                    registerSuccessDialog.showTips("认证提示", "认证成功！", getResources().getString(R.string.register_success_tips),
                            true);
                } else {
                    RegisterSuccessDialog registerSuccessDialog = new RegisterSuccessDialog(this);
                    registerSuccessDialog.showTips("认证提示", "认证失败了", getResources().getString(R.string.register_success_tips),
                            false);
                }
            }
        }
    }

    /**
     * Built once on first use and reused, so its items reflect myVehicleEntity as it was at that
     * first call.
     */
    PopupWindow mEditPopwindow;

    private void showEditPopwindow() {
        if (null == mEditPopwindow) {

            mEditPopwindow = new PopupWindow(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindow_view = inflater.inflate(R.layout.my_add_car_popwindow, null);
            View vClose = popupWindow_view.findViewById(R.id.img_close);
            LinearLayout add = (LinearLayout) popupWindow_view.findViewById(R.id.add);
            LinearLayout edit = (LinearLayout) popupWindow_view.findViewById(R.id.edit);
            TextView edit_text = (TextView) popupWindow_view.findViewById(R.id.edit_text);
            // When getIscuur is "0" the edit item is hidden; otherwise it becomes the delete-car
            // action handled in onClick.
            if ("0".equals(myVehicleEntity.getIscuur())) {
                edit.setVisibility(View.GONE);
            } else {
                edit_text.setText("删除车辆");
            }

            vClose.setOnClickListener(this);
            add.setOnClickListener(this);
            edit.setOnClickListener(this);
            mEditPopwindow.setContentView(popupWindow_view);
            mEditPopwindow.setWidth(LayoutParams.MATCH_PARENT);
            mEditPopwindow.setHeight(LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup takes key events and the back key closes it before the
            // activity.
            mEditPopwindow.setFocusable(true);
            // 动画效果 从哪里弹出
            mEditPopwindow.setAnimationStyle(R.style.mystyle);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            mEditPopwindow.setBackgroundDrawable(dw);
        }
        // Shown anchored to the car_info view, along the bottom edge and centred horizontally.
        mEditPopwindow.showAtLocation((View) findViewById(R.id.car_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Confirmation dialog for deleting the binding: OK sends request 132 with the given id as
     * bindingId and shows the progress dialog, while Cancel only closes it.
     */
    private void makeDialogTips(String orderNumber) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // A tap outside does not close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tips_dialog, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("bindingId", orderNumber);
                http.sendEncryptedRequest(132, parameter);
                if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                    mPopupDialog.show();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
