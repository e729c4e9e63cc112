/*
 * Runs an identity-verification session against a Bluetooth LE terminal and walks the user through
 * five pager steps: terminal, portrait, code, mobile and ID card. After a scan and connection, it
 * sends one-byte commands in a fixed chain: 0x15 asks for the version, 0x16 for the public key,
 * 0x17 reads the ID card and 0x18 fetches the apply result. The GATT callback splits incoming
 * notifications into two shared collections: completed BasePack packets go into dataPacks under a
 * name chosen by their command byte, and single status bytes go into statusCodes. Worker threads
 * poll those collections every 250 ms until the expected packet or a status byte appears. They
 * then hand a result object to a UI-thread callback, which issues the next command or shows an
 * error, and resetFlags empties the shared state before retries. A successful apply result opens
 * AuthTermResultActivity, then closes the connection and turns Bluetooth off.
 */
package cn.zaltalor.sdk.wiiauth.authterm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import cn.zaltalor.ble.fastble.BleManager;
import cn.zaltalor.ble.fastble.conn.BleCharacterCallback;
import cn.zaltalor.ble.fastble.conn.BleGattCallback;
import cn.zaltalor.ble.fastble.data.ScanResult;
import cn.zaltalor.ble.fastble.exception.BleException;
import cn.zaltalor.ble.fastble.scan.ListScanCallback;
import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.authterm.adapter.StepPagerAdapter;
import cn.zaltalor.sdk.wiiauth.authterm.event.AuthResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.CommandResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.IndicateResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.PublicKeyResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.ReadIdCardResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.SendDataResult;
import cn.zaltalor.sdk.wiiauth.authterm.event.VersionResult;
import cn.zaltalor.sdk.wiiauth.authterm.fragment.BlePageFragment;
import cn.zaltalor.sdk.wiiauth.authterm.fragment.PortraitFragment;
import cn.zaltalor.sdk.wiiauth.authterm.fragment.IdCardFragment;
import cn.zaltalor.sdk.wiiauth.authterm.fragment.RzmFragment;
import cn.zaltalor.sdk.wiiauth.authterm.fragment.MobileFragment;
import cn.zaltalor.sdk.wiiauth.authterm.entity.BasePack;
import cn.zaltalor.sdk.wiiauth.authterm.entity.IDCardInfo;
import cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgBean;
import cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgResp;
import cn.zaltalor.sdk.wiiauth.authterm.entity.UserInfo;
import cn.zaltalor.sdk.wiiauth.base.BaseActivity;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;
import cn.zaltalor.sdk.wiiauth.senseid.FaceCapture;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;
import cn.zaltalor.sdk.wiiauth.util.Logger;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;
import cn.zaltalor.sdk.wiiauth.util.ScanRecordUtils;
import cn.zaltalor.sdk.wiiauth.widget.StepIndicator;
import cn.zaltalor.sdk.wiiauth.widget.TipDialog;
import cn.zaltalor.sdk.wiiauth.widget.UnScrollViewPager;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLayoutId, initView and initData override BaseActivity hooks; initData must find a valid URL
 * in the intent before any Bluetooth work starts.
 */
public class AuthTermActivity extends BaseActivity {

    /**
     * The URL read from the launch extras; its last path segment becomes authTermCode, and the
     * whole URL is passed on to the result page.
     */
    private String qrUrl;
    /**
     * Set only by a successful image upload (retcode 0), sent to the terminal in the user-data
     * packet, and cleared by resetSession on each fresh scan.
     */
    private String encId;
    /**
     * Returned alongside encId by the upload and handled the same way: sent in the user-data JSON
     * and cleared by resetSession.
     */
    private String signature;
    /**
     * Matched against the scan record text to pick the right terminal; when empty, scanning falls
     * back to matching the device name instead.
     */
    private String authTermCode;
    /**
     * Built once in initListeners and reused by every dialog, so each dialog's exit or retry
     * button behaves the same wherever it appears.
     */
    private View.OnClickListener exitListener, enableBtListener, retryListener, submitListener;
    private View.OnClickListener retryIdCardListener, resetIdCardListener;
    /**
     * Bound to the main looper, so the delayed scan start and every delayed command write run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BleManager bleManager;
    /**
     * Accumulates notification fragments until BasePack.receiveData reports a complete packet; it
     * is nulled after a completed packet is filed while expectingData is set, or by resetFlags.
     */
    private BasePack pendingPack;
    /**
     * Written from the GATT callback and read by the polling threads; keys are fixed names such as
     * DataVersion and DataPublicKey, so a newer packet of the same kind replaces the older one.
     */
    private ConcurrentHashMap<Object, BasePack> dataPacks;
    /**
     * Holds every status byte received, in arrival order; a copy-on-write list lets pollers
     * iterate it while the callback appends. Only resetFlags clears it, and only retryReadIdCard
     * removes single entries.
     */
    private CopyOnWriteArrayList<Byte> statusCodes;
    /**
     * Counts failed writes of the current command; each new command resets it to 0 first, giving
     * that command up to 3 resends.
     */
    private int retryCount;
    /**
     * Incremented on each successful 0x17 write and compared in onIdCardResult to decide whether a
     * failed card read may still be retried.
     */
    private int readFailCount;
    /**
     * Set on the main thread by sendPacket's chunk handler when the last chunk is written, and
     * read by sendUserInfo's waiting thread; volatile makes the change visible across threads.
     */
    private volatile boolean dataSent;
    /**
     * Gates the filing of completed packets: a packet that finishes while this is false is not
     * stored. The wait methods set it before polling, and filing or waitForVersion clears it.
     */
    private volatile boolean expectingData;


