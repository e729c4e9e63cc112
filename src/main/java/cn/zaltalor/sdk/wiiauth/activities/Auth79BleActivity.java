/*
 * Verifies a person's identity by reading an ID card through a Bluetooth reader, then taking an
 * entered code and a face capture, and submitting them to the server. bindBleService binds
 * BleDeviceService and shows the read page; the service connection installs scanCallback and
 * bleCallback on the service. The search thread keeps the strongest matching device and connects
 * to it; bleCallback then posts message 3 so uiHandler starts readIdCard. A good read stores card
 * data in authData and opens the code page, whose entry is encrypted into authData before the
 * liveness activity runs. Its result returns through onActivityResult to startSlideAnimation,
 * which submits everything through submitAuthData; the result page or exit dialog reports a code
 * through AuthUtil.sendResult and finishes.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;

import cn.com.fri.BleDeviceService.BleDeviceService;
import cn.com.fri.a.b_2;
import cn.com.fri.a.c_2;
import cn.com.fri.c.e_2;
import cn.com.fri.e.a_2;
import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.callback.NextCallback;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp2;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean2;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardBlePage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.senseid.FaceCapture;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;
import cn.zaltalor.sdk.wiiauth.util.ErrorDialogs;
import cn.zaltalor.sdk.wiiauth.util.Logger;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Request;

public class Auth79BleActivity extends BasePageActivity {
    /**
     * Reported by resultListener when neither flag below is set; starts at 10001 and is replaced
     * by the server's code in onSuccess.
     */
    private int resultCode = 10001;
    /**
     * Filled in readAuthArguments; supplies the nonce, the certificate token and signature, and
     * the ID fields later copied into the submission.
     */
    private IDAuthApplResp authResp;
    private String certToken = "";
    /**
     * Stays empty until onLivenessPhotoCaptured, so any result sent before that carries an empty
     * portrait.
     */
    private String portraitBase64 = "";
    /**
     * Built up across the steps: card data in readIdCard, the encrypted code on the code page, the
     * portrait after liveness, then mode and ID info in submitAuthData just before sending.
     */
    private IDAuthDataBean2.AuthDataBean authData = new IDAuthDataBean2.AuthDataBean();
    private View.OnClickListener cancelListener, resultListener;
    private boolean authSuccess = false, networkFailed = false;//标记认证是否成功，网络请求是否失败
    private String cpdlNonce;
    /**
     * Written by both the scan callback and the search thread, so each write goes through
     * deviceLock.
     */
    private BluetoothDevice foundDevice = null;//发现的设备
    private Lock deviceLock = new ReentrantLock();
    /**
     * Reset to -100 before every search; a later match replaces foundDevice only with a strictly
     * higher rssi, so among equal signals the first one seen is kept.
     */
    private int bestRssi = -100;//搜索到的最佳信号强度
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 starts a card read with the stored handle and nonce; 10 ends a search that
            // found nothing. Other codes, including the 0 posted from several places, reach
            // default and take no action.
            switch (msg.what) {
                case 3:
                    readIdCard(cardHandle, cpdlNonce);
                    break;
                case 10:
                    hideLoading();
                    showMessage("请将卡片放到徽章下方，然后点击按钮重试");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Installed on the service's field b in onServiceConnected and again in every onResume.
     */
    private e_2 bleCallback = new e_2() {
        @Override
        public void a(boolean connected) {
            super.a(connected);
            if (connected) {

                Logger.log("设备连接成功!");
                try {
                    // After a 500 ms pause the read is posted as message 3, so readIdCard starts
                    // from the UI thread and then moves the work to its own thread.
                    Thread.sleep(500);
//                    请求读身份证
                    uiHandler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void b(boolean connected) {
            super.b(connected);
            Logger.log("设备断开链接!");
            // Only logs and posts message 0; cardHandle and foundDevice keep their values after a
            // disconnect.
            uiHandler.sendEmptyMessage(0);

        }

        @Override
        public void a(byte[] data) {
            super.a(data);
        }
    };

    /**
     * Copied from the bound service; null until onServiceConnected runs, which is why the read
     * button checks it before asking bleHelper for the state.
     */
    private cn.com.fri.c.a_2 cardHandle;
    private b_2 bleState;
    private BleDeviceService bleService;
    private a_2 bleHelper;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
//            连接成功
            bleService = ((BleDeviceService.a_2) service).getService();
            cardHandle = bleService.a;
            bleState = bleService.c;
            bleService.d = scanCallback;
            bleService.b = bleCallback;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
//            断开连接
            bleService = null;
        }
    };
    private c_2 scanCallback = new c_2() {
        @Override
        public void a(BluetoothDevice device, int rssi, byte[] scanRecord) {
            super.a(device, rssi, scanRecord);
            // Devices without a name are ignored, and a name must contain one of two fixed
            // substrings. The first match is taken outright; later ones win only on higher rssi.
            // Example: matches at -80, -90 and -70 leave the -70 device chosen with bestRssi -70.
            if (device.getName() != null) {
                if (device.getName().contains("UNISMES") || device.getName().contains("HZ")) {
                    Logger.log(device.getName());
                    uiHandler.sendEmptyMessage(0);
//                    和上次的信号强度做比较
                    if (foundDevice != null) {
                        if (rssi > bestRssi) {
                            deviceLock.lock();
                            try {
                                foundDevice = device;
                            } finally {
                                deviceLock.unlock();
                            }
                            bestRssi = rssi;
                        }
                    } else {
                        deviceLock.lock();
                        try {
                            foundDevice = device;
                        } finally {
                            deviceLock.unlock();
                        }
                        bestRssi = rssi;
                    }
                }

            }
        }

        @Override
        public void a() {
            super.a();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean readAuthArguments(Bundle args) {
        // Must run before the Bluetooth flow, since cpdlNonce and certToken are read later by
        // readIdCard, both result listeners and submitAuthData.
        authResp = AuthUtil.parseAuthApplResp(args);
        cpdlNonce = authResp.getAuthData().getCpdlNonce();
        certToken = authResp.getAuthorizInfo().getCertToken();
        return super.readAuthArguments(args);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setStepTitles("读身份证", "验认证码", "人脸校验");
        // 10 marks the active step and 11 the others, the same encoding onPageSelected applies as
        // pages change.
        getTitleBar().setStepStates(10, 11, 11);

        // Leaving reports 10000 if auth already succeeded, otherwise 10005.
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authSuccess)
                    AuthUtil.sendResult(certToken, portraitBase64, 10000);
                else
                    AuthUtil.sendResult(certToken, portraitBase64, 10005);
                finish();
            }
        };
        // Checks in order: success gives 10000, then a network failure, otherwise resultCode,
        // which is the server's code after a response or still 10001 if none arrived.
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authSuccess)
                    AuthUtil.sendResult(certToken, portraitBase64, 10000);
                else if (networkFailed)
                    AuthUtil.sendResult(certToken, portraitBase64, 10004);
                else
                    AuthUtil.sendResult(certToken, portraitBase64, resultCode);
                finish();
            }
        };

        // The title bar back button and onBackPressed both open the same confirmation dialog,
        // whose positive button runs cancelListener.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        hideMoreButton();

    }

    /**
     * s is the nonce string handed on from readIdCard; the entered code is encrypted with it
     * before being stored in authData.
     */
    private void showInputCodePage(String s) {

        hideMoreButton();
        InputRzmPage inputRzmPage = new InputRzmPage(this);
        inputRzmPage.init();
        inputRzmPage.setTips("请输入认证码");
        inputRzmPage.setNextListener(new NextCallback<String>() {
            @Override
            public void onNext(String code) {
                authData.setAuthCode(AuthUtil.encryptAuthCode(code, s));
                // Liveness starts only when checkPermissions returns true for both camera and
                // storage.
                if (checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startLivenessCheck();
                }
            }
        });
        inputRzmPage.setKeyboardHelper(getKeyboardHelper());
        switchPage(inputRzmPage, true);

    }

    private void startLivenessCheck() {
        Intent intent = new Intent(this, SilentLivenessActivity.class);
        // Request code 1 sends the outcome back through onActivityResult into startSlideAnimation.
        startActivityForResult(intent, 1);
    }

    private void showBleReadPage() {
        ReadIdCardBlePage page = new ReadIdCardBlePage(this);
        page.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    // With a handle present and bleHelper.b returning 2, the card is read at once
                    // and the Bluetooth and search checks are skipped.
                    if (cardHandle != null) {
                        int connectState = bleHelper.b(cardHandle);
                        if (connectState == 2) {
                            readIdCard(cardHandle, cpdlNonce);
                            return;
                        }
                    }
                    // The system prompt returns with request code 2; the user has to tap the
                    // button again afterwards.
                    if (!isBluetoothEnabled()) {
                        requestEnableBluetooth();
                        return;
                    }
                    // bleState is copied from the bound service, so null here means binding has
                    // not completed.
                    if (bleState == null) {
                        showMessage("请稍候重试");
                        return;
                    }
                    searchAndConnectDevice();
                }
            }
        });
        showPage(page);
    }

    /**
     * 搜索并连接集成卡设备
     */
    private void searchAndConnectDevice() {
        Logger.log("正在搜索设备...");
        showProgress("连接中，请稍候");
//            非搜索状态 且未连接
        if (!bleState.b && bleHelper.b(cardHandle) == 0) {

            new Thread(new Runnable() {
                public void run() {
                    synchronized (this) {//同步锁
                        int i = 0;
                        bleState.a(true);//标记正在搜索
                        deviceLock.lock();
                        try {
                            foundDevice = null;//重置设备信息
                        } finally {
                            deviceLock.unlock();
                        }
                        bestRssi = -100;//重置信号强度
                        // Polls about once per millisecond for at most 10000 passes, stopping
                        // early when a device is found, bleState.b turns false, or bleHelper.b
                        // stops returning 0; because each sleep lasts at least 1 ms, the cap is
                        // about ten seconds or more.
                        while (foundDevice == null && i < 10000 && bleState.b) {
                            if (bleHelper.b(cardHandle) != 0) break;//搜索过程中连接上
                            i++;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
//                        额外停留500ms，使信号强度高的设备能被找到
                        if (bleState.b) {
                            // A non-zero bleHelper.b at this point means the state changed during
                            // polling, so scanning stops with no connect attempt.
                            if (!(bleHelper.b(cardHandle) == 0)) {
                                bleState.b();//停止搜索
                                return;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bleState.b();//停止搜索
                            // Held while reading foundDevice so the scan callback cannot replace
                            // it between the null check and the connect call.
                            deviceLock.lock();
                            try {
                                if (foundDevice != null) {
                                    bleState.b();//停止搜索
                                    Logger.log("正在连接设备...");
                                    uiHandler.sendEmptyMessage(0);
                                    // This thread never reads the card itself; reading starts from
                                    // uiHandler message 3, which bleCallback posts.
                                    bleHelper.a(cardHandle, foundDevice.getAddress());
                                } else {
                                    Logger.log("未找到设备！");
                                    uiHandler.sendEmptyMessage(10);
                                }
                            } finally {
                                deviceLock.unlock();
                            }

                        } else bleState.b();//停止搜索
                    }
                }
            }).start();

        }
    }

    private void startSlideAnimation(int result) {
        // Anything but RESULT_OK, or a null photo from FaceCapture, leads to the retry page.
        if (result != RESULT_OK) {
            showLivenessFailPage();
            return;
        }

        byte[] photo = FaceCapture.capturePortrait();
        if (photo != null) {
            onLivenessPhotoCaptured(photo);
        } else {
            showLivenessFailPage();
        }
    }

    private void showLivenessFailPage() {
        LvdtFailPage lvdtFailPage = new LvdtFailPage(this);
        lvdtFailPage.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry needs only the camera permission, unlike the first start from the code
                // page.
                if (checkPermissions(new String[]{Manifest.permission.CAMERA})) {
                    startLivenessCheck();
                }
            }
        });
        showPage(lvdtFailPage);
    }

    /**
     * The success page is shown before submitting, so the submission's loading indicator appears
     * over it.
     */
    private void onLivenessPhotoCaptured(byte[] photo) {
        portraitBase64 = Base64.encodeToString(photo, Base64.DEFAULT);
        authData.setPortrait(portraitBase64);
        LvdtSuccPage lvdtSuccPage = new LvdtSuccPage(this);
        lvdtSuccPage.setAvatar(photo);
        showPage(lvdtSuccPage);

        submitAuthData(authResp);
    }

    /**
     * Combines three sources into one request: ID fields and mode from the application response,
     * the certificate token with its signature, and the authData gathered in earlier steps.
     */
    private void submitAuthData(IDAuthApplResp resp) {
        IDAuthDataBean2 authDataBean = new IDAuthDataBean2();
        IDAuthDataBean2.AuthDataBean.IdInfoBean idInfoBean = new IDAuthDataBean2.AuthDataBean.IdInfoBean();
        IDAuthDataBean2.AuthorizInfoBean authDataBean2 = new IDAuthDataBean2.AuthorizInfoBean();

        idInfoBean.setFullName(resp.getIdInfo().getFullName());
        idInfoBean.setIdNum(resp.getIdInfo().getIdNum());
        idInfoBean.setIdStartDate(resp.getIdInfo().getIdStartDate());
        idInfoBean.setIdEndDate(resp.getIdInfo().getIdEndDate());
        authData.setAuthMode(resp.getAuthData().getMode());
        authData.setIdInfo(idInfoBean);

        authDataBean2.setCertToken(certToken);
        authDataBean2.setCertTokenSignature(resp.getAuthorizInfo().getCertTokenSignature());

        // Client type and API version are fixed strings sent with every submission.
        authDataBean.setClientType("sdk");
        authDataBean.setApiVersion("3.2.0");
        authDataBean.setAuthorizInfo(authDataBean2);
        authDataBean.setAuthData(authData);


        AuthApi.submitAuthData(this, authDataBean, new AuthCallback<IDAuthDataResp2>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showLoading(getString(R.string.wa_loading_default));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
            }

            @Override
            public void onSuccess(IDAuthDataResp2 response, String json, int code) {
                // Every server code is kept in resultCode; only 0 also sets authSuccess, which
                // makes resultListener report 10000 instead of that code.
                resultCode = code;
                switch (code) {
                    case 0:
                        authSuccess = true;
                        break;
                    default:
                        break;

                }
                showAuthResult(response.getResStr());

            }

            @Override
            public void onError(Call call, Exception exception) {
                // Marks the failure so that closing the network dialog reports 10004.
                networkFailed = true;
                ErrorDialogs.showNetworkError(Auth79BleActivity.this, resultListener);
            }
        });
    }


    private void showAuthResult(String result) {
        AuthResultPage authResultPage = new AuthResultPage(this);
        authResultPage.setAuth79Result(result);
        authResultPage.setBtnListener(resultListener);
        switchPage(authResultPage, true);
    }

    @Override
    public void onPageSelected(BasePage page) {
        // Maps each page to its step: card reading is step one, the code page step two, and all
        // liveness and result pages step three.
        if (page instanceof ReadIdCardBlePage) {
            getTitleBar().setStepStates(10, 11, 11);
        } else if (page instanceof InputRzmPage) {
            getTitleBar().setStepStates(11, 10, 11);
        } else if (page instanceof LvdtFailPage
                || page instanceof LvdtSuccPage
                || page instanceof AuthResultPage) {
            getTitleBar().setStepStates(11, 11, 10);
        }
    }

    @Override
    public void bindBleService() {
        super.bindBleService();
        checkPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
        bleHelper = new a_2();
        Intent intent = new Intent(this, BleDeviceService.class);
        // BIND_AUTO_CREATE creates the service if needed, but onServiceConnected runs later, so
        // cardHandle and bleState can still be null when the page first shows.
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        showBleReadPage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalls both callbacks on every return to the activity, once the service is bound.
        if (bleService != null) {
            bleService.d = scanCallback;
            bleService.b = bleCallback;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the liveness activity and 2 the Bluetooth enable prompt; any other
        // code is ignored.
        switch (requestCode) {
            case 1:
                startSlideAnimation(resultCode);
                break;
            case 2:

                if (resultCode == RESULT_OK) {
                    showMessage("蓝牙开启成功，请继续操作");
                } else if (resultCode == RESULT_CANCELED) {
                    showMessage("您已拒绝开启蓝牙，请允许开启蓝牙");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call made in bindBleService.
        unbindService(serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 读身份证
     *
     * @param cardHandle 身份证句柄
     */
    private void readIdCard(final cn.com.fri.c.a_2 cardHandle, final String cpdlNonce) {
        showLoading("读卡中，请稍候");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                com.bluetooth.b.a_2 bleIdReader = new com.bluetooth.b.a_2();
//                Base64解码
                byte[] nonce = Base64.decode(cpdlNonce, Base64.DEFAULT);
                short nonceLength = (short) nonce.length;
                com.bluetooth.a.a_2 readResult = bleIdReader.a(cardHandle, bleHelper, nonceLength, nonce);
                Logger.log("随机数：" + Arrays.toString(nonce) + "\n" +
                        "DN数据:" + readResult.a + "\n" +
                        "返回结果:" + readResult.d + "\n" +
                        "副本路经:" + readResult.b + "\n" +
                        "ID验证数据：" + Arrays.toString(readResult.c) + "\n" +
                        "长度：" + (readResult.c == null ? 0 : readResult.c.length));
                switch (readResult.d) {
                    case 0:
                    case 2:
                        authData.setIdAuthData(Base64.encodeToString(readResult.c, Base64.DEFAULT));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The original nonce string, not the decoded bytes, is passed on
                                // as the key for encrypting the entered code.
                                showInputCodePage(cpdlNonce);
                            }
                        });
                        break;
                    case 1:
                    case 3:
                        showToast("请重试");


                        break;

                }
                hideLoading();
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 退出认证
     */
    private void showExitDialog() {
        // Back or a touch outside only closes the dialog; the positive button runs cancelListener,
        // which reports a code and finishes the activity.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("是否退出认证流程？");
        confirmDialog.setPositiveListener(cancelListener);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * 蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        // Support is checked first because getDefaultAdapter returns null on devices without
        // Bluetooth.
        if (AuthUtil.isBleSupported()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter.isEnabled();
        }
        return false;
    }

    private void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer arrives in onActivityResult as request code 2, which only shows a message;
        // the search is not started again automatically.
        startActivityForResult(intent, 2);
    }
}
