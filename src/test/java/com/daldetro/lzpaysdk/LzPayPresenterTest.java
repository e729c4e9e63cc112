package com.daldetro.lzpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.daldetro.lzpaysdk.contract.WalletContract;
import com.daldetro.lzpaysdk.data.bean.wallet.BankType;
import com.daldetro.lzpaysdk.data.bean.wallet.UserInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;
import com.daldetro.lzpaysdk.presenter.WalletPresenter;
import com.daldetro.lzpaysdk.util.DeviceIdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.net.BindException;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import stubserver.wallet.MqBroker;
import stubserver.wallet.WalletServer;

/**
 * The wallet's presenter, as QrCodeFragment drives it, against the wallet server replacement in
 * stubs/, until that screen comes into the build (the test records what the presenter hands to
 * its view).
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
        broker = bound(() -> new MqBroker(app.getResources().getInteger(R.integer.lz_mq_port),
                app.getString(R.string.lz_mq_username), app.getString(R.string.lz_mq_password)));
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
        if (broker != null) {
            broker.close();
        }
    }

    @Test
    public void walletFindsTheUserThenShowsHisPayWaysAndAPayCode() throws Exception {
        server = bound(() -> new WalletServer(port(R.string.lz_wallet_server_url), broker));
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

    /** Other checkouts on this machine may run these tests at the same time: waits for the port. */
    private static <T> T bound(Callable<T> open) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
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
