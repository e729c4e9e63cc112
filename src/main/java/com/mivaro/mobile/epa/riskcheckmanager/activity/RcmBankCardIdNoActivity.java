/*
 * Runs a bank-card plus identity-number check for the risk-check flow. onCreate shows a loading
 * dialog and fetches the bank list; the first usable bank becomes the signed card that the typed
 * number must match, and the user may pick another in RcmBankCheckListActivity. One TextWatcher,
 * shared by both fields, enables the confirm button once both inputs reach their required lengths.
 * Confirming runs BankCardVerifier, keeps its id in validateId, then BankCardVerifyRequester
 * checks the ID number, and that result is packed into JSON for the ICheckCallBack before the
 * screen closes. Back and the change-method entry leave with a CHANGE result instead.
 */
package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboardPopWindow;
import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.model.BankCheckResponse;
import com.mivaro.mobile.epa.riskcheckmanager.model.BankInfo;
import com.mivaro.mobile.epa.riskcheckmanager.net.BankCardVerifier;
import com.mivaro.mobile.epa.riskcheckmanager.net.BankCardVerifyRequester;
import com.mivaro.mobile.epa.riskcheckmanager.net.BankCheckFetcher;
import com.mivaro.mobile.epa.riskcheckmanager.util.ActivityDestroyChecker;
import com.mivaro.mobile.epa.riskcheckmanager.util.ButtonUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.CardTypeUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.ClickTracker;
import com.mivaro.mobile.epa.riskcheckmanager.util.DeviceInfoUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.util.InputFormatUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.ScanSupport;
import com.mivaro.mobile.epa.riskcheckmanager.util.StringResUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.TextHintUtil;
import com.mivaro.mobile.epa.riskcheckmanager.util.ToastUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.view.AlertDialogHelper;
import com.mivaro.mobile.epa.kits.view.CommEdit;
import com.mivaro.mobile.epa.riskcheckmanager.view.LoadingDialogManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RcmBankCardIdNoActivity extends Activity implements View.OnClickListener {
    private EditText idNoEdit;
    private EditText bankCardEdit;
    private TextView tipText;
    private Button okButton;
    /**
     * Set in setupIdNoInput from the card type; decides whether the ID field needs exactly 18
     * characters or just more than one.
     */
    private boolean idNoMode = true;
    private NewSafeKeyboardPopWindow idNoKeyboard;
    private NewSafeKeyboardPopWindow bankCardKeyboard;
    /**
     * Filled by bankCheckCallback and passed to the bank list screen; created in onCreate before
     * the fetch so the callback can clear and refill them.
     */
    private ArrayList<BankInfo> usableBanks;
    private ArrayList<BankInfo> unusableBanks;
    /**
     * Full number the user must type, taken from the first usable bank or from the bank picked in
     * the list; null until one arrives, so confirming before then fails the equality check.
     */
    private String signedBankCardNo;
    private String riskCode;
    /**
     * Snapshots taken by inputWatcher on each edit: idNoInput has spaces removed, bankCardInput
     * keeps them.
     */
    private String idNoInput;
    private String bankCardInput;
    /**
     * Id from a successful card verification; cleared on each confirm and sent with the ID-number
     * result.
     */
    private String validateId;
    private BankCardVerifier bankCardVerifier;
    private BankCheckFetcher bankCheckFetcher;
    private BankCardVerifyRequester verifyRequester;

    private void initViews() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Both inputs are CommEdit wrappers; the activity works on their inner EditText.
        idNoEdit = ((CommEdit) findViewById(R.id.id_No)).getEditText();
        bankCardEdit = ((CommEdit) findViewById(R.id.bankcardnum)).getEditText();
        tipText = (TextView) findViewById(R.id.tip2);

        okButton = (Button) findViewById(R.id.ok);
        // Stays disabled until inputWatcher sees valid lengths in both fields.
        okButton.setEnabled(false);

        InputFormatUtil.formatBankCardInput(bankCardEdit,null);
        bankCardKeyboard = new NewSafeKeyboardPopWindow(this, this.bankCardEdit, 6);

    }

    /**
     * Picks the ID field's rules from the card type: the first branch turns on idNoMode, applies
     * ID formatting, keyboard type 1 and a 20-character cap, while any other type gets keyboard
     * type 0 and a 32-character cap. inputWatcher is attached here, so it also fires on ID edits.
     */
    private void setupIdNoInput() {
        String cardType = CardTypeUtil.getCardType();
        if ("".equals(cardType)) {
            idNoMode = true;
            InputFormatUtil.formatIdNoInput(idNoEdit);
            idNoKeyboard = new NewSafeKeyboardPopWindow(this, this.idNoEdit, 1);
            ((CommEdit) findViewById(R.id.id_No)).setInputMaxlenth(20);
            ((CommEdit) findViewById(R.id.id_No)).getmNotiTxt().setText("");
        } else {
            idNoMode = false;
            idNoKeyboard = new NewSafeKeyboardPopWindow(this, this.idNoEdit, 0);
            ((CommEdit) findViewById(R.id.id_No)).setInputMaxlenth(32);
            ((CommEdit) findViewById(R.id.id_No)).getmNotiTxt().setText("");
        }
        idNoEdit.addTextChangedListener(inputWatcher);
        idNoEdit.setHint(TextHintUtil.getHint(cardType));
    }

    /**
     * For any card type but the checked one it returns true without reading the input; otherwise
     * it returns true only when the input matches neither pattern, so a run of up to 32 digits
     * gives false and "AB12" gives true.
     */
    public static boolean checkInputFormat(String card_type, String input_id_code) {
        if ("".equals(card_type)) {
            Pattern idCardPattern = Pattern.compile("[0-9]{0,32}");
            Pattern passportPattern = Pattern.compile("");
            Matcher idCardMatcher = idCardPattern.matcher(input_id_code);
            Matcher passportMatcher = passportPattern.matcher(input_id_code);
            return !idCardMatcher.matches() && !passportMatcher.matches();
        } else {
            return true;
        }
    }

    private void bindListeners() {
        // The scan buttons get click handlers only when scanning is supported; otherwise both are
        // hidden.
        if (ScanSupport.isScanSupported()) {
            findViewById(R.id.btnIDScan).setOnClickListener(this);
            findViewById(R.id.btnCardScan).setOnClickListener(this);
        } else {
            findViewById(R.id.btnIDScan).setVisibility(View.GONE);
            findViewById(R.id.btnCardScan).setVisibility(View.GONE);
        }
        findViewById(R.id.bank_check_list).setOnClickListener(this);

        // When RiskCheckManager asks to hide the change-method entry it is hidden and gets no
        // handler.
        if (RiskCheckManager.getInstance().isChangeHide()) {
            findViewById(R.id.change_check_method).setVisibility(View.GONE);
        } else {
            findViewById(R.id.change_check_method).setOnClickListener(this);
        }
        okButton.setOnClickListener(this);

        // Same watcher as the ID field, so an edit in either field re-evaluates the button.
        bankCardEdit.addTextChangedListener(inputWatcher);
        bankCardEdit.setOnFocusChangeListener(focusListener);
    }

    /**
     * Reports CHANGE with an empty message only if a listener is registered, then always closes.
     */
    private void finishWithChangeResult() {
        RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
        if (riskCheckListener != null) {
            riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.CHANGE, "");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanned text comes back under ocr_result; 10032 is the ID scan and 10033 the card scan
        // started in onClick. Setting the text fires inputWatcher, so the button state follows.
        if (resultCode == Activity.RESULT_OK && requestCode == 10032) { // 身份证扫描返回
            if (data != null) {
                String id_no = data.getStringExtra("ocr_result");
                idNoEdit.setText(id_no);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10033) {// 银行卡扫描返回
            if (data != null) {
                String bank_card_result = data.getStringExtra("ocr_result");
                bankCardEdit.setText(bank_card_result);
            }
        } else if (requestCode == BANK_CARD_LIST_ID && resultCode == Activity.RESULT_OK) {
            // A picked bank replaces signedBankCardNo and the tip; a cancel or a missing extra
            // keeps the current choice.
            if (data == null || data.getParcelableExtra("selectedBank") == null) {
                return;
            }
            BankInfo choiceBankInfo = data.getParcelableExtra("selectedBank");
            signedBankCardNo = choiceBankInfo.cardNo;
            // signStatus "1" selects tip3 and any other value tip4; the tip joins the bank name,
            // that status text and the card tail number.
            String signStatusText = StringResUtil.getString(choiceBankInfo.signStatus.equals("1") ? R.string.rcm_sdk_bank_check_tip3 : R.string.rcm_sdk_bank_check_tip4);
            String showText = StringResUtil.formatString(R.string.rcm_sdk_bank_check_tip, choiceBankInfo.bankName) + signStatusText + StringResUtil.formatString(R.string.rcm_sdk_bank_check_tip2, choiceBankInfo.cardTailNo);
            tipText.setText(showText);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithChangeResult();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tracked as click one, then leaves with CHANGE.
        if (id == R.id.change_check_method) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_ONE);
            finishWithChangeResult();
        } else if (id == R.id.btnIDScan) {
            Intent id_scan_intent = new Intent(this, ScanSupport.getScanActivityClass());
            id_scan_intent.putExtra("", false);
            startActivityForResult(id_scan_intent, 10032);
        } else if (id == R.id.btnCardScan) {
            Intent bank_scan_intent = new Intent(this, ScanSupport.getScanActivityClass());
            bank_scan_intent.putExtra("", true);
            startActivityForResult(bank_scan_intent, 10033);
        } else if (id == R.id.ok) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_TWO);
            // 验证银行卡信息，成功之后，校验身份信息
            String input_bank_no = bankCardEdit.getText().toString().replace(" ", "").trim();

            if (input_bank_no.equals(signedBankCardNo)) {
                if (!idNoMode) {
                    String card_type = CardTypeUtil.getCardType();
                    if (!checkInputFormat(card_type, idNoInput)) {
                        ToastUtil2.showToast("身份信息验证不通过");
                    }
                }
                // The loading dialog shown here stays up across both network steps and is
                // dismissed in whichever callback ends the chain.
                validateId = "";
                LoadingDialogManager.getInstance().show(this);
                bankCardVerifier.verify(input_bank_no, riskCode, verifierCallback);
            } else {
                ToastUtil2.showToast("身份信息验证不通过");
            }
        } else if (id == R.id.bank_check_list) {
            ClickTracker.trackClick(this, ClickTracker.ClickIndex.INDEX_THREE);
            Intent intent = new Intent(this, RcmBankCheckListActivity.class);
            // The list screen returns its pick under selectedBank for request code
            // BANK_CARD_LIST_ID.
            intent.putExtra("Usable", usableBanks);
            intent.putExtra("UnUsable", unusableBanks);
            startActivityForResult(intent, BANK_CARD_LIST_ID);
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs for edits in either field and re-reads both, so it never needs to know which
            // one changed.
            idNoInput = idNoEdit.getText().toString().trim().replaceAll(" ", "");
            bankCardInput = bankCardEdit.getText().toString();

            if (idNoMode) {
                // In idNoMode the ID must be exactly 18 characters, for example 17 digits plus X.
                // The card text is measured with its spaces, so 16 digits plus one space (17
                // characters) already passes.
                if (!TextUtils.isEmpty(idNoInput) && idNoInput.length() == 18 && !TextUtils.isEmpty(bankCardInput) && bankCardInput.length() >= 17) { // 所有输入框都有输入
                    ButtonUtil.setButtonEnabled(okButton, true);
                } else {
                    ButtonUtil.setButtonEnabled(okButton, false);
                }
            } else {
                // Outside idNoMode any ID longer than one character is accepted, with the same
                // card-length rule.
                if (!TextUtils.isEmpty(idNoInput) && idNoInput.length() > 1 && !TextUtils.isEmpty(bankCardInput) && bankCardInput.length() >= 17) { // 所有输入框都有输入
                    ButtonUtil.setButtonEnabled(okButton, true);
                } else {
                    ButtonUtil.setButtonEnabled(okButton, false);
                }
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
                // On leaving the card field the keyboard closes and a toast flags a number under
                // 17 characters or one that, with spaces removed, differs from the signed card.
                // bankCardInput is null if nothing was typed, which isEmpty covers.
                if (!b) {
                    bankCardKeyboard.dismiss();
                    if (TextUtils.isEmpty(bankCardInput) || bankCardInput.length() < 17) {
                        ToastUtil2.showToast("请输入正确的银行卡号");

                    } else if (!TextUtils.isEmpty(signedBankCardNo) && !signedBankCardNo.equals(bankCardInput.replaceAll(" ", ""))) {
                        ToastUtil2.showToast("该银行卡不是您选择的签约卡");

                    }
                }

        }
    };

    /**
     * Request code for the bank list screen, matched in onActivityResult.
     */
    private static final int BANK_CARD_LIST_ID = 8;
    private BankCheckFetcher.BankCheckCallback bankCheckCallback = new BankCheckFetcher.BankCheckCallback() {
        @Override
        public void onSuccess(BankCheckResponse response) {
            // Each callback returns early once the activity is destroyed, so late replies neither
            // touch views nor finish it again.
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            // The lists and the signed card change only when the reply has entries, so an empty
            // list keeps earlier values. The first usable bank becomes the default signed card and
            // sets the tip.
            if (response.usableBanks.size() > 0) {
                usableBanks.clear();
                usableBanks.addAll(response.usableBanks);
                String signStatusText = StringResUtil.getString(response.usableBanks.get(0).signStatus.equals("1") ? R.string.rcm_sdk_bank_check_tip3 : R.string.rcm_sdk_bank_check_tip4);
                String showText = StringResUtil.formatString(R.string.rcm_sdk_bank_check_tip, response.usableBanks.get(0).bankName) + signStatusText
                        + StringResUtil.formatString(R.string.rcm_sdk_bank_check_tip2, response.usableBanks.get(0).cardTailNo);
                tipText.setText(showText);
                signedBankCardNo = response.usableBanks.get(0).cardNo;
            }
            if (response.unusableBanks.size() > 0) {
                unusableBanks.clear();
                unusableBanks.addAll(response.unusableBanks);
            }
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
            if (riskCheckListener != null) {
                // Code 5015 reports NEED_LOGON and closes; the next matched code reports FAIL,
                // shows the message and closes. Other codes, or no listener at all, fall through
                // to the dialog.
                if ("5015".equals(errorCode)) {
                    // 需要重登录
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;
                } else if ("".equals(errorCode)) {
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMsg);
                    ToastUtil2.showToast(errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;
                }
            }
            // The dialog's first button leaves with CHANGE; the second closes it, shows loading
            // again and repeats the fetch with this same callback.
            AlertDialogHelper.show("", "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishWithChangeResult();
                            AlertDialogHelper.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialogHelper.dismiss();
                            LoadingDialogManager.getInstance().show(RcmBankCardIdNoActivity.this);
                            bankCheckFetcher.fetchBankCheckList(bankCheckCallback);
                        }
                    },
                    getFragmentManager(), false);
        }
    };

    private BankCardVerifier.VerifierCallback verifierCallback = new BankCardVerifier.VerifierCallback() {
        @Override
        public void onSuccess(String id) {
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            // Keeps the id for verifyResultCallback, then checks the ID number with the risk code
            // and device info; the loading dialog stays open meanwhile.
            validateId = id;
            verifyRequester.sendVerifyRequest(idNoEdit.getText().toString().replace(" ", "").trim(), riskCode, DeviceInfoUtil2.getDeviceInfo(),
                    verifyResultCallback);
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
            if (riskCheckListener != null) {
                if ("5015".equals(errorCode)) {
                    // 需要重登录
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;
                } else if ("".equals(errorCode)) {
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMsg);
                    ToastUtil2.showToast(errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;

                }
            }
            // Other failures only show a toast, leaving the screen open for another try.
            ToastUtil2.showToast(errorMsg);
        }
    };

    private BankCardVerifyRequester.VerifyResultCallback verifyResultCallback = new BankCardVerifyRequester.VerifyResultCallback() {
        @Override
        public void onSuccess(String checkResult) {
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            // The JSON carries validateId and the check result and goes to ICheckCallBack as the
            // sessionCheck string; on this path no listener callback is made.
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("signbankCardValidateId", validateId);
                resultObj.put("", checkResult);
                Bundle resultBundle = new Bundle();
                resultBundle.putString("sessionCheck", resultObj.toString());
                RiskCheckManager.getInstance().getICheckCallBack().onCheckResult(RcmBankCardIdNoActivity.this, riskCode, resultBundle, "");
                RcmBankCardIdNoActivity.this.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
                if (riskCheckListener != null) {
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.FAIL, "");
                }
            }
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            if(ActivityDestroyChecker.isActivityDestroyed(RcmBankCardIdNoActivity.this)){
                return;
            }
            LoadingDialogManager.getInstance().dismiss();
            RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
            if (riskCheckListener != null) {
                if ("5015".equals(errorCode)) {
                    // 需要重登录
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.NEED_LOGON, errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;
                } else if ("".equals(errorCode)) {
                    riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.FAIL, errorMsg);
                    ToastUtil2.showToast(errorMsg);
                    RcmBankCardIdNoActivity.this.finish();
                    return;
                }
            }
            ToastUtil2.showToast(errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcm_bank_card_id_no);
        // Read once here and sent with both verification requests.
        riskCode = RiskCheckManager.getInstance().getRiskCode();

        usableBanks = new ArrayList<>();
        unusableBanks = new ArrayList<>();
        bankCardVerifier = new BankCardVerifier();
        bankCheckFetcher = new BankCheckFetcher();
        verifyRequester = new BankCardVerifyRequester();
        // The fetch starts before the views are set up; its callback writes tipText and both
        // lists.
        LoadingDialogManager.getInstance().show(this);
        bankCheckFetcher.fetchBankCheckList(bankCheckCallback);

        initViews();
        setupIdNoInput();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume focuses the card field and shows its secure keyboard.
        bankCardEdit.requestFocus();
        bankCardKeyboard.showPop();
    }

    @Override
    protected void onDestroy() {
        // Both keyboard popups are dismissed, each only if created, before the activity is
        // destroyed.
        if (idNoKeyboard != null) {
            idNoKeyboard.dismiss();
        }
        if (bankCardKeyboard != null) {
            bankCardKeyboard.dismiss();
        }
        super.onDestroy();
    }
}
