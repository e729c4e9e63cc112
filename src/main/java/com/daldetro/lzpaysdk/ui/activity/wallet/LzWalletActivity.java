/*
 * Hosts a wallet screen with a bottom navigation bar over a non-swiping pager that holds a scan
 * fragment and a QR code fragment. onCreate only requests runtime permissions. If they are
 * granted, it starts an external auth activity through an implicit intent, and the views,
 * fragments and navigation are set up in onActivityResult, only after a JSON reply with an access
 * token arrives. The chosen tab is remembered in selectedItemId and restored by onResume.
 * Fragments call setScanResult or cancelScan to send a result back to this activity's caller, and
 * onDestroy stops the QR fragment's background work.
 */
package com.daldetro.lzpaysdk.ui.activity.wallet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bytedance.applog.tracker.Tracker;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.bean.UserEncryptInfo;
import com.daldetro.lzpaysdk.ui.activity.base.LzBaseActivity;
import com.daldetro.lzpaysdk.ui.fragment.MqCloseTask;
import com.daldetro.lzpaysdk.ui.fragment.QrCodeFragment;
import com.daldetro.lzpaysdk.ui.fragment.ScanFragment;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.util.UiUtils;
import com.daldetro.lzpaysdk.view.NoScrollViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LzWalletActivity extends LzBaseActivity {
    /**
     * Matched against the auth reply in onActivityResult, whose parameter has the same name, so
     * that method reads this field as this.requestCode.
     */
    private final int requestCode = 100;
    private PercentRelativeLayout walletLayout;

    private ImageView backButton;

    private String accessToken;
    private QrCodeFragment qrCodeFragment;
    private List<Fragment> fragments;

    private NoScrollViewPager viewPager;
    private BottomNavigationView navView;
    /**
     * Updated by navListener for the scan and QR tabs but never for the card tab, so onResume
     * returns to the last pager tab.
     */
    private int selectedItemId = R.id.qrcode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_lz_wallet);

        // RxPermissions emits a single true only when every listed permission is granted. Any
        // denial finishes the activity before the auth request is made.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.NFC)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //请求授权获取Token
                            Intent intentLz = new Intent();
                            intentLz.setAction("com.gardetia.auth");
                            intentLz.putExtra("appId", "YOUR_APP_ID");
                            // The reply is delivered to onActivityResult, which identifies it by
                            // requestCode.
                            startActivityForResult(intentLz, requestCode);
                            DebugLog.logKeyOnce();
                        } else {
                            finish();
                            DebugLog.logKeyOnce();
                        }
                    }
                });
    }

    /**
     * 反射调用目标类的方法
     *
     * @param className  目标类名
     * @param methodName 方法名
     * @param argTypes   参数类型集合
     * @param args       具体参数值
     * @return 返回值
     */
    private static Object invokeByReflection(String className, String methodName, Class<?>[] argTypes, Object... args) {
        // Builds a new instance through the class's no-argument constructor on every call, then
        // invokes the named declared method. With argTypes null it looks up a no-argument method
        // and ignores args. Any exception, such as a missing class or method, is caught and
        // printed, and null is returned.
        Object result = null;
        try {
            Class<?> targetClass;
            targetClass = Class.forName(className);
            Object targetObject = null;
            targetObject = targetClass.newInstance();

            //判断是否指定了参数类型
            if (argTypes != null) {
                //找到需要调用的方法
                Method targetMethod = targetClass.getDeclaredMethod(methodName, argTypes);

                //修改访问权限
                targetMethod.setAccessible(true);

                //具体调用
                result = targetMethod.invoke(targetObject, args);
            } else {
                //找到需要调用的方法
                Method targetMethod = targetClass.getDeclaredMethod(methodName);
                result = targetMethod.invoke(targetObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // navView is null until the auth reply has built the UI. Example: after the card tab is
        // tapped, the bar shows card while selectedItemId still holds the previous tab, so on
        // return this selects that tab again and fires navListener to show its page.
        if (navView != null && navView.getSelectedItemId() != this.selectedItemId) {
            navView.setSelectedItemId(this.selectedItemId);
            new StringBuilder("-----setSelectedItemId---a--").append(this.selectedItemId);
        }
    }

    /**
     * Requires navView, which exists only after a successful auth reply; calling this earlier
     * throws a NullPointerException.
     */
    public void setNavigationVisibility(boolean visible) {
        navView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel from the auth screen, is ignored here.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                String result = data.getStringExtra("result");
                "Activity result:".concat(String.valueOf(result));
                DebugLog.logKeyOnce();

                UserEncryptInfo userEncryptInfo = JSON.parseObject(result, UserEncryptInfo.class);
                // success must be the exact string "true", and data must be non-null whenever
                // success is "true", because data.accessToken is read without a check.
                if (userEncryptInfo != null && "true".equals(userEncryptInfo.success) && !TextUtils.isEmpty(userEncryptInfo.data.accessToken)) {
                    accessToken = userEncryptInfo.data.accessToken;
                    new StringBuilder("用户Token:").append(accessToken);
                    DebugLog.logKeyOnce();
                    walletLayout = (PercentRelativeLayout) findViewById(R.id.rl_wallet);
                    backButton = (ImageView) findViewById(R.id.iv_wallet_back);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            finish();
                        }
                    });

                    //动态添加Fragment
                    fragments = new ArrayList<>();

                    // The list order fixes the pager indices: 0 is the scan page and 1 is the QR
                    // page, which setCurrentItem relies on.
                    fragments.add(new ScanFragment());
                    qrCodeFragment = new QrCodeFragment();
                    Bundle qrArgs = new Bundle();
                    qrArgs.putString("accessToken", accessToken);
                    qrCodeFragment.setArguments(qrArgs);

                    fragments.add(qrCodeFragment);
                    viewPager = (NoScrollViewPager) findViewById(R.id.mainViewpager);
                    // A limit of 2 covers both pages, so neither fragment is destroyed when the
                    // other page is shown.
                    viewPager.setOffscreenPageLimit(2);
                    viewPager.setAdapter(new WalletPagerAdapter(getSupportFragmentManager()));

                    navView = (BottomNavigationView) findViewById(R.id.navView);
                    navView.setOnNavigationItemSelectedListener(navListener);

                    // Selecting the item goes through navListener, and the two lines after it set
                    // the same state directly so that the QR page shows without animation.
                    navView.setSelectedItemId(R.id.qrcode);
                    this.selectedItemId = R.id.qrcode;
                    viewPager.setCurrentItem(1, false);
                } else {
                    // Without a valid token the activity shows a toast and closes, and the caller
                    // gets no result set here.
                    Toast.makeText(LzWalletActivity.this, "获取用户Token失败,请先登录我的南京", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Returns true for every item so the bar always shows the tapped item as selected. Scan shows
     * page 0 and QR shows page 1, and both hide walletLayout. Card shows walletLayout and opens a
     * screen through reflection, leaving the page and selectedItemId unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            //扫码
            if (item.getItemId() == R.id.scan) {
                walletLayout.setVisibility(View.GONE);
                // Each branch resets the pager padding to zero on all sides.
                viewPager.setPadding(UiUtils.dpToPx(0), UiUtils.dpToPx(0),
                        UiUtils.dpToPx(0), UiUtils.dpToPx(0));
                viewPager.setCurrentItem(0, false);
                selectedItemId = R.id.scan;
                new StringBuilder("----setSelectedItemId---0--").append(selectedItemId);
            }
            //二维码
            else if (item.getItemId() == R.id.qrcode) {
                walletLayout.setVisibility(View.GONE);

                viewPager.setPadding(UiUtils.dpToPx(0), UiUtils.dpToPx(0),
                        UiUtils.dpToPx(0), UiUtils.dpToPx(0));
                viewPager.setCurrentItem(1, false);
                selectedItemId = R.id.qrcode;
                new StringBuilder("----setSelectedItemId---1--").append(selectedItemId);
            }
            //卡包
            else if (item.getItemId() == R.id.card) {
                walletLayout.setVisibility(View.VISIBLE);
                viewPager.setPadding(UiUtils.dpToPx(0), UiUtils.dpToPx(0),
                        UiUtils.dpToPx(0), UiUtils.dpToPx(0));
                // 反射调用
                String className = "com.ixlavik.intelligenceportal.InvokeMethod";
                String methodName = "openElecSocialCard";
                invokeByReflection(className, methodName, new Class<?>[]{Context.class}, LzWalletActivity.this);
                new StringBuilder("----setSelectedItemId----2-").append(selectedItemId);
            }
            return true;
        }
    };

    @Override
    public void onBackPressed() {

        try {
            // Back closes panels in a fixed order. Example: with both the pay-way and password
            // panels open, the first press hides pay-way, the second hides password and the third
            // leaves. Any exception is caught, so that press does nothing.
            if (qrCodeFragment == null) {
                super.onBackPressed();
            } else if (qrCodeFragment.payWayVisible) {
                qrCodeFragment.setPayWayVisible(false);
            } else if (qrCodeFragment.passwordVisible) {
                qrCodeFragment.setPasswordVisible(false);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Cancel the presenter's requests, queue the MQ release on the fragment's own executor, then
        // drop pending handler messages, all before super.onDestroy.
        if (qrCodeFragment != null) {
            QrCodeFragment fragment = qrCodeFragment;
            DebugLog.logKeyOnce();
            if (fragment.presenter != null) {
                fragment.presenter.loadUserInfo();
            }
            fragment.executor.submit(new MqCloseTask(fragment));
            // A null token removes every pending callback and message from the fragment's handler.
            fragment.handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * getItem and getCount read the activity's fragments list when they are called, so the adapter
     * must only be set after that list is filled.
     */
    final class WalletPagerAdapter extends FragmentPagerAdapter {

        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //扫码成功后返回结果
    public void setScanResult(String result) {
        // Returns the scanned text to whoever started this activity as RESULT_OK with a "result"
        // extra, then closes.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void cancelScan() {
        // Cancelling still sends a "result" extra, set to an empty string, along with
        // RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("result", "");
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
