/*
 * Shows the banks that support quick payment, split into a credit tab and a debit tab, and fills
 * one shared lettered list from a server query. onCreate builds the request object and wires the
 * views, then loadData reads the intent extras and fires the first query: credit, unless the
 * onlyDebit extra is set. Each query's callback flattens the grouped JSON into its own cached list
 * and hands that list to the single adapter. Tab clicks reuse a cached list, or query again while
 * it is still empty. Failures go through the RiskCheckManager listener, which may end the
 * activity.
 */
package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.adapter.BankListAdapter;
import com.mivaro.mobile.epa.riskcheckmanager.model.BankItem;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.presenter.QuickPaymentRequest;
import com.mivaro.mobile.epa.riskcheckmanager.util.ActivityDestroyChecker;
import com.mivaro.mobile.epa.riskcheckmanager.util.CardTypeUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.ToastUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.view.LoadingDialogManager;
import com.mivaro.mobile.epa.riskcheckmanager.view.RcmLetterListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RcmBankListActivity extends Activity implements View.OnClickListener {

    /**
     * creditTab and debitTab are the two switchable tabs inside debitCreditLayout. onlyDebitTab
     * replaces both when only debit cards are wanted, and it has no click listener.
     */
    private TextView creditTab, debitTab, onlyDebitTab;
    private QuickPaymentRequest quickPaymentRequest;
    private RcmLetterListView letterListView;
    /**
     * Cached results per card type, each null until its first response arrives. Both feed the one
     * adapter, so the rows on screen are whichever list was set last.
     */
    private List<BankItem> creditList, debitList;
    private BankListAdapter adapter;
    /**
     * Kept from the intent in loadData so that later tab clicks can repeat the query with the same
     * value.
     */
    private String businessType;
    private LinearLayout debitCreditLayout;
    /**
     * Group keys are read from the response in array order. In grouped mode each key that is
     * present with a non-empty array becomes a header row; in flat mode only the first key is
     * read.
     */
    private final String letterTitles[] = {"", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    /**
     * 查询信用卡List的回调
     */
    private QuickPaymentRequest.QuickPaymentCallback creditCallback = new QuickPaymentRequest.QuickPaymentCallback() {
        // Rebuilds creditList from the creditRcsInfoList object of the response. In grouped mode,
        // a key holding two banks followed by a key holding one bank gives header, bank, bank
        // (last), header, bank (last): five rows in all. A body without creditRcsInfoList leaves
        // the list cleared and the adapter untouched.
        @Override
        public void onSuccess(NetworkResponse2 response) {

            // The response can arrive after the screen is gone, and the views and dialog are not
            // touched in that case.
            if (ActivityDestroyChecker.isDestroyed(RcmBankListActivity.this)) {
                return;
            }

            LoadingDialogManager.getInstance().dismiss();

            if (creditList == null) {
                creditList = new ArrayList<BankItem>();
            }
            // Clearing first means a repeated query replaces the old rows instead of appending to
            // them.
            creditList.clear();

            try {
                JSONObject body = response.jsonData;
                if (body.has("creditRcsInfoList")) {
                    JSONObject creditInfo = body.getJSONObject("creditRcsInfoList");

                    // The list mode from CardTypeUtil chooses between two layouts: one flat group
                    // with the letter index hidden, or lettered groups with the index shown.
                    if (!"".equals(CardTypeUtil.getListMode())) {
                        letterListView.setLetterVisibility(View.GONE);
                        // getJSONArray throws if the first key is absent; control then lands in
                        // the catch below, which only logs.
                        JSONArray jsonArray = creditInfo.getJSONArray(letterTitles[0]);
                        // An empty flat array returns before setData, so the adapter keeps showing
                        // what it had.
                        if (jsonArray.length() == 0) {
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BankItem bankItem = new BankItem(jsonArray.getJSONObject(i));
                            creditList.add(bankItem);
                        }

                        // The final bank of the group is flagged as the group end for the adapter.
                        // The list holds at least one row here, because the empty case returned
                        // above.
                        BankItem lastBank = creditList.get(creditList.size() - 1);
                        lastBank.isLastInGroup = true;
                        creditList.set(creditList.size() - 1, lastBank);
                    } else {
                        letterListView.setLetterVisibility(View.VISIBLE);
                        for (int i = 0; i < letterTitles.length; i++) {
                            // Missing or empty keys are skipped, so a header row is never added
                            // without banks under it.
                            if (creditInfo.has(letterTitles[i])) {
                                JSONArray jsonArray = creditInfo.getJSONArray(letterTitles[i]);
                                if (jsonArray.length() == 0) {
                                    continue;
                                }

                                // A BankItem built from a title string is the header row that
                                // precedes its group.
                                creditList.add(new BankItem(letterTitles[i]));

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    BankItem bankItem = new BankItem(jsonArray.getJSONObject(j));
                                    creditList.add(bankItem);
                                }

                                // The group just added holds at least one bank, so the row flagged
                                // here is a bank, never the header.
                                BankItem lastBank = creditList.get(creditList.size() - 1);
                                lastBank.isLastInGroup = true;
                                creditList.set(creditList.size() - 1, lastBank);
                            }
                        }
                    }
                    adapter.setData(creditList);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A parse error partway through leaves creditList partly filled and the adapter
                // not updated. A later tab click then sees a non-empty list and shows those rows
                // without querying.
                LogUtils.e(e.getMessage());
            }

        }

        // Always dismisses loading first. With a listener registered, code 5015 reports NEED_LOGON
        // and closes the screen. The code in the second test reports FAIL, shows the message and
        // closes. Any other code only shows the message. Without a listener, every failure only
        // shows the message and the screen stays open.
        @Override
        public void onFailure(String errorCode, String errorMsg) {
            if (ActivityDestroyChecker.isDestroyed(RcmBankListActivity.this)) {
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            RiskCheckManager.RiskCheckListener listener = RiskCheckManager.getInstance().getRiskCheckListener();
            if (listener != null) {
                if ("5015".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMsg);
                    RcmBankListActivity.this.finish();
                } else if ("".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMsg);
                    ToastUtil2.show(errorMsg);
                    RcmBankListActivity.this.finish();
                } else {
                    ToastUtil2.show(errorMsg);
                }
            } else {
                ToastUtil2.show(errorMsg);
            }
        }
    };

    /**
     * 查询储蓄卡List的回调
     */
    private QuickPaymentRequest.QuickPaymentCallback debitCallback = new QuickPaymentRequest.QuickPaymentCallback() {
        // Mirror of creditCallback for the debitRcsInfoList object, filling debitList. The row
        // layout and the empty and failure cases are the same as in the credit version.
        @Override
        public void onSuccess(NetworkResponse2 response) {
            if (ActivityDestroyChecker.isDestroyed(RcmBankListActivity.this)) {
                return;
            }
            LoadingDialogManager.getInstance().dismiss();

            if (debitList == null) {
                debitList = new ArrayList<BankItem>();
            }
            debitList.clear();

            try {
                JSONObject body = response.jsonData;
                if (body.has("debitRcsInfoList")) {
                    JSONObject debitInfo = body.getJSONObject("debitRcsInfoList");

                    // Same list-mode switch as for credit cards, so both tabs follow one
                    // letter-index visibility rule.
                    if (!"".equals(CardTypeUtil.getListMode())) {
                        letterListView.setLetterVisibility(View.GONE);

                        JSONArray jsonArray = debitInfo.getJSONArray(letterTitles[0]);
                        if (jsonArray.length() == 0) {
                            return;
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            BankItem bankItem = new BankItem(jsonArray.getJSONObject(j));
                            debitList.add(bankItem);
                        }

                        BankItem lastBank = debitList.get(debitList.size() - 1);
                        lastBank.isLastInGroup = true;
                        debitList.set(debitList.size() - 1, lastBank);

                    } else {
                        letterListView.setLetterVisibility(View.VISIBLE);

                        for (int i = 0; i < letterTitles.length; i++) {
                            if (debitInfo.has(letterTitles[i])) {
                                JSONArray jsonArray = debitInfo.getJSONArray(letterTitles[i]);
                                if (jsonArray.length() == 0) {
                                    continue;
                                }
                                debitList.add(new BankItem(letterTitles[i]));

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    BankItem bankItem = new BankItem(jsonArray.getJSONObject(j));
                                    debitList.add(bankItem);
                                }

                                BankItem lastBank = debitList.get(debitList.size() - 1);
                                lastBank.isLastInGroup = true;
                                debitList.set(debitList.size() - 1, lastBank);
                            }
                        }
                    }
                    adapter.setData(debitList);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        // Repeats the credit failure handling line for line, with the same codes and outcomes.
        @Override
        public void onFailure(String errorCode, String errorMsg) {
            if (ActivityDestroyChecker.isDestroyed(RcmBankListActivity.this)) {
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            RiskCheckManager.RiskCheckListener listener = RiskCheckManager.getInstance().getRiskCheckListener();
            if (listener != null) {
                if ("5015".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMsg);
                    RcmBankListActivity.this.finish();
                } else if ("".equals(errorCode)) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMsg);
                    ToastUtil2.show(errorMsg);
                    RcmBankListActivity.this.finish();
                } else {
                    ToastUtil2.show(errorMsg);
                }
            } else {
                ToastUtil2.show(errorMsg);
            }
        }
    };

    /**
     * Must run after initViews, since it uses debitCreditLayout and onlyDebitTab, and through the
     * callbacks also letterListView and the adapter. The loading dialog shown here is dismissed by
     * whichever callback answers.
     */
    private void loadData() {
        boolean onlyDebitCard = getIntent().getBooleanExtra("onlyDebit", false);
        businessType = getIntent().getStringExtra("businessType");

        LoadingDialogManager.getInstance().show(this);

        // In debit-only mode the tab row is hidden, so onClick can never request credit cards, and
        // the credit-tab selection made in initViews is not visible.
        if (onlyDebitCard) {
            debitCreditLayout.setVisibility(View.GONE);
            onlyDebitTab.setVisibility(View.VISIBLE);

            quickPaymentRequest.queryBankList(
                    "DEBIT_QUICKPAYMENT",
                    businessType,
                    debitCallback);
        } else {
            // The default start is the credit list, matching the credit tab selected in initViews.
            quickPaymentRequest.queryBankList(
                    "CREDIT_QUICKPAYMENT",
                    businessType,
                    creditCallback);
        }
    }

    /**
     * Binds the views and sets the starting tab state, with credit selected and debit not. The
     * letter list gets no header or footer and uses one adapter for both card types.
     */
    private void initViews() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        debitCreditLayout = (LinearLayout) findViewById(R.id.bank_debit_credit);
        creditTab = (TextView) findViewById(R.id.bank_credit_list);
        debitTab = (TextView) findViewById(R.id.bank_debit_list);
        onlyDebitTab = (TextView) findViewById(R.id.bank_only_debit_list);

        creditTab.setOnClickListener(this);
        debitTab.setOnClickListener(this);

        creditTab.setSelected(true);
        debitTab.setSelected(false);

        creditTab.setTextColor(Color.parseColor(""));
        debitTab.setTextColor(Color.parseColor(""));

        letterListView = (RcmLetterListView) findViewById(R.id.letterlistview);

        letterListView.setLetterHeaderEnable(false);
        letterListView.setLetterFooterEnable(false);

        adapter = new BankListAdapter(this);
        letterListView.setAdapter(adapter);
    }

    /**
     * Selecting a tab flips the selected state and text colours. It then shows that tab's cached
     * list, or shows loading and queries again if the list is null or empty. Example: the first
     * credit load returns banks, the user taps debit (a query runs), then taps credit again, and
     * creditList is reused without a request. Tapping the already selected tab with a loaded list
     * just sets the same data again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bank_credit_list) {
            creditTab.setSelected(true);
            debitTab.setSelected(false);
            creditTab.setTextColor(Color.parseColor(""));
            debitTab.setTextColor(Color.parseColor(""));
            if (creditList == null || creditList.size() == 0) {
                LoadingDialogManager.getInstance().show(this);
                quickPaymentRequest.queryBankList(
                        "CREDIT_QUICKPAYMENT",
                        businessType,
                        creditCallback);
            } else {
                adapter.setData(creditList);
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.bank_debit_list) {
            debitTab.setSelected(true);
            creditTab.setSelected(false);
            debitTab.setTextColor(Color.parseColor(""));
            creditTab.setTextColor(Color.parseColor(""));
            if (debitList == null || debitList.size() == 0) {
                LoadingDialogManager.getInstance().show(this);

                quickPaymentRequest.queryBankList(
                        "DEBIT_QUICKPAYMENT",
                        businessType,
                        debitCallback);
            } else {
                adapter.setData(debitList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The request object and the views must exist before loadData starts the first query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_rcm_banklist_layout);

        ((TextView) findViewById(R.id.title)).setText("");

        quickPaymentRequest = new QuickPaymentRequest();

        initViews();

        loadData();
    }
}
