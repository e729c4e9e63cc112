/*
 * Pairs a wallet view with its presenter: the presenter takes user input for binding cards,
 * loading user info, withdrawing, transferring, recharging and querying transfers. The view is
 * given what comes back, such as bank lists, a bank type, user info, wallet responses, hints,
 * notices, messages or errors.
 */
package com.daldetro.lzpaysdk.contract;

import com.daldetro.lzpaysdk.data.bean.wallet.BankType;
import com.daldetro.lzpaysdk.data.bean.wallet.UserInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;

import java.util.List;

public interface WalletContract {

  interface WalletView{
    void setPresenter(WalletPresenter presenter);

    void showNotice(String notice);

    void showBankList(List<BankType> banksList);

    void showBankType(BankType bankType);

    void showUserInfo(UserInfo userInfo);

    void showHint(String hint);

    /**
     * Card binding results and the results of other wallet operations arrive through separate
     * methods, both as untyped wallet responses.
     */
    void showBindResponse(WalletResponse<Object> walletResponse);

    void showWalletResponse(WalletResponse<Object> walletResponse);

    void showMessage(String message);

    void showError(String error);
  }

  interface WalletPresenter {

    void bindCard(String phone, String banks);

    void loadUserInfo();

    void withdraw(String cardNo, String bankCode, String amount, String phone, String payPwdk, String smsCode, String tradeNo);

    void transfer(String transfIn, String bankCode, String transAmt, String payPwdsrc, String transInPhone, String smsCode, String tradeNo,
      String payPwdk);

    void recharge(String amount, String cardNo, String payPwdsrc, String rechPhone, String phone, String smsCode, String tradeNo, String tradeWay,
      String payPwdk);

    void queryTransfer(String cardNo, String transOutId, String payPwdsrc, String transInId, String transAmt, String transInPhone, String transInfo, String transSeqId);
  }
}
