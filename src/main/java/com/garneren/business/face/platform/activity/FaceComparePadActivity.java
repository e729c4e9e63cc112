/*
 * Runs the tablet face-certification screen and gives the base class its camera container, tip
 * text view, timer text view and exit-dialog state. When toNextActivity receives a face bitmap, it
 * uploads the bitmap with the name and card number from the launching intent and the configured
 * app number. A reply containing operationalKey plays a short progress animation and then opens
 * the success screen. A failure is parsed into a message and a remaining-try count for the failure
 * screen. The timeout and exit dialogs call reset() when shown and resumeFaceDetect() on retry or
 * close, and a 'user_certificate_failed' event closes the screen.
 */
package com.garneren.business.face.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.garneren.business.face.platform.view.FaceShadeView;
import com.garneren.business.widget.dialog.OnCloseListener;
import com.garneren.business.widget.dialog.OnConfirmListener;
import com.garneren.business.widget.dialog.common.ConfirmDialogFragment;
import com.garneren.lib.base.event.EventMessage;
import com.garneren.lib.base.util.BitmapUtils;
import com.garneren.lib.base.util.ScreenUtils;
import com.garneren.lib.base.util.ToastUtils2;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.user.cert.api.FaceCertRequest;
import com.garneren.lib.userbase.user.cert.observer.CertErrorObserver;
import com.garneren.lib.userbase.user.event.CertEventPoster;
import com.garneren.lib.userbase.user.model.CertResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceComparePadActivity extends BaseFaceDetectActivity implements View.OnClickListener, FaceContract, CameraPreviewManager.PreviewFrameListener {

    /**
     * Created in onCreate with this activity as its view and detached in onDestroy.
     */
    private FacePresenter presenter;

    private FrameLayout cameraContainer;
    FaceShadeView mCoverView;
    ProgressBar mPbProgress;
    FaceCircleProcessView cpvFace;

    private String userName;
    private Context context;
    ConfirmDialogFragment errorNormalDialog;
    ConfirmDialogFragment errorMoreTimesDialog;
    /**
     * Bytes of the bitmap most recently passed to toNextActivity, which are the bytes sent in the
     * upload.
     */
    private byte[] imageData;

    /**
     * Set only on a successful reply, to the whole reply JSON as text rather than just the
     * operationalKey value, and passed on as CERT_BIZ_NO.
     */
    String bizNo;
    private ConfirmDialogFragment exitDialog;
    /**
     * Used only for the delayed success navigation; its pending callbacks are removed in
     * onDestroy.
     */
    Handler mHandler = new Handler();

    @Override
    public int layoutResId() {
        // The layout is set directly by setContentView in onCreate instead.
        return 0;
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        // UserBaseConfig.themeColor must be a string Color.parseColor accepts, such as "#RRGGBB",
        // or it throws; the same value tints the progress bar and dialog buttons.
        setTipColor(Color.parseColor(UserBaseConfig.themeColor));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wide screens held in portrait are switched to landscape
        if (ScreenUtils.getScreenWidth() > Resources.getSystem().getDisplayMetrics().heightPixels && getResources().getConfiguration().orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        context = this;

        // Registered here and unregistered in onDestroy, so onEventRefresh only receives events
        // while this screen exists.
        EventBus.getDefault().register(this);
        presenter = new FacePresenter(this);
        setContentView(R.layout.face_actiivty_face_identify);
        cameraContainer = findViewById(R.id.user_frameLayout);
        cpvFace = findViewById(R.id.cpv_face);
        mCoverView = findViewById(R.id.user_imageview);
        mPbProgress = findViewById(R.id.pb_progress);
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // progress tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPbProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(UserBaseConfig.themeColor)));
        }
        // Without extras, userName stays null and cardNo keeps its empty default, and both are
        // still sent in the upload.
        Bundle bundle = getIntent().getExtras();
        appKey = UserBaseConfig.appNo;
        if (bundle != null) {
            userName = bundle.getString("NAME");
            cardNo = bundle.getString("CARDNO");
        }
        // Posted so it runs after layout, when mCoverView has a measured width; the progress
        // circle becomes a square of that width. The cast requires cpvFace's parent to be a
        // ConstraintLayout.
        cpvFace.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = cpvFace.getLayoutParams();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                params.width = mCoverView.getWidth();
                params.height = mCoverView.getWidth();
                cpvFace.setLayoutParams(params);

            }
        });

    }


    /**
     * Code "-1" shows msg as a toast and closes the screen. Any other code reads msg as
     * CertResponse JSON and opens CertifyFailPadActivity with CERT_TYPE 1, the message and, if
     * data is present, remainTimes. For example, a reply with data.remainTimes 2 passes 2 as
     * CERT_FAIL_REMAIN_COUNT. If msg cannot be parsed, or parses to null, the catch opens the same
     * screen with msg itself as the message.
     */
    public void faceAndIdComparisonFail(String code, String msg) {
        dismissLoading();
        switch (code) {
            case "-1":
                ToastUtils2.showToast(msg);
                finish();
                break;
            default:
                try {
                    CertResponse response = new Gson().fromJson(msg, CertResponse.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("CERT_TYPE", 1);
                    if (response != null) {
                        bundle.putString("CERT_FAIL_MSG", response.message);
                    }
                    if (response.data != null) {
                        bundle.putInt("CERT_FAIL_REMAIN_COUNT", response.data.remainTimes);
                    }
                    actionStart(CertifyFailPadActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putInt("CERT_TYPE", 1);
                    bundle.putString("CERT_FAIL_MSG", msg);
                    actionStart(CertifyFailPadActivity.class, bundle);

                }
        }

    }


    /**
     * Delivered on the main thread; only the 'user_certificate_failed' type closes the screen, and
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventMessage messageEntity) {
        if ("user_certificate_failed".equals(messageEntity.type)) {
            finish();
        }
    }


    @Override
    public void toFailedActivity(String msg) {
        String title = getString(R.string.face_cert_timeout_title);
        String content = getString(R.string.face_cert_timeout_content);
        // The timeout dialog is skipped while the activity is finishing or while
        // errorMoreTimesDialog is on screen. reset() runs before showing it.
        if (!isFinishing() && (errorMoreTimesDialog == null || errorMoreTimesDialog.getDialog() == null || !errorMoreTimesDialog.getDialog().isShowing())) {
            reset();
            if (errorNormalDialog == null) {
                // Built only when the field is null. Confirming clears the field, so the next
                // timeout builds a fresh dialog, and then restarts detection with
                // resumeFaceDetect.
                errorNormalDialog = new ConfirmDialogFragment.Builder().setTitle(title).setContent(content).setConfirmText(getString(R.string.user_retry))
                        .setConfirmTextColor(Color.parseColor(UserBaseConfig.themeColor))
                        .hideCloseButton()
                        .setOnConfirmListener(new OnConfirmListener() {
                            @Override
                            public void onConfirm(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                errorNormalDialog = null;
                                resumeFaceDetect();
                            }
                        }).build();
            }
            errorNormalDialog.show(getSupportFragmentManager(), "errorNormalDialog");

        }
    }

    int attemptCount = 0;

    /**
     * Back does not leave directly: reset() runs and a confirm dialog asks first. Confirming posts
     * the cancellation event through CertEventPoster and finishes; closing resumes detection. The
     * dialog is built once and reused on later presses.
     */
    @Override
    public void onBackPressed() {
        reset();
        if (exitDialog == null) {
            exitDialog = new ConfirmDialogFragment.Builder().setContent(getString(R.string.face_cert_exit_tips)).setCloseTextColor(
                    Color.parseColor(UserBaseConfig.themeColor))
                    .setConfirmTextColor(getResources().getColor(R.color.black_666666))
                    .setOnConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            CertEventPoster.postCertCancelled();
                            finish();
                        }
                    }).setOnCloseListener(new OnCloseListener() {
                        @Override
                        public void onClose(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            resumeFaceDetect();
                        }
                    }).build();
        }
        exitDialog.show(getSupportFragmentManager(), "exitDialog");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        presenter.detach();
        // Removing callbacks drops a pending success navigation, so it cannot start
        // CertifySuccPadActivity after this screen is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Writes bmp as a JPEG at quality 100 into a fixed folder under external storage, creating the
     * folder if absent. The file is named by the current time in yyyy-MM-dd HH:mm:ss format plus
     * ".jpg". Returns 2 on success and -1 if opening or writing throws; the finally block closes
     * the stream in both cases.
     */
    public int saveImageToGallery(Bitmap bmp) {
        //生成路径
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirName = "erweima16";
        File appDir = new File(root, dirName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        //文件名为时间
        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sysTimeStr = sd.format(new Date(timeStamp));//时间
        String fileName = sysTimeStr + ".jpg";
        //获取文件
        File file = new File(appDir, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();

            File dirFile = new File(file.getPath());
            // Asks the media scanner to index the new file so it appears in the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(dirFile);
            intent.setData(uri);
            this.sendBroadcast(intent);

            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only reports the click to Tracker; no other click handling happens here.
        Tracker.onClick(view);
    }


    /**
     * Field initializers run at construction, so the values assigned in onCreate replace these
     * defaults; appKey becomes UserBaseConfig.appNo.
     */
    private String appKey = "";
    private String cardNo = "";

    @Override
    public void toNextActivity(Bitmap resultBmp) {
        imageData = BitmapUtils.toByteArray(resultBmp);
        showLoading("", false);
        FaceCertRequest.uploadFaceCert(imageData, userName, cardNo, appKey).subscribe(new CertErrorObserver<Object>() {
            @Override
            public void onFailure(String msg) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();

                // Passes msg whole so the message and remaining count can be read from it; code "0"
                // takes the parsing branch of faceAndIdComparisonFail.
                try {
                    CertResponse response = new Gson().fromJson(msg, CertResponse.class);
                    faceAndIdComparisonFail("0", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    faceAndIdComparisonFail("0", msg);
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                // The reply object is turned into text with o + "" and reparsed, so it must print
                // as JSON; only the presence of operationalKey decides success.
                JsonObject model = new Gson().fromJson(o + "", JsonObject.class);
                if (model.has("operationalKey")) {
                    //人证一致业务保证号
                    bizNo = model + "";
                    //告诉用户人证一致了
                    mPbProgress.setVisibility(View.VISIBLE);
                    cpvFace.setCenterColor("#80000000");
                    cpvFace.setProgress(60);
                    dismissLoading();
                    // The inherited timer is cancelled once a result has arrived.
                    if (timer != null) {
                        timer.cancel();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("CERT_TYPE", 1);
                    bundle.putString("CERT_BIZ_NO", bizNo);
                    mPbProgress.setVisibility(View.VISIBLE);
                    cpvFace.setCenterColor("#80000000");
                    cpvFace.setProgress(60);
                    // After 100 ms the circle goes from 60 to 100 and CertifySuccPadActivity opens
                    // with CERT_TYPE 1 and CERT_BIZ_NO; onDestroy drops this runnable if it has
                    // not run yet.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cpvFace.setProgress(100);
                            actionStart(CertifySuccPadActivity.class, bundle);
                            finish();
                        }
                    }, 100);

                } else {
                    // A reply without operationalKey goes through onFailure with a fixed text and
                    // so reaches the same failure screen.
                    onFailure("认证失败");
                    dismissLoading();
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    @Override
    protected FrameLayout getCameraViewContainer() {
        // The container found in onCreate; it is null before setContentView runs there.
        return cameraContainer;
    }

    @Override
    protected TextView getTipTextView() {
        // Looked up with findViewById on every call rather than cached; the same holds for
        // getTimeTextView.
        return findViewById(R.id.user_tv_face_hint);
    }

    @Override
    protected TextView getTimeTextView() {
        return findViewById(R.id.user_tv_time);
    }

    @Override
    protected boolean isShowDialog() {
        // True only while the exit dialog from onBackPressed is on screen; a dialog that was built
        // but dismissed counts as not showing.
        return exitDialog != null && exitDialog.getDialog() != null && exitDialog.getDialog().isShowing();
    }
}
