/*
 * Hosts a pay-code tab and an e-social-card tab as fragments in relateContent, plus a scan button
 * that launches the capture screen and closes this activity. onCreate builds both fragments and
 * registers a back-stack listener. On a fresh start it adds the fragment chosen by the clickFlag
 * extra; when recreated from saved state, it only re-syncs the tab highlights. selectBottom
 * commits each fragment change, and updateTabs repaints the title, icons and text colors. syncTabs
 * reads which fragment is in the container, so the highlights stay right after back navigation.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.zxing.client.android.CaptureActivity;

/**
 *
 * ClassName: NewScanActivity <br/>
 * Function: 新扫码入口页. <br/>
 * 
 *
 */
public class NewScanActivity extends BaseActivity implements
    View.OnClickListener {
  private FragmentManager fragmentManager;
  /**
   * A transaction can be committed only once, so selectBottom begins a new one on each call
   * instead of reusing this field.
   */
  private FragmentTransaction fragmentTransaction;
  private NewScanPayFragment mNewScanPayFragment;
  private NewScanSocialFragment mNewScanSocialFragment;
  private RelativeLayout btn_left;
  private TextView text_title;
  // 控件
  private RelativeLayout relateContent;
  private LinearLayout linearScan;
  private ImageView imgScan;
  private TextView textScan;
  private LinearLayout linearPay;
  private ImageView imgPay;
  private TextView textPay;
  private LinearLayout linearSocial;
  private ImageView imgSocial;
  private TextView textSocial;
  /**
   * These colors are read in initRes, so initRes must run before any call to updateTabs.
   */
  private int mCoclorOrange;
  private int mCoclorWhite;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置布局
    setContentView(R.layout.linearlayout_newscan);
    initRes();
    mNewScanPayFragment = NewScanPayFragment.newInstance();
    mNewScanSocialFragment = NewScanSocialFragment.newInstance();
    fragmentManager = getSupportFragmentManager();
    // The listener fires after every back-stack change, including the Back press that pops a tab
    // switch. It re-derives the highlight from the fragment that has been restored.
    fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        syncTabs();
      }
    });
    fragmentTransaction = fragmentManager.beginTransaction();
    // 接收跳转参数，默认为0
    int flag = getIntent().getIntExtra("clickFlag", 0);
    // After recreation, the fragment manager has already restored the container's fragment, and
    // adding one again would stack a second copy on top. For that reason, only the tabs are synced
    // here.
    if (savedInstanceState == null) {
      selectBottom(true, flag);
    } else {
      syncTabs();
    }
  }

  /***
   * 初始化各个资源
   */
  private void initRes() {

    btn_left = (RelativeLayout) findViewById(R.id.btn_left);
    text_title = (TextView) findViewById(R.id.text_title);
    relateContent = (RelativeLayout) findViewById(R.id.relateContent);
    linearScan = (LinearLayout) findViewById(R.id.linearScan);
    imgScan = (ImageView) findViewById(R.id.imgScan);
    textScan = (TextView) findViewById(R.id.textScan);
    linearPay = (LinearLayout) findViewById(R.id.linearPay);
    imgPay = (ImageView) findViewById(R.id.imgPay);
    textPay = (TextView) findViewById(R.id.textPay);
    linearSocial = (LinearLayout) findViewById(R.id.linearSocial);
    imgSocial = (ImageView) findViewById(R.id.imgSocial);
    textSocial = (TextView) findViewById(R.id.textSocial);
    btn_left.setOnClickListener(this);
    linearScan.setOnClickListener(this);
    linearPay.setOnClickListener(this);
    linearSocial.setOnClickListener(this);
    // 选中与未选中的文字颜色
    mCoclorOrange = getResources().getColor(R.color.scan_orange);
    mCoclorWhite = getResources().getColor(R.color.scan_white);
  }

  @Override
  public void onClick(View v) {
    Tracker.onClick(v);
    switch (v.getId()) {
      case R.id.btn_left:
        // 返回
        finish();
        break;
      case R.id.linearScan:
        // 点击扫一扫
        startQrCodeScan();
        finish();
        break;
      case R.id.linearPay:
        // 切换至付款码
        selectBottom(false, 0);
        break;
      case R.id.linearSocial:
        // 切换至电子社保卡
        selectBottom(false, 1);
        break;
      default:
        break;
    }

  }

  /**
   * 启动摄像头扫描二维码
   */
  public void startQrCodeScan() {
    // The flag is set before the capture screen starts.
    RegisterPrefs.flagB = true;
    Intent intent = new Intent(this, CaptureActivity.class);
    intent.putExtra("title", "扫一扫");
    intent.putExtra("description", "将二维码放框内，即可自动扫描");
    intent.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
    this.startActivityForResult(intent, 1234);
  }

  /**
   * 标签中被选中的状态修改
   * 
   */
  private void selectBottom(Boolean add, int clickFlag) {
    // A new transaction is begun because the previous one was already committed.
    fragmentTransaction = fragmentManager.beginTransaction();
    updateTabs(clickFlag);

    // add is used only for the first fragment, when the container is empty; replace removes
    // whatever fragment is showing.
    if (add) {
      if (0 == clickFlag) {
        fragmentTransaction.add(R.id.relateContent, mNewScanPayFragment, null);
      } else {
        fragmentTransaction.add(R.id.relateContent, mNewScanSocialFragment, null);
      }

    } else {
      if (0 == clickFlag) {
        fragmentTransaction.replace(R.id.relateContent, mNewScanPayFragment, null);
      } else {
        fragmentTransaction.replace(R.id.relateContent, mNewScanSocialFragment, null);
      }
    }
    // Tab switches go on the back stack; the initial add does not. Back undoes tab switches one
    // by one before the activity closes.
    if (!add) {
      fragmentTransaction.addToBackStack(null);
    }
    fragmentTransaction.commit();
  }

  private void syncTabs() {
    // A null container or the pay fragment maps to 0, and only the social fragment maps to 1.
    updateTabs(fragmentManager.findFragmentById(R.id.relateContent) instanceof NewScanSocialFragment ? 1 : 0);
  }

  /**
   * The scan tab is never highlighted here, since scanning leaves the activity. The title text
   * follows the chosen tab.
   */
  private void updateTabs(int clickFlag) {
    if (0 == clickFlag) { // 0 付款码
      text_title.setText("支付码");
      imgScan.setSelected(false);
      imgPay.setSelected(true);
      imgSocial.setSelected(false);
      textScan.setTextColor(mCoclorWhite);
      textPay.setTextColor(mCoclorOrange);
      textSocial.setTextColor(mCoclorWhite);
    } else { // 1 电子社保卡
      text_title.setText("电子社保卡");
      imgScan.setSelected(false);
      imgPay.setSelected(false);
      imgSocial.setSelected(true);
      textScan.setTextColor(mCoclorWhite);
      textPay.setTextColor(mCoclorWhite);
      textSocial.setTextColor(mCoclorOrange);
    }
  }

}