    /**
     * All five step fragments are created with the activity; their order in the pager is fixed in
     * initView.
     */
    private BlePageFragment blePageFragment = BlePageFragment.newInstance();
    private PortraitFragment portraitFragment = PortraitFragment.newInstance();
    private IdCardFragment idCardFragment = IdCardFragment.newInstance();
    private RzmFragment rzmFragment = RzmFragment.newInstance();
    private MobileFragment mobileFragment = MobileFragment.newInstance();


    private UserInfo userInfo;
    private UnScrollViewPager viewPager;
    private ImageView backIcon;
    private StepIndicator stepIndicator;
    private StepPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wa_activity_authterm;
    }

    @Override
    public void initView() {
        super.initView();
        initListeners();
        viewPager = (UnScrollViewPager) findViewById(R.id.view_pager);
        backIcon = (ImageView) findViewById(R.id.icon_back);
        stepIndicator = (StepIndicator) findViewById(R.id.step_indicator);

        // Pager index order matters: 0 terminal, 1 portrait, 2 code, 3 mobile, 4 ID card.
        // goToPage1, goToPage2, onRzmConfirmed and onMobileConfirmed jump by these indices.
        pagerAdapter = new StepPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(blePageFragment);
        pagerAdapter.addFragment(portraitFragment);
        pagerAdapter.addFragment(rzmFragment);
        pagerAdapter.addFragment(mobileFragment);
        pagerAdapter.addFragment(idCardFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollEnable(false);
        stepIndicator.setClickable(false);
        stepIndicator.setupWithViewPager(viewPager);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before leaving; confirming runs exitListener, which
                // reports 10005 and finishes.
                showTipDialog(getString(R.string.str_tips_exit_authterm), "", "", null, exitListener);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // initState must run before startBleScan, because the scan uses bleManager and
        // resetSession clears the collections that initState creates; an unusable intent reports
        // 10006 and exits without touching Bluetooth.
        if (parseIntent()) {
            initState();
            startBleScan();
        } else {
            reportError(10006);
            finish();
        }
    }

    private boolean parseIntent() {
        boolean success = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            qrUrl = bundle.getString(WaUtils.getKeyAuthtermDevice());
            // The URL is accepted only if it is non-empty, contains the expected host prefix and
            // has a slash. For "…/term/AB12" the code becomes "AB12"; for "…/term/AB12/" it is
            // still "AB12", since String.split drops trailing empty strings.
            if (!TextUtils.isEmpty(qrUrl) && qrUrl.contains("https://rz.weijing.gov.cn") && qrUrl.contains("/")) {
                String[] parts = qrUrl.split("/");
                authTermCode = parts[parts.length - 1];
                success = true;
            }
        }
        return success;
    }

    private void initState() {
        Logger.log("" + authTermCode);
        bleManager = new BleManager(this);
        dataPacks = new ConcurrentHashMap<>();
        statusCodes = new CopyOnWriteArrayList<>();
        userInfo = new UserInfo();
    }

    private void initListeners() {
        // Reports 10005 before finishing, so the caller learns that the user left.
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportError(10005);
                finish();
            }
        };

        // Request code 50 lets onActivityResult restart the scan when the user turns Bluetooth on,
        // or finish when they cancel.
        enableBtListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 50);
            }
        };

        // Restarts the whole session: startBleScan calls resetSession, closes any existing
        // connection, and the pager returns to the first step.
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBleScan();
                viewPager.setCurrentItem(0);
            }
        };

        // Attached to the ID card page in onMobileConfirmed; isFastClick drops rapid repeat taps,
        // and the bar runs from 0 to 30 over 5 s while the user data is sent.
        submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthUtil.isFastClick()) {
                    showProgress(0, 30, 5 * 1000, 1000);
                    sendUserInfo(userInfo);
                }
            }
        };

        // Lets the user try the card read again after a 0x2C status; see retryReadIdCard.
        retryIdCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryReadIdCard();
            }
        };

        // Clears the session counters and collections and stops the progress bar, but keeps the
        // Bluetooth connection open.
        resetIdCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFlags();
                hideProgress();
            }
        };
    }


    /*
    * ================ 蓝牙认证终端交互 ====================
    * */

    public void startFaceCapture() {
        // Camera and storage use request code 52. If checkPermissions returns false,
        // onRequestPermissionsResult calls this method again once both are granted; the liveness
        // screen returns under code 60.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (checkPermissions(52, permissions)) {
            startActivityForResult(new Intent(this, SilentLivenessActivity.class), 60);
        }
    }

    /**
     * 搜索终端，并进行连接
     */
    private void startBleScan() {
        // With Bluetooth off, a dialog offers exit or the system enable request; otherwise
        // scanning also needs both location permissions under request code 51.
        if (!bleManager.isBlueEnable()) {
            showTipDialog("", "",
                    "", exitListener, enableBtListener);
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

            if (checkPermissions(51, permissions)) {
                // Clears the upload results and all polled state, so leftovers from an earlier
                // attempt cannot satisfy the new waits.
                resetSession();
                int delay = 0;
                // If a scan or connection is still active, the GATT is closed first and the new
                // scan waits 1000 ms; otherwise it starts at once.
                if (bleManager.isInScanning() || bleManager.isConnectingOrConnected()) {
                    disconnectBle();
                    delay = 1000;
                }
                Logger.log("");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scan runs for at most 12 s (12 * 1000 ms). onScanning only cancels
                        // it early on the first match; the connection itself is made in
                        // onScanComplete, which checks the results again.
                        bleManager.scanDevice(new ListScanCallback(12 * 1000) {
                            @Override
                            @SuppressLint("MissingPermission")
                            public void onScanning(ScanResult result) {
                                if (result != null && !TextUtils.isEmpty(result.getDevice().getName())) {
                                    boolean contains;
                                    // Without a code, the device name is compared with "authterm"
                                    // ignoring case; with a code, the scan record converted to
                                    // text must contain it.
                                    if (TextUtils.isEmpty(authTermCode)) {
                                        contains = "authterm".equals(result.getDevice().getName().toLowerCase());
                                    } else {
                                        contains = ScanRecordUtils.bytesToString(result.getScanRecord()).contains(authTermCode);
                                    }
                                    Logger.log("扫描到设备：" + result.getDevice().getName() + ",contains:" + contains);
                                    if (contains) {
                                        bleManager.cancelScan();
                                    }
                                }

                            }

                            @Override
                            @SuppressLint("MissingPermission")
                            public void onScanComplete(ScanResult[] results) {
                                for (ScanResult result : results) {
                                    // A result matches when there is no code and the name equals
                                    // "authterm" exactly (case-sensitive here), or when its scan
                                    // record text contains the code.
                                    boolean contains = TextUtils.isEmpty(authTermCode)
                                            && "authterm".equals(result.getDevice().getName())
                                            || ScanRecordUtils.bytesToString(result.getScanRecord()).contains(authTermCode);

                                    if (contains) {
                                        Logger.log("AuthTermActivity:开始连接设备：" + authTermCode);
                                        // Connects the first matching result with autoConnect
                                        // false; the return below skips any further results and
                                        // the no-device tip.
                                        bleManager.connectDevice(result, false, new BleGattCallback() {
                                            @Override
                                            public void onConnectError(BleException exception) {
                                                Logger.log("");
                                                // Connection errors and later disconnects both offer
                                                // exit or a full rescan, since the command chain
                                                // cannot resume on a lost link.
                                                showRetryTip(getString(R.string.authterm_connect_fail_restart));
                                            }

                                            @Override
                                            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                                                Logger.log("连接成功，开始发现服务");
                                            }

                                            @Override
                                            public void onDisConnected(BluetoothGatt gatt, int status, BleException exception) {
                                                Logger.log("AuthTermActivity:连接成功之后，连接断开");
                                                showRetryTip(getString(R.string.authterm_disconnect_restart));
                                            }

                                            @Override
                                            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                                                Logger.log("AuthTermActivity:成功发现服务");
                                                // The indications must be on before any command is
                                                // written, so the chain starts only after services
                                                // are discovered.
                                                checkIndicate();
                                            }

                                            @Override
                                            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                                // The first UUID branch assembles multi-part
                                                // packets; the second records single status bytes. A
                                                // completed packet is filed by its first command
                                                // byte: 0x2A is the ID card, 0x2B the public key,
                                                // 0x2C the version and 0x31 the apply result. Other
                                                // bytes are not stored, but pendingPack is still
                                                // reset.
                                                if (characteristic.getUuid().equals(UUID.fromString(""))) {
                                                    if (pendingPack == null) {
                                                        pendingPack = new BasePack();
                                                    }
                                                    boolean finished = pendingPack.receiveData(characteristic.getValue());
                                                    if (finished && expectingData) {
                                                        Logger.log("AuthTermActivity:Pack:" + pendingPack.toString());
                                                        byte[] cmd = pendingPack.getCmd();
                                                        Logger.log("数据包接收完成：" + Arrays.toString(cmd));
                                                        switch (cmd[0]) {
                                                            case 0x2A:
                                                                dataPacks.put("DataIDCardInfo", pendingPack);
                                                                break;
                                                            case 0x2B:
                                                                dataPacks.put("DataPublicKey", pendingPack);
                                                                break;
                                                            case 0x2C:
                                                                dataPacks.put("DataVersion", pendingPack);
                                                                break;
                                                            case 0x31:
                                                                dataPacks.put("DataApplyResult", pendingPack);
                                                                break;
                                                        }
                                                        pendingPack = null;
                                                        expectingData = false;
                                                    }
                                                } else if (characteristic.getUuid().equals(UUID.fromString(""))) {
                                                    // Only the first byte of a status notification is
                                                    // kept, and it is appended so the pollers see the
                                                    // whole history for this session.
                                                    byte raw = characteristic.getValue()[0];
                                                    Logger.log("接收到的状态值：" + characteristic.getUuid().toString() + "," + raw);
                                                    statusCodes.add(raw);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                                showRetryTip(getString(R.string.authterm_no_search));
                            }
                        });
                    }
                }, delay);
            }
        }
    }

    /**
     * 检查indicate是否全部打开
     */
    private void checkIndicate() {
        // Runs on the UI thread and makes up to 3 attempts, each enabling the state indication,
        // pausing 150 ms, then enabling the data indication. A side that already succeeded is not
        // requested again, and the loop stops once both are on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean stateOn = false;
                boolean dataOn = false;
                for (int i = 0; i < 3; i++) {
                    if (!stateOn) {
                        stateOn = bleManager.indicate("",
                                "", null);
                    }
                    SystemClock.sleep(150);
                    if (!dataOn) {
                        dataOn = bleManager.indicate("",
                                "", null);
                    }

                    Logger.log("" + i + ",State:" + stateOn + ",Data:" + dataOn);
                    if (stateOn && dataOn) {
                        break;
                    }
                }
                // Reports success only if both indications were enabled; otherwise
                // onIndicateResult offers exit or a rescan.
                onIndicateResult(new IndicateResult(dataOn && stateOn));
            }
        });
    }

    public void onIndicateResult(final IndicateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!result.isSuccess()) {
                    showTipDialog(getString(R.string.authterm_indicate_fail_retry_or_exit),
                            "", "", exitListener, retryListener);
                } else {
                    // A fresh retry budget for the first command; 0x15 asks the terminal for its
                    // version and starts the command chain.
                    retryCount = 0;
                    writeCommand(new byte[]{0x15});
                }
            }
        });
    }

    /**
     * 写入指令，返回0x00时不进行处理
     */
    private void writeCommand(final byte[] command) {
        // Each write is posted 150 ms later on the main handler. Success reports the
        // characteristic's current value as the command, while failure reports the original bytes,
        // so onCommandResult can resend them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.writeDevice("",
                        "", command, new BleCharacterCallback() {
                            @Override
                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                Logger.log("写入指令成功:" + Arrays.toString(characteristic.getValue()));
                                // onCommandResult switches on the first byte of this value, so the
                                // value read back must still hold the command byte.
                                if (characteristic.getValue()[0] != 0x00) {
                                    onCommandResult(new CommandResult(true, characteristic.getValue()));
                                }
                            }

                            @Override
                            public void onFailure(BleException exception) {
                                Logger.log("" + Arrays.toString(command) + "," + exception.getDescription() + "," + exception.getCode());
                                onCommandResult(new CommandResult(false, command));
                            }

                            @Override
                            public void onInitiatedResult(boolean result) {

                            }
                        });
            }
        }, 150);
    }

    public void onCommandResult(final CommandResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] cmd = result.getCommand();
                // Null commands and commands starting with 0x00 are ignored, matching the filter
                // in writeCommand's success callback.
                if (cmd != null && cmd[0] != 0x0) {
                    if (!result.isSuccess()) {
                        // Failed writes are resent while retryCount is 0, 1 or 2, so a command is
                        // written at most 4 times before the failure is shown.
                        if (retryCount < 3) {
                            writeCommand(cmd);
                            retryCount++;
                            Logger.log("" + retryCount);
                        } else {
                            dismissLoading();
                            // Failures of 0x15 or 0x16 happen during connection setup, so they
                            // offer a full rescan; later commands clear the session state and show
                            // an error tip instead.
                            switch (cmd[0]) {
                                case 0x15:
                                case 0x16:
                                    showRetryTip(getString(R.string.authterm_cmd_send_fail_restart));
                                    break;
                                default:
                                    showErrorAndReset(getString(R.string.authterm_cmd_send_fail_retry));
                                    break;
                            }
                        }
                    } else {
                        // 指令发送成功；并等待数据返回。
                        switch (cmd[0]) {
                            // 请求终端版本
                            case 0x15:
                                // expectingData must be set before polling, or the version packet
                                // would arrive without being filed and the wait would time out.
                                expectingData = true;
                                waitForVersion();
                                break;
                            // 请求公钥
                            case 0x16:
                                Logger.log("发送公钥指令成功，准备接收公钥。。。");
                                expectingData = true;
                                // The public-key wait does not start here; it starts in
                                // onPortraitCaptured, and the key packet is filed into dataPacks
                                // meanwhile.
                                blePageFragment.finishStep();
                                goToPage1();
                                break;
                            // 读取身份证
                            case 0x17:
                                // Counts each card-read attempt the terminal accepted;
                                // onIdCardResult allows a retry dialog only while this stays below
                                // 2.
                                readFailCount++;
                                waitForIdCard();
                                break;
                            // 请求申请结果
                            case 0x18:
                                // The bar moves from 88 to 98 while the apply result is awaited.
                                showProgress(88, 98, 500, 500);
                                waitForApplyResult();
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 等待版本信息，12秒钟
     */
    private void waitForVersion() {
        // Polls 48 times at 250 ms, about 12 s. A 0x29 status gives build -2 (unsupported). A
        // valid DataVersion packet is parsed for build and version, and no packet in time leaves
        // build at -1 (timeout).
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("");
                int build = -1; // -1:超时；-2：不支持；
                String version = "";
                int times = 0;
                while (times < 48) {
                    if (hasAckCode(statusCodes)) {
                        build = -2;
                        break;
                    }
                    BasePack basePack = dataPacks.get("DataVersion");
                    if (isPackValid(basePack)) {
                        // Set to -1 before parsing, so malformed JSON is reported as a timeout
                        // rather than as a valid version.
                        build = -1;
                        try {
                            byte[] data = basePack.getSubFirData();
                            JSONObject object = JSONObjectInstrumentation.init(new String(data));
                            build = object.getInt("build");
                            version = object.getString("version");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            version = "";
                        }
                        break;
                    }
                    SystemClock.sleep(250);
                    times++;
                }
                // Cleared so that data packets arriving after this wait are not filed until the
                // next step sets the flag again.
                expectingData = false;
                VersionResult result = new VersionResult(build, version);
                result.setUnsupported(build == -2);
                result.setTimeout(build == -1);
                onVersionResult(result);
            }
        });
        thread.start();
    }

    public void onVersionResult(final VersionResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The thread can finish after the activity has closed; the check avoids showing
                // dialogs or writing commands then.
                if (!isActivityGone()) {
                    // 处理终端不支持的异常流程
                    if (result.isUnsupported() || result.isTimeout()) {
                        // Unsupported terminals and timeouts get the same rescan prompt; otherwise
                        // 0x16 requests the public key with a fresh retry budget.
                        showRetryTip(getString(R.string.authterm_connect_fail_restart));
                    } else {
                        retryCount = 0;
                        writeCommand(new byte[]{0x16});
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode:" + requestCode + " resultCode:" + resultCode);
        // Code 50 is the Bluetooth enable request and 60 the liveness capture; any other result
        // code for 50 is ignored.
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                startBleScan();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 60) {
            if (resultCode == RESULT_OK) {
                // The captured image is read from FaceCapture, not from the result intent; a
                // missing image counts as a failed capture.
                byte[] des = FaceCapture.getResultImage();
                if (des == null) {
                    onPortraitFailed();
                } else {
                    onPortraitCaptured(des);
                }
            } else {
                onPortraitFailed();
            }
        }
    }

    private void onPortraitCaptured(byte[] portrait) {
        Logger.log("人像采集成功");
        portraitFragment.onCaptureSuccess();
        // The portrait is stored before the key wait, because onPublicKeyResult uploads it
        // together with the key.
        userInfo.setPortrait(portrait);
        waitForPublicKey();
    }

    private void onPortraitFailed() {
        Logger.log("人像采集失败");
        // Only the fragment is told; this method starts no new capture.
        portraitFragment.onCaptureFail();
    }


    private void waitForPublicKey() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("");
                boolean success = false;
                boolean noKey = true;
                boolean unInTimes = false;
                int times = 0;
                // Polls 80 times at 250 ms, about 20 s. Each pass checks the status bytes before
                // the packet, so a status byte wins even if a key packet was also filed.
                while (times < 20 * 4) {
                    for (Byte b : statusCodes) {
                        // A 0x29 status means rejected; a 0x2A status also stops the wait, but as
                        // a plain failure. For example, statusCodes [0x2A] gives timeout false,
                        // rejected false and received false.
                        if (b == 0x29) {
                            noKey = false;
                            unInTimes = true;
                            break;
                        } else if (b == 0x2A) {
                            noKey = false;
                            break;
                        }
                    }

                    if (noKey) {
                        BasePack basePack = dataPacks.get("DataPublicKey");
                        // 如果超过时间未获取到数据，则认为是获取失败
                        if (isPackValid(basePack)) {
                            noKey = false;
                            success = true;
                            break;
                        }
                        SystemClock.sleep(250);
                        times++;
                    } else {
                        success = false;
                        break;
                    }
                }
                Logger.log("" + success + "," + times + "/" + 80);
                final PublicKeyResult result = new PublicKeyResult();
                // noKey stays true only if neither status byte nor packet appeared within the 80
                // passes, which marks the result as a timeout.
                result.setTimeout(noKey);
                result.setRejected(unInTimes);
                result.setReceived(success);
                // The key is attached only on clean success, so every failure path leaves
                // getPublicKey null.
                if (!noKey && !unInTimes && success) {
                    BasePack basePack = dataPacks.get("DataPublicKey");
                    result.setPublicKey(basePack == null ? null : basePack.getSubFirData());
                }
                Logger.log("发送公钥结果事件：" + success);
                // Delivery is posted on the main handler 200 ms later; onPublicKeyResult still
                // re-enters the UI thread itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPublicKeyResult(result);
                    }
                }, 200);
            }
        });

        thread.start();
    }

    public void onPublicKeyResult(final PublicKeyResult result) {
        if (!isActivityGone()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error text is chosen in the same order as this test, so a rejected
                    // result is reported as such even when it also lacks a key.
                    if (result.isRejected() || result.isTimeout() || !result.isReceived() || result.getPublicKey() == null) {
                        String errorText = "";
                        if (result.isRejected()) {
                            errorText = "";
                        } else if (result.isTimeout()) {
                            errorText = "";
                        } else if (!result.isReceived()) {
                            errorText = "";
                        } else if (result.getPublicKey() == null) {
                            errorText = "";
                        }
                        String tips = getString(R.string.authterm_process_data_fail_restart_format, errorText);
                        showErrorDialog(tips);
                    } else {
                        // 上传图片以及公钥
                        Logger.log("使用接口上传图片以及公钥...20000");
                        PutLdImgBean bean = new PutLdImgBean();
                        // Base64.DEFAULT inserts line breaks every 76 characters, so the uploaded
                        // image string contains newlines.
                        String img = Base64.encodeToString(userInfo.getPortrait(), Base64.DEFAULT);
                        bean.setImage(img);
                        bean.setEncpk(result.getPublicKey());
                        AuthApi.putLdImg(this, bean, new AuthCallback<PutLdImgResp>() {
                            @Override
                            public void onSuccess(PutLdImgResp response, String requestId, int code) {
                                if (!isActivityGone()) {
                                    dismissLoading();
                                    int retcode = response.getRetcode();
                                    Logger.log("上传图片公钥完成..." + retcode);
                                    // A nonzero retcode ends the session through an error dialog
                                    // whose only button exits; only retcode 0 stores encId and the
                                    // signature and moves to the code page.
                                    if (retcode != 0) {
                                        String tipText = getString(R.string.authterm_img_upload_fail, retcode);
                                        showErrorDialog(tipText);
                                    } else {
                                        encId = response.getEncid();
                                        signature = response.getSig();
                                        goToPage2();
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                e.printStackTrace();
                                if (!isActivityGone()) {
                                    dismissLoading();
                                    // Network failures also end in the single-button exit dialog,
                                    // not a retry.
                                    showErrorDialog(getString(R.string.authterm_upload_img_timeout_retry));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void goToPage1() {
        // new Handler() binds to the calling thread's looper; callers run on the UI thread, so the
        // page changes 500 ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, 500);
    }

    private void goToPage2() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 2 is the code page, reached only after the upload returned encId and the
                // signature.
                viewPager.setCurrentItem(2);
            }
        }, 500);
    }

    public void onRzmConfirmed() {
        // The code is copied from the fragment before the mobile page (index 3) appears, so later
        // edits there are not picked up.
        userInfo.setRzm(rzmFragment.getRzm());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(3);
            }
        }, 500);
    }

    public void onMobileConfirmed() {
        // The submit listener is set before the ID card page is shown, so its button starts
        // sendUserInfo.
        idCardFragment.setSubmitListener(submitListener);
        userInfo.setMobile(mobileFragment.getMobile());
        userInfo.setIdentifyCode(mobileFragment.getIdentifyCode());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(4);
            }
        }, 500);
    }


    /**
     * 发送用户数据
     */
    private void sendUserInfo(UserInfo userInfo) {
        // The JSON carries the upload's image id and signature, the mobile number and the code,
        // with ignore_rzm false; it becomes the payload of a BasePack with command byte 0x29,
        // which comPack frames before sending.
        JSONObject object = new JSONObject();
        try {
            object.put("img_id", encId);
            object.put("", signature);
            object.put("", userInfo.getMobile());
            object.put("auth_code", userInfo.getRzm());
            object.put("ignore_rzm", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BasePack pack = new BasePack(new byte[]{0x29}, JSONObjectInstrumentation.toString(object).getBytes());
        pack.comPack();
        Logger.log("发送用户数据：" + pack.getPack().length);
        boolean result = sendPacket(pack.getPack());
        // False means the leading 0x00 write or the single short write was not started, so the
        // session state is cleared and an error is shown at once.
        if (!result) {
            showErrorAndReset(getString(R.string.authterm_send_data_fail_retry));
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int times;
                    Logger.log("等待发送完成...");
                    // Waits up to 40 passes of 250 ms (10 s) for dataSent, and stops quietly if
                    // the activity closes or the thread is interrupted.
                    for (times = 0; times < 40; times++) {
                        if (isActivityGone()) {
                            return;
                        }
                        if (dataSent) {
                            break;
                        }
                        SystemClock.sleep(250);
                    }
                    Logger.log("" + dataSent + "," + times + "/" + 40);
                    onSendDataResult(new SendDataResult(dataSent));
                }
            });
            thread.start();
        }
    }

    public void onSendDataResult(final SendDataResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!result.isSuccess()) {
                    showErrorAndReset(getString(R.string.authterm_send_data_timeout_fail));
                } else {
                    // Once the data has been sent, the flow goes straight to waiting for the ID
                    // card packet; no 0x17 is written on this path.
                    waitForIdCard();
                }
            }
        });
    }

    private void waitForIdCard() {
        // The bar runs from 30 to 68 over 36 s; expectingData is set so the card packet will be
        // filed.
        showProgress(30, 68, 36 * 1000, 1000);
        expectingData = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("");
                byte flag = -1;
                boolean found = false;
                int timeout = 1000 * 60;
                int times = 0;
                // 60000 / 250 = 240 passes, about 60 s. The first of 0x29, 0x2B or 0x2C in arrival
                // order ends the wait with that value, a valid DataIDCardInfo packet gives 0, and
                // a timeout leaves -1.
                while (times < timeout / 250) {
                    if (isActivityGone()) {
                        return;
                    }
                    for (Byte code : statusCodes) {
                        switch (code) {
                            case 0x29:
                                flag = code;
                                found = true;
                                break;
                            case 0x2B:
                                flag = code;
                                found = true;
                                break;
                            case 0x2C:
                                flag = code;
                                found = true;
                                break;
                        }
                        if (found) break;
                    }
                    if (found) break;
                    BasePack basePack = dataPacks.get("DataIDCardInfo");
                    if (isPackValid(basePack)) {
                        flag = 0;
                        break;
                    }
                    SystemClock.sleep(250);
                    times++;
                }
                Logger.log("" + flag + "," + times + "/" + timeout / 250);
                onIdCardResult(new ReadIdCardResult(flag));
            }
        });
        thread.start();
    }

    public void onIdCardResult(final ReadIdCardResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (result.getState()) {
                    // 0x29 and 0x2B end the attempt with an error and clear the session state;
                    // 0x2C may offer another read.
                    case 0x29:
                        showErrorAndReset(getString(R.string.authterm_other_read_idcard_fail, ""));
                        break;
                    case 0x2B:
                        showErrorAndReset(getString(R.string.authterm_other_read_idcard_fail, ""));
                        break;
                    case 0x2C:
                        // readFailCount counts accepted 0x17 writes, and the first read comes from
                        // sendUserInfo with the count at 0. The first failure (count 0) and the
                        // second (count 1) offer the retry dialog; after the second retry the
                        // count is 2, so the third failure is final.
                        if (readFailCount >= 2) {
                            showErrorAndReset(getString(R.string.authterm_read_idcard_fail));
                        } else {
                            showTipDialog(getString(R.string.authterm_read_idcard_fail_put_into_specified_area),
                                    "", "",
                                    resetIdCardListener, retryIdCardListener);
                            hideProgress();
                        }
                        break;
                    case 0:
                        BasePack basePack = dataPacks.get("DataIDCardInfo");
                        // State 0 is produced only after isPackValid passed for this key; a null
                        // parse result still counts as an error.
                        IDCardInfo info = AuthUtil.parseIdCardInfo(new String(basePack.getSubFirData()));
                        if (info == null) {
                            showErrorAndReset(getString(R.string.authterm_idcard_info_parse_exception));
                            return;
                        }
                        userInfo.setName(info.getName());
                        userInfo.setIdStartDate(info.getId_start_date());
                        userInfo.setIdEndDate(info.getId_end_date());
                        userInfo.setIdNum(info.getIdnum());
                        // The bar moves from 75 to 85, then 0x18 asks the terminal for the apply
                        // result.
                        showProgress(75, 85, 500, 500);
                        requestIdCardInfo();
                        break;
                    default:
                        showErrorAndReset(getString(R.string.authterm_read_idcard_timeout));
                        break;
                }
            }
        });
    }


    private void requestIdCardInfo() {
        // Fresh retry budget for 0x18; onCommandResult starts waitForApplyResult once the write
        // succeeds.
        retryCount = 0;
        writeCommand(new byte[]{0x18});
    }

    private void waitForApplyResult() {
        expectingData = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("");
                int flag = -1;
                // 45000 / 250 = 180 passes, about 45 s. A 0x29 status sets -2 and a valid packet
                // sets 0. Since the packet is checked second, a pass that sees both ends with 0.
                int timeout = 1000 * 45;
                int times = 0;

                while (times < timeout / 250) {
                    if (isActivityGone()) {
                        return;
                    }
                    if (hasAckCode(statusCodes)) {
                        flag = -2;
                    }

                    BasePack basePack = dataPacks.get("DataApplyResult");
                    if (isPackValid(basePack)) {
                        flag = 0;
                    }

                    if (flag != -1) break;
                    SystemClock.sleep(250);
                    times++;
                }
                Logger.log("" + times + "/" + timeout / 250 + "," + flag);
                AuthResult result = new AuthResult();
                result.setException(flag == -2);
                result.setTimeout(flag == -1);
                result.setSuccess(flag == 0);
                onApplyResult(result);
            }
        });
        thread.start();
    }

    public void onApplyResult(final AuthResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is filled to 100 whatever the outcome; -2 shows the flow-exception
                // message, while a timeout shows its own message.
                showProgress(100, 100, 500, 500);
                if (!result.isSuccess()) {
                    if (result.isException()) {
                        showErrorAndReset(getString(R.string.authterm_flow_exception_restart));
                    } else {
                        showErrorAndReset(getString(R.string.authterm_wait_auth_result_timeout));
                    }
                } else {
                    parseApplyResult();
                }
            }
        });
    }

    private void parseApplyResult() {
        // parseApplyResult runs only after onApplyResult saw success, which required a valid
        // DataApplyResult packet.
        BasePack basePack = dataPacks.get("DataApplyResult");
        byte[] data = basePack.getSubFirData();
        String result = new String(data);
        boolean success;
        String qrToken1;
        try {
            JSONObject object = JSONObjectInstrumentation.init(result);
            // The payload must hold a boolean "success" and a string "result"; a missing key or
            // bad JSON clears the session state and shows an error.
            success = object.getBoolean("success");
            qrToken1 = object.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorAndReset(getString(R.string.authterm_occur_exception, ""));
            return;
        }

        // The result page is started first; it calls finish, and the disconnect and Bluetooth
        // shutdown follow here, then again in onDestroy, where the null and enabled checks skip
        // repeated work.
        openResultPage(success, qrToken1, qrUrl);
        disconnectBle();
        disableBluetooth();
    }

    private void openResultPage(boolean result, String qrToken, String qrUrl) {
        // The result screen reads "data" (success flag), "data_2" (the result string) and "data_3"
        // (the original URL); finishing keeps the back stack from returning here.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, AuthTermResultActivity.class);
        bundle.putBoolean("data", result);
        bundle.putString("data_2", qrToken);
        bundle.putString("data_3", qrUrl);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void disableBluetooth() {
        // Bluetooth is turned off only if it is on, so the toast appears once even though this
        // runs from both parseApplyResult and onDestroy.
        if (bleManager != null && bleManager.isBlueEnable()) {
            bleManager.disableBluetooth();
            showToast("蓝牙已正常关闭");
        }
    }

    private void retryReadIdCard() {
        if (statusCodes != null) {
            // Removing the 0x2C byte stops the next waitForIdCard from ending at once on the old
            // failure. The cast to Byte selects List.remove(Object), which drops the first
            // matching element, rather than remove(int index).
            if (statusCodes.contains((byte) 0x2C)) {
                boolean removed = statusCodes.remove((Byte) (byte) 0x2C);
                Logger.log("remove read fail state:" + removed);
            }
        }
        retryCount = 0;
        // The retry budget is reset and 0x17 is written; on success onCommandResult increments
        // readFailCount and starts a new card wait.
        writeCommand(new byte[]{0x17});
    }

    /*
    * =========== 数据通讯 =============
    * */

    /**
     * 发送数据，使用Handler发送
     */
    public boolean sendPacket(final byte[] packet) {
        boolean result = false;
        // A single 0x00 byte is written first; if that write is not started, nothing else is sent
        // and the method returns false.
        boolean writeStatus = bleManager.writeDevice("",
                "", new byte[]{0x0}, null);
        if (writeStatus) {
            Logger.log("" + packet.length + "" + packet.length / 20);
            // Packets of 20 bytes or fewer go out in one write, and that write's start status is
            // returned.
            if (packet.length <= 20) {
                result = bleManager.writeDevice("",
                        "", packet, null);
            } else {
                // Longer packets are sent in 20-byte chunks by a main-looper Handler whose message
                // what is the chunk index. Each successful write posts the next index, so chunks
                // go out strictly one after another; true is returned as soon as the chain starts.
                new Handler(getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        final Handler target = msg.getTarget();
                        final int index = msg.what;
                        // Full chunks use indices 0 to length/20 - 1. For a 45-byte packet,
                        // indices 0 and 1 send bytes 0 to 39.
                        if (index <= packet.length / 20 - 1) {
                            byte[] temp = new byte[20];
                            System.arraycopy(packet, index * 20, temp, 0, 20);

                            bleManager.writeDevice("",
                                    "", temp, new BleCharacterCallback() {
                                        @Override
                                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                            target.sendEmptyMessage(index + 1);
                                        }

                                        @Override
                                        public void onFailure(BleException exception) {
                                            // A failed chunk is sent again under the same index
                                            // after a 100 ms pause.
                                            SystemClock.sleep(100);
                                            target.sendEmptyMessage(index);
                                        }

                                        @Override
                                        public void onInitiatedResult(boolean result) {

                                        }
                                    });
                            return;
                        }
                        // The index equal to length/20 sends the remainder. For 45 bytes, index 2
                        // sends the last 5 bytes from offset 40, and its success posts index 3.
                        if (index == packet.length / 20) {
                            final int remain = packet.length % 20;
                            Logger.log("最后一次发送数据，数据长度:" + remain);
                            if (remain > 0) {
                                byte[] temp = new byte[remain];
                                System.arraycopy(packet, packet.length - remain, temp, 0, remain);
                                bleManager.writeDevice("",
                                        "", temp, new BleCharacterCallback() {
                                            @Override
                                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                                target.sendEmptyMessage(index + 1);
                                            }

                                            @Override
                                            public void onFailure(BleException exception) {
                                            }

                                            @Override
                                            public void onInitiatedResult(boolean result) {

                                            }
                                        });
                            } else if (remain == 0) {
                                // When the length is a multiple of 20 (for example 40 bytes,
                                // indices 0 and 1), nothing remains, so index 2 marks the send
                                // complete at once.
                                dataSent = true;
                            }
                        } else if (index > packet.length / 20) {
                            Logger.log("最后一次数据发送完毕");
                            dataSent = true;
                        }
                    }
                }.sendEmptyMessageDelayed(0, 150);
                result = true;
            }
        }
        return result;
    }


    /**
     * =======================   辅助方法 ========================
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("requestCode:" + requestCode);
        if (requestCode == 51) {
            // Both requested permissions must be granted; fewer than two results counts as a
            // denial. In the denial dialog, confirming opens the app settings and cancelling runs
            // retryListener.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startBleScan();
            } else {
                TipDialog dialog = new TipDialog(this);
                dialog.setMessage("搜索附近网证机需要\\\"获取位置\\\"权限，请到【设置】中开启该权限，以进行下一步操作。");
                dialog.setCancelText("");
                dialog.setConfirmText("");
                dialog.setCancelListener(retryListener);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthUtil.openAppSettings(AuthTermActivity.this);
                    }
                });
                dialog.show();
            }
        } else if (requestCode == 52) {
            // Mirrors the location case for the camera request: with both granted,
            // startFaceCapture is retried and now goes straight to capture.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startFaceCapture();
            } else {
                TipDialog dialog = new TipDialog(this);
                dialog.setMessage("人像采集需要\\\"获取拍照\\\"权限，请到【设置】中开启该权限，以进行下一步操作。");
                dialog.setCancelText("");
                dialog.setConfirmText("");
                dialog.setCancelListener(retryListener);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthUtil.openAppSettings(AuthTermActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }

    private boolean isPackValid(BasePack pack) {
        // A packet counts as received only if it exists, has non-empty framed bytes, and its first
        // sub-data is non-null and non-empty.
        return pack != null && pack.getPack().length != 0 && pack.getSubFirData() != null && pack.getSubFirData().length != 0;
    }

    private boolean isActivityGone() {
        // The polling threads use this to stop early; it also checks the current thread's
        // interrupt flag, not just the activity state.
        boolean interrupted = Thread.currentThread().isInterrupted();
        return isFinishing() || isDestroyed() || interrupted;
    }

    /**
     * Returns true if any status byte is 0x29; a null list also counts as true, so a wait stops
     * rather than polling missing state.
     */
    private boolean hasAckCode(List<Byte> data) {
        boolean flag = false;

        if (data != null) {
            for (Byte b : data) {
                if (b == 0x29) {
                    flag = true;
                    break;
                }
            }
        } else {
            flag = true;
        }

        return flag;
    }

    private void showRetryTip(String tip) {
        // Offers exit (code 10005) or a full rescan from the first page.
        showTipDialog(tip, "", "", exitListener, retryListener);
    }

    private void showErrorDialog(String text) {
        // A single-button dialog whose button runs exitListener, so every error shown this way
        // ends the activity.
        TipDialog dialog = new TipDialog(this);
        dialog.setMessage(text);
        dialog.setConfirmText("");
        dialog.setConfirmListener(exitListener);
        dialog.setSingleButton();
        dialog.show();
    }

    private void showErrorAndReset(final String text) {
        // State is cleared on the calling thread and only the dialog is posted to the UI thread.
        // The Bluetooth connection stays open; only the counters and collections are reset.
        resetFlags();
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorTip(text);
            }
        });
    }

    private void resetSession() {
        // Unlike resetFlags, this also drops the upload results, so it is called only when a new
        // scan begins.
        encId = null;
        signature = null;
        resetFlags();
    }

    private void resetFlags() {
        // Clears everything the pollers read, so stale packets or status bytes cannot end a later
        // wait early; encId and signature are kept.
        readFailCount = 0;
        retryCount = 0;
        expectingData = false;
        pendingPack = null;
        statusCodes.clear();
        dataPacks.clear();
        dataSent = false;
    }

    private void hideProgress() {
        // The progress calls act only while the ID card page is visible; elsewhere they do
        // nothing.
        if (idCardFragment != null && idCardFragment.isVisible()) {
            idCardFragment.stopProgress();
        }
    }

    private void showProgress(int start, int stop, long duration, int period) {
        if (idCardFragment != null && idCardFragment.isVisible()) {
            idCardFragment.startProgress(start, stop, duration, period);
        }
    }

    private void disconnectBle() {
        // Closing the GATT ends the link; the second null check repeats the first.
        if (bleManager != null) {
            Logger.log("主动调用断开连接");
            if (bleManager != null) {
                bleManager.closeBluetoothGatt();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy closes the connection and turns Bluetooth off, including after the result
        // page opens.
        disconnectBle();
        disableBluetooth();
    }

    @Override
    public void onBackPressed() {
        // Back works like the back icon: it asks before exiting and reports 10005 only if the user
        // confirms.
        showTipDialog(getString(R.string.str_tips_exit_authterm), "", "", null, exitListener);
    }

    private void reportError(int code) {
        // Codes come from the callers: 10006 when the intent has no usable URL and 10005 when the
        // user confirms exit.
        AuthUtil.sendResult(code);
    }
}
