/*
 * Presenter for a wallet screen. Each public method builds a request, sends it through the
 * WalletApi singleton on an IO thread, and handles the reply on the Android main thread. Except
 * bindCard, the request is a bean serialized to JSON with fastjson and encrypted with AesUtils,
 * and the reply is decrypted and parsed into a WalletResponse. withdraw is the one chained flow:
 * it loads the user's cards, rebuilds one of two card lists according to the saved wallet_pay_way
 * preference, and picks the card at a saved position. It then requests a pay code for that card
 * from the matching endpoint. The card lists and the chosen card live in fields that persist
 * between calls, and every subscription goes into one CompositeDisposable that loadUserInfo
 * clears.
 */
package com.daldetro.lzpaysdk.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daldetro.lzpaysdk.contract.WalletContract;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptBankCardInfo;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptNjCheckPasswordInfo;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptNjPayCodeInfo;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptOpenWalletPayCodeInfo;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptYlCheckPasswordInfo;
import com.daldetro.lzpaysdk.data.bean.encrypt.EncryptYlPayCodeInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.BankCardInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.BankType;
import com.daldetro.lzpaysdk.data.bean.wallet.NjBarContent;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;
import com.daldetro.lzpaysdk.data.bean.wallet.YlBarContent;
import com.daldetro.lzpaysdk.data.network.WalletApi;
import com.daldetro.lzpaysdk.util.AesUtils;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.util.DeviceIdUtils;
import com.daldetro.lzpaysdk.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class WalletPresenter implements WalletContract.WalletPresenter {

    /**
     * Receives every result; all calls to it happen inside the main-thread subscriber callbacks.
     */
    WalletContract.WalletView view;
    /**
     * Card chosen by a successful withdraw response whose list had an entry at the saved position.
     * It is never reset, so a later "0000" response with null data or with no entry at that
     * position reuses the earlier card for the pay-code request.
     */
    BankType selectedBank;
    /**
     * Rebuilt on each successful withdraw response when the pay way is 0. The same list instance
     * goes to showBankList every time, so later clear and add calls change the list the view
     * already holds.
     */
    List<BankType> njBanks = new ArrayList<>();
    /**
     * Same role as njBanks, filled for pay way 1 from the union list.
     */
    List<BankType> unionBanks = new ArrayList<>();
    /**
     * Collects every subscription started here, nested pay-code requests included. clear in
     * loadUserInfo disposes them but keeps the container usable for later adds.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registers this presenter with the view immediately, before any request is made.
     */
    public WalletPresenter(WalletContract.WalletView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Fetches user info from plain appId and user id, with no encryption or decryption step. Only
     * a "0000" code passes data to the view; any other code, or an error, passes null to
     * showUserInfo along with a hint.
     */
    @Override
    public final void bindCard(String appId, String lzPayUserId) {
        Disposable d = WalletApi.getInstance().getUserInfo(appId, lzPayUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfoResponse -> {
                    new StringBuilder("userInfoResponse").append(userInfoResponse.code);
                    DebugLog.d();
                    if ("0000".equals(userInfoResponse.code)) {
                        view.showUserInfo(userInfoResponse.data);
                    } else {
                        view.showUserInfo(null);
                        view.showHint(userInfoResponse.message);
                        DebugLog.e();
                    }
                }, throwable -> {
                    // The hint text is the throwable's message, which can be null for some
                    // exceptions.
                    view.showUserInfo(null);
                    view.showHint(throwable.getMessage());
                    new StringBuilder("获取用户信息失败:").append(throwable.getMessage());
                    DebugLog.e();
                });
        disposables.add(d);
    }

    /**
     * The order fields are used twice: first encrypted as an EncryptBankCardInfo for the card
     * query, then again, together with the chosen card's account data, for the pay-code request.
     */
    @Override
    public final void withdraw(String orderNo, String amount, String appId, String bizType, String timestamp, String opType, String userId) {
        EncryptBankCardInfo encryptBankCardInfo = new EncryptBankCardInfo(orderNo, amount, appId, bizType, timestamp, opType, userId);
        String s = JSON.toJSONString(encryptBankCardInfo);
        String encryptData = AesUtils.encrypt(s);

        // wallet_pay_way: 0 使用 nj 卡列表, 1 使用银联卡列表
        final int payWay = PrefsHelper.getInt2("wallet_pay_way");
        Disposable d = WalletApi.getInstance().getBankCardInfo(encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletResponse -> {
                    // Decryption and parsing run inside onNext, so an exception here, such as a
                    // parse failure, is passed by RxJava to the error handler at the end, which
                    // shows the card-info hint.
                    final WalletResponse<BankCardInfo> response = JSON.parseObject(AesUtils.decrypt(walletResponse), new TypeReference<WalletResponse<BankCardInfo>>() {
                    });
                    // The code goes to showError for every parsed response, "0000" included,
                    // before it is checked.
                    view.showError(response.code);
                    new StringBuilder("walletResponse:").append(response.code);
                    DebugLog.d();
                    // For any other code nothing follows except the showError call above.
                    if ("0000".equals(response.code)) {
                        if (response.data != null) {
                            BankCardInfo data = response.data;
                            // Both lists are emptied although only one is refilled below, so the
                            // list for the other pay way stays empty until a response for that pay
                            // way arrives.
                            njBanks.clear();
                            unionBanks.clear();

                            // 初始化选择卡
                            int mPayWay = PrefsHelper.getInt2("wallet_pay_way");
                            int selectPosition = PrefsHelper.getInt2("nj_bank_position");
                            int ylPosition = PrefsHelper.getInt2("yl_bank_position");
                            if (mPayWay == 0) {
                                List<BankCardInfo.BankPayInfo> njBankPayListList = data.njBankPayList;
                                if (njBankPayListList != null) {
                                    // A saved position past the end is clamped to the last index
                                    // and stored back. With 3 cards and a saved position of 5 it
                                    // becomes 2. An empty list gives -1, so no entry is selected
                                    // and selectedBank keeps its old value. A negative saved
                                    // position is not raised and likewise matches nothing.
                                    if (njBankPayListList.size() - 1 < selectPosition) {
                                        selectPosition = njBankPayListList.size() - 1;
                                        PrefsHelper.putInt2("nj_bank_position", selectPosition);
                                    }
                                    for (int i = 0; i < njBankPayListList.size(); i++) {
                                        BankCardInfo.BankPayInfo bankPayInfo = njBankPayListList.get(i);
                                        String accNo = bankPayInfo.bankCard;
                                        String bankType = "";
                                        String accType = "";
                                        // Type "0" shows the alias with the balance and uses the
                                        // account field as accType. Type "1" shows the alias with
                                        // the card's last four characters, so a card ending in
                                        // 1234 shows "Alias (1234)", and uses the card number as
                                        // accType. Any other type leaves both the label and
                                        // accType empty. A card number shorter than four
                                        // characters makes substring throw, which ends in the
                                        // error handler.
                                        if ("0".equals(bankPayInfo.type)) {
                                            bankType = bankPayInfo.bankAlias + " (¥" + bankPayInfo.balance + "可用)";
                                            accType = bankPayInfo.account;
                                        } else if ("1".equals(bankPayInfo.type)) {
                                            bankType = bankPayInfo.bankAlias + " (" + accNo.substring(accNo.length() - 4) + ")";
                                            accType = bankPayInfo.bankCard;
                                        }
                                        String logoUrl = bankPayInfo.logoUrl;
                                        // Only the entry at the saved index is flagged selected
                                        // and becomes selectedBank. showBankType is called for it
                                        // before the whole list is shown.
                                        if (i == selectPosition) {
                                            BankType bankType1 = new BankType(bankType, logoUrl, true, accNo, bankPayInfo.type, accType);
                                            njBanks.add(bankType1);
                                            selectedBank = bankType1;
                                            view.showBankType(selectedBank);
                                        } else {
                                            njBanks.add(new BankType(bankType, logoUrl, false, accNo, bankPayInfo.type, accType));
                                        }
                                    }
                                    // An entry with empty fields and type "2" is always appended
                                    // after the real cards. The list passed to the view is
                                    // therefore one longer than the card list, even when the card
                                    // list is empty.
                                    njBanks.add(new BankType("", "", false, "", "2", ""));
                                    view.showBankList(njBanks);
                                }
                            }
                            // Mirrors the branch above for the union list with the
                            // yl_bank_position key. A pay way other than 0 or 1 builds neither
                            // list and shows neither.
                            if (mPayWay == 1) {
                                List<BankCardInfo.BankPayInfo> unionBankPayListList = data.unionPayList;
                                if (unionBankPayListList != null) {
                                    if (unionBankPayListList.size() - 1 < ylPosition) {
                                        ylPosition = unionBankPayListList.size() - 1;
                                        PrefsHelper.putInt2("yl_bank_position", ylPosition);
                                    }
                                    for (int i = 0; i < unionBankPayListList.size(); i++) {
                                        BankCardInfo.BankPayInfo bankPayInfo = unionBankPayListList.get(i);
                                        String accNo = bankPayInfo.bankCard;
                                        String bankType = "";
                                        String accType = "";
                                        if ("0".equals(bankPayInfo.type)) {
                                            bankType = bankPayInfo.bankAlias + " (¥" + bankPayInfo.balance + "可用)";
                                            accType = bankPayInfo.account;
                                        } else if ("1".equals(bankPayInfo.type)) {
                                            bankType = bankPayInfo.bankAlias + " (" + accNo.substring(accNo.length() - 4) + ")";
                                            accType = bankPayInfo.bankCard;
                                        }
                                        String logoUrl = bankPayInfo.logoUrl;
                                        if (i == ylPosition) {
                                            BankType bankType1 = new BankType(bankType, logoUrl, true, accNo, bankPayInfo.type, accType);
                                            unionBanks.add(bankType1);
                                            selectedBank = bankType1;
                                            view.showBankType(selectedBank);
                                        } else {
                                            unionBanks.add(new BankType(bankType, logoUrl, false, accNo, bankPayInfo.type, accType));
                                        }
                                    }
                                    unionBanks.add(new BankType("", "", false, "", "2", ""));
                                    view.showBankList(unionBanks);
                                }
                            }
                            // Uses the pay way read at call time. A value of 0 shows the wallet
                            // user id as it is; every other value prefixes it with "YL".
                            if (payWay == 0) {
                                view.showNotice(data.walletUserId);
                            } else {
                                view.showNotice("YL" + data.walletUserId);
                            }
                        }
                        // Runs for every "0000" response, including one with null data, and takes
                        // accType and accNo from selectedBank. That value comes from the selection
                        // above or from an earlier response. Nothing is requested when no card is
                        // selected.
                        if (selectedBank == null) {
                            return;
                        }
                        // Pay way 0 calls the nj endpoint, which also receives the device brand
                        // and device id. Pay way 1 calls the union endpoint, and any other value
                        // requests nothing. The nested subscription joins the same
                        // CompositeDisposable, so loadUserInfo cancels it too.
                        if (payWay == 0) {
                            String accType = selectedBank.accType;
                            String accNo = selectedBank.accNo;

                            EncryptNjPayCodeInfo info = new EncryptNjPayCodeInfo(orderNo, amount, appId, bizType, timestamp, opType, userId, accType, Build.BRAND, DeviceIdUtils.getDeviceId(), accNo);
                            String payCodeJson = JSON.toJSONString(info);
                            String payCodeData = AesUtils.encrypt(payCodeJson);
                            Disposable payCodeDisposable = WalletApi.getInstance().getNjPayCodeInfo(payCodeData)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(encryptedResponse -> {
                                        WalletResponse<NjBarContent> codeResponse = JSON.parseObject(AesUtils.decrypt(encryptedResponse), new TypeReference<WalletResponse<NjBarContent>>() {
                                        });
                                        // The hint is shown when payCode is missing. In every
                                        // other case payCode is passed to the view.
                                        if (codeResponse.data == null || TextUtils.isEmpty(codeResponse.data.payCode)) {
                                            view.showHint("获取碳积分码失败");
                                            DebugLog.e();
                                            return;
                                        }
                                        new StringBuilder("碳积分码:").append(codeResponse.data.payCode);
                                        DebugLog.d();
                                        view.showMessage(codeResponse.data.payCode);
                                    }, throwable -> {
                                        view.showHint("获取碳积分码失败");
                                        new StringBuilder("获取碳积分码失败:").append(throwable.getMessage());
                                        DebugLog.e();
                                    });
                            disposables.add(payCodeDisposable);
                        } else if (payWay == 1) {
                            String accNo = selectedBank.accNo;
                            String accType = selectedBank.accType;
                            // Argument order differs from the nj bean: timestamp comes after
                            // opType and userId, and accNo comes before accType.
                            EncryptYlPayCodeInfo info = new EncryptYlPayCodeInfo(orderNo, amount, appId, bizType, opType, userId, timestamp, accNo, accType);
                            String payCodeJson = JSON.toJSONString(info);
                            String payCodeData = AesUtils.encrypt(payCodeJson);
                            Disposable payCodeDisposable = WalletApi.getInstance().getYlPayCodeInfo(payCodeData)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(encryptedResponse -> {
                                        WalletResponse<YlBarContent> codeResponse = JSON.parseObject(AesUtils.decrypt(encryptedResponse), new TypeReference<WalletResponse<YlBarContent>>() {
                                        });
                                        // As in the nj branch, a null data object or an empty qrNo
                                        // gives only the hint. Otherwise qrNo goes to showMessage,
                                        // the same view method that receives the nj pay code.
                                        if (codeResponse.data == null || TextUtils.isEmpty(codeResponse.data.qrNo)) {
                                            view.showHint("获取银联码失败");
                                            DebugLog.e();
                                            return;
                                        }
                                        new StringBuilder("银联码:").append(codeResponse.data.qrNo);
                                        DebugLog.d();
                                        view.showMessage(codeResponse.data.qrNo);
                                    }, throwable -> {
                                        view.showHint("获取银联码失败");
                                        new StringBuilder("获取银联码失败:").append(throwable.getMessage());
                                        DebugLog.e();
                                    });
                            disposables.add(payCodeDisposable);
                        }
                    }
                }, throwable -> {
                    view.showHint("获取银行卡信息失败");
                    new StringBuilder("获取银行卡信息失败:").append(throwable.getMessage());
                    DebugLog.e();
                });
        disposables.add(d);
    }

    /**
     * Sends all eight arguments, payPassword included, to openWalletPayCode. They are serialized
     * into an EncryptOpenWalletPayCodeInfo and encrypted before the request is made.
     */
    @Override
    public final void transfer(String orderNo, String amount, String appId, String bizType, String lzPayUserId, String contractNo, String payPassword, String payWay) {
        EncryptOpenWalletPayCodeInfo encryptOpenWalletPayCodeInfo = new EncryptOpenWalletPayCodeInfo(orderNo, amount, appId, bizType, lzPayUserId, contractNo, payPassword, payWay);
        String s = JSON.toJSONString(encryptOpenWalletPayCodeInfo);
        String encryptData = AesUtils.encrypt(s);
        Disposable disposable = WalletApi.getInstance().openWalletPayCode(encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(openWalletPayCodeResponse -> {
                    // The parsed response is passed to the view whatever its code. Errors are
                    // logged and shown as a hint.
                    view.showWalletResponse(JSON.parseObject(AesUtils.decrypt(openWalletPayCodeResponse), new TypeReference<WalletResponse<Object>>() {
                    }));
                }, throwable -> {
                    view.showHint("开通钱包付款码失败");
                    new StringBuilder("开通钱包付款码失败:").append(throwable.getMessage());
                    DebugLog.e();
                });
        disposables.add(disposable);
    }

    /**
     * Differs from queryTransfer in two ways: its bean also carries payWay, and it calls the nj
     * password-check endpoint instead of the yl one.
     */
    @Override
    public final void recharge(String orderNo, String amount, String appId, String bizType, String timestamp, String userId, String contractNo, String payPassword, String payWay) {
        EncryptNjCheckPasswordInfo checkPasswordInfo = new EncryptNjCheckPasswordInfo(orderNo, amount, appId, bizType, timestamp, userId, contractNo, payPassword, payWay);
        String s = JSON.toJSONString(checkPasswordInfo);
        String encryptData = AesUtils.encrypt(s);
        // Password check on the nj endpoint. The result goes to showBindResponse without a code
        // check, and errors are logged and shown as a hint.
        Disposable d = WalletApi.getInstance().njCheckPassword(encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletResponse -> {
                    WalletResponse<Object> data = JSON.parseObject(AesUtils.decrypt(walletResponse), new TypeReference<WalletResponse<Object>>() {
                    });
                    view.showBindResponse(data);
                }, throwable -> {
                    view.showHint("校验密码失败");
                    new StringBuilder("校验密码失败:").append(throwable.getMessage());
                    DebugLog.e();
                });
        disposables.add(d);
    }

    /**
     * Same flow as recharge, but with no payWay and with the yl password-check endpoint. Both pass
     * the parsed reply to showBindResponse without checking its code, so reading the code is left
     * to the view.
     */
    @Override
    public final void queryTransfer(String orderNo, String amount, String appId, String bizType, String timestamp, String userId, String contractNo, String payPassword) {
        EncryptYlCheckPasswordInfo checkPasswordInfo = new EncryptYlCheckPasswordInfo(orderNo, amount, appId, bizType, timestamp, userId, contractNo, payPassword);
        String s = JSON.toJSONString(checkPasswordInfo);
        String encryptData = AesUtils.encrypt(s);
        Disposable d = WalletApi.getInstance().ylCheckPassword(encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletResponse -> {
                    WalletResponse<Object> data = JSON.parseObject(AesUtils.decrypt(walletResponse), new TypeReference<WalletResponse<Object>>() {
                    });
                    view.showBindResponse(data);
                }, throwable -> {
                    view.showHint("校验密码失败");
                    new StringBuilder("校验密码失败:").append(throwable.getMessage());
                    DebugLog.e();
                });
        disposables.add(d);
    }

    /**
     * Disposes every pending request started by this presenter, nested pay-code requests included,
     * so their callbacks no longer reach the view. It loads nothing itself, and new requests can
     * be started afterwards.
     */
    @Override
    public final void loadUserInfo() {
        disposables.clear();
    }
}
