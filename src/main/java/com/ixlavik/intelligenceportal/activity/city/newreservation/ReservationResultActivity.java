/*
 * Shows the result of a registration request, which is either a booked appointment (yuyue) or an
 * automatic-reminder request for a doctor (doctor), both read from intent extras in onCreate.
 * initView fills the screen once from those extras, and a booked appointment takes priority when
 * both are present. onClick and back branch on the same two fields in the same order. In the
 * booked case the detail button opens a detail screen and back finishes, while in the reminder
 * case both return to the selection screen. The patient extra is always read for the name, and
 * detail is read only for a booked appointment when isSeg is "1".
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYue;

/**
 * The activity is its own click listener, so a single onClick handles the back, detail, notice and
 * share controls by view id.
 */
public class ReservationResultActivity extends BaseActivity implements View.OnClickListener {

    private ReservationYuYue yuyue;// 预约挂号
    private ReservationMemberEntity patient;// 就诊人信息
    private ReservationDoctor doctor;
    private TextView textHosAndDepName, textWorkDateAndTime, textPatientName, textWorkDateAndTimeSection,
            textTakeTimeSection, textTitle;
    private Button butReservationDetail, butReservationMustSee;
    private LinearLayout layoutReservationTime, layoutReservationSection, layoutReservationNoSection;
    private RelativeLayout layoutBack, layoutShare;
    /**
     * Only the exact string "1" selects the time-segment layout; null or any other value falls
     * through to the plain date layout.
     */
    private String isSeg;
    /**
     * Supplies the work date, start and end time and take time for the segmented layout, and is
     * dereferenced only when yuyue is non-null and isSeg is "1".
     */
    private ReservationDetailEntity detail;

    private String patientName;// 就诊人名字
    private String hosName;// 医院名
    private String depName;// 科室名
    private TextView textReserveCode;
    private LinearLayout layoutReserveCode;
    private String workDate;// 日期
    private String workTime;// 上下午

