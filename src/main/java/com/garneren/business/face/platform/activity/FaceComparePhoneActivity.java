/*
 * Runs one face-verification screen. onCreate binds the views, reads identity and session extras
 * from the launching intent, and registers with EventBus so that a "user_certificate_failed" event
 * closes the screen. When the detection flow hands a captured face bitmap to toNextActivity, the
 * bitmap is uploaded with the name, ID number and app number. The reply either opens the success
 * screen or goes through faceAndIdComparisonFail to the failure screen. Back presses and timeouts
 * call reset() and then show confirm dialogs that either resume detection or cancel and finish;
 * onDestroy undoes the EventBus registration and clears handler callbacks.
 */
package com.garneren.business.face.platform.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garneren.business.face.R;
import com.garneren.business.face.platform.contract.FaceContract;
import com.garneren.business.face.platform.presenter.FacePresenter;
import com.garneren.business.face.platform.view.CameraPreviewManager;
import com.garneren.business.face.platform.view.FaceCircleProcessView;
import com.garneren.business.widget.dialog.OnCloseListener;
import com.garneren.business.widget.dialog.OnConfirmListener;
import com.garneren.business.widget.dialog.common.ConfirmDialogFragment;
import com.garneren.lib.base.event.EventMessage;
import com.garneren.lib.base.util.BitmapUtils;
import com.garneren.lib.base.util.ToastUtils2;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.view.CommonTitleView;
import com.garneren.lib.userbase.user.cert.api.FaceCertRequest;
import com.garneren.lib.userbase.user.cert.observer.CertErrorObserver;
import com.garneren.lib.userbase.user.event.CertEventPoster;
import com.garneren.lib.userbase.user.model.CertResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 活体校验
 */

