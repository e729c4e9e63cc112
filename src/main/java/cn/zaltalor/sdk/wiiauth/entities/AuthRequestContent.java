/*
 * Holds the data for an authentication request: a certificate token and its signature, a person's
 * name and ID number, the ID's validity start and end dates, and an int mode. It is Parcelable, so
 * it can be passed between Android components. The Parcel constructor rebuilds an object by
 * reading fields in exactly the order writeToParcel writes them. CREATOR is the hook the platform
 * uses to call that constructor, so any field added or reordered must be changed in both places.
 */
package cn.zaltalor.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthRequestContent implements Parcelable {

    /**
     * 证书令牌
     */
    private String certToken;

    /**
     * 证书令牌签名
     */
    private String certTokenSignature;

    /**
     * 姓名
     */
    private String fullName;

    /**
     * 身份证有效期结束日期
     */
    private String idEndDate;

    /**
     * 身份证号码
     */
    private String idNum;

    /**
     * 身份证有效期开始日期
     */
    private String idStartDate;

    /**
     * Plain int copied along with the other fields; it stays 0 when setMode is never called.
     */
    private int mode;

    public AuthRequestContent() {
    }

    /**
     * Reads six strings and then one int. If a field is added on only one side, every later read
     * is shifted and gets the wrong value.
     */
    protected AuthRequestContent(Parcel in) {
        certToken = in.readString();
        certTokenSignature = in.readString();
        fullName = in.readString();
        idEndDate = in.readString();
        idNum = in.readString();
        idStartDate = in.readString();
        mode = in.readInt();
    }

    /**
     * Android finds this public static field by reflection when unparceling. newArray only
     * allocates an array of nulls for typed-array reads.
     */
    public static final Creator<AuthRequestContent> CREATOR = new Creator<AuthRequestContent>() {
        @Override
        public AuthRequestContent createFromParcel(Parcel in) {
            return new AuthRequestContent(in);
        }

        @Override
        public AuthRequestContent[] newArray(int size) {
            return new AuthRequestContent[size];
        }
    };

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertTokenSignature() {
        return certTokenSignature;
    }

    public void setCertTokenSignature(String certTokenSignature) {
        this.certTokenSignature = certTokenSignature;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdEndDate() {
        return idEndDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. Null strings are written as null and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certToken);
        dest.writeString(certTokenSignature);
        dest.writeString(fullName);
        dest.writeString(idEndDate);
        dest.writeString(idNum);
        dest.writeString(idStartDate);
        dest.writeInt(mode);
    }
}