    private TextView textTip;
    private final String strAutoReserveTip = "自动提醒设置成功！\n该医生有号时，将自动为您预约挂号并发短信提醒您。如果不能按时就诊，请及时取消预约。";
    /**
     * The placeholder is replaced with yuyue.getYuYueCount() in initView, so a count of "12"
     * yields "您是第12位成功预约挂号的用户！…".
     */
    private final String strReserveTip = "您是第#count#位成功预约挂号的用户！\n请凭取号密码到医院定点领取预约挂号。";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_result);
        // All extras are read before initView, because initView and onClick decide everything from
        // these fields.
        yuyue = (ReservationYuYue)getIntent().getSerializableExtra("yuyue");
        patient = (ReservationMemberEntity)this.getIntent().getSerializableExtra("patient");
        doctor = (ReservationDoctor)getIntent().getSerializableExtra("doctor");
        isSeg = getIntent().getStringExtra("isSeg");
        detail = (ReservationDetailEntity)getIntent().getSerializableExtra("detail");
        initView();
        super.updateStatusBar(this.findViewById(R.id.layout), this.getResources().getColor(
                R.color.titlebar_bgcolor), true);
    }

    private void initView()
    {
        textPatientName = (TextView)findViewById(R.id.name);
        textHosAndDepName = (TextView)findViewById(R.id.hospitalanddepart);
        textWorkDateAndTime = (TextView)findViewById(R.id.dateandtime);
        butReservationDetail = (Button)findViewById(R.id.reservation_detail);
        butReservationMustSee = (Button)findViewById(R.id.reservation_mustsee);
        layoutReserveCode = (LinearLayout)findViewById(R.id.reservecode_layout);
        textReserveCode = (TextView)findViewById(R.id.reservecode);

        layoutBack = (RelativeLayout)findViewById(R.id.btn_left);
        layoutReservationTime = (LinearLayout)findViewById(R.id.reservation_time);
        layoutShare = (RelativeLayout)findViewById(R.id.reservation_share);
        layoutReservationSection = (LinearLayout)findViewById(R.id.reservation_section);
        layoutReservationNoSection = (LinearLayout)findViewById(R.id.reservation_nosection);
        textWorkDateAndTimeSection = (TextView)findViewById(R.id.dateandtime_section);
        textTakeTimeSection = (TextView)findViewById(R.id.taketime_section);

        layoutShare.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        textTip = (TextView)findViewById(R.id.text_tip);
        textTitle = (TextView)findViewById(R.id.text_title);
        textTitle.setText("预约挂号");
        // The patient extra is dereferenced before either branch, so callers of both flows must
        // pass it.
        textPatientName.setText(patient.getName());

        // The yuyue check comes before the doctor check, so if both extras are present the screen
        // shows the booked appointment.
        if (yuyue != null)
        {
            String yyTip = strReserveTip.replace("#count#", yuyue.getYuYueCount());
            textTip.setText(yyTip);
            textHosAndDepName.setText(yuyue.getHosName() + " " + yuyue.getDepName() + " " + yuyue.getDocName());
            layoutReserveCode.setVisibility(View.VISIBLE);
            textReserveCode.setText(yuyue.getVerifyCode());
            // Calling equals on the literal keeps a missing isSeg extra from throwing and sends it
            // to the else branch.
            if ("1".equals(isSeg))
            {
                layoutReservationSection.setVisibility(View.VISIBLE);
                layoutReservationNoSection.setVisibility(View.GONE);
                // The text is built as date, weekday from ReservationUtil.getWeekString, then a
                // start-end range. The take-time line below has no space between the weekday and
                // the take time.
                textWorkDateAndTimeSection.setText(detail.getWorkDate() + " "
                        + ReservationUtil.getWeekString(detail.getWorkDate()) + " " + detail.getStartTime() + "-"
                        + detail.getEndTime());
                textTakeTimeSection.setText(detail.getWorkDate() + " "
                        + ReservationUtil.getWeekString(detail.getWorkDate()) + detail.getTakeTime());
            }
            else
            {
                layoutReservationSection.setVisibility(View.GONE);
                layoutReservationNoSection.setVisibility(View.VISIBLE);
                layoutReservationTime.setVisibility(View.VISIBLE);
                textWorkDateAndTime.setText(yuyue.getReservedDate() + " "
                        + ReservationUtil.getWeekString(yuyue.getReservedDate()) + " "
                        + yuyue.getReservedTime());
            }
        }
        else if (doctor != null)
        {
            // In the reminder case no date, time or verify code exists, so every time and code
            // view is hidden and only the tip and the doctor line remain.
            layoutReservationSection.setVisibility(View.GONE);
            layoutReservationNoSection.setVisibility(View.GONE);
            textTip.setText(strAutoReserveTip);
            textHosAndDepName.setText(doctor.getHosName() + " " + doctor.getDepName() + " " + doctor.getDocName());
            textWorkDateAndTime.setVisibility(View.GONE);
            layoutReserveCode.setVisibility(View.GONE);
            // The detail button is relabelled as a back button here, and onClick sends it to
            // back() when yuyue is null.
            butReservationDetail.setText("返回");
            layoutReservationTime.setVisibility(View.GONE);
        }
        // Listeners are attached after the branches, so both buttons respond in either case and
        // also when neither extra is present.
        butReservationDetail.setOnClickListener(this);
        butReservationMustSee.setOnClickListener(this);

        ShareHelper.getInstance().bindShareButton(this, "yyghnew");
    }

    @Override
    public void onClick(View v)
    {
        // The click is reported to the tracker before dispatch, for every id including ones the
        // switch ignores.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                this.back();
                break;
            case R.id.reservation_detail:// 查看用户预约详情
                // The same field precedence as initView decides whether this button opens the
                // detail screen or goes back.
                if (yuyue != null)
                {
                    Intent intent = new Intent(this, ReservationReservationDetailActivity.class);
                    intent.putExtra("yuyue", yuyue);
                    intent.putExtra("patient", patient);
                    // Type 0 is passed along with the appointment and the patient for the detail
                    // screen to read.
                    intent.putExtra("type", 0);
                    this.startActivity(intent);
                }
                else if (doctor != null)
                {
                    this.back();
                }
                break;
            case R.id.reservation_mustsee:// 预约挂号须知查看
                Intent intent = new Intent(this, ReservationNoticeActivity.class);
                this.startActivity(intent);
                break;
            case R.id.reservation_share:// 分享给朋友
                if (yuyue != null)
                {
                    // The booked case shares its success count, and the reminder case uses the
                    // generic reservation share.
                    ReservationUtil.showShareReservationResult(this, yuyue.getYuYueCount());
                }
                else if (doctor != null)
                {
                    ReservationUtil.showShareReservation(this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the system default of finishing is skipped and back() alone
        // decides what happens.
        back();
    }

    private void back()
    {
        // A booked appointment just closes this screen. In the reminder case the selection screen
        // is started while this activity stays open, and with neither extra the back press has no
        // effect.
        if (yuyue != null)
        {
            this.finish();
        }
        else if (doctor != null)
        {
            Intent intent = new Intent(this, ReservationSelectActivity.class);
            this.startActivity(intent);
        }

    }

}
