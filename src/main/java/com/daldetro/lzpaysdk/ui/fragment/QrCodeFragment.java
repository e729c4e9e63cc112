/*
 * Shows a wallet payment barcode and QR code, and lets the user pick a pay way and bank account
 * and enter a six-digit password on an in-screen keypad. onViewCreated builds the widgets and an
 * AMQP connection factory, then asks the presenter to bind the card with the access token. The
 * presenter answers through the WalletView callbacks: showUserInfo stores the user and submits it,
 * showMessage draws the codes and starts a repeating 60-second resubmit, and showError switches
 * between the normal and abnormal wallet views. showNotice opens a per-wallet queue on a
 * background executor whose messages trigger a password prompt, a refresh or a web page. Queue
 * fields are shared by the UI thread and executor tasks that lock on the fragment, and onDestroy
 * closes them and stops the executor.
 */
package com.daldetro.lzpaysdk.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alibaba.fastjson.JSON;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.contract.WalletContract;
import com.daldetro.lzpaysdk.presenter.WalletPresenter;
import com.daldetro.lzpaysdk.util.BarcodeUtils;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.util.DeviceIdUtils;
import com.daldetro.lzpaysdk.util.PrefsHelper;
import com.daldetro.lzpaysdk.util.SchemeUrlBuilder;
import com.daldetro.lzpaysdk.util.UiUtils;
import com.daldetro.lzpaysdk.data.bean.wallet.BankType;
import com.daldetro.lzpaysdk.data.bean.wallet.MqMessageInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.UserInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;
import com.daldetro.lzpaysdk.ui.activity.wallet.LzWalletActivity;
import com.daldetro.lzpaysdk.ui.adapter.BankTypeAdapter;
import com.daldetro.lzpaysdk.ui.adapter.KeyBoardAdapter;
import com.daldetro.lzpaysdk.ui.adapter.PasswordAdapter;
import com.daldetro.lzpaysdk.view.SquareImageView;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.mivaro.epafusion.EpaFusionProxyForPaycode;
import com.mivaro.epafusion.payment.EpaFusionContainerFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QrCodeFragment extends Fragment
                implements View.OnClickListener, WalletContract.WalletView {

    /**
     * Set only through setPresenter; onViewCreated constructs a WalletPresenter with this view but
     * keeps no reference, so every presenter call here depends on that callback having run.
     */
    public WalletContract.WalletPresenter presenter;
    /**
     * Configured once in onViewCreated; showNotice opens connections from it.
     */
    ConnectionFactory mqFactory;
    /**
     * Opened in showNotice and cleared by closeMq, MqCloseTask or a wallet-id change; executor
     * tasks touch it while holding the fragment's lock.
     */
    Connection mqConnection;
    /**
     * Created from mqConnection and used to declare, consume and delete the per-wallet queue.
     */
    Channel mqChannel;
    private String accessToken;
    /**
     * Null until showUserInfo runs; submitUserInfo skips while it is null, but the click handlers
     * that build scheme URLs read its fields directly.
     */
    UserInfo userInfo;

    private ImageView backView;
    private PercentRelativeLayout nanjingLayout;
    private PercentRelativeLayout suningLayout;
    private PercentRelativeLayout suningContentLayout;
    private TextView moreText;
    private ImageView moreArrow;
    private View moreView;
    /**
     * Selected pay way, 0, 1 or 2, restored from and saved to the "wallet_pay_way" preference; it
     * indexes bankIcons, so other values make setBankIcon throw.
     */
    int payWay;

    private SquareImageView qrCodeView;
    private ImageView barCodeView;
    private TextView warningText;

    private ImageView walletIcon;
    private TextView walletText;
    private ImageView walletArrow;
    private AVLoadingIndicatorView loadingView;

    private ImageView walletAbnormalIcon;
    private TextView walletAbnormalText;
    private Button goWalletButton;

    /**
     * Rows shown and hidden together by setMoreExpanded.
     */
    private List<View> moreViews = new ArrayList<>();
    private boolean moreExpanded = false;

    private ImageView njBankSelect;
    private ImageView snBankSelect;

    /**
     * Index 0 is the nanjing tick and index 1 the suning tick; showSelectedBank maps pay way 0 to
     * index 0 and pay way 2 to index 1.
     */
    private List<ImageView> bankSelectIcons = new ArrayList<>();

    /**
     * One icon per pay way, indexed by payWay: 0, 1, 2.
     */
    private int[] bankIcons = {
            R.mipmap.lz_nj_bank,
            R.mipmap.lz_yl_bank,
            R.mipmap.lz_sn_bank
    } ;

    private BankTypeAdapter bankTypeAdapter;
    /**
     * Copy of the list last given to the adapter, so item clicks can read accType by position.
     */
    List<BankType> bankTypes = new ArrayList<>();
    private RecyclerView payWayRecycler;

    private PercentRelativeLayout payWayLayout;
    /**
     * Mirrors the pay-way panel's visibility; changed only by setPayWayVisible.
     */
    public boolean payWayVisible = false;

    private ImageView payBackView;

    private PercentRelativeLayout passwordLayout;
    private RecyclerView passwordRecycler;
    private ImageView passwordBackView;
    private TextView forgetPasswordText;

    PasswordAdapter passwordAdapter;
    /**
     * Digits typed so far, 0 to 6 entries; the adapter draws from this same list, so each change
     * is followed by notifyDataSetChanged. Both presenter responses clear it.
     */
    List<Integer> inputPassword = new ArrayList<>();
    /**
     * Six placeholders, 0 to 5, one per password cell.
     */
    private List<Integer> passwordDigits = new ArrayList<>();

    private RecyclerView keyBoardRecycler;
    private KeyBoardAdapter keyBoardAdapter;
    private ImageView bankNameIcon;
    /**
     * Twelve placeholders, 0 to 11, one per keypad key in a 3-by-4 grid.
     */
    private List<Integer> keyboardDigits = new ArrayList<>();

    public boolean passwordVisible = false;

    /**
     * Views shown only while walletStatus is NORMAL; showError hides them otherwise.
     */
    private List<View> walletViews = new ArrayList<>();

    /**
     * Starts as NORMAL and is set by showError; onResume refreshes only while it is NORMAL.
     */
    private WalletStatus walletStatus = WalletStatus.NORMAL;
    /**
     * Chooses which presenter call a completed password triggers: a pay check or opening the pay
     * code.
     */
    Password passwordMode = Password.PAY_CHECK;

    /**
     * Last code drawn by showMessage; it is sent with recharge when pay way 0 passes its password
     * check.
     */
    String qrContent = "";

    /**
     * Wallet id whose queue is being consumed; empty means no queue is open. showNotice and
     * MqCloseTask compare against it.
     */
    String queueName = "";

    /**
     * Runs the blocking queue work off the UI thread; it is shut down in onDestroy, and showNotice
     * checks that before submitting.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment.
     */
    public Handler handler = new Handler();

    /**
     * Submits the user info and reschedules itself, so once posted it repeats every 60 seconds
     * until the handler's callbacks are removed.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitUserInfo();
                    scheduleRefresh();
                }
            });
        }
    };

    /**
     * Ensures showMessage starts the refresh cycle only for the first code; later codes rely on
     * refreshRunnable rescheduling itself.
     */
    private boolean firstQrCode = true;
    /**
     * Lets onResume tell a return from onPause apart from the first resume, which must not
     * refresh.
     */
    private boolean paused = false;
    /**
     * Keeps initSuningSdk to a single run, however often showSuningContent is called.
     */
    private boolean sdkInitialized = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lz_fragment_qrcode, container, false);
        // getArguments() is dereferenced directly, so the fragment must be created with arguments;
        // an empty token is handled at the end of onViewCreated.
        accessToken = getArguments().getString("accessToken");
        new StringBuilder("accessToken:").append(accessToken);
        DebugLog.logKeyOnce();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is expected to register itself through setPresenter; nothing here keeps
        // the new object.
        new WalletPresenter(this);

        // Restored pay way; used straight away as an index into bankIcons.
        payWay = PrefsHelper.getInt2("wallet_pay_way");

        backView = view.findViewById(R.id.iv_wallet_back);
        backView.setOnClickListener(this);

        nanjingLayout = view.findViewById(R.id.rl_nanjing);
        suningLayout = view.findViewById(R.id.rl_suning);
        suningContentLayout = view.findViewById(R.id.rl_suning_content);
        nanjingLayout.setOnClickListener(this);
        suningLayout.setOnClickListener(this);

        moreView = view.findViewById(R.id.view_more);
        moreText = view.findViewById(R.id.tv_more);
        moreArrow = view.findViewById(R.id.iv_more_arrow);
        moreText.setOnClickListener(this);
        moreArrow.setOnClickListener(this);

        moreViews.add(nanjingLayout);
        moreViews.add(suningLayout);
        moreViews.add(moreView);

        njBankSelect = view.findViewById(R.id.iv_bank_select_nj);
        snBankSelect = view.findViewById(R.id.iv_bank_select_sn);
        bankNameIcon = view.findViewById(R.id.iv_bank_name);
        bankSelectIcons.add(njBankSelect);
        bankSelectIcons.add(snBankSelect);
        showSelectedBank(payWay);
        setBankIcon(payWay);

        // Pay way 2 also needs its embedded content shown, which selectPayWay does. Its refresh
        // sends nothing yet, because userInfo is still null, but it does queue the first 60-second
        // resubmit.
        if (payWay == 2) {
            selectPayWay(2);
        }

        barCodeView = view.findViewById(R.id.iv_bar_code);
        warningText = view.findViewById(R.id.tv_warning);
        qrCodeView = view.findViewById(R.id.iv_qr_code);

        walletIcon = view.findViewById(R.id.iv_icon_wallet);
        walletText = view.findViewById(R.id.tv_wallet);
        walletArrow = view.findViewById(R.id.iv_wallet_arrow);
        walletText.setOnClickListener(this);
        walletArrow.setOnClickListener(this);
        walletViews.add(barCodeView);
        walletViews.add(warningText);
        walletViews.add(qrCodeView);
        walletViews.add(walletIcon);
        walletViews.add(walletText);
        walletViews.add(walletArrow);

        walletAbnormalIcon = view.findViewById(R.id.iv_wallet_abnormal);
        walletAbnormalText = view.findViewById(R.id.tv_wallet_abnormal);
        // Required for the clickable spans that showError puts into this text to react to taps.
        walletAbnormalText.setMovementMethod(LinkMovementMethod.getInstance());

        goWalletButton = view.findViewById(R.id.btn_go_wallet);
        goWalletButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);
        loadingView.setIndicatorColor(Color.parseColor("#DCDCDC"));
        loadingView.setIndicator("LineSpinFadeLoaderIndicator");

        payWayLayout = view.findViewById(R.id.rl_pay_way);
        bankTypeAdapter = new BankTypeAdapter(bankTypes);
        bankTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                new StringBuilder("onItemClick:").append(position).append(":").append(payWay);
                DebugLog.logKeyOnce();
                // An entry with accType "2" opens its web page with request code 104 and closes
                // the panel instead of being selected.
                if ("2".equals(bankTypes.get(position).accType)) {
                    String url = SchemeUrlBuilder.buildQbbkScheme(
                            userInfo.userId, userInfo.mobile, userInfo.idNumber, userInfo.devid,
                            userInfo.timestamp, userInfo.userName, userInfo.token);
                    if (!TextUtils.isEmpty(url)) {
                        openWebForResult(104, url);
                    }
                    setPayWayVisible(false);
                    return;
                }

                // The last entry, when its accType is "0", ignores taps and leaves the panel open.
                if ("0".equals(bankTypes.get(position).accType) &&
                        position == bankTypes.size() - 1) {
                    return;
                }

                // Saves the chosen row per pay way: 0 under "nj_bank_position", 1 under
                // "yl_bank_position"; pay way 2 saves nothing but still refreshes.
                if (payWay == 0) {
                    PrefsHelper.putInt2("nj_bank_position", position);
                }
                else if (payWay == 1) {
                    PrefsHelper.putInt2("yl_bank_position", position);
                }
                setPayWayVisible(false);
                refresh();
            }
        });

        payBackView = view.findViewById(R.id.iv_pay_back);
        payBackView.setOnClickListener(this);

        payWayRecycler = view.findViewById(R.id.rv_pay_way);
        payWayRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        payWayRecycler.setAdapter(bankTypeAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.lz_divider_vertical));
        payWayRecycler.addItemDecoration(dividerItemDecoration);

        passwordLayout = view.findViewById(R.id.rl_password);
        passwordRecycler = view.findViewById(R.id.rv_password);
        passwordBackView = view.findViewById(R.id.iv_password_back);
        passwordBackView.setOnClickListener(this);
        forgetPasswordText = view.findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(this);
        // Six cells, matching the six-digit password and the six-column grid below.
        for (int i = 0; i < 6; ++i) {
            passwordDigits.add(i);
        }
        passwordAdapter = new PasswordAdapter(passwordDigits, inputPassword);
        passwordRecycler.setLayoutManager(new GridLayoutManager(getContext(), 6));
        passwordRecycler.setAdapter(passwordAdapter);

        for (int i = 0; i < 12; ++i) {
            keyboardDigits.add(i);
        }
        keyBoardAdapter = new KeyBoardAdapter(keyboardDigits);
        keyBoardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Keys 0-8 enter digits 1-9, key 9 does nothing, key 10 enters 0, key 11 deletes.
                switch (position) {
                    case 9:
                        break;
                    case 10:
                        if (inputPassword.size() < 6) {
                            inputPassword.add(0);
                            passwordAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 11:
                        if (inputPassword.size() > 0) {
                            inputPassword.remove(inputPassword.size() - 1);
                            passwordAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        if (inputPassword.size() < 6) {
                            inputPassword.add(position + 1);
                            passwordAdapter.notifyDataSetChanged();
                        }
                        break;
                }

                // The check runs after every key press. For input [1,2,3,4,5,6] the digits join
                // into "123456", which is Base64-encoded before being sent.
                if (inputPassword.size() == 6) {
                    StringBuilder builder = new StringBuilder();
                    for (int digit : inputPassword) {
                        builder.append(digit);
                    }
                    String password = builder.toString();
                    "password:".concat(String.valueOf(password));
                    DebugLog.logKeyOnce();
                    password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

                    // In pay-check mode pay way 0 sends recharge with the current code, pay way 1
                    // sends queryTransfer, and pay way 2 sends nothing.
                    if (passwordMode == Password.PAY_CHECK) {
                        if (payWay == 0) {
                            presenter.recharge(userInfo.userId, userInfo.devid, userInfo.token,
                                    userInfo.timestamp, userInfo.mobile, userInfo.userName,
                                    userInfo.idNumber, password, qrContent);
                        }
                        else if (payWay == 1) {
                            presenter.queryTransfer(userInfo.userId, userInfo.devid, userInfo.token,
                                    userInfo.timestamp, userInfo.mobile, userInfo.userName,
                                    userInfo.idNumber, password);
                        }
                    }
                    else if (passwordMode == Password.OPEN_PAY_CODE) {
                        // Opening the pay code sends transfer whatever the pay way is.
                        presenter.transfer(userInfo.userId, userInfo.devid, userInfo.token,
                                userInfo.timestamp, userInfo.idNumber, userInfo.mobile,
                                userInfo.userName, password);
                    }
                }
            }
        });
        keyBoardRecycler = view.findViewById(R.id.rv_keyboard);
        // Three columns turn the twelve keys into four rows; the key positions in the switch above
        // follow this layout.
        keyBoardRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        keyBoardRecycler.setAdapter(keyBoardAdapter);

        DividerItemDecoration vertical = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        vertical.setDrawable(getContext().getDrawable(R.drawable.lz_divider_vertical));
        DividerItemDecoration horizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        horizontal.setDrawable(getContext().getDrawable(R.drawable.lz_divider_horizontal));

        keyBoardRecycler.addItemDecoration(vertical);
        keyBoardRecycler.addItemDecoration(horizontal);

        // Host, port and credentials come from resources. Automatic recovery lets the client
        // reconnect a dropped connection; no connection is opened until showNotice runs.
        mqFactory = new ConnectionFactory();
        mqFactory.setHost(getString(R.string.lz_mq_host));
        mqFactory.setPort(getResources().getInteger(R.integer.lz_mq_port));
        mqFactory.setUsername(getString(R.string.lz_mq_username));
        mqFactory.setPassword(getString(R.string.lz_mq_password));
        mqFactory.setAutomaticRecoveryEnabled(true);

        // Without a token the activity is closed and the presenter is never asked to bind.
        if (TextUtils.isEmpty(accessToken)) {
            getActivity().finish();
            return;
        }
        // Starts the presenter flow that leads to the showUserInfo, showError and showNotice
        // callbacks.
        presenter.bindCard(DeviceIdUtils.getDeviceId(), accessToken);
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        // Refreshes only when coming back from a pause with a working wallet; the first resume
        // skips this because paused starts false.
        if (paused) {
            if (walletStatus == WalletStatus.NORMAL) {
                refresh();
            }
        }
        paused = false;

        // Full brightness helps scanners read the code, and FLAG_SECURE blocks screenshots and
        // screen capture while the code is visible; onPause undoes both.
        getActivity().getWindow().getAttributes().screenBrightness = 1;
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        paused = true;
        // Stops the 60-second cycle while the screen is away; onResume restarts it through
        // refresh.
        handler.removeCallbacksAndMessages(null);

        getActivity().getWindow().getAttributes().screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing does network work, so it runs on the executor, under the same lock as
        // showNotice's tasks. shutdown still lets queued tasks finish but rejects new ones.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (QrCodeFragment.this) {
                    closeMq();
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Closes only the connection, which also closes its channel; the queue is not deleted here,
     * and its x-expires argument lets the broker drop it once unused. Fields are cleared even when
     * close fails.
     */
    private void closeMq() {
        try {
            if (mqConnection != null) {
                mqConnection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mqChannel = null;
        mqConnection = null;
    }

    /**
     * Does nothing until showUserInfo has stored a user; otherwise it sends the stored user fields
     * to presenter.withdraw.
     */
    private void submitUserInfo() {
        if (userInfo != null) {
            presenter.withdraw(userInfo.userId,
                    userInfo.devid,
                    userInfo.token,
                    userInfo.timestamp,
                    userInfo.idNumber,
                    userInfo.mobile,
                    userInfo.userName);
        }
    }

    /**
     * Posts without clearing earlier posts, so callers that might already have one pending should
     * use refresh.
     */
    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 60000);
    }

    /**
     * Sends the user info at once, then removes every pending post on the handler before
     * scheduling one, so no more than one refresh cycle is pending.
     */
    final void refresh() {
        submitUserInfo();
        handler.removeCallbacksAndMessages(null);
        scheduleRefresh();
    }

    @Override
    public void onClick(View view) {
        // The id checks below are independent ifs, so each tap runs every block whose id matches.
        Tracker.onClick(view);
        if (view.getId() == R.id.iv_wallet_back) {
            getActivity().finish();
        }

        if (view.getId() == R.id.tv_more ||
                view.getId() == R.id.iv_more_arrow) {
            setMoreExpanded(!moreExpanded);
        }

        if (view.getId() == R.id.rl_nanjing) {
            selectPayWay(0);
        }

        if (view.getId() == R.id.rl_suning) {
            selectPayWay(2);
        }

        if (view.getId() == R.id.tv_wallet ||
            view.getId() == R.id.iv_wallet_arrow) {
            setPayWayVisible(!payWayVisible);
        }

        if (view.getId() == R.id.btn_go_wallet) {
            // Debounces the button so a double tap does not open two pages.
            if (!UiUtils.isFastClick()) {
                String url = SchemeUrlBuilder.buildQbsyScheme(
                        userInfo.userId, userInfo.mobile, userInfo.idNumber, userInfo.devid,
                        userInfo.timestamp, userInfo.userName, userInfo.token);
                if (!TextUtils.isEmpty(url)) {
                    openWebForResult(102, url);
                }
            }
        }

        if (view.getId() == R.id.tv_forget_password) {
            forgetPassword();
        }

        if (view.getId() == R.id.iv_password_back) {
            setPasswordVisible(false);
        }

        if (view.getId() == R.id.iv_pay_back) {
            setPayWayVisible(false);
        }
    }

    /**
     * Opens the password-reset page with request code 103; it reads userInfo directly.
     */
    private void forgetPassword() {
        String url = SchemeUrlBuilder.buildMmczScheme(
                userInfo.userId, userInfo.mobile, userInfo.idNumber, userInfo.devid,
                userInfo.timestamp, userInfo.userName, userInfo.token);
        if (!TextUtils.isEmpty(url)) {
            openWebForResult(103, url);
        }
    }

    /**
     * Persists the choice, updates the tick and bank icon, collapses the menu and refreshes. Only
     * pay way 2 shows the embedded content; clicks here only ever pick 0 or 2.
     */
    private void selectPayWay(int position) {
        PrefsHelper.putInt2("wallet_pay_way", position);
        payWay = position;
        showSelectedBank(position);
        setBankIcon(position);
        setMoreExpanded(false);
        refresh();
        if (position == 2) {
            showSuningContent(true);
        }
        else {
            showSuningContent(false);
        }
    }

    private void showSuningContent(boolean show) {
        // The SDK is set up on the first call even when the content is being hidden.
        if (!sdkInitialized) {
            initSuningSdk();
            sdkInitialized = true;
        }

        if (show) {
            suningContentLayout.setVisibility(View.VISIBLE);
        }
        else {
            suningContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initSuningSdk() {
        // Replaces the content slot with the SDK's container fragment; commitAllowingStateLoss
        // avoids an exception if the activity state has already been saved.
        EpaFusionProxyForPaycode.Companion.initSdk(getActivity().getApplication());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rl_suning_content, new EpaFusionContainerFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides the host activity's navigation while the panel is open; this requires the host to be
     * an LzWalletActivity.
     */
    public final void setPayWayVisible(boolean show) {
        payWayVisible = show;

        ((LzWalletActivity)getActivity()).setNavigationVisibility(!show);

        if (show) {
            payWayLayout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the panel's layout space, so the views around it do not move.
            payWayLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same contract as setPayWayVisible, for the password keypad.
     */
    public final void setPasswordVisible(boolean show) {
        passwordVisible = show;

        ((LzWalletActivity)getActivity()).setNavigationVisibility(!show);

        if (show) {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else {
            passwordLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setMoreExpanded(boolean expanded) {
        moreExpanded = expanded;

        for (View view : moreViews) {
            if (expanded) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        // The arrow points up while the rows are shown and down while they are hidden.
        moreArrow.setImageResource(expanded ? R.mipmap.lz_more_up : R.mipmap.lz_more_down);
    }

    /**
     * Pay way 1 has no tick, so both icons are hidden for it.
     */
    private void showSelectedBank(int bank) {

        for (int i = 0; i < bankSelectIcons.size(); ++i) {
            if ((bank == 0 && i == 0) || (bank == 2 && i == 1)) {
                bankSelectIcons.get(i).setVisibility(View.VISIBLE);
            }
            else {
                bankSelectIcons.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * bank must be 0, 1 or 2, or the array lookup throws.
     */
    private void setBankIcon(int bank) {
        bankNameIcon.setImageResource(bankIcons[bank]);
    }

    @Override
    public final void showUserInfo(UserInfo info) {
        DebugLog.logKeyOnce();

        loadingView.hide();
        userInfo = info;

        submitUserInfo();
    }

    @Override
    public final void setPresenter(WalletContract.WalletPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void showBankType(BankType bankType) {
        walletText.setText(bankType.bankName);

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.lz_icon_wallet);
        // Shows the wallet icon as a placeholder while the bank image loads, or if it fails to
        // load.
        Glide.with(this).load(bankType.bankImage).apply(options).into(walletIcon);
    }

    @Override
    public final void showBankList(List<BankType> bankList) {
        DebugLog.logKeyOnce();
        bankTypes.clear();
        bankTypes.addAll(bankList);
        bankTypeAdapter.setNewData(bankList);
        bankTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public final void showMessage(final String barCode) {
        DebugLog.logKeyOnce();
        qrContent = barCode;
        Bitmap codeBitmap = BarcodeUtils.createCode128(
                barCode,
                barCodeView.getMeasuredWidth(),
                barCodeView.getMeasuredHeight());
        barCodeView.setImageBitmap(codeBitmap);

        Bitmap qrBitmap = BarcodeUtils.createQrCode(
                barCode,
                qrCodeView.getMeasuredWidth(),
                qrCodeView.getMeasuredHeight());
        qrCodeView.setImageBitmap(qrBitmap);

        if (firstQrCode) {
            scheduleRefresh();
            firstQrCode = false;
        }
    }

    @Override
    public final void showWalletResponse(final WalletResponse<Object> response) {
        new StringBuilder("Open Wallet Changed. Code:").append(response.code);
        DebugLog.logKeyOnce();
        inputPassword.clear();
        passwordAdapter.notifyDataSetChanged();
        if ("0000".equals(response.code)) {
            setPasswordVisible(false);
            refresh();
            return;
        }

        if ("3001".equals(response.code)) {
            showPasswordErrorDialog(response.message);
            return;
        }

        showHint(response.message);
    }

    @Override
    public final void showBindResponse(final WalletResponse<Object> response) {
        new StringBuilder("Check Password Changed, code:").append(response.code).append("message:")
                .append(response.message);
        DebugLog.logKeyOnce();
        inputPassword.clear();
        passwordAdapter.notifyDataSetChanged();
        if ("0000".equals(response.code)) {
            setPasswordVisible(false);
            return;
        }

        if ("3001".equals(response.code)) {
            showPasswordErrorDialog(response.message);
            return;
        }

        showHint(response.message);
    }

    @Override
    public final void showNotice(final String walletId) {
        "WalletId Changed:".concat(String.valueOf(walletId));
        DebugLog.logKeyOnce();
        // After onDestroy the executor rejects tasks, so the notice is dropped instead of
        // throwing.
        if (executor.isShutdown()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (QrCodeFragment.this) {
                // Compared under the lock, so repeated notices for the same wallet id keep the
                // existing queue open.
                if (walletId.equals(queueName)) {
                    return;
                }
                try {
                    // Drop the queue of the previous wallet id before listening on the new one.
                    if (!TextUtils.isEmpty(queueName)) {
                        mqChannel.queueDelete(queueName);
                        mqChannel.close();
                        mqConnection.close();
                        mqChannel = null;
                        mqConnection = null;
                    }

                    queueName = walletId;
                    // A fresh connection and channel are opened for each new wallet id.
                    mqConnection = mqFactory.newConnection();
                    mqChannel = mqConnection.createChannel();
                    HashMap<String, Object> args = new HashMap<>();
                    // The broker removes the queue after 30000 ms without consumers, so queues
                    // left behind by a crashed client are cleaned up.
                    args.put("x-expires", 30000);
                    // The queue is non-durable, non-exclusive and not auto-deleted; expiry is left
                    // to x-expires.
                    mqChannel.queueDeclare(queueName, false, false, false, args);

                    // Deliveries arrive on the client library's own thread, so all UI work below
                    // is posted with runOnUiThread. A message that arrives after detach, when
                    // getActivity() is null, is dropped.
                    DefaultConsumer consumer = new DefaultConsumer(mqChannel) {
                        @Override
                        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                            String message = new String(body);
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (!TextUtils.isEmpty(message)) {
                                new StringBuilder().append(consumerTag).append(":").append(message);
                                DebugLog.logKeyOnce();
                                // The JSON body's queueMsg decides the action: "0" asks for the
                                // pay-check password, "1" refreshes the codes, and anything else
                                // is opened as a URL.
                                MqMessageInfo mqMessageInfo = JSON.parseObject(message, MqMessageInfo.class);
                                final String queueMsg = mqMessageInfo.queueMsg;

                                if (queueMsg.equals(MqMessage.CHECK_PASSWORD.msg)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            passwordMode = Password.PAY_CHECK;
                                            setPasswordVisible(true);
                                        }
                                    });
                                    return;
                                }

                                if (queueMsg.equals(MqMessage.FAILURE.msg)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refresh();
                                        }
                                    });
                                    return;
                                }

                                // Any other message is a URL to open.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openWebForResult(100, queueMsg);
                                        // The page opens with request code 100 and the activity
                                        // finishes at once.
                                        activity.finish();
                                    }
                                });
                            }
                        }
                    };
                    // Auto-acknowledge is on and the queue name doubles as the consumer tag.
                    mqChannel.basicConsume(queueName, true, queueName, consumer);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting queueName lets a later notice with the same wallet id try again
                    // instead of being skipped.
                    queueName = "";
                    closeMq();
                }
                }
            }
        });
    }

    /**
     * Reserved queueMsg values checked in showNotice's consumer.
     */
    enum MqMessage {
        CHECK_PASSWORD("0"),
        FAILURE("1");

        public String msg;
        MqMessage(String msg) {
            this.msg = msg;
        }
    }

    @Override
    public final void showHint(String message) {
        // A plain message dialog whose single button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    private void showPasswordErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        // The second button opens the password-reset page through forgetPassword.
        builder.setNegativeButton("重置密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                forgetPassword();
            }
        });
        builder.show();
    }

    /**
     * Set by showError from the presenter's status code.
     */
    enum WalletStatus {
        NOT_AVAILABLE,
        NOT_OPEN_WALLET,
        NOT_OPEN_PAY_CODE,
        NORMAL
    }

    enum Password {
        PAY_CHECK,
        OPEN_PAY_CODE
    }

    /**
     * The intent carries only the URL as data; the request code tells onActivityResult which page
     * returned.
     */
    final void openWebForResult(int resultCode, String url) {
        Intent intent = new Intent();        
        intent.setData(Uri.parse(url));
        startActivityForResult(intent, resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the open-wallet page, request code 101, refreshes; other request
        // codes are ignored.
        if (requestCode == 101) {
            refresh();
        }
    }

    @Override
    public final void showError(final String status) {
        // For example "2003" maps to NOT_OPEN_WALLET and "2006" to NOT_OPEN_PAY_CODE; any code not
        // listed counts as NOT_AVAILABLE.
        switch (status) {
            case "0000":
                walletStatus = WalletStatus.NORMAL;
                break;
            case "2002":
            case "2003":
                walletStatus = WalletStatus.NOT_OPEN_WALLET;
                break;
            case "2006":
                walletStatus = WalletStatus.NOT_OPEN_PAY_CODE;
                break;
            default:
                walletStatus = WalletStatus.NOT_AVAILABLE;
                break;
        }

        // The normal views and the abnormal icon and text always take opposite visibility.
        for (View view : walletViews) {
            view.setVisibility(walletStatus == WalletStatus.NORMAL ? View.VISIBLE : View.INVISIBLE);
        }
        walletAbnormalIcon.setVisibility(walletStatus == WalletStatus.NORMAL ? View.INVISIBLE : View.VISIBLE);

        CharSequence spannable = "";
        if (walletStatus == WalletStatus.NOT_AVAILABLE) {
            spannable = UiUtils.abnormalWalletSpan();
        }
        else if (walletStatus == WalletStatus.NOT_OPEN_WALLET) {
            // The link opens the wallet-opening page with request code 101, whose result triggers
            // a refresh.
            spannable = UiUtils.openWalletSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    String url = SchemeUrlBuilder.buildQbkhScheme(
                            userInfo.userId, userInfo.mobile, userInfo.idNumber, userInfo.devid,
                            userInfo.timestamp, userInfo.userName, userInfo.token);
                    DebugLog.logKeyOnce();
                    if (!TextUtils.isEmpty(url)) {
                        openWebForResult(101, url);
                    }
                }
            });
        }
        else if (walletStatus == WalletStatus.NOT_OPEN_PAY_CODE) {
            // The link opens the keypad in OPEN_PAY_CODE mode, so a completed password sends
            // transfer.
            spannable = UiUtils.openPayCodeSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    passwordMode = Password.OPEN_PAY_CODE;
                    setPasswordVisible(true);
                }
            });
        }
        walletAbnormalText.setText(spannable);
        walletAbnormalText.setVisibility(walletStatus == WalletStatus.NORMAL ?
                        View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tracker is told of the visibility change before the framework handles it;
        // setUserVisibleHint below does the same.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
