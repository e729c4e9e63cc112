package com.ixlavik.intelligenceportal.model.my.newsocial;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialDetailEntity implements Serializable {

    private String accountId;
    private String basePay;
    private String billingPeriod;
    private String payDate;
    private String companyPay;
    private String individualPay;
    private String companyAccountId;
    private String companyName;
    private String socialType;

    public String getPayDate() {
        return payDate;
    }

    public String getCompanyPay() {
        return companyPay;
    }

    public String getIndividualPay() {
        return individualPay;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBasePay(String basePay) {
        this.basePay = basePay;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setCompanyPay(String companyPay) {
        this.companyPay = companyPay;
    }

    public void setIndividualPay(String individualPay) {
        this.individualPay = individualPay;
    }

    public void setCompanyAccountId(String companyAccountId) {
        this.companyAccountId = companyAccountId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }
}
