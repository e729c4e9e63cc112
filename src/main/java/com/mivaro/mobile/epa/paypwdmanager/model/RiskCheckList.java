package com.mivaro.mobile.epa.paypwdmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The risk engine's answer: the ways the user may prove himself, or that no check is needed
 * (skipCheck, risk code "10").
 */
public class RiskCheckList implements Parcelable {
    public ArrayList<RiskItem> riskList = new ArrayList<>();
    public boolean skipCheck;

    public RiskCheckList(JSONObject json) {
        skipCheck = "1".equals(json.optString("skipCheck"));
        JSONArray items = json.optJSONArray("riskList");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                riskList.add(new RiskItem(item));
            }
        }
    }

    protected RiskCheckList(Parcel in) {
        riskList = in.createTypedArrayList(RiskItem.CREATOR);
        skipCheck = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(riskList);
        dest.writeByte((byte) (skipCheck ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RiskCheckList> CREATOR = new Creator<RiskCheckList>() {
        @Override
        public RiskCheckList createFromParcel(Parcel in) {
            return new RiskCheckList(in);
        }

        @Override
        public RiskCheckList[] newArray(int size) {
            return new RiskCheckList[size];
        }
    };
}
