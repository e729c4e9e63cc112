package com.mivaro.mobile.epa.riskcheckmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A bank card the user signed: the check compares the typed number with it.
 */
public class BankInfo implements Parcelable, Serializable {
    public String cardNo;
    public String signStatus;
    public String bankName;
    public String cardTailNo;

    public BankInfo(JSONObject json) {
        cardNo = json.optString("cardNo");
        signStatus = json.optString("signStatus");
        bankName = json.optString("bankName");
        cardTailNo = json.optString("cardTailNo");
    }

    protected BankInfo(Parcel in) {
        cardNo = in.readString();
        signStatus = in.readString();
        bankName = in.readString();
        cardTailNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(signStatus);
        dest.writeString(bankName);
        dest.writeString(cardTailNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