public class FaceComparePhoneActivity extends BaseFaceActivity
        implements View.OnClickListener, FaceContract, CameraPreviewManager.PreviewFrameListener {
    public static final String EXTRA_PARAM_ID_CARD = "IDcard";
    public static final String EXTRA_PARAM_REAL_NAME = "name";

    private Context activityContext;
    private FacePresenter presenter;
    private TextView tipTextView;
    private TextView timeTextView;
    private FrameLayout cameraViewContainer;
    ImageView mCoverView;
    ProgressBar mPbProgress;
    FaceCircleProcessView cpvFace;
    private ConfirmDialogFragment exitDialog;
    private ConfirmDialogFragment secondaryDialog;
    private String realName;

    /**
     * Delivered on the main thread while registered, that is, between onCreate and onDestroy.
     * Every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventMessage event) {
        if ("user_certificate_failed".equals(event.type)) {
            finish();
        }
    }

    /**
     * The screen's layout is set directly with setContentView in onCreate instead.
     */
    @Override
    public int layoutResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker first. Only the title bar's left button is handled,
        // and it goes through the same exit confirmation as the hardware back key.
        Tracker.onClick(v);
        if (v.getId() == R.id.iv_title_left) {
            onBackPressed();
        }
    }

    /**
     * Back never finishes directly; leaving requires the exit dialog's confirm button.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog is built once and reused on later back presses, while reset() runs before every
     * show. Confirm posts a cancellation event and finishes; close only dismisses the dialog and
     * resumes face detection.
     */
    private void showExitDialog() {
        reset();
        if (null == exitDialog) {
            exitDialog = new ConfirmDialogFragment.Builder()
                    .setContent(getString(R.string.face_cert_exit_tips))
                    .setCloseTextColor(Color.parseColor(UserBaseConfig.themeColor))
                    .setConfirmTextColor(getResources().getColor(R.color.black_666666))
                    .setOnConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogFragment dialog) {
                            dialog.dismiss();
                            // Posted before finish() so that subscribers learn the flow was
                            // abandoned rather than failed.
                            CertEventPoster.postCertCancelled();
                            finish();
                        }
                    })
                    .setOnCloseListener(new OnCloseListener() {
                        @Override
                        public void onClose(DialogFragment dialog) {
                            dialog.dismiss();
                            resumeFaceDetect();
                        }
                    })
                    .build();
        }
        exitDialog.show(getSupportFragmentManager(), "exitDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        activityContext = this;
        // Registration must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        presenter = new FacePresenter(this);
        // The layout has to be inflated before any findViewById below, or those lookups return
        // null.
        setContentView(R.layout.face_actiivty_face_identify);
        tipTextView = (TextView) findViewById(R.id.user_tv_face_hint);
        timeTextView = (TextView) findViewById(R.id.user_tv_time);
        cameraViewContainer = (FrameLayout) findViewById(R.id.user_frameLayout);
        cpvFace = (FaceCircleProcessView) findViewById(R.id.cpv_face);
        mCoverView = (ImageView) findViewById(R.id.user_imageview);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        // setIndeterminateTintList exists only from API 21; older devices keep the default spinner
        // tint.
        if (Build.VERSION.SDK_INT >= 21) {
            mPbProgress.setIndeterminateTintList(
                    ColorStateList.valueOf(Color.parseColor(UserBaseConfig.themeColor)));
        }

        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.user_title_bar);
        titleView.setOnLeftClickListener(this);

        // cardNo and idCardNo both come from "CARDNO"; idCardNo is the one that is uploaded. When
        // the extras exist, any missing key sets its field to null, replacing the "" default. When
        // there are no extras, the defaults stay, and cardNo, cardType and realName remain null.
        Bundle intentData = getIntent().getExtras();
        // Taken from the global config whatever extras were passed.
        appId = UserBaseConfig.appNo;
        if (intentData != null) {
            cardNo = intentData.getString("CARDNO");
            realName = intentData.getString("NAME");
            cardType = intentData.getString("cardType");
            sessionId = intentData.getString("sessionId");
            idCardNo = intentData.getString("CARDNO");
            corId = intentData.getString("CORID");
            handlerId = intentData.getString("HANDLERID");
            operationalCode = intentData.getString("operationalCode");
            type = intentData.getString("type");
            openId = intentData.getString("openId");
            qrSerialNum = intentData.getString("qrSerialNum");
        }

        // Make the progress circle a square matching the cover image width
        cpvFace.post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so the cover image has been measured; before layout
                // getWidth() returns 0. The cast requires cpvFace's parent to be a
                // ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cpvFace.getLayoutParams();
                layoutParams.width = mCoverView.getWidth();
                layoutParams.height = mCoverView.getWidth();
                cpvFace.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onInit(@Nullable Bundle bundle) {
        setTipColor(Color.parseColor(UserBaseConfig.themeColor));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks also drops a pending 100 ms success navigation, so no activity is
        // started after destruction.
        EventBus.getDefault().unregister(this);
        presenter.detach();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected FrameLayout getCameraViewContainer() {
        return cameraViewContainer;
    }

    @Override
    protected TextView getTimeTextView() {
        return timeTextView;
    }

    @Override
    protected TextView getTipTextView() {
        return tipTextView;
    }

    @Override
    protected boolean isShowDialog() {
        // getDialog() is checked for null because a DialogFragment has no Dialog until it has been
        // shown. Either tracked dialog being visible counts.
        if (exitDialog != null && exitDialog.getDialog() != null && exitDialog.getDialog()
                .isShowing()) {
            return true;
        }
        if (secondaryDialog != null && secondaryDialog.getDialog() != null && secondaryDialog
                .getDialog()
                .isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity,
     * which is the main thread, so the posted runnables can touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the whole JSON reply as text, not just the operationalKey value.
     */
    String certBizNo;
    private byte[] imageBytes;

    @Override
    public void toNextActivity(Bitmap bitmap) {
        // The encoded bytes are kept in a field and sent together with realName, idCardNo and
        // appId.
        imageBytes = BitmapUtils.toByteArray(bitmap);
        showLoading("", false);
        FaceCertRequest.uploadFaceCert(imageBytes, realName, idCardNo,
                appId).subscribe(new CertErrorObserver<Object>() {
            @Override
            public void onFailure(String msg) {
                // Results that arrive after finish() has begun are ignored. The message is first
                // parsed as a CertResponse to pull out its message field. If parsing throws, or
                // msg is empty so that fromJson yields null and response.message throws, the raw
                // msg is used instead. Code "0" always takes the failure-screen branch.
                if (!isFinishing()) {
                    dismissLoading();
                    try {
                        CertResponse response = new Gson().fromJson(msg, CertResponse.class);
                        faceAndIdComparisonFail("0", response.message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceAndIdComparisonFail("0", msg);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                // Success is decided only by whether the reply contains "operationalKey". Any
                // other reply, including a successful HTTP call without that key, is treated as a
                // failure.
                JsonObject jsonObject = new Gson().fromJson(String.valueOf(o), JsonObject.class);
                if (jsonObject.has("operationalKey")) {
                    certBizNo = String.valueOf(jsonObject);
                    mPbProgress.setVisibility(View.VISIBLE);
                    cpvFace.setCenterColor("#80000000");
                    // The progress circle shows 60, then after 100 ms it shows 100 and the success
                    // screen starts with CERT_TYPE 1 and CERT_BIZ_NO.
                    cpvFace.setProgress(60);
                    dismissLoading();
                    if (null != timer) {
                        timer.cancel();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("CERT_TYPE", 1);
                    bundle.putString("CERT_BIZ_NO", certBizNo);
                    mPbProgress.setVisibility(View.VISIBLE);
                    cpvFace.setCenterColor("#80000000");
                    cpvFace.setProgress(60);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cpvFace.setProgress(100);
                            actionStart(CertifySuccPhoneActivity.class, bundle);
                            finish();
                        }
                    }, 100);
                } else {
                    // This runs the same onFailure path as a request error, so the failure screen
                    // receives either a parsed message or this literal text.
                    onFailure("认证失败");
                    dismissLoading();
                    // The timer is cancelled on both outcomes so a timeout cannot fire after the
                    // upload has answered.
                    if (null != timer) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    private String cardNo;
    private String cardType;
    private String appId = "";
    private String openId = "";
    private String idCardNo = "";
    private String corId = "";
    private String handlerId = "";
    private String operationalCode = "";
    private String qrSerialNum = "";
    private String sessionId = "";
    private String type = "";

    ConfirmDialogFragment errorMoreTimesDialog;
    ConfirmDialogFragment errorNormalDialog;

    /**
     * The msg argument is not used; the title and content always come from the timeout string
     * resources. Nothing happens while the activity is finishing or while errorMoreTimesDialog is
     * visible.
     */
    @Override
    public void toFailedActivity(String msg) {
        String title =
                getString(R.string.face_cert_timeout_title);
        StringBuilder content = new StringBuilder(
                getString(R.string.face_cert_timeout_content));

        if (isFinishing()) {
            return;
        }

        if (errorMoreTimesDialog != null && errorMoreTimesDialog.getDialog() != null
                && errorMoreTimesDialog
                .getDialog()
                .isShowing()) {
            return;
        }

        // reset() runs before the dialog is shown, matching the exit-dialog path.
        reset();

        // The retry button clears errorNormalDialog before resuming detection, so the next timeout
        // builds a new dialog. exitDialog, by contrast, is kept and reused.
        if (errorNormalDialog == null) {
            errorNormalDialog = new ConfirmDialogFragment.Builder()
                    .setTitle(title)
                    .setContent(content.toString())
                    .setConfirmText(getString(R.string.user_retry))
                    .setConfirmTextColor(Color.parseColor(UserBaseConfig.themeColor))
                    .hideCloseButton()
                    .setOnConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogFragment dialog) {
                            dialog.dismiss();
                            errorNormalDialog = null;
                            resumeFaceDetect();
                        }
                    })
                    .build();
        }
        errorNormalDialog.show(getSupportFragmentManager(), "errorNormalDialog");
    }

    /**
     * Code "-1" shows the message as a toast and closes the screen without opening another. Any
     * other code opens the failure screen with CERT_TYPE 1; callers in this class pass only "0".
     */
    public void faceAndIdComparisonFail(String responseCode, String responseMessage) {
        dismissLoading();
        switch (responseCode) {
            case "-1":
                ToastUtils2.showToast(responseMessage);
                finish();
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putInt("CERT_TYPE", 1);
                try {
                    // A null message leaves CERT_FAIL_MSG out of the extras entirely.
                    if (responseMessage != null) {
                        bundle.putString("CERT_FAIL_MSG", responseMessage);
                    }
                    actionStart(CertifyFailPhoneActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    bundle.putInt("CERT_TYPE", 1);
                    bundle.putString("CERT_FAIL_MSG", responseMessage);
                    actionStart(CertifyFailPhoneActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * A static nested class holds the activity explicitly instead of capturing it implicitly.
     * Closing clears errorMoreTimesDialog and then goes through onBackPressed, which opens the
     * exit confirmation.
     */
    private static class ErrorMoreTimesCloseListener extends OnCloseListener {
        final FaceComparePhoneActivity activity;

        ErrorMoreTimesCloseListener(FaceComparePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClose(DialogFragment dialog) {
            dialog.dismiss();
            this.activity.errorMoreTimesDialog = null;
            this.activity.onBackPressed();
        }
    }

    /**
     * Confirm behaves exactly like the close listener above: it clears the field and opens the
     * exit confirmation.
     */
    private static class ErrorMoreTimesConfirmListener extends OnConfirmListener {
        final FaceComparePhoneActivity activity;

        ErrorMoreTimesConfirmListener(FaceComparePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogFragment dialog) {
            dialog.dismiss();
            this.activity.errorMoreTimesDialog = null;
            this.activity.onBackPressed();
        }
    }
}
