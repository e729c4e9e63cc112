/*
 * Runs an identity check in three steps: it reads the ID card over NFC with the nonce from the
 * application response, asks for an auth code that is encrypted with that same nonce, then runs a
 * silent liveness capture and submits the card data, code and portrait through AuthApi. The shared
 * authData bean is filled in that order: idAuthData by the card-reading thread, authCode by the
 * input page, and portrait by the liveness result. While idAuthData is empty, onResume and
 * onTagDiscovered keep accepting tags. The final code goes out through AuthUtil.sendResult from
 * exitListener or resultListener, chosen by authSucceeded, networkFailed and resultCode. If NFC is
 * missing or off, or the user asks to switch, the application response is handed to
 * Auth79BleActivity and this activity finishes.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.callback.NextCallback;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp2;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean2;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.senseid.FaceCapture;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;
import cn.zaltalor.sdk.wiiauth.util.ErrorDialogs;
import cn.zaltalor.sdk.wiiauth.util.Logger;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;
import cn.zaltalor.sdk.wiiauth.widget.nfc.reader.NfcReaderHelper;

import com.google.gson.Gson;
import com.idcard.model.CardResult;
import com.idcard.reader.CardReader;
import com.nfc.dispatch.NfcDispatchFlags;

import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;

/**
 * NFC模式79下的验证流程
 */

public class Auth79NfcActivity extends BasePageActivity {
    /**
     * Both values stay empty until readAuthArguments and a successful liveness capture fill them,
     * so a result sent earlier carries an empty portrait.
     */
    private String certToken = "";
    private String portraitBase64 = "";

    /**
     * Shared between threads: the card-reading worker thread writes idAuthData, and the UI thread
     * writes authCode, portrait, mode and idInfo.
     */
    private IDAuthDataBean2.AuthDataBean authData = new IDAuthDataBean2.AuthDataBean();
    /**
     * Set to true only in onSuccess, when the server code is 0.
     */
    private boolean authSucceeded = false;
    private boolean networkFailed = false;
    /**
     * Reported by resultListener when the check neither succeeded nor failed on the network;
     * onSuccess overwrites it with the server's code.
     */
    private int resultCode = 10001;

    /**
     * Base64 random value used both for the card read and for encrypting the auth code; while it
     * is empty, discovered tags are ignored.
     */
    private String cpdlNonce;
    private IDAuthApplResp authApplResp;

