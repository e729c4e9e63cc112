package com.mivaro.mobile.epa.riskcheckmanager.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed cards the user may check with, and those he may not.
 */
public class BankCheckResponse {
    public final ArrayList<BankInfo> usableBanks = new ArrayList<>();
    public final ArrayList<BankInfo> unusableBanks = new ArrayList<>();

    public BankCheckResponse(JSONObject json) {
        read(json.optJSONArray("usableBanks"), usableBanks);
        read(json.optJSONArray("unusableBanks"), unusableBanks);
    }

    private static void read(JSONArray array, ArrayList<BankInfo> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                into.add(new BankInfo(item));
            }
        }
    }
}
