/*
 * Shows the user's housing fund summary. On creation it sends request 1500 with the application's
 * ID number, and onPostHandle either fills three amount rows (fund, subsidy, loan) through
 * loadData or shows the no-data tip. The first entity in the reply is kept in newFundTotalEntity
 * and its account strings in the temp fields. onClick reads these later to open
 * MyFundDetailActivity with fundType "0", "1" or "2". isClick records whether a failed request
 * left the page empty, which turns the tip into a retry button, and both exits record a module-out
 * event under "wogjj".
 */
package com.ixlavik.intelligenceportal.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundInfoList;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundTotalEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mPopupDialog and mHandler are not declared here, so they come from BaseActivity, which also
 * receives the onPostHandle callback.
 */
public class NewFundMainActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn_left;
    private RelativeLayout my_fundaccount, my_house, my_loan;
    private TextView my_fundvalue, my_housevalue, my_loanvalue;
    private TextView text_title;
    private String nodata;
    private LinearLayout fund_content;
    private RelativeLayout no_tip;
    private TextView text_username;
    private TextView text_laborcardnum;
    private RequestSender httpManger;
    private Button btnFundProvince, btnFundProvinceNodata;
    /**
     * Account identifiers from the last loaded entity. onClick requires the fund and subsidy ones
     * to be non-empty before opening their detail pages, while the loan row does not look at
     * tempLoanAccount.
     */
    private String tempFundAccount, tempSubsidyAccount, tempLoanAccount;
    private NewFundTotalEntity newFundTotalEntity;
    /**
     * Becomes true only after request 1500 fails while no username is on screen, and it gates the
     * retry on no_tip. A successful reply with null data sets it back to false, so tapping the tip
     * then does nothing.
     */
    private boolean isClick;
    private TextView text_tip;
    private String accountId, password, isBind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_main);
        isClick = false;
        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        password = intent.getStringExtra("password");
        isBind = intent.getStringExtra("isBind");

        // Built before sendFundList runs below, because that method sends through this object.
        httpManger = new RequestSender(this, mHandler, this);
        // Views must be found before the request goes out, since onPostHandle and loadData write
        // into them.
        this.initRes();
        nodata = intent.getStringExtra("nodata");
        this.sendFundList();

    }

    /**
     * 初始化资源
     */
    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        text_username = (TextView) findViewById(R.id.text_username);
        text_laborcardnum = (TextView) findViewById(R.id.text_laborcardnum);
        my_fundaccount = (RelativeLayout) findViewById(R.id.my_fundaccount);
        my_fundvalue = (TextView) findViewById(R.id.my_fundvalue);
        my_house = (RelativeLayout) findViewById(R.id.my_house);
        my_housevalue = (TextView) findViewById(R.id.my_housevalue);
        my_loan = (RelativeLayout) findViewById(R.id.my_loan);
        my_loanvalue = (TextView) findViewById(R.id.my_loanvalue);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip); // 如果无数据这行字提示
        fund_content = (LinearLayout)findViewById(R.id.fund_content);
        btnFundProvince = (Button) findViewById(R.id.btn_fund_province);
        btnFundProvinceNodata = (Button) findViewById(R.id.btn_fund_province_nodata);

        text_tip = (TextView)findViewById(R.id.text_tip);

        text_title.setText("公积金账户");
        text_title.setTextColor(getResources().getColor(R.color.color_new_my));

        my_fundaccount.setOnClickListener(this);
        my_house.setOnClickListener(this);
        my_loan.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        no_tip.setOnClickListener(this); 
        btnFundProvince.setOnClickListener(this);
        btnFundProvinceNodata.setOnClickListener(this);
        ShareHelper.getInstance().bindShareButtonWithCapture(
                this, new View[] { text_laborcardnum }, "wogjj");
    }


    /**
     * 公积金情况列表
     */
    private void sendFundList() {
        // The loading dialog is shown only if it exists and is not already up, so a retry from the
        // tip does not show it twice; onPostHandle dismisses it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("idNumber", IpApplication.getInstance().getIdNumber());
        // Request id 1500 is the key that onPostHandle switches on, and the ID number held by the
        // application object is the only argument.
        httpManger.sendRequest(1500, args, true);
    }

    @Override
    public void onPostHandle(int requestId, Object data, boolean success,
                                int action, String errorMsg) {
        super.onPostHandle(requestId, data, success, action, errorMsg);
        // Dismissed before any branch, so both success and failure clear the loading state.
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            switch (requestId) {
                case 1500: // 公积金情况列表
                    // A successful reply with no data means no bound account. The empty state is
                    // shown with retry disabled.
                    if (data == null) { // 空 没有绑定
                        isClick = false;
                        no_tip.setVisibility(View.VISIBLE);
                        fund_content.setVisibility(View.GONE);
                        return;
                    }

                    no_tip.setVisibility(View.GONE);
                    fund_content.setVisibility(View.VISIBLE);
                    NewFundInfoList entity = (NewFundInfoList) data;
                    List<NewFundTotalEntity> tList = entity.getInfoList(); // 返回的list
                    // Only the first entry of the returned list is displayed. It is also kept for
                    // the click handlers, which read the password and amounts from it.
                    newFundTotalEntity = tList.get(0);
                    loadData(newFundTotalEntity);

                    break;

                default:
                    break;
            }
        } else {
            switch (requestId) {
                case 1500:// 公积金情况列表

                    // A failure after data was already shown leaves the page as it is. Only when
                    // the username text is empty does the empty state appear, with retry enabled.
                    // Failures of 1500 never show a toast.
                    String name = text_username.getText().toString();

                    if (TextUtils.isEmpty(name)) { // Username为null 则表示该页面无数据 可点击
                        isClick = true;
                        no_tip.setVisibility(View.VISIBLE);
                        fund_content.setVisibility(View.GONE);
                        return;
                    }
                    break;

                default:
                    // For other request ids the error text is toasted unless it is exactly the
                    // empty string.
                    if (!"".equals(errorMsg)) {
                        Toast.makeText(NewFundMainActivity.this, errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Fills the header and the three amount rows. Each amount is formatted by AmountFormatter, or
     * shown as "--" when null or empty. Its arrow is made visible only when the formatted text
     * differs from "0.00". In the empty case the house and loan arrows are set INVISIBLE, while
     * the fund arrow is left as it was.
     */
    private void loadData(NewFundTotalEntity entity) {
        text_username.setText(entity.getUsername());
        text_laborcardnum.setText(entity.getIdnumber());
        String fundAccount = entity.getFundMoney();
        // The identifiers are stored apart from the displayed amounts because onClick checks them
        // to decide whether a row opens details.
        tempFundAccount = entity.getFundAccount();
        String subsidyAccount = entity.getSubsidyMoney();
        tempSubsidyAccount = entity.getSubsidyAccount();
        String loanAccount = entity.getLoanMoney();
        tempLoanAccount = entity.getLoanAccount();
        if (fundAccount != null && !"".equals(fundAccount)) {
            my_fundvalue.setText(AmountFormatter.getInstance().formatAmount(fundAccount));
            // Compares the formatted text rather than the raw value, so a raw amount counts as
            // zero here only if the formatter renders it as "0.00".
            if (!"0.00".equals(my_fundvalue.getText().toString())) { // 如果是0.00 的话，那 就不用显示箭头了
                findViewById(R.id.my_fundarrow).setVisibility(View.VISIBLE);
            }
        } else {
            my_fundvalue.setText("--");
        }
        if (subsidyAccount != null && !"".equals(subsidyAccount)) {
            my_housevalue.setText(AmountFormatter.getInstance().formatAmount(subsidyAccount));
            if (!"0.00".equals(my_housevalue.getText().toString())) { // 如果是0.00 的话，那 就不用显示箭头了
                findViewById(R.id.my_housearrow).setVisibility(View.VISIBLE);
            }
        } else {
            my_housevalue.setText("--");
            findViewById(R.id.my_housearrow).setVisibility(View.INVISIBLE);
        }
        if (loanAccount != null && !"".equals(loanAccount)) {
            my_loanvalue.setText(AmountFormatter.getInstance().formatAmount(loanAccount));
            if (!"0.00".equals(my_loanvalue.getText().toString())) { // 如果是0.00 的话，那 就不用显示箭头了
                findViewById(R.id.my_loanarrow).setVisibility(View.VISIBLE);
            }
        } else {
            my_loanvalue.setText("--");
            findViewById(R.id.my_loanarrow).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches on the clicked view's id, and each case that opens a page builds its own Intent.
     */
    public void onClick(View v) {
        Tracker.onClick(v);
        Intent intent = null;
        String title = null;
        String url = null;
        String key = null;
        switch (v.getId()) {
            case R.id.btn_fund_province:   //有数据 跳转到省公积金
            case R.id.btn_fund_province_nodata:   //没数据 也跳转到省公积金
                // Both province buttons open the same web module, found by the key "cs_sgjjcs". If
                // the application returns no such module, the tap does nothing.
                CityModuleEntity cityModuleEntity = IpApplication.getInstance()
                        .getModule("cs_sgjjcs");
                if (cityModuleEntity != null) {
                    key = cityModuleEntity.getKEY();
                    url = cityModuleEntity.getMOUDLEURL();
                    title = cityModuleEntity.getVALUE();
                    intent = new Intent(this, MoudleWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("key", key);
                    startActivity(intent);
                    // Usage is logged with the module's own key after the page has been started.
                    logUse(key);
                }
                break;
            case R.id.btn_left:
                // 添加模块的进入和退出
                RecordManager.getInstance(this).addModuleInOrOut(false, "wogjj", "", "");
                // This path finishes directly instead of going through onBackPressed, so the exit
                // record above must be written here as well.
                finish();
                break;

            case R.id.my_fundaccount:
                // Opens fund details only when the account id is non-empty and the fund amount is
                // non-blank and parses to a non-zero float. For example, "0.00" parses to 0 and
                // the tap is ignored.
                if (tempFundAccount != null && !"".equals(tempFundAccount)
                        && newFundTotalEntity.getFundMoney() != null
                        && newFundTotalEntity.getFundMoney().trim().length() > 0
                        && Float.parseFloat(newFundTotalEntity.getFundMoney()) != 0) {
                    intent = new Intent(this, MyFundDetailActivity.class);

                    // The detail page gets the application's ID number as accountId and the
                    // password from the loaded entity, not the extras read in onCreate.
                    intent.putExtra("accountId", IpApplication.getInstance().getIdNumber());
                    intent.putExtra("password", newFundTotalEntity.getPassword());
                    intent.putExtra("fundType", "0");  //公积金账户
                    startActivity(intent);
                }

                break;
            case R.id.my_house:
                // Same rule as the fund row, applied to the subsidy account and subsidy amount.
                if (tempSubsidyAccount != null && !"".equals(tempSubsidyAccount)
                        && newFundTotalEntity.getSubsidyMoney() != null
                        && newFundTotalEntity.getSubsidyMoney().trim().length() > 0
                        && Float.parseFloat(newFundTotalEntity.getSubsidyMoney()) != 0) {
                    intent = new Intent(this, MyFundDetailActivity.class);
                    intent.putExtra("accountId", IpApplication.getInstance().getIdNumber());
                    intent.putExtra("password", newFundTotalEntity.getPassword());
                    intent.putExtra("fundType", "1");  //补贴账户
                    startActivity(intent);
                }
                break;
            case R.id.my_loan:
                // Unlike the other two rows, the loan row opens details without checking any
                // amount. It also passes the loan account and the isFundLoad value.
                intent = new Intent(this, MyFundDetailActivity.class);
                intent.putExtra("accountId", IpApplication.getInstance().getIdNumber());
                intent.putExtra("password", newFundTotalEntity.getPassword());
                intent.putExtra("loanid", newFundTotalEntity.getLoanAccount());
                intent.putExtra("isFundLoad", newFundTotalEntity.getIsFundLoad());
                intent.putExtra("fundType", "2");  //贷款账户
                startActivity(intent);
                break;

            case R.id.no_tip:
                // Retries only when the empty state came from a failed request; a confirmed
                // unbound result leaves isClick false.
                if (isClick) {
                    this.sendFundList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 添加模块的进入和退出
        RecordManager.getInstance(this).addModuleInOrOut(false, "wogjj", "", "");
        // The exit record is written before the inherited back handling runs.
        super.onBackPressed();
    }

}
