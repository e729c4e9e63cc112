package com.ixlavik.intelligenceportal.activity.my;

import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.await;
import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.click;
import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.nextStarted;
import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.mobile.MobileBillActivity;
import com.ixlavik.intelligenceportal.activity.my.social.BuildMedicalDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.social.CollageMedicalDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.social.LandEndowmentActivity;
import com.ixlavik.intelligenceportal.activity.my.social.ResidentsEndowmentDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.social.ResidentsMedicalDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarAddActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarListActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.NewCarInfoActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.TrafficWebActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayBindActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayPayNewActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletNewActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.QueryToadyOrderActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.WalletRechargeActivty;
import com.ixlavik.intelligenceportal.activity.my.wallet.PaySuccessActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.setting.QRCodeActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingRecomFriendActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.galtaria.webserver.app.DroidHtml5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.portal.MeTabActions;
import stubserver.portal.PortalServer;

/**
 * The me tab's jobs that MeScreensTest leaves: the QR code page's recommend right, the avatar
 * and car photo uploads, BestPay opened and a bill paid through it, a traffic fine paid on the fine page, an offence's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // a phone has its Android id and a mounted card
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PortalServer.start(AppConstants.storagePath);
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
        IpApplication.getInstance().setUserId("u1004");
        IpApplication.getInstance().setRealNameState("0"); // a seed user: verified
        IpApplication.getInstance().setIdNumber("320105197803034567");
        IpApplication.getInstance().setTelPhone("13800000004");
        IpApplication.MY_NICKNAME = "赵强";
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A small real JPEG (what a camera or the cropper leaves) at {@code path}. */
    static byte[] photo(String path) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(jpeg.toByteArray());
        out.close();
        return jpeg.toByteArray();
    }

    /** The next screen {@code activity} started for a result, past the permission helper's. */
    static ShadowActivity.IntentForResult startedForResult(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (next[0] != null) {
                    return true;
                }
                ShadowActivity.IntentForResult i = shadowOf(activity).getNextStartedActivityForResult();
                while (i != null && i.intent.getComponent() != null
                        && i.intent.getComponent().getClassName().startsWith("com.yanzhenjie.permission.")) {
                    i = shadowOf(activity).getNextStartedActivityForResult();
                }
                next[0] = i;
                return i != null;
            }
        });
        return next[0];
    }

    /** The user's car list (295), then the page of the car in row {@code row} once its one unhandled offence shows (119). */
    static NewCarInfoActivity carPage(int row) throws Exception {
        CarListActivity cars = Robolectric.buildActivity(CarListActivity.class).setup().get();
        final ListView list = (ListView) cars.findViewById(R.id.list_person);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        NewCarInfoActivity info = Robolectric.buildActivity(NewCarInfoActivity.class, nextStarted(cars)).setup().get();
        final ListView offences = (ListView) info.findViewById(R.id.traffic_breaklist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(offences) == 1;
            }
        });
        return info;
    }

    @Test
    public void qrCodePageOffersRecommendingToAUserWithTheRight() throws Exception {
        final QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return qr.findViewById(R.id.btn_commfriend).getVisibility() == View.VISIBLE;
            }
        });
        qr.findViewById(R.id.btn_commfriend).performClick();
        assertEquals(SettingRecomFriendActivity.class.getName(), nextStarted(qr).getComponent().getClassName());
    }

    @Test
    public void avatarTakenThenCroppedIsUploadedForTheUser() throws Exception {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // the cropper (request 7, after the camera or the gallery) hands back the path of the cropped picture;
        // the camera step's content URI is left out: its storage root is fixed at the first test's app
        String cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg").getPath();
        final byte[] jpeg = photo(cropped);
        centre.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("path", cropped));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertArrayEquals(jpeg, MeTabActions.avatar("u1004"));
    }

    @Test
    public void carAddedWithItsPhotoWaitsForReview() throws Exception {
        // 张明, who has no car, registers 赵强's
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        final CarAddActivity add = Robolectric.buildActivity(CarAddActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        ((TextView) add.findViewById(R.id.car_num_edit)).setText("12345");
        ((TextView) add.findViewById(R.id.six_num_edit)).setText("320105197803034567");
        click(add, R.id.btn_search);
        assertEquals("请拍摄您与车的合影", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.upload_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linear_photograph).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(add);
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = startedForResult(add);
        String cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg").getPath();
        photo(cropped);
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", cropped));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(add, R.id.btn_search);
        Intent toList = nextStarted(add);
        assertEquals(CarListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("请耐心等待审核", ShadowToast.getTextOfLatestToast());
        // the list it opens shows the car waiting for review
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, toList).setup().get();
        final ListView cars = (ListView) list.findViewById(R.id.list_person);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(cars) == 1;
            }
        });
        assertEquals("苏A12345(审核中)", ((TextView) cars.getAdapter().getView(0, null, cars).findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void bestPayOpenedForTheUserShowsItsAccount() throws Exception {
        IpApplication.getInstance().setUserId("u1006");
        IpApplication.getInstance().setIdNumber("320111198811116789");
        IpApplication.getInstance().setTelPhone("13800000006");
        IpApplication.MY_NICKNAME = "孙磊";
        BestoayBindActivity bind = Robolectric.buildActivity(BestoayBindActivity.class,
                new Intent().putExtra("isopne", "1")).setup().get();
        assertEquals("13800000006", ((TextView) bind.findViewById(R.id.textAccount)).getText().toString());
        bind.findViewById(R.id.btnBind).performClick();
        Intent toAccount = nextStarted(bind);
        assertEquals(BestoayActivity.class.getName(), toAccount.getComponent().getClassName());
        final BestoayActivity account = Robolectric.buildActivity(BestoayActivity.class, toAccount).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0.00".equals(((TextView) account.findViewById(R.id.textMoney)).getText().toString());
            }
        });
        // opening it once more is refused
        bind = Robolectric.buildActivity(BestoayBindActivity.class, new Intent().putExtra("isopne", "1")).setup().get();
        bind.findViewById(R.id.btnBind).performClick();
        final BestoayBindActivity again = bind;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aboutScreenFindsTheNewerReleaseAndTheUpdateCheckOpensThePrompt() throws Exception {
        // the server publishes release 2 (this app is 1) under a new version update id
        org.json.JSONObject release = PortalServer.seed("start.json").getJSONObject("release");
        org.json.JSONObject config = PortalServer.seed("seed.json");
        Object published = release.get("curVersion");
        String updateId = config.getString("versionUpId");
        release.put("curVersion", 2);
        config.put("versionUpId", updateId + ".2");
        try {
            // the version check the app runs on start (544)
            com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().checkVersion();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return IpApplication.serverVersionCode == 2;
                }
            });
            com.ixlavik.intelligenceportal.activity.setting.SettingAboutActivity about = Robolectric.buildActivity(
                    com.ixlavik.intelligenceportal.activity.setting.SettingAboutActivity.class).setup().get();
            assertEquals("版本需要更新", ((TextView) about.findViewById(R.id.version_detail)).getText().toString());
            assertEquals(View.VISIBLE, about.findViewById(R.id.update_arrow_right).getVisibility());
            // the update check (2981) keeps the release the configuration carries; the about screen is the
            // task's top (the prompt is not shown over the launcher screen)
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = about.getComponentName();
            shadowOf((android.app.ActivityManager) about.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                    .setTasks(java.util.Collections.singletonList(task));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            click(about, R.id.update_manage);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    org.json.JSONObject kept = com.ixlavik.intelligenceportal.common.ConfigCache.readVersionCt(RuntimeEnvironment.getApplication());
                    return kept != null && kept.optInt("curVersion") == 2;
                }
            });
            // and the update prompt opens for it
            assertEquals(com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity.class.getName(),
                    nextStarted(about).getComponent().getClassName());
        } finally {
            release.put("curVersion", published);
            config.put("versionUpId", updateId);
            IpApplication.serverVersionCode = 0;
        }
    }

    @Test
    public void waterBillPaidThroughBestPayShowsInTheWalletsTodayOrders() throws Exception {
        IpApplication.getInstance().setUserId("u1003");
        IpApplication.getInstance().setIdNumber("320104198505052345");
        IpApplication.getInstance().setTelPhone("13800000003");
        IpApplication.MY_NICKNAME = "王芳";
        // as the water bill opens it: the account, its channel and the BestPay fields of the bill
        Intent open = new Intent().putExtra("Arrearage_Account", "9900001").putExtra("Arrearage_AgentCode", "NJ")
                .putExtra("Arrearage_TransCode", "SF").putExtra("Arrearge_yzfCode", "SF01")
                .putExtra("Arrearge_yzfName", "示例水务集团").putExtra("Arrearge_yzfCallback", "payCallback");
        final BestoayPayNewActivity pay = Robolectric.buildActivity(BestoayPayNewActivity.class, open).setup().get();
        // 18 m3 at 3.2 unpaid; the user's BestPay account beside it
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "57.60".equals(((TextView) pay.findViewById(R.id.textMoney)).getText().toString());
            }
        });
        String orderId = ((TextView) pay.findViewById(R.id.textOrderNum)).getText().toString();
        assertEquals("[13800000003]", ((TextView) pay.findViewById(R.id.textBalanceNum)).getText().toString());
        click(pay, R.id.btnPay);
        ShadowActivity.IntentForResult payApp = startedForResult(pay);
        assertEquals(DroidHtml5.class.getName(), payApp.intent.getComponent().getClassName());
        assertEquals(BestoayPayNewActivity.REQUEST_PAY, payApp.requestCode);
        // the pay channel reports the order paid (it answers unpaid unless a test says so); the pay app
        // hands back the order it paid
        MeTabActions.markPaid(orderId);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(pay).receiveResult(payApp.intent, Activity.RESULT_OK, new Intent().putExtra("ORDERSEQ", orderId));
        Intent success = nextStarted(pay);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals(orderId, ((TextView) done.findViewById(R.id.textOrderNum)).getText().toString());
        assertEquals("57.60", ((TextView) done.findViewById(R.id.textMoney)).getText().toString());
        // the bill is settled: the account owes nothing more
        assertTrue(PortalServer.seed("bills.json").getJSONObject("water").getJSONObject("9900001")
                .getJSONArray("bills").getJSONObject(0).getBoolean("paid"));

        // the wallet opens the BestPay account (2947): the balance less the bill, and the trade among today's
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity wallet = Robolectric.buildActivity(MyWalletNewActivity.class).setup().get();
        Intent toAccount = nextStarted(wallet);
        assertEquals(BestoayActivity.class.getName(), toAccount.getComponent().getClassName());
        final BestoayActivity account = Robolectric.buildActivity(BestoayActivity.class, toAccount).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "242.40".equals(((TextView) account.findViewById(R.id.textMoney)).getText().toString());
            }
        });
        account.findViewById(R.id.relateQueryOrder).performClick();
        QueryToadyOrderActivity today = Robolectric.buildActivity(QueryToadyOrderActivity.class, nextStarted(account)).setup().get();
        final ListView trades = (ListView) today.findViewById(R.id.listViewOrder);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(trades) == 1;
            }
        });
        assertEquals(orderId, ((TextView) trades.getAdapter().getView(0, null, trades).findViewById(R.id.textOrderNum)).getText().toString());

        // a top-up goes to the BestPay pay module with the amount in fen; a wrong amount is refused
        account.findViewById(R.id.btnCharge).performClick();
        WalletRechargeActivty recharge = Robolectric.buildActivity(WalletRechargeActivty.class, nextStarted(account)).setup().get();
        ((TextView) recharge.findViewById(R.id.edit_amount)).setText("20.505");
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wallet_recharge_amount_wrong), ShadowToast.getTextOfLatestToast());
        ((TextView) recharge.findViewById(R.id.edit_amount)).setText("20.50");
        recharge.findViewById(R.id.btn_recharge).performClick();
        ShadowActivity.IntentForResult topUp = startedForResult(recharge);
        assertEquals(DroidHtml5.class.getName(), topUp.intent.getComponent().getClassName());
        assertTrue(topUp.intent.getStringExtra("JSPARAMS"), topUp.intent.getStringExtra("JSPARAMS").contains("2050"));
    }

    @Test
    public void walletListsBestPayWithItsBalanceOrOffersToOpenIt() throws Exception {
        final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final android.widget.LinearLayout rows = (android.widget.LinearLayout) wallet.findViewById(R.id.linearWallet);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() > 0
                        && "128.50".equals(((TextView) rows.getChildAt(0).findViewById(R.id.textMoney)).getText().toString());
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        rows.getChildAt(0).findViewById(R.id.relateWallet).performClick();
        assertEquals(BestoayActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());

        // a user without a BestPay account is offered to open one
        IpApplication.getInstance().setUserId("u1006");
        IpApplication.getInstance().setIdNumber("320111198811116789");
        IpApplication.getInstance().setTelPhone("13800000006");
        IpApplication.MY_NICKNAME = "孙磊";
        final MyWalletActivity none = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final android.widget.LinearLayout offer = (android.widget.LinearLayout) none.findViewById(R.id.linearWallet);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return offer.getChildCount() > 0
                        && offer.getChildAt(0).findViewById(R.id.textAddAccount).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        offer.getChildAt(0).findViewById(R.id.relateWallet).performClick();
        Intent toBind = nextStarted(none);
        assertEquals(com.ixlavik.intelligenceportal.activity.my.wallet.BestoayBindActivity.class.getName(),
                toBind.getComponent().getClassName());
        assertEquals("1", toBind.getStringExtra("isopne"));
    }

    @Test
    public void trafficFinesChosenArePostedToTheFinePageAndItsResultReturns() throws Exception {
        // the fine payment is offered where the module list (from the menu sync) holds it
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                boolean listed = false;
                for (com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity m : IpApplication.moduleList) {
                    listed |= "jia_wzdj".equals(m.getKEY());
                }
                return listed;
            }
        });
        final NewCarInfoActivity info = carPage(1);
        // the fine service's declaration
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        info.findViewById(R.id.traffic_declare).performClick();
        assertEquals(com.ixlavik.intelligenceportal.activity.my.traffic.ServiceDeclareActivity.class.getName(),
                nextStarted(info).getComponent().getClassName());
        info.findViewById(R.id.traffic_chooseall).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(info, R.id.traffic_pay_button);
        ShadowActivity.IntentForResult toPage = startedForResult(info);
        assertEquals(TrafficWebActivity.class.getName(), toPage.intent.getComponent().getClassName());
        String order = toPage.intent.getStringExtra("trafficFee");
        assertTrue(order, order.contains("AllFine=100&XH=XH0001"));

        // the fine page reports the payment through its "payfine" bridge
        TrafficWebActivity page = Robolectric.buildActivity(TrafficWebActivity.class, toPage.intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.voice_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("payfine");
        java.lang.reflect.Method onPayResult = bridge.getClass().getMethod("onPayResult", String.class);
        onPayResult.setAccessible(true);
        onPayResult.invoke(bridge, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        shadowOf(info).receiveResult(toPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offencePhotoOpensFromTheCarsPageWithTheCamerasPicture() throws Exception {
        // the configuration the app loads (2981) gives FileDownload, the server's picture address
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConstants.fileDownloadPath.startsWith("http://127.0.0.1");
            }
        });
        NewCarInfoActivity info = carPage(0);
        ListView offences = (ListView) info.findViewById(R.id.traffic_breaklist);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        offences.getAdapter().getView(0, null, offences).findViewById(R.id.peccancy_img).performClick();
        Intent toPhotos = nextStarted(info);
        assertEquals(com.ixlavik.intelligenceportal.activity.my.traffic.CarPhotoActivity.class.getName(),
                toPhotos.getComponent().getClassName());
        // the screen asks for the offence's photos (2942); offline, the spinner gives way to the retry
        java.net.ProxySelector online = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(!uri.getPath().endsWith("queryDLicensePic.action") ? java.net.Proxy.NO_PROXY
                        : new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        final android.widget.AdapterView<?> flow;
        try {
            Activity photos = Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.my.traffic.CarPhotoActivity.class,
                    toPhotos).setup().get();
            flow = (android.widget.AdapterView<?>) photos.findViewById(R.id.viewflow);
            await(() -> flow.getSelectedView().findViewById(R.id.relateClick).getVisibility() == View.VISIBLE
                    && flow.getSelectedView().findViewById(R.id.myprogress).getVisibility() == View.GONE);
        } finally {
            java.net.ProxySelector.setDefault(online);
        }
        // online again, the retry asks once more and the picture shows once downloaded
        flow.getSelectedView().findViewById(R.id.relateClick).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                android.widget.ImageView shown = (android.widget.ImageView) flow.getSelectedView().findViewById(R.id.imgView);
                return shown.getVisibility() == View.VISIBLE
                        && shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 48;
            }
        });
    }

    @Test
    public void meTabShowsTheInsurancePaidUpToAndOpensIt() throws Exception {
        com.ixlavik.intelligenceportal.activity.MainActivity main = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_myfamily).performClick();
        final TextView insurance = (TextView) main.findViewById(R.id.my_insuranceinfo);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "社保已缴至2026-11".equals(insurance.getText().toString());
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.my_insurance).performClick();
        Intent toSocial = nextStarted(main);
        assertEquals(SocialMain.class.getName(), toSocial.getComponent().getClassName());
        assertEquals("SB0001004", toSocial.getStringExtra("accountId"));
        assertEquals("0", toSocial.getStringExtra("socialBind"));
    }

    @Test
    public void residentInsuranceTypesOpenTheirOwnScreensWithTheirRecords() throws Exception {
        IpApplication.getInstance().setUserId("u1007");
        IpApplication.getInstance().setIdNumber("320113199407077890");
        IpApplication.MY_NICKNAME = "周婷";
        Intent open = new Intent().putExtra("accountId", "SB0001007").putExtra("socialBind", "0");
        final SocialMain social = Robolectric.buildActivity(SocialMain.class, open).setup().get();
        final android.widget.LinearLayout items = (android.widget.LinearLayout) social.findViewById(R.id.linearItem);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return items.getChildCount() == 5;
            }
        });
        // types 8 to 12, each its own screen listing the account's records of that type
        Class<?>[] screens = {ResidentsEndowmentDetailActivity.class, ResidentsMedicalDetailActivity.class,
                CollageMedicalDetailActivity.class, BuildMedicalDetailActivity.class, LandEndowmentActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            items.getChildAt(i).performClick();
            Intent toDetail = nextStarted(social);
            assertEquals(screens[i].getName(), toDetail.getComponent().getClassName());
            assertEquals(String.valueOf(8 + i), toDetail.getStringExtra("socialType"));
            Activity detail = (Activity) Robolectric.buildActivity((Class<Activity>) screens[i], toDetail).setup().get();
            final ListView list = (ListView) detail.findViewById(R.id.listSocialRecord);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list) == 1;
                }
            });
        }
    }

    @Test
    public void mobileBillPageGetsTheUsersQueryEncrypted() throws Exception {
        MobileBillActivity bill = Robolectric.buildActivity(MobileBillActivity.class).setup().get();
        final WebView web = findWebView(bill.getWindow().getDecorView());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("?");
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        String hex = url.substring(url.indexOf('?') + 1);
        byte[] sealed = new byte[hex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        java.lang.reflect.Field key = MobileBillActivity.class.getDeclaredField("KEY");
        key.setAccessible(true);
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
        des.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(((String) key.get(null)).getBytes(), "DESede"));
        assertEquals("sn=u1004&mobile=13800000004", new String(des.doFinal(sealed), "UTF-8"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void billPayPageLeavesBestPayUnchosenForAUserWithoutAnAccount() throws Exception {
        IpApplication.getInstance().setUserId("u1006");
        IpApplication.getInstance().setIdNumber("320111198811116789");
        IpApplication.getInstance().setTelPhone("13800000006");
        IpApplication.MY_NICKNAME = "孙磊";
        // as the electricity bill opens it
        Intent open = new Intent().putExtra("Arrearage_Account", "3300001").putExtra("Arrearage_AgentCode", "NJ")
                .putExtra("Arrearage_TransCode", "DF").putExtra("Arrearge_yzfCode", "DF01")
                .putExtra("Arrearge_yzfName", "示例供电公司").putExtra("Arrearge_yzfCallback", "payCallback");
        BestoayPayNewActivity pay = Robolectric.buildActivity(BestoayPayNewActivity.class, open).setup().get();
        final android.widget.LinearLayout channels = (android.widget.LinearLayout) pay.findViewById(R.id.linearType);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channels.getChildCount() == 2;
            }
        });
        // BestPay, listed first, can't be chosen without an account: nothing is chosen and pay waits
        org.junit.Assert.assertFalse(((android.widget.CheckBox) channels.getChildAt(0).findViewById(R.id.checkBoxType)).isChecked());
        org.junit.Assert.assertFalse(pay.findViewById(R.id.btnPay).isEnabled());
        channels.getChildAt(1).findViewById(R.id.linearWhole).performClick();
        assertTrue(pay.findViewById(R.id.btnPay).isEnabled());
    }
}
