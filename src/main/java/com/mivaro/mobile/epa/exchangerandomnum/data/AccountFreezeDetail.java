/*
 * Holds the freeze detail for an account, built from the JSON object that ExchangeRmdNumResponse
 * decodes from the unfressInfo text. The JSON constructor calls parse, which copies each string
 * key that is present and turns each element of the files array into a FileInfo2. A JSONException
 * is logged, and the fields read before it keep their values. Getters never return null: strings
 * fall back to "" and files to a new empty list.
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import android.text.TextUtils;

import com.mivaro.mobile.epa.exchangerandomnum.connector.IAccountFreeze;
import com.mivaro.mobile.epa.exchangerandomnum.connector.IFileMsg;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号冻结详情bean
 */
public class AccountFreezeDetail implements IAccountFreeze {

    /**
     * Filled from the JSON key "hasApp", not "hasApplication".
     */
    private String hasApplication = "";

    private String auditResult = "";

    // 审核不通过原因
    private String auditOpinion = "";

    // 申请时间
    private String applyTime = "";

    // 审核时间
    private String auditTime = "";

    // 资料信息
    private List<IFileMsg> files;

    public AccountFreezeDetail() {

    }

    /**
     * A null object is accepted and leaves every string at "" and files null.
     */
    public AccountFreezeDetail(JSONObject jsonObject) {
        try {
            parse(jsonObject);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        if (jsonObject.has("hasApp")) {
            hasApplication = jsonObject.getString("hasApp");
        }

        if (jsonObject.has("auditResult")) {
            auditResult = jsonObject.getString("auditResult");
        }

        if (jsonObject.has("auditOpinion")) {
            auditOpinion = jsonObject.getString("auditOpinion");
        }

        if (jsonObject.has("applyTime")) {
            applyTime = jsonObject.getString("applyTime");
        }

        if (jsonObject.has("auditTime")) {
            auditTime = jsonObject.getString("auditTime");
        }

        if (jsonObject.has("files")) {
            JSONArray array = jsonObject.getJSONArray("files");
            // files is created before the loop, so if element i is not an object the exception
            // ends the loop and files keeps elements 0 to i-1.
            files = new ArrayList<IFileMsg>();
            if (array != null) {
                int len = array.length();
                FileInfo2 fileInfo;
                for (int i = 0; i < len; i++) {
                    JSONObject temp = array.getJSONObject(i);
                    fileInfo = new FileInfo2(temp);
                    files.add(fileInfo);
                }
            }
        }
    }

    @Override
    public String getApplyTime() {
        if (TextUtils.isEmpty(applyTime)) {
            return "";
        }

        return applyTime;
    }

    @Override
    public String getAuditOpinion() {
        if (TextUtils.isEmpty(auditOpinion)) {
            return "";
        }

        return auditOpinion;
    }

    @Override
    public String getAuditResult() {
        if (TextUtils.isEmpty(auditResult)) {
            return "";
        }

        return auditResult;
    }

    @Override
    public String getAuditTime() {
        if (TextUtils.isEmpty(auditTime)) {
            return "";
        }

        return auditTime;
    }

    @Override
    public List<IFileMsg> getFiles() {
        // With no files key this hands out a new empty list on each call, so items added to it are
        // not kept.
        if (files == null) {
            return new ArrayList<>();
        }

        return files;
    }

    @Override
    public String getHasApplication() {
        if (TextUtils.isEmpty(hasApplication)) {
            return "";
        }

        return hasApplication;
    }
}
