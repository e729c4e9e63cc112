/*
 * Carries a person's identity-document details (name, ID number, and validity start and end dates)
 * as a Parcelable bean. Its Parcel constructor and writeToParcel must keep the same four-string
 * order for objects to survive a round trip.
 */
package cn.zaltalor.sdk.wiiauth.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IdInfoBean implements Parcelable {

    /**
     * 身份证有效期结束日期
     */
    private String idEndDate;

    /**
     * 身份证有效期开始日期
     */
    private String idStartDate;

    /**
     * 姓名
     */
    private String fullName;

    /**
     * 身份证号码
     */
    private String idNum;

    public IdInfoBean() {
    }

    /**
     * Reads in the order end date, start date, name, number. This differs from
     * AuthRequestContent's order, so code moving values between the two classes must map them by
     * name, not by position.
     */
    protected IdInfoBean(Parcel in) {
        idEndDate = in.readString();
        idStartDate = in.readString();
        fullName = in.readString();
        idNum = in.readString();
    }

    /**
     * Looked up reflectively by Android to rebuild instances through the Parcel constructor.
     */
    public static final Creator<IdInfoBean> CREATOR = new Creator<IdInfoBean>() {
        @Override
        public IdInfoBean createFromParcel(Parcel in) {
            return new IdInfoBean(in);
        }

        @Override
        public IdInfoBean[] newArray(int size) {
            return new IdInfoBean[size];
        }
    };

    public String getIdEndDate() {
        return idEndDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the read order in the Parcel constructor exactly; null strings round-trip as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idEndDate);
        dest.writeString(idStartDate);
        dest.writeString(fullName);
        dest.writeString(idNum);
    }
}
