/*
 * Runs a face liveness check as one step of a risk check. The start button opens the liveness
 * screen from STLiveProxy; when that screen confirms, startFaceUpload uploads the best frame
 * through OSSUtils. The returned URL map goes to FaceIdPresenter.checkFace, and faceIdCallback
 * then either passes a face ID back to RiskCheckManager's check callback to continue or handles
 * the failure. After capture, the destroy checks and dialogs use the liveness activity, because it
 * sits on top of this one. Back, the back icon and the change-method link all end through
 * finishWithChange, which reports CHANGE.
 */
package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensetime.liveness.silent.util.ISTLive;
import com.sensetime.liveness.silent.util.STLiveProxy;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.oss.OSSUtils;
import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.presenter.FaceIdPresenter;
import com.mivaro.mobile.epa.riskcheckmanager.util.ActivityDestroyChecker;
import com.mivaro.mobile.epa.riskcheckmanager.util.ClickTracker;
import com.mivaro.mobile.epa.riskcheckmanager.util.DeviceInfoUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.util.ToastUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.view.AlertDialogHelper;
import com.mivaro.mobile.epa.riskcheckmanager.view.LoadingDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RcmFaceIdCheckActivity extends Activity implements View.OnClickListener {

    private ImageView backIcon;
    private RelativeLayout startButton;
    private TextView titleView, changeMethodView;

    /**
     * riskCode comes from RiskCheckManager. sessionCheck is JSON text from the intent and is empty
     * when the extra is absent.
     */
    private String riskCode, sessionCheck;
    private FaceIdPresenter faceIdPresenter;

    /**
     * Answers the face comparison started in startFaceUpload. Both methods return early if the
     * liveness activity is already destroyed, since that is the screen they act on.
     */
    private FaceIdPresenter.FaceIdCallback faceIdCallback = new FaceIdPresenter.FaceIdCallback() {
        @Override
        public void onSuccess(String faceId) {

            if (ActivityDestroyChecker.isDestroyed(STLiveProxy.getInstance().getSTSilentActivity())) {
                return;
            }

            // The liveness screen is closed before continuing so it does not stay above the next
            // step.
            STLiveProxy.getInstance().close(EpaKitsApplication.getInstance());

            LoadingDialogManager.getInstance().dismiss();

            JSONObject realCheck;
         try {
             // An empty sessionCheck starts a fresh object; otherwise its fields are kept and
             // ocrFaceValidateId is added. Example: a sessionCheck holding one field yields that
             // field plus ocrFaceValidateId in the string passed to continueCheck.
             if (TextUtils.isEmpty(sessionCheck)) {
                 realCheck = new JSONObject();
             } else {
                 realCheck = new JSONObject(sessionCheck);
             }

             realCheck.put("ocrFaceValidateId", faceId);

             RiskCheckManager.getInstance().getICheckCallBack().continueCheck(
                     RcmFaceIdCheckActivity.this,
                     riskCode,
                     null,
                     realCheck.toString());

             RcmFaceIdCheckActivity.this.finish();
         } catch (JSONException e) {
             // Reached when sessionCheck is not valid JSON. The check is reported as FAIL and this
             // screen closes; the liveness screen was already closed above.
             RiskCheckManager.RiskCheckListener listener =
                     RiskCheckManager.getInstance().getRiskCheckListener();

             if (listener != null) {
                 listener.callBack(RiskCheckManager.RiskCheckResult.FAIL, "");
             }
             RcmFaceIdCheckActivity.this.finish();
         }
    }

        // With a listener, code 5015 reports NEED_LOGON and the code in the second test reports
        // FAIL, and both close this screen and return. Any other code falls through to the block
        // below, as does every code when no listener is set.
        @Override
        public void onFailure(String errorCode, String errorMessage) {

            if (ActivityDestroyChecker.isDestroyed(STLiveProxy.getInstance().getSTSilentActivity())) {
                return;
            }

            LoadingDialogManager.getInstance().dismiss();

            RiskCheckManager.RiskCheckListener listener = RiskCheckManager.getInstance()
                    .getRiskCheckListener();

            if (listener != null) {
                if ("5015".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMessage);
                    RcmFaceIdCheckActivity.this.finish();
                    return;

                } else if ("".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMessage);
                    ToastUtil2.show(errorMessage);
                    RcmFaceIdCheckActivity.this.finish();
                    return;

                }
            }

            // A null or empty code opens a two-button dialog on the liveness screen. One button
            // closes the liveness screen and leaves with CHANGE; the other repeats the upload with
            // the frame already captured. A non-empty code shows a toast and closes the liveness
            // screen, leaving the user here to start again.
            if (TextUtils.isEmpty(errorCode)) {
                AlertDialogHelper.show(errorMessage, "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogHelper.dismiss();
                        STLiveProxy.getInstance().close(getApplicationContext());
                        finishWithChange();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogHelper.dismiss();
                        startFaceUpload();
                    }
                }, STLiveProxy.getInstance().getSTSilentActivity().getFragmentManager(), false);

            } else {
                ToastUtil2.show(errorMessage);
                STLiveProxy.getInstance().close(RcmFaceIdCheckActivity.this
                        .getApplicationContext());
            }
        }
    };

    /**
     * Runs after initViews because it sets text and visibility on the bound views.
     */
    private void initData() {
        titleView.setText(R.string.rcm_sdk_faceid_check_title);
        changeMethodView.setVisibility(RiskCheckManager.getInstance().isChangeHide() ? View.GONE : View.VISIBLE);
        faceIdPresenter = new FaceIdPresenter();
        riskCode = RiskCheckManager.getInstance().getRiskCode();

        Bundle bundle = getIntent().getExtras();
        sessionCheck = bundle != null ? bundle.getString("sessionCheck", "") : "";
    }

    private void initListeners() {
        backIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // A null listener keeps the hidden link from reacting, matching the visibility set in
        // initData.
        changeMethodView.setOnClickListener(RiskCheckManager.getInstance().isChangeHide() ? null : this);
    }

    /**
     * 上传人脸图片
     */
    private void startFaceUpload() {

        // Needs a live liveness activity and a captured image; without either it returns silently
        // before any loading dialog is shown. The retry buttons of both failure dialogs call it
        // again with the same captured image.
        if (ActivityLifeCycleUtil.isActivityDestory(STLiveProxy.getInstance().getSTSilentActivity())) {
            return;
        }

        if (STLiveProxy.getInstance().getImagesLive() == null) {
            return;
        }

        LoadingDialogManager.getInstance().show(STLiveProxy.getInstance().getSTSilentActivity());
        ArrayList<String> suffixs = new ArrayList<>();
        suffixs.add(".png");
        // The one image, stored under imageBest with a .png suffix, is the only entry sent. The
        // presenter receives the URL map that the upload returns.
        HashMap bytesMap = new HashMap<>();
        bytesMap.put("imageBest", STLiveProxy.getInstance().getImagesLive());

        OSSUtils.getInstance().getAndUploadFTPGS(
                DeviceInfoUtil2.getUploadParam(),
                suffixs,
                bytesMap,
                new OSSUtils.IOSSSuccess() {
                    @Override
                    public void success(Map<String, String> urlMap) {

                        // This screen may be gone by the time the upload finishes; in that case
                        // the face check is not started.
                        if (ActivityLifeCycleUtil.isActivityDestory(RcmFaceIdCheckActivity.this)) {
                            return;
                        }

                        faceIdPresenter.checkFace(urlMap, faceIdCallback);
                    }
                },
                new OSSUtils.IFail() {
                    @Override
                    public void fail(String errorMessage) {
                        // The upload failure dialog offers close or retry. Close here only shuts
                        // the liveness screen and reports nothing, unlike the compare failure
                        // dialog, which also leaves with CHANGE.
                        LoadingDialogManager.getInstance().dismiss();
                        AlertDialogHelper.show(errorMessage, "", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialogHelper.dismiss();
                                STLiveProxy.getInstance().close(EpaKitsApplication.getInstance());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialogHelper.dismiss();
                                startFaceUpload();
                            }
                        }, STLiveProxy.getInstance().getSTSilentActivity().getFragmentManager(), false);
                    }
                }
        );
    }

    /**
     * Reports CHANGE to the listener, if one is set, and closes. Back, the back icon and the
     * change-method link all use it.
     */
    private void finishWithChange() {
        RiskCheckManager.RiskCheckListener listener = RiskCheckManager.getInstance().getRiskCheckListener();

        if (listener != null) {
            listener.callBack(RiskCheckManager.RiskCheckResult.CHANGE, "");
        }
        finish();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        startButton = (RelativeLayout) findViewById(R.id.faceid_check_start);
        changeMethodView = (TextView) findViewById(R.id.change_check_method);
    }

    @Override
    public void onBackPressed() {
        finishWithChange();
    }

    /**
     * Each button logs a click with its own index before acting. The start button hands control to
     * the liveness screen, whose confirm callback begins the upload.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_THREE);
            finishWithChange();
        } else if (id == R.id.faceid_check_start) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_ONE);
            STLiveProxy.getInstance().toSTLive(
                    this,
                    new ISTLive() {
                        @Override
                        public void confirm() {
                            startFaceUpload();
                        }
                    });
        } else if (id == R.id.change_check_method) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_TWO);
            finishWithChange();
        }
    }

    /**
     * Views are bound first, then data, then listeners, since the later two steps read the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcm_faceid_check);

        initViews();
        initData();
        initListeners();
    }
}