    private View.OnClickListener exitListener;
    private View.OnClickListener resultListener;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Records that enableReaderMode ran, so disableReaderMode resets NfcReaderHelper only once per
     * enable.
     */
    private boolean readerModeActive;
    /**
     * Volatile because the reader callback thread sets it and the worker thread clears it; it
     * stops a second read from starting while one is running.
     */
    private volatile boolean cardReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean readAuthArguments(Bundle arguments) {
        // The response must carry both auth data and authorization info, since both are
        // dereferenced before the base class reads the arguments.
        authApplResp = AuthUtil.parseAuthApplResp(arguments);
        this.cpdlNonce = authApplResp.getAuthData().getCpdlNonce();
        certToken = authApplResp.getAuthorizInfo().getCertToken();
        return super.readAuthArguments(arguments);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setStepTitles("读身份证", "验认证码", "人脸校验");
        // Same state as onPageSelected gives the card-reading page: the step whose position holds
        // 10 follows the page on screen.
        getTitleBar().setStepStates(10, 11, 11);

        //退出Activity的回调接口
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only two outcomes here: 10000 on success, otherwise 10005, whatever the server
                // code or network state.
                if (authSucceeded) {
                    AuthUtil.sendResult(certToken, portraitBase64, 10000);
                } else {
                    AuthUtil.sendResult(certToken, portraitBase64, 10005);
                }
                finish();
            }
        };

        //最终结果回调
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //认证成功返回10000
                if (authSucceeded) {
                    AuthUtil.sendResult(certToken, portraitBase64, 10000);
                } else {
                    // Example: the server answers code 3, so resultCode is 3, authSucceeded and
                    // networkFailed stay false, and 3 is sent; code 0 instead sets authSucceeded
                    // and sends 10000.
                    if (networkFailed) {
                        //网络异常
                        AuthUtil.sendResult(certToken, portraitBase64, 10004);
                    } else {
                        //其他情况则返回结果码
                        AuthUtil.sendResult(certToken, portraitBase64, resultCode);
                    }
                }
                finish();
            }
        };
        // Both the title-bar back button and onBackPressed open the same confirm dialog, so
        // leaving always asks first.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });
        //切换读卡方式
        if (AuthUtil.isSwitchModeEnabled()) {
            // Shown only when switching is enabled; showAuthCodeInput hides it once the card has
            // been read.
            setMoreButton(R.drawable.wa_ic_switch, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //用户主动切换到蓝牙模式
                    final ConfirmDialog dialog = new ConfirmDialog(Auth79NfcActivity.this);
                    dialog.setMessage("是否切换到身份证识别器读卡模式？");
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the reader-device flow and closes this one; no result is sent
                            // on this path.
                            openBleAuth();
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
        }


    }

    //手机不支持NFC则提示切换到识别器读卡模式
    @Override
    public void initNfcAdapter() {
        super.initNfcAdapter();
        // Null means the device has no NFC; nfcAdapter then stays null, and onPause and onResume
        // skip every NFC call.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            showNfcUnsupportedDialog();
        } else {
            // SINGLE_TOP keeps tags delivered by foreground dispatch in the running instance
            // instead of starting a new one.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            showNfcReadPage();
        }
    }

    /**
     * Positive moves to the reader-device flow; negative reports 10005 and finishes.
     */
    private void showNfcUnsupportedDialog() {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setMessage("您的手机不支持NFC，是否切换到使用身份证识别器读身份证模式？");
        mConfirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBleAuth();
                finish();
            }
        });
        mConfirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户选择不切换，返回取消结果
                AuthUtil.sendResult(certToken, portraitBase64, 10005);
                finish();
            }
        });
        mConfirmDialog.show();
    }

    private void openBleAuth() {
        Bundle extras = new Bundle();
        // The whole application response travels as JSON under "idAuthAppResp", so the
        // reader-device flow starts from the same data.
        String userJson = new Gson().toJson(authApplResp);
        extras.putString("idAuthAppResp", userJson);
        Intent intent = new Intent(Auth79NfcActivity.this, Auth79BleActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void showNfcReadPage() {
        ReadIdCardNfcPage page = new ReadIdCardNfcPage(this);
        showPage(page);
    }

    /**
     * readerRandomBase64 is the cpdlNonce used for the card read, so the code is encrypted with
     * the same random value.
     */
    private void showAuthCodeInput(final String readerRandomBase64) {
        hideMoreButton();
        final InputRzmPage inputRzmPage = new InputRzmPage(this);
        inputRzmPage.init();
        inputRzmPage.setTips("请输入认证码");
        inputRzmPage.setNextListener(new NextCallback<String>() {
            @Override
            public void onNext(String password) {
                authData.setAuthCode(AuthUtil.encryptAuthCode(password, readerRandomBase64));
                // Liveness starts from here only when checkPermissions returns true.
                if (checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startLivenessCheck();
                }
            }
        });
        inputRzmPage.setKeyboardHelper(getKeyboardHelper());
        // The code page replaces the card page after a successful read; the step bar updates
        // through onPageSelected.
        switchPage(inputRzmPage, true);
    }

    //启动静默活体
    private void startLivenessCheck() {
        Intent uiIntent = new Intent(this, SilentLivenessActivity.class);
        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(uiIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored, and super is not called.
        switch (requestCode) {
            case 1:
                startSlideAnimation(resultCode);
                break;
            default:
                break;
        }
    }

    private void startSlideAnimation(int resultCode) {
        // Any result but RESULT_OK, or a missing best face, leads to the failure page.
        if (resultCode != RESULT_OK) {
            showLivenessFailPage();
        } else {
            byte[] bestFace = FaceCapture.getBestFace();
            if (bestFace != null) {
                // Logs only the byte length of the captured face.
                Logger.log(bestFace.length);
                showLivenessSuccessPage(bestFace);
            } else {
                showLivenessFailPage();
            }
        }
    }

    private void showLivenessFailPage() {
        LvdtFailPage failPage = new LvdtFailPage(this);
        failPage.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry asks only for CAMERA, while the first attempt also asks for
                // WRITE_EXTERNAL_STORAGE.
                if (checkPermissions(new String[]{Manifest.permission.CAMERA})) {
                    startLivenessCheck();
                }
            }
        });
        showPage(failPage);
    }

    private void showLivenessSuccessPage(byte[] bestFace) {
        // The same encoding is stored twice: once for the result callback and once in the
        // submitted authData.
        portraitBase64 = Base64.encodeToString(bestFace, Base64.DEFAULT);
        authData.setPortrait(Base64.encodeToString(bestFace, Base64.DEFAULT));
        LvdtSuccPage succPage = new LvdtSuccPage(this);
        succPage.setAvatar(FaceCapture.getAvatar());
        showPage(succPage);
        // Submission starts right after the success page is shown, with no user action in between.
        submitAuthRequest(authApplResp);
    }

    private void submitAuthRequest(IDAuthApplResp authApplResp) {
        // Builds the request: the id fields come from the application response, not from the card,
        // while authData adds the mode to the card data, code and portrait gathered earlier.
        IDAuthDataBean2 idAuthDataBean = new IDAuthDataBean2();
        IDAuthDataBean2.AuthDataBean.IdInfoBean idInfoBean = new IDAuthDataBean2.AuthDataBean.IdInfoBean();
        IDAuthDataBean2.AuthorizInfoBean authorizInfoBean = new IDAuthDataBean2.AuthorizInfoBean();
        idInfoBean.setFullName(authApplResp.getIdInfo().getFullName());
        idInfoBean.setIdNum(authApplResp.getIdInfo().getIdNum());
        idInfoBean.setIdStartDate(authApplResp.getIdInfo().getIdStartDate());
        idInfoBean.setIdEndDate(authApplResp.getIdInfo().getIdEndDate());
        authData.setAuthMode(authApplResp.getAuthData().getMode());
        authData.setIdInfo(idInfoBean);
        authorizInfoBean.setCertToken(certToken);
        authorizInfoBean.setCertTokenSignature(authApplResp.getAuthorizInfo().getCertTokenSignature());
        // Client type and API version are fixed values sent with every submission.
        idAuthDataBean.setClientType("sdk");
        idAuthDataBean.setApiVersion("3.2.0");
        idAuthDataBean.setAuthorizInfo(authorizInfoBean);
        idAuthDataBean.setAuthData(authData);
        AuthApi.submitAuthData(this, idAuthDataBean, new AuthCallback<IDAuthDataResp2>() {
            @Override
            public void onBefore(Request request, int requestCode) {
                super.onBefore(request, requestCode);
                showLoading(getString(R.string.wa_loading_default));//开始请求修改提示语
            }

            @Override
            public void onAfter(int errorCode) {
                super.onAfter(errorCode);
                hideLoading();//请求结束
            }

            @Override
            public void onSuccess(IDAuthDataResp2 data, String message, int i) {
                // Any server code is kept for resultListener; only 0 marks success, and the result
                // page shows getResStr in every case.
                resultCode = i;
                switch (resultCode) {
                    case 0:
                        authSucceeded = true;
                        break;
                }
                showAuthResultPage(data.getResStr());
            }

            @Override
            public void onError(Call request, Exception e) {
                // The network dialog closes through resultListener. That sends 10004, because
                // authSucceeded is still false and networkFailed is set.
                networkFailed = true;
                ErrorDialogs.showNetworkError(Auth79NfcActivity.this, resultListener);
            }
        });
    }

    /**
     * The page's button uses resultListener, so closing it sends the final code and finishes.
     */
    private void showAuthResultPage(String data) {
        AuthResultPage page = new AuthResultPage(this);
        page.setAuth79Result(data);
        page.setBtnListener(resultListener);
        switchPage(page, true);
    }

    @Override
    public void onPageSelected(BasePage page) {
        // The failure, success and result pages all share the third step.
        if (page instanceof ReadIdCardNfcPage) {
            getTitleBar().setStepStates(10, 11, 11);
        } else if (page instanceof InputRzmPage) {
            getTitleBar().setStepStates(11, 10, 11);
        } else if (page instanceof LvdtFailPage
                || page instanceof LvdtSuccPage
                || page instanceof AuthResultPage) {
            getTitleBar().setStepStates(11, 11, 10);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onPause() {
        super.onPause();
        // Turns off both foreground dispatch and reader mode while the activity is paused;
        // disableReaderMode then resets the helper if reader mode had been enabled.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
            nfcAdapter.disableReaderMode(this);
            disableReaderMode();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Once card data exists, for example on returning from the liveness activity, NFC
            // reading is not turned on again.
            if (TextUtils.isEmpty(authData.getIdAuthData())) {
                //未读卡
                if (!nfcAdapter.isEnabled()) {//未打开 NFC 功能
                    // The helper is reset before the prompt, so reading starts fresh after NFC is
                    // turned on.
                    NfcReaderHelper.reset();
                    showNfcDisabledDialog();
                } else {
                    //当APP界面处于顶层时优先处理NFC信息
                    nfcAdapter.enableForegroundDispatch(this, pendingIntent, NfcDispatchFlags.FILTERS, NfcDispatchFlags.TECH_LISTS);
                    enableReaderMode();
                }
            }
        }
    }

    private void showNfcDisabledDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("您尚未打开NFC，请打开NFC");
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After returning from settings, onResume checks isEnabled again and turns on
                // reading if NFC is now on.
                startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
            }
        });
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBleAuth();
                finish();
            }
        });
        confirmDialog.show();
    }


    private void enableReaderMode() {
        if (nfcAdapter != null) {
            // Polls NFC-A, B, F and V cards, skips the NDEF check and turns off platform sounds.
            int flags = NfcAdapter.FLAG_READER_NFC_A
                    | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F
                    | NfcAdapter.FLAG_READER_NFC_V
                    | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                    | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
            // Each resume registers a new callback with no extras bundle.
            nfcAdapter.enableReaderMode(this, new NfcReaderCallback(), flags, null);
            readerModeActive = true;
        }
    }

    //停止NFC读卡
    private void disableReaderMode() {
        if (readerModeActive) {
            readerModeActive = false;
            NfcReaderHelper.reset();
        }
    }

    //NFC回调接口
    private class NfcReaderCallback implements NfcAdapter.ReaderCallback {
        @Override
        public void onTagDiscovered(Tag tag) {
            //当未读卡之前才会读取新发现的标签
            if (!cardReading && TextUtils.isEmpty(authData.getIdAuthData()) && !TextUtils.isEmpty(cpdlNonce)) {
                cardReading = true;
                readIdCard(tag, cpdlNonce);
            }
        }
    }

    private void readIdCard(final Tag tag, final String base64) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on a new worker thread, off the NFC callback thread.
                showLoading("读卡中，请稍候");
                CardReader cardReader = new CardReader();
                // The nonce is decoded to bytes, and its length is passed as a short with the
                // bytes.
                byte[] random = Base64.decode(base64, Base64.DEFAULT);
                short randomLength = (short) random.length;
                CardResult cardResult = cardReader.readCard(tag, randomLength, random);
                Logger.log(new Object[]{"随机数：" + Arrays.toString(random) +
                        "\nDN数据:" + cardResult.dnData +
                        "\n返回结果:" + cardResult.resultCode +
                        "\n副本路经:" + cardResult.copyPath +
                        "\nID验证数据：" + Arrays.toString(cardResult.idAuthData) +
                        "\n长度：" + (cardResult.idAuthData == null ? 0 : cardResult.idAuthData.length)});
                // Results 0 and 2 store the card data and move to the code page; 1 and 3 ask the
                // user to retry; any other value only ends loading. cardReading is cleared
                // afterwards, so the next tag can start another read.
                switch (cardResult.resultCode) {
                    case 0:
                    case 2:
                        // Once this is non-empty, later tags are ignored and onResume no longer
                        // turns on reading.
                        authData.setIdAuthData(Base64.encodeToString(cardResult.idAuthData, Base64.DEFAULT));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page changes must run on the UI thread, hence runOnUiThread.
                                showAuthCodeInput(base64);
                            }
                        });
                        break;
                    case 1:
                    case 3:
                        showMessage("请拿开重试");
                        break;
                }
                hideLoading();
                cardReading = false;
            }
        };
        new Thread(task).start();
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    //退出认证流程的时候，用户点击退出按钮显示的confirm弹窗
    private void showExitConfirmDialog() {
        // Positive uses exitListener; with no negative listener set, cancelling or touching
        // outside only closes the dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("是否退出认证流程？");
        confirmDialog.setPositiveListener(exitListener);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to the base class; a permission grant does not start liveness in this
        // class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
