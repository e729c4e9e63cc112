/*
 * Shows one housing-fund account's header and a paged list of its records. The "fundType" extra
 * chooses the screen: "0" is the fund account, "1" is the housing subsidy, and any other value is
 * a personal loan. Requests go through RequestSender with ids 1502 (fund and subsidy records),
 * 1503 and 1504 (loan records), and 2962 or 2963 (calculator page address). onPostHandle receives
 * the replies and hands records to loadData or loadLoanData. Paging depends on curIndex: each
 * request asks for 10 rows starting at curIndex + 1, and each load sets curIndex to the list size.
 * The list footer works as a "load more" control.
 */
package com.ixlavik.intelligenceportal.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.fund.FundAdapter;
import com.ixlavik.intelligenceportal.adapter.fund.LoanDetailAdapter;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundNewInfoEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewLoanDetailEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewLoanEntity;
import com.ixlavik.intelligenceportal.model.my.gongjijin.FundNewInfoEntity;
import com.ixlavik.intelligenceportal.model.my.gongjijin.GongjijinDetailItem;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.DesUtil;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公积金详情
 * 
 * @ClassName MyFundDetailActivity
 */
public class MyFundDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_left;
	/**
	 * bt is the hint text inside the footer. Once it shows the all-loaded message, onClick ignores
	 * further footer taps.
	 */
	private TextView text_title, text_fundnum, bt;
	private RelativeLayout no_tip;
	private LinearLayout linear_fund, linear_house, linear_account;
	private TextView house_num, house_count, account_num, account_date, account_money, account_month;
	private ListView list_record;
	private FundAdapter fundDetailAdapter;
	private LoanDetailAdapter loanAdapter;
	private List<NewFundEntity> fundList;
	private List<NewLoanDetailEntity> loanDetailList;
	private List<GongjijinDetailItem> listDetail;
	/**
	 * True until the first successful record reply, which resets the list and curIndex before
	 * loading.
	 */
	private boolean isFirst;
	private int curIndex;// 已加载的记录条数
	/**
	 * The footer view is inflated once and then removed before each follow-up request. A load or a
	 * failed request adds it back.
	 */
	private View moreView;
	/**
	 * 当前账号
	 */
	private String accountId;
	/**
	 * 密码
	 */
	private String password;
	/** 网络请求 */
	private RequestSender httpManger;

	private FundNewInfoEntity fundNewInfoEntity;

	private RelativeLayout relateCalculator;

	private TextView textCalculator;

	// 0:可贷款计算器, 其他:提前还贷计算器
	private String isFundLoad;

	// 0公积金1住房补贴,2个人贷款

	private String fundType, loanid;

	/**
	 * Holds the fund-style and loan-style sections; initRes makes exactly one of them visible.
	 */
	private LinearLayout linearfund, linearloan;

	/**
	 * 公积金账户余额
	 */
	private TextView text_allpay;

	private String fromActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_new_fund_detail);
		Intent in = getIntent();
		accountId = in.getStringExtra("accountId");
		password = in.getStringExtra("password");
		fundType = in.getStringExtra("fundType");
		loanid = in.getStringExtra("loanid");
		isFundLoad = in.getStringExtra("isFundLoad");
		fromActivity = in.getStringExtra("fromActivity");
		// Replies to requests sent through this sender are handled in onPostHandle by request id.
		httpManger = new RequestSender(this, mHandler, this);
		fundNewInfoEntity = new FundNewInfoEntity();
		loanDetailList = new ArrayList<>();
		initRes();
	}

	private void initRes() {
		linearfund = (LinearLayout) findViewById(R.id.linearfund);
		linearloan = (LinearLayout) findViewById(R.id.linearloan);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		linear_fund = (LinearLayout) findViewById(R.id.linear_fund);
		text_fundnum = (TextView) findViewById(R.id.text_fundnum);
		text_allpay = (TextView) findViewById(R.id.text_allpay);
		linear_house = (LinearLayout) findViewById(R.id.linear_house);
		house_num = (TextView) findViewById(R.id.house_num);
		house_count = (TextView) findViewById(R.id.house_count);

		linear_account = (LinearLayout) findViewById(R.id.linear_account);
		account_num = (TextView) findViewById(R.id.account_num);
		account_date = (TextView) findViewById(R.id.account_date);
		account_money = (TextView) findViewById(R.id.account_money);
		account_month = (TextView) findViewById(R.id.account_month);

		relateCalculator = (RelativeLayout) findViewById(R.id.relateCalculator);
		textCalculator = (TextView) findViewById(R.id.textCalculator);

		no_tip = (RelativeLayout) findViewById(R.id.no_tip);
		list_record = (ListView) findViewById(R.id.list_fund_record);
		text_title.setTextColor(getResources().getColor(R.color.color_new_my));

		listDetail = new ArrayList<GongjijinDetailItem>();

		// 底部加载更多视图
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		// 加载全部文本
		bt = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		bt.setTextColor(getResources().getColor(R.color.mecolor));
		bt.setVisibility(View.GONE);
		bt.setOnClickListener(this);

		curIndex = 0;
		isFirst = true;
		btn_left.setOnClickListener(this);
		no_tip.setOnClickListener(this);

		fundList = new ArrayList<>();
		// Types "0" and "1" share the fund section. Type "1" swaps the account header for the
		// subsidy header.
		if ("0".equals(fundType)) {
			ShareHelper.getInstance().bindShareButtonWithCapture(this,new View[]{text_fundnum},"wogjj_detail");
			linearfund.setVisibility(View.VISIBLE);
			linearloan.setVisibility(View.GONE);
			text_title.setText("公积金账户查询");
			// The first page goes through sendRequest. Later pages from the footer or the empty
			// tip use sendEncryptedRequest.
			sendFundDetail(true);
		} else if ("1".equals(fundType)) {
			linearfund.setVisibility(View.VISIBLE);
			linearloan.setVisibility(View.GONE);
			text_title.setText("住房补贴账户查询");
			linear_fund.setVisibility(View.GONE);
			linear_house.setVisibility(View.VISIBLE);
			sendFundDetail(true);
		} else {
			linearfund.setVisibility(View.GONE);
			linearloan.setVisibility(View.VISIBLE);
			text_title.setText("个人贷款账户查询");
			linear_fund.setVisibility(View.GONE);
			linear_account.setVisibility(View.VISIBLE);
			if ("0".equals(isFundLoad)) {
				textCalculator.setText("可贷款计算器");
			} else {
				textCalculator.setText("提前还贷计算器");
			}
			// The calculator entry is shown only when the config map has "key_Fund_Loan" with the
			// value "0".
			if (IpApplication.configMap.containsKey("key_Fund_Loan")
					&& "0".equals(IpApplication.configMap.get("key_Fund_Loan").getValue())) {
				relateCalculator.setVisibility(View.VISIBLE);
			} else {
				relateCalculator.setVisibility(View.GONE);
			}
			relateCalculator.setOnClickListener(this);
			// The loan screen loads its first page with id 1503. Later pages use 1504.
			sendQueryFundLoan(true);
		}

	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.relateCalculator:
				sendCalculator();
				break;
			// Tapping the empty-records tip retries: type "2" requests 1504 and any other type
			// requests 1502, starting after the records already loaded.
			case R.id.no_tip:
				list_record.removeFooterView(moreView);
				if ("2".equals(fundType)) {
					sendQueryFundLoanList(false);
				} else {
					sendFundDetail(false);
				}
				break;
			// The footer is removed before requesting so a duplicate isn't added when the reply
			// re-attaches it.
			case R.id.xlistview_footer_hint_textview:
				// 加载全部
				if (!bt.getText().equals("已加载完全部数据!")) {
					// 移除底部View
					list_record.removeFooterView(moreView);
					if ("2".equals(fundType)) {
						sendQueryFundLoanList(false);
					} else {
						sendFundDetail(false);
					}
				}
				break;
		}
	}

	private void loadData(NewFundNewInfoEntity entity) {
		// The account number and balance are filled only for the first page, when curIndex is
		// still 0. Null or empty values leave the view unchanged.
		if (curIndex == 0) {
			// 账号和余额
			if ("0".equals(fundType)) {
				// 公积金
				String number = entity.getFundId();
				if (number != null && !"".equals(number)) {
					text_fundnum.setText(entity.getFundId());
				}
				String balanceNum = entity.getCurrentBalance();
				if (balanceNum != null && !"".equals(balanceNum)) {
					text_allpay.setText(AmountFormatter.getInstance().formatAmount(balanceNum));
				}
			} else if ("1".equals(fundType)) {
				// 住房补贴
				String number = entity.getFundId();
				if (number != null && !"".equals(number)) {
					house_num.setText(entity.getFundId());
				}
				String balanceNum = entity.getCurrentBalance();
				if (balanceNum != null && !"".equals(balanceNum)) {
					house_count.setText(AmountFormatter.getInstance().formatAmount(balanceNum));
				}
			}
		}

		// Cache types 1 and 2 replace the list instead of appending to it, so curIndex restarts at
		// 0.
		if (entity.getCacheDataType() == 1 || entity.getCacheDataType() == 2) {
			fundList.clear();
			curIndex = 0;
		}

		// Type 1 hides the footer text. Any other type adds the footer again. If the page brought
		// no records, the footer shows the all-loaded message and further taps stop.
		if (entity.getCacheDataType() == 1) {
			// 不显示加载全部文本框
			bt.setVisibility(View.GONE);
		} else {
			// 显示加载全部文本框
			bt.setVisibility(View.VISIBLE);

			// 没有加载完全部数据,添加底部View
			if (entity.getFundList() != null && entity.getFundList().size() > 0) {
				list_record.addFooterView(moreView);
			} else {
				// 加载完全部数据,添加底部View并修改文本
				list_record.addFooterView(moreView);
				bt.setText("已加载完全部数据!");
			}

		}
		// 添加数据
		if (entity.getFundList() != null) {
			fundList.addAll(entity.getFundList());
		}
		// A new adapter over the whole list is set each time. Selecting the old curIndex scrolls
		// to the first new row. For example, a first page of 10 gives selection 0 and curIndex 10,
		// so the next request uses index 11. A second page of 4 gives selection 10 and curIndex
		// 14.
		fundDetailAdapter = new FundAdapter(this, fundList);
		list_record.setAdapter(fundDetailAdapter);
		list_record.setSelection(curIndex);
		// 更新记录
		curIndex = fundList.size();

		// 如果暂无明细
		if (fundList.size() == 0) {
			no_tip.setVisibility(View.VISIBLE);
			list_record.setVisibility(View.GONE);
		} else {
			no_tip.setVisibility(View.GONE);
			list_record.setVisibility(View.VISIBLE);
		}
	}

	private void loadLoanData(NewLoanEntity entity) {
		// The loan header (total, end date, capital figure and last pay month) is filled only on
		// the first page. Null or empty values are skipped.
		if (curIndex == 0) {
			String loanTotal = entity.getLoanTotal();
			if (loanTotal != null && !"".equals(loanTotal)) {
				account_num.setText(loanTotal);
			}
			String endDate = entity.getLoanEndDate();
			if (endDate != null && !"".equals(endDate)) {
				account_date.setText(endDate);
			}
			String paidTotal = entity.getCapitalOver();
			if (paidTotal != null && !"".equals(paidTotal)) {
				account_money.setText(paidTotal);
			}
			String month = entity.getLastPayMonth();
			if (month != null && !"".equals(month)) {
				account_month.setText(month);
			}

		}

		// This follows the same cache-type, footer and paging rules as loadData, applied to
		// loanDetailList.
		if (entity.getCacheDataType() == 1 || entity.getCacheDataType() == 2) {
			loanDetailList.clear();
			curIndex = 0;
		}

		if (entity.getCacheDataType() == 1) {
			// 不显示加载全部文本框
			bt.setVisibility(View.GONE);
		} else {
			// 显示加载全部文本框
			bt.setVisibility(View.VISIBLE);

			// 没有加载完全部数据,添加底部View
			if (entity.getLoanDetailList() != null && entity.getLoanDetailList().size() > 0) {
				list_record.addFooterView(moreView);
			} else {
				// 加载完全部数据,添加底部View并修改文本
				list_record.addFooterView(moreView);
				bt.setText("已加载完全部数据!");
			}

		}
		// 添加数据
		if (entity.getLoanDetailList() != null) {
			loanDetailList.addAll(entity.getLoanDetailList());
		}
		// The adapter is rebuilt over the full loan list, and the view scrolls to the first newly
		// added row before curIndex moves to the new size.
		loanAdapter = new LoanDetailAdapter(this, loanDetailList);
		list_record.setAdapter(loanAdapter);
		list_record.setSelection(curIndex);
		// 更新记录
		curIndex = loanDetailList.size();

		// 如果暂无明细
		if (loanDetailList.size() == 0) {
			no_tip.setVisibility(View.VISIBLE);
			list_record.setVisibility(View.GONE);
		} else {
			no_tip.setVisibility(View.GONE);
			list_record.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPostHandle(int requestID, Object result, boolean isSuccess, int errorType, String errorMessage) {
		super.onPostHandle(requestID, result, isSuccess, errorType, errorMessage);
		// The loading dialog shown by each send method is dismissed for every reply, whether it
		// succeeded or failed.
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (isSuccess) {// 成功
			switch (requestID) {
				case 1502:
					NewFundNewInfoEntity fundEntity = (NewFundNewInfoEntity) result;
					// Only the first successful reply resets the list and curIndex. Later replies
					// go straight to loadData.
					if (isFirst) {
						curIndex = 0;
						fundList = new ArrayList<NewFundEntity>();
						isFirst = false;
					}
					loadData(fundEntity);
					break;
				// Ids 1503 and 1504 carry the same loan record shape and share one path.
				case 1504:
				case 1503:
					NewLoanEntity loanEntity = (NewLoanEntity) result;
					if (isFirst) {
						curIndex = 0;
						loanDetailList = new ArrayList<NewLoanDetailEntity>();
						isFirst = false;
					}
					loadLoanData(loanEntity);
					break;
				case 2962:
					// An empty address opens nothing. Otherwise a DesUtil-encrypted timestamp is
					// added as a "timestamp" parameter, joined with "&" or "?" in the same way as
					// elsewhere, and the page opens in WebViewLoadActivity.
					String url = ((JSONObject) result).optString("url");
					if (!"".equals(url)) {
						Intent intent = new Intent(this, WebViewLoadActivity.class);
						intent.putExtra("WEBVIEW_TITLE", "可贷款计算器");

						String keKuanUrl = "";
						if (url.contains("?")) {
							keKuanUrl = url + "&" + "timestamp=" + DesUtil.encryptTimestamp("YOUR_DES_KEY");
						} else {
							keKuanUrl = url + "?" + "timestamp=" + DesUtil.encryptTimestamp("YOUR_DES_KEY");
						}

						intent.putExtra("WEBVIEW_URL", keKuanUrl);
						startActivity(intent);
					}
					break;
				case 2963:
					// This is the early-repayment calculator counterpart of 2962, with the same
					// address handling and a different title.
					String urlT = ((JSONObject) result).optString("url");
					if (!"".equals(urlT)) {
						Intent intent = new Intent(this, WebViewLoadActivity.class);
						intent.putExtra("WEBVIEW_TITLE", "提前还贷计算器");
						String thUrl = "";
						if (urlT.contains("?")) {
							thUrl = urlT + "&" + "timestamp=" + DesUtil.encryptTimestamp("YOUR_DES_KEY");
						} else {
							thUrl = urlT + "?" + "timestamp=" + DesUtil.encryptTimestamp("YOUR_DES_KEY");
						}
						intent.putExtra("WEBVIEW_URL", thUrl);
						startActivity(intent);
					}
				default:
					break;
			}
		} else {// 请求失败处理
			// After a failed 1502 or 1504 request, the footer removed before the request is added
			// back if its text was visible, so the user can retry.
			switch (requestID) {
				case 1502:
					if (bt.getVisibility() == View.VISIBLE) {
						list_record.addFooterView(moreView);
					}
					break;
				case 1504:
					if (bt.getVisibility() == View.VISIBLE) {
						list_record.addFooterView(moreView);
					}
					break;
				default:
					break;
			}
			// The server or network error message is shown in a toast unless it is empty.
			if (!"".equals(errorMessage)) {
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * @Description: 公积金详细信息请求
	 * @return void
	 */
	private void sendFundDetail(boolean flag) {
		// 加载中效果
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		// isSample is fixed at "1" here, while both loan requests take RegisterPrefs.typeP.
		Map<String, String> params = new HashMap<String, String>();
		params.put("isSample", "1");
		params.put("accountId", accountId);
		params.put("password", password);
		params.put("fundType", fundType);
		// 从已加载条数的下一条开始
		params.put("index", String.valueOf(curIndex + 1));
		// The page size is 10 rows, and the 1-based index starts right after the records already
		// shown.
		params.put("rowNumber", "10");
		// 请求接口
		if (flag) {
			// flag is true only for the first load from initRes. Follow-up pages use the encrypted
			// send.
			httpManger.sendRequest(1502, params, true);
		} else {
			httpManger.sendEncryptedRequest(1502, params);
		}
	}

	/**
	 * 公积金贷款
	 */
	private void sendQueryFundLoan(boolean flag) {
		// 加载中效果
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		// Uses the same paging parameters as sendFundDetail, but keyed by loanid instead of
		// fundType, under id 1503.
		Map<String, String> params = new HashMap<String, String>();
		params.put("isSample", RegisterPrefs.typeP);
		params.put("accountId", accountId);
		params.put("password", password);
		params.put("loanid", loanid);
		// 从已加载条数的下一条开始
		params.put("index", String.valueOf(curIndex + 1));
		params.put("rowNumber", "10");
		// 请求接口
		if (flag) {
			httpManger.sendRequest(1503, params, true);
		} else {
			httpManger.sendEncryptedRequest(1503, params);
		}
	}

	/**
	 * 查询公积金贷款还款信息
	 */
	private void sendQueryFundLoanList(boolean flag) {
		// 加载中效果
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		// Requests the next page of loan records under id 1504, which onPostHandle treats the same
		// as 1503.
		Map<String, String> params = new HashMap<String, String>();
		params.put("isSample", RegisterPrefs.typeP);
		params.put("accountId", accountId);
		params.put("password", password);
		params.put("loanid", loanid);
		// 从已加载条数的下一条开始
		params.put("index", String.valueOf(curIndex + 1));
		params.put("rowNumber", "10");
		// 请求接口
		if (flag) {
			httpManger.sendRequest(1504, params, true);
		} else {
			httpManger.sendEncryptedRequest(1504, params);
		}
	}

	/**
	 * Sends an empty request, 2962 when isFundLoad is "0" and 2963 otherwise. onPostHandle opens
	 * the returned page address.
	 */
	private void sendCalculator() {
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if ("0".equals(isFundLoad)) {
			httpManger.sendEncryptedRequest(2962, params);
		} else {
			httpManger.sendEncryptedRequest(2963, params);
		}

	}
}
