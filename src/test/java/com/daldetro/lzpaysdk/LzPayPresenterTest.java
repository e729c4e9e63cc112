package com.daldetro.lzpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.daldetro.lzpaysdk.contract.PayContract;
import com.daldetro.lzpaysdk.contract.WalletContract;
import com.daldetro.lzpaysdk.data.bean.cash.OrderInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.BankType;
import com.daldetro.lzpaysdk.data.bean.wallet.UserInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;
import com.daldetro.lzpaysdk.presenter.PayPresenterImpl;
import com.daldetro.lzpaysdk.presenter.WalletPresenter;
import com.daldetro.lzpaysdk.util.AesUtils;
import com.daldetro.lzpaysdk.util.DeviceIdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.wallet.CashierServer;
import stubserver.wallet.MqBroker;
import stubserver.wallet.WalletServer;

/**
 * The cashier's and the wallet's presenters, as LzCashActivity and QrCodeFragment drive them,
 * against the server replacements in stubs/ (until those screens come into the build, the test
 * records what the presenters hand to their view).
 */
@RunWith(RobolectricTestRunner.class)
public class LzPayPresenterTest {

    private Application app;
    private MqBroker broker;
    private AutoCloseable server;
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PaySdk.setContext(app); // IpApplication.onCreate -> LzPayInterface.init
        broker = new MqBroker(app.getResources().getInteger(R.integer.lz_mq_port),
                app.getString(R.string.lz_mq_username), app.getString(R.string.lz_mq_password));
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
        broker.close();
    }

    @Test
    public void cashierLoadsTheOrderAndRefusesAnUnknownOne() throws Exception {
        server = new CashierServer(port(R.string.lz_cash_server_url), broker);
        OrderInfo[] order = new OrderInfo[1];
        PayContract.PayView view = new PayContract.PayView() {
            PayContract.PayPresenter presenter;
            public void setPresenter(PayContract.PayPresenter p) { presenter = p; }
            public void setOrderInfo(OrderInfo info) { order[0] = info; }
            public void setAliPayInfo(String result) { shown.add("ali:" + result); }
            public void setWalletPayInfo(String result) { shown.add("wallet:" + result); }
            public void setYLPayInfo(String result) { shown.add("yl:" + result); }
            public void setWXPayInfo(String result) { shown.add("wx:" + result); }
            public void setErrorMsg(String msg) { shown.add("error:" + msg); }
        };
        PayPresenterImpl presenter = new PayPresenterImpl(view);
        // LzCashActivity sends the order id AES-encrypted
        presenter.loadOrderInfo(AesUtils.encrypt("LZ202612160001"));
        waitFor(() -> order[0] != null);
        assertEquals("200.00", order[0].getOrder_total());
        assertEquals("南京公共自行车租车押金", order[0].getOrder_name());
        assertEquals(4, order[0].getPayChannelList().size());
        assertEquals("0", order[0].getPayChannelList().get(3).getPAY_STATE());

        presenter.loadOrderInfo(AesUtils.encrypt("NO-SUCH-ORDER"));
        waitFor(() -> !shown.isEmpty());
        assertEquals("error:获取订单信息失败", shown.get(0));
    }

    @Test
    public void walletFindsTheUserThenShowsHisPayWaysAndAPayCode() throws Exception {
        server = new WalletServer(port(R.string.lz_wallet_server_url), broker);
        UserInfo[] user = new UserInfo[1];
        List<BankType> banks = new ArrayList<>();
        WalletContract.WalletView view = new WalletContract.WalletView() {
            public void setPresenter(WalletContract.WalletPresenter p) { }
            public void showNotice(String notice) { shown.add("notice:" + notice); }
            public void showBankList(List<BankType> list) { banks.addAll(list); }
            public void showBankType(BankType bankType) { shown.add("bank:" + bankType.bankName); }
            public void showUserInfo(UserInfo info) { user[0] = info; shown.add("user:" + (info == null ? null : info.userId)); }
            public void showHint(String hint) { shown.add("hint:" + hint); }
            public void showBindResponse(WalletResponse<Object> r) { shown.add("bind:" + r.code); }
            public void showWalletResponse(WalletResponse<Object> r) { shown.add("open:" + r.code); }
            public void showMessage(String message) { shown.add("code:" + message); }
            public void showError(String error) { shown.add("status:" + error); }
        };
        WalletPresenter presenter = new WalletPresenter(view);

        presenter.bindCard(DeviceIdUtils.getDeviceId(), "AT-unknown");
        waitFor(() -> shown.size() == 2);
        assertEquals("[user:null, hint:用户未登录]", shown.toString());
        shown.clear();

        // QrCodeFragment: bindCard(deviceId, accessToken), then withdraw(...) with what came back
        presenter.bindCard(DeviceIdUtils.getDeviceId(), "AT-7f3a91c2");
        waitFor(() -> user[0] != null);
        UserInfo u = user[0];
        presenter.withdraw(u.userId, u.devid, u.token, u.timestamp, u.idNumber, u.mobile, u.userName);
        waitFor(() -> shown.stream().anyMatch(s -> s.startsWith("code:")));
        assertEquals("status:0000", shown.get(1));
        assertEquals("bank:钱包余额 (¥88.50可用)", shown.get(2));
        assertEquals("notice:W2026001", shown.get(3));
        assertTrue(shown.get(4), shown.get(4).matches("code:28\\d{17}"));
        // the two cards, then the "pay with a new card" row
        assertEquals(3, banks.size());
        assertEquals("南京银行 (7890)", banks.get(1).bankName);
        assertEquals("2", banks.get(2).accType);
    }

    private int port(int urlSetting) {
        return Uri.parse(app.getString(urlSetting)).getPort();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
