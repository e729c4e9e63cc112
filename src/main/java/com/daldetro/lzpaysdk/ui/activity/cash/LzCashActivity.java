/*
 * Checkout screen that reads an order id from its launching intent, encrypts it, requests runtime
 * permissions and then launches an external authorization activity to get a user token. Only when
 * that result brings back a token does it create the presenter, bind the views, load the order
 * details and open a RabbitMQ queue named after the order id to wait for a payment notice. The
 * presenter answers through setOrderInfo and the set...PayInfo callbacks, which hand off to an
 * external wallet screen, a WebView, the Alipay SDK or the UnionPay SDK. A queue message and a
 * resumed activity must both be present before finishIfPaid opens the result screen; onDestroy
 * removes the queue on the same executor.
 */
package com.daldetro.lzpaysdk.ui.activity.cash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.contract.PayContract;
import com.daldetro.lzpaysdk.data.bean.UserEncryptInfo;
import com.daldetro.lzpaysdk.data.bean.cash.OrderInfo;
import com.daldetro.lzpaysdk.data.bean.cash.PayResultInfo;
import com.daldetro.lzpaysdk.presenter.PayPresenterImpl;
import com.daldetro.lzpaysdk.ui.activity.base.LzBaseActivity;
import com.daldetro.lzpaysdk.ui.adapter.CashPayChannelAdapter;
import com.daldetro.lzpaysdk.util.AesUtils;
import com.daldetro.lzpaysdk.util.DateUtil;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.util.DeviceIdUtils;
import com.daldetro.lzpaysdk.util.PrefsHelper;
import com.daldetro.lzpaysdk.util.UiUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LzCashActivity extends LzBaseActivity implements View.OnClickListener, PayContract.PayView {

    private ImageView backButton;
    private PercentRelativeLayout noticeLayout;
    private TextView noticeText;

    private LinearLayout priceLayout;
    private TextView priceText;

    private TextView orderInfoText;
    private TextView shopInfoText;

    private RecyclerView payChannelRecycler;
    /**
     * The adapter is built over this same list object, so setOrderInfo refills it in place instead
     * of replacing it; it stays null until authorization succeeds.
     */
    List<OrderInfo.PayChannel> payChannels;
    CashPayChannelAdapter payChannelAdapter;
    /**
     * Index into payChannels, restored from the "cash_pay_way" preference and used as the switch
     * key in onClick.
     */
    int selectedPayChannel;

    private Button payButton;

    /**
     * The only assignment is in setPresenter, yet onActivityResult calls presenter.loadOrderInfo
     * right after constructing PayPresenterImpl(this), so that constructor must register itself
     * through setPresenter.
     */
    private PayContract.PayPresenter presenter;

    private OrderInfo orderInfo;

    /**
     * Written on an executor thread by the connect task and read by the cleanup task in onDestroy;
     * that task waits on mqConnectTask first so these fields are set before it reads them.
     */
    ConnectionFactory connectionFactory;
    Connection connection;
    Channel mqChannel;


    private final int REQUEST_WALLET_PAY = 100;
    private final int REQUEST_WXPAY = 101;
    private final int REQUEST_AUTH = 102;

    /**
     * The raw id serves as queue name, consumer tag and wallet request argument, while order
     * details, Alipay, WeChat and UnionPay requests get encryptedOrderId.
     */
    String orderId = "";
    private String encryptedOrderId = "";

    private String accessToken = "";

    /**
     * Cached after the first wallet request so later taps on the pay button reopen the same URI
     * without another network call.
     */
    private String walletPayUrl;

    /**
     * Set on the RabbitMQ consumer thread and read on the main thread, hence volatile; resumed is
     * volatile for the same reason.
     */
    volatile boolean payResultReceived = false;
    private volatile boolean resumed = false;

    /**
     * Three worker threads shared by the blocking Alipay call, the queue connection and the
     * teardown in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Future<?> mqConnectTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_lz_cash);

        //get orderId
        if (null != getIntent()) {
            orderId = getIntent().getStringExtra("orderId");
        }

        // A missing or empty order id ends the screen at once with a toast, before any encryption
        // or network work.
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "订单异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //encrypt orderId
        encryptedOrderId = AesUtils.encrypt(orderId);

        // An empty result from the encryption step ends the screen, since every server call except
        // the wallet one needs the encrypted id.
        if (TextUtils.isEmpty(encryptedOrderId)) {
            DebugLog.logKeyOnce();
            finish();
            return;
        }

        String orderIdLog = "订单号:" + orderId;
        DebugLog.logKeyOnce();
        String encryptedOrderIdLog = "加密订单号:" + encryptedOrderId;
        DebugLog.logKeyOnce();
        //请求权限
        RxPermissions permissions = new RxPermissions(this);
        // RxPermissions emits one combined boolean for request(), true only if every listed
        // permission is granted; any denial closes the screen.
        permissions.request(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.NFC)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        //权限允许
                        Intent intent = new Intent();
                        // Authorization is delegated to whatever activity handles this implicit
                        // action, and its reply comes back in onActivityResult under REQUEST_AUTH.
                        intent.setAction("com.gardetia.auth");
                        intent.putExtra("appId", "YOUR_APP_ID");
                        startActivityForResult(intent, REQUEST_AUTH);
                        DebugLog.logKeyOnce();
                    } else {
                        //权限拒绝
                        finish();
                        DebugLog.logKeyOnce();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A payment notice that arrived while another screen was in front only set the flag;
        // returning here is what turns it into the result screen.
        resumed = true;
        finishIfPaid();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes finishIfPaid wait for the next onResume instead of navigating
        // away while a payment screen is on top.
        resumed = false;
    }

    @Override
    public void setPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        // Each section is shown only when its value is non-empty, so a partial order response
        // leaves the other sections as the layout defines them.
        if (!TextUtils.isEmpty(orderInfo.getNotice())) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeText.setText(orderInfo.getNotice());
        }

        if (!TextUtils.isEmpty(orderInfo.getOrder_total())) {
            priceLayout.setVisibility(View.VISIBLE);
            priceText.setText(orderInfo.getOrder_total());
        }

        //订单信息
        String orderName = orderInfo.getOrder_name();
        if (!TextUtils.isEmpty(orderName)) {
            // Example: a 20-character name becomes "订单信息: " plus its first 15 characters and
            // "...".
            if (orderName.length() > 15) {
                orderName = "订单信息: " + orderName.substring(0, 15) + "...";
            } else {
                orderName = "订单信息: " + orderName;
            }
            orderInfoText.setVisibility(View.VISIBLE);
            orderInfoText.setText(orderName);
        }

        //收款商户
        String shopInfo = orderInfo.getMerchant_name();
        if (!TextUtils.isEmpty(shopInfo)) {
            // Example: a 30-character merchant name is split into its first 22 characters, a
            // newline, and the remaining 8.
            if (shopInfo.length() > 22) {
                shopInfo = "收款商户: " + shopInfo.substring(0, 22) + "\n" + shopInfo.substring(22);
            } else {
                shopInfo = "收款商户: " + shopInfo;
            }
            shopInfoText.setVisibility(View.VISIBLE);
            shopInfoText.setText(shopInfo);
        }

        //支付方式
        if (orderInfo.getPayChannelList().size() > 0) {
            payChannels.clear();
            payChannels.addAll(orderInfo.getPayChannelList());
            // Reapplies the saved selection so the highlighted row matches selectedPayChannel
            // after the list is refilled.
            payChannelAdapter.selectedPosition = selectedPayChannel;
            payChannelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setWalletPayInfo(final String payInfo) {
        String walletLog = "钱包地址:" + payInfo;
        DebugLog.logKeyOnce();
        walletPayUrl = payInfo;
        Intent intent = new Intent();
        // The URI alone decides which app handles the wallet payment; its return arrives in
        // onActivityResult under REQUEST_WALLET_PAY.
        intent.setData(Uri.parse(payInfo));
        startActivityForResult(intent, REQUEST_WALLET_PAY);
    }

    @Override
    public void setWXPayInfo(final String payInfo) {
        String wxLog = "微信token:" + payInfo;
        DebugLog.logKeyOnce();
        // The WebView screen receives the payment URL in the "payUrl" extra.
        Intent intent = new Intent(this, LzCashWebViewActivity.class);
        intent.putExtra("payUrl", payInfo);
        startActivityForResult(intent, REQUEST_WXPAY);
    }

    @Override
    public void setAliPayInfo(final String payInfo) {
        String aliLog = "支付宝token:" + payInfo;
        DebugLog.logKeyOnce();
        // payV2 blocks until the Alipay flow ends, so it runs on the executor rather than the main
        // thread; its return value is discarded and completion is learned only from the queue
        // message.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(LzCashActivity.this);
                alipay.payV2(payInfo, true);
            }
        });
    }

    @Override
    public void setYLPayInfo(String payInfo) {
        String unionPayLog = "银联token:" + payInfo;
        DebugLog.logKeyOnce();
        // As with the other channels, nothing here reads the SDK's outcome; the screen moves on
        // only when the queue message arrives.
        UPPayAssistEx.startPay(this, null, null, payInfo, "00");
    }

    @Override
    public void setErrorMsg(String msg) {
        // Shows the message in a dialog whose single button only dismisses it; the screen stays
        // open so the user can retry.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定", null);
        normalDialog.show();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Back closes the screen; the second check still runs, but the ids differ so nothing else
        // happens.
        if (v.getId() == R.id.cash_iv_back) {
            finish();
        }
        if (v.getId() == R.id.cash_btn_confirm_pay) {
            // Repeated fast taps are ignored so one tap cannot start two payment requests.
            if (UiUtils.isFastClick()) {
                return;
            }
            // Any index other than 0 to 3 does nothing.
            switch (selectedPayChannel) {
                case 0:
                    //支付方式：钱包
                    if (TextUtils.isEmpty(walletPayUrl)) {
                        presenter.loadWalletPayInfo(orderId, DeviceIdUtils.getDeviceId(), accessToken);
                    } else {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(walletPayUrl));
                        startActivityForResult(intent, REQUEST_WALLET_PAY);
                    }
                    break;

                case 1:
                    //支付方式：支付宝
                    presenter.loadAliPayInfo(encryptedOrderId);
                    break;

                case 2:
                    //支付方式：微信
                    presenter.loadWXPayInfo(encryptedOrderId);
                    break;

                case 3:
                    //支付方式：银联
                    presenter.loadYLPayInfo(encryptedOrderId);
                    break;
            }
        }
    }

    /**
     * Called from the main thread in onResume and from the consumer thread, so it is synchronized;
     * clearing the flag inside the lock means one message starts the result screen only once.
     * Example: a message arrives while paused, so only the flag is set; the next onResume finds
     * both true and navigates.
     */
    final synchronized void finishIfPaid() {
        if (resumed && payResultReceived) {
            payResultReceived = false;
            Intent intent = new Intent(LzCashActivity.this, LzPayResultActivity.class);
            // The result screen receives the PayResultInfo as a JSON string in the "orderInfo"
            // extra.
            intent.putExtra("orderInfo", JSON.toJSONString(buildPayResultInfo()));
            startActivity(intent);
            finish();
        }
    }

    private PayResultInfo buildPayResultInfo() {
        if (null != orderInfo) {
            // The amount gets a fullwidth currency-sign prefix, and the channel name is read at
            // selectedPayChannel, so that index must lie inside the loaded channel list.
            return new PayResultInfo("\uffe5 " + orderInfo.getOrder_total(), orderInfo.getOrder_name(),
                    orderInfo.getPayChannelList().get(selectedPayChannel).getPAY_CHANNEL_NAME(),
                    DateUtil.getCurrentTime());
        } else {
            // If order details never loaded, no result info is built.
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Everything below, including views, presenter and queue, is set up only after a
        // successful authorization reply.
        if (resultCode == RESULT_OK && requestCode == REQUEST_AUTH) {
            if (null != data) {
                String resultString = data.getStringExtra("result");
                String resultLog = "Activity result:" + resultString;
                DebugLog.logKeyOnce();

                UserEncryptInfo info = JSON.parseObject(resultString, UserEncryptInfo.class);
                // The reply must parse, have success equal to the string "true" and carry a
                // non-empty access token; otherwise the screen closes with a toast.
                if (null == info || !"true".equals(info.success) || TextUtils.isEmpty(info.data.accessToken)) {
                    //鉴权失败
                    Toast.makeText(this, "获取用户Token失败,请先登录我的南京", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    //鉴权成功
                    //初始化Presenter
                    accessToken = info.data.accessToken;
                    String tokenLog = "用户Token:" + accessToken;
                    DebugLog.logKeyOnce();
                    new PayPresenterImpl(this);
                    //获取上次选中的支付方式
                    selectedPayChannel = PrefsHelper.getInt2("cash_pay_way");
                    backButton = (ImageView) findViewById(R.id.cash_iv_back);
                    backButton.setOnClickListener(this);
                    noticeLayout = (PercentRelativeLayout) findViewById(R.id.cash_rl_notice);
                    noticeText = (TextView) findViewById(R.id.cash_tv_notice);
                    // A TextView has to be selected for marquee scrolling to run, which lets a
                    // long notice scroll.
                    noticeText.setSelected(true);
                    priceText = (TextView) findViewById(R.id.cash_tv_price);
                    priceLayout = (LinearLayout) findViewById(R.id.cash_ll_price);
                    orderInfoText = (TextView) findViewById(R.id.cash_tv_order_info);
                    shopInfoText = (TextView) findViewById(R.id.cash_tv_shop_info);
                    payButton = (Button) findViewById(R.id.cash_btn_confirm_pay);
                    payButton.setOnClickListener(this);

                    //初始化支付方式列表
                    payChannelRecycler = (RecyclerView) findViewById(R.id.rv_pay_channel);
                    payChannels = new ArrayList<>();
                    payChannelAdapter = new CashPayChannelAdapter(payChannels, payChannelRecycler);
                    payChannelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            //状态为空或为0的支付方式不可选
                            if (TextUtils.isEmpty(payChannels.get(position).getPAY_STATE())
                                    || Integer.parseInt(payChannels.get(position).getPAY_STATE()) == 0) {
                                return;
                            }
                            // The choice is persisted before being applied so the next checkout
                            // preselects it.
                            PrefsHelper.putInt2("cash_pay_way", position);
                            selectedPayChannel = position;
                            payChannelAdapter.selectedPosition = selectedPayChannel;
                            payChannelAdapter.notifyDataSetChanged();
                        }
                    });
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    payChannelRecycler.setLayoutManager(layoutManager);
                    payChannelRecycler.setAdapter(payChannelAdapter);
                    //加载订单详情
                    presenter.loadOrderInfo(encryptedOrderId);

                    //Mq
                    connectionFactory = new ConnectionFactory();
                    connectionFactory.setHost(getString(R.string.lz_mq_host));
                    connectionFactory.setPort(getResources().getInteger(R.integer.lz_mq_port));
                    connectionFactory.setUsername(getString(R.string.lz_mq_username));
                    connectionFactory.setPassword(getString(R.string.lz_mq_password));
                    // Automatic recovery makes the client reconnect and restore the consumer after
                    // a dropped connection.
                    connectionFactory.setAutomaticRecoveryEnabled(true);
                    // Network I/O cannot run on the main thread; the future is kept so onDestroy
                    // can wait for this connect to finish.
                    mqConnectTask = executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                connection = connectionFactory.newConnection();
                                mqChannel = connection.createChannel();
                                HashMap<String, Object> args = new HashMap<>();
                                // RabbitMQ deletes the queue after 30000 ms without consumers or
                                // use, so an abandoned order's queue does not linger.
                                args.put("x-expires", 30000);
                                // The queue is named after the raw order id and is neither
                                // durable, exclusive nor auto-deleted.
                                mqChannel.queueDeclare(orderId, false, false, false, args);
                                DefaultConsumer consumer = new DefaultConsumer(mqChannel) {
                                    @Override
                                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                                        String msg = new String(body);
                                        // Any non-empty body counts as a payment notice; its
                                        // content is not inspected.
                                        if (!TextUtils.isEmpty(msg)) {
                                            String deliveryLog = consumerTag + ":" + msg;
                                            DebugLog.logKeyOnce();
                                            payResultReceived = true;
                                            finishIfPaid();
                                        }
                                    }
                                };
                                // Messages are auto-acknowledged and the order id doubles as the
                                // consumer tag.
                                mqChannel.basicConsume(orderId, true, orderId, consumer);
                            } catch (Exception e) {
                                // A failed connect is only printed, so no payment notice will
                                // reach this screen afterwards.
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }
        if (requestCode == REQUEST_WALLET_PAY && resultCode == REQUEST_WALLET_PAY) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown does network I/O, so it runs on the executor; it captures this activity until
        // it completes.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mqConnectTask != null) {
                        // Waits for the connect task so the channel and connection fields reflect
                        // its outcome before cleanup reads them.
                        mqConnectTask.get();
                    }
                    if (mqChannel != null) {
                        // The queue is deleted before the channel closes because deletion needs an
                        // open channel.
                        mqChannel.queueDelete(orderId);
                        mqChannel.close();
                        mqChannel = null;
                    }

                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown still runs tasks already submitted, including this teardown, but accepts no new
        // ones.
        executor.shutdown();
    }
}
