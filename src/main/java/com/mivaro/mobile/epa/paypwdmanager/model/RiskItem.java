package com.mivaro.mobile.epa.paypwdmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A way to prove the user is who he says: its risk code (the checks it runs) and its name.
 */
public class RiskItem implements Parcelable {
    private final String riskType;
    private final String riskName;

    public RiskItem(JSONObject json) {
        riskType = json.optString("riskType");
        riskName = json.optString("riskName");
    }

    protected RiskItem(Parcel in) {
        riskType = in.readString();
        riskName = in.readString();
    }

    public String getRiskType() {
        return riskType;
    }

    public String getRiskName() {
        return riskName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(riskType);
        dest.writeString(riskName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RiskItem> CREATOR = new Creator<RiskItem>() {
        @Override
        public RiskItem createFromParcel(Parcel in) {
            return new RiskItem(in);
        }

        @Override
        public RiskItem[] newArray(int size) {
            return new RiskItem[size];
        }
    };
}
