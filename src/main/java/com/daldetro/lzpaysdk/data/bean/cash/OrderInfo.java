/*
 * Holds one order's details for the checkout screen: merchant name, amounts, id, name, a score, a
 * notice line and the payment channels the order can be paid with. Every field is public and also
 * has a getter/setter pair, so callers can read values directly or through the accessors.
 * PayChannel is a non-static inner class, so each channel instance is tied to an enclosing
 * OrderInfo.
 */
package com.daldetro.lzpaysdk.data.bean.cash;

import java.util.List;

public class OrderInfo {

    public String merchant_name;

    /**
     * Amounts are kept as strings; the checkout screen shows order_total exactly as given and
     * prefixes it with a currency sign on the result screen, with no numeric parsing.
     */
    public String order_total;
    public String order_cash;
    public String order_id;
    public String order_name;

    public int order_score;

    /**
     * LzCashActivity uses positions in this list as its selected-channel index and maps 0 to
     * wallet, 1 to Alipay, 2 to WeChat and 3 to UnionPay, so the order of entries decides which
     * payment flow a tap starts.
     */
    public List<PayChannel> payChannelList;

    /**
     * When non-empty, the checkout screen shows this text in its notice banner; when empty or
     * null, the banner is left as the layout defines it.
     */
    public String notice;

    public int getOrder_score() {
        return order_score;
    }

    public void setOrder_score(int order_score) {
        this.order_score = order_score;
    }

    public List<PayChannel> getPayChannelList() {
        return payChannelList;
    }

    public void setPayChannelList(List<PayChannel> payChannelList) {
        this.payChannelList = payChannelList;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getOrder_cash() {
        return order_cash;
    }

    public void setOrder_cash(String order_cash) {
        this.order_cash = order_cash;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * One payment option. Because the class is inner and not static, creating an instance needs an
     * OrderInfo, as in order.new PayChannel().
     */
    public class PayChannel {


        public String PAY_REMARK;

        /**
         * The channel name is what the result screen shows as the payment method.
         */
        public String PAY_CHANNEL_NAME;
        /**
         * Kept as a string, but the checkout list parses it as an integer: a channel whose state
         * is empty or parses to 0 cannot be selected, and a non-numeric state throws when tapped.
         */
        public String PAY_STATE;
        public String PAY_CHANNEL_ID;
        public String PAY_AMOUNT_LIMIT;
        public String PAY_IMG_REMARK;

        public String ERR_REMARK;

        public String getPAY_CHANNEL_NAME() {
            return PAY_CHANNEL_NAME;
        }

        public void setPAY_CHANNEL_NAME(String PAY_CHANNEL_NAME) {
            this.PAY_CHANNEL_NAME = PAY_CHANNEL_NAME;
        }

        public String getPAY_STATE() {
            return PAY_STATE;
        }

        public void setPAY_STATE(String PAY_STATE) {
            this.PAY_STATE = PAY_STATE;
        }

        public String getPAY_CHANNEL_ID() {
            return PAY_CHANNEL_ID;
        }

        public void setPAY_CHANNEL_ID(String PAY_CHANNEL_ID) {
            this.PAY_CHANNEL_ID = PAY_CHANNEL_ID;
        }

        public String getPAY_AMOUNT_LIMIT() {
            return PAY_AMOUNT_LIMIT;
        }

        public void setPAY_AMOUNT_LIMIT(String PAY_AMOUNT_LIMIT) {
            this.PAY_AMOUNT_LIMIT = PAY_AMOUNT_LIMIT;
        }

        public String getPAY_REMARK() {
            return PAY_REMARK;
        }

        public void setPAY_REMARK(String PAY_REMARK) {
            this.PAY_REMARK = PAY_REMARK;
        }

        public String getPAY_IMG_REMARK() {
            return PAY_IMG_REMARK;
        }

        public void setPAY_IMG_REMARK(String PAY_IMG_REMARK) {
            this.PAY_IMG_REMARK = PAY_IMG_REMARK;
        }

        public String getERR_REMARK() {
            return ERR_REMARK;
        }

        public void setERR_REMARK(String ERR_REMARK) {
            this.ERR_REMARK = ERR_REMARK;
        }
    }

}
