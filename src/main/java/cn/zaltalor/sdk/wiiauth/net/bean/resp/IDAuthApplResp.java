/*
 * Models the reply to an ID authentication application: an API version plus four nested sections
 * for authorization info, auth data, the person's ID info and a scope limit. The class only stores
 * values through getters and setters and does no checking, so any section left unset is null. The
 * outer response and AuthDataBean do not implement Parcelable, while ScopeLimitBean and IdInfoBean
 * do. Only those two parts can be put into an Intent or Bundle directly; the whole response
 * cannot.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean;

public class IDAuthApplResp extends BaseResp {

    /**
     * Kept as a raw string; nothing here parses or compares it.
     */
    private String apiVersion;

    private AuthorizInfoBean authorizInfo;

    private AuthDataBean authData;

    /**
     * Same Parcelable type that carries name, ID number and validity dates elsewhere.
     */
    private IdInfoBean idInfo;

    /**
     * Null until set. Readers must check it before reading the distance or coordinates.
     */
    private ScopeLimitBean scopeLimit;

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    public IdInfoBean getIdInfo() {
        return idInfo;
    }

    public void setIdInfo(IdInfoBean idInfo) {
        this.idInfo = idInfo;
    }

    public ScopeLimitBean getScopeLimit() {
        return scopeLimit;
    }

    public void setScopeLimit(ScopeLimitBean scopeLimit) {
        this.scopeLimit = scopeLimit;
    }

    /**
     * Pairs two groups of values: an auth-prefixed mode, business id and nonce, and a
     * cpdl-prefixed mode, business id and nonce. It also holds a separate top-level mode. Ints
     * default to 0 and nonces to null when absent.
     */
    public static class AuthDataBean {
        private int mode;
        private int authMode;
        private int cpdlMode;
        private int authBusinId;
        private String authNonce;
        private int cpdlBusinId;
        private String cpdlNonce;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getAuthMode() {
            return authMode;
        }

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
        }

        public int getCpdlMode() {
            return cpdlMode;
        }

        public void setCpdlMode(int cpdlMode) {
            this.cpdlMode = cpdlMode;
        }

        public int getAuthBusinId() {
            return authBusinId;
        }

        public void setAuthBusinId(int authBusinId) {
            this.authBusinId = authBusinId;
        }

        public String getAuthNonce() {
            return authNonce;
        }

        public void setAuthNonce(String authNonce) {
            this.authNonce = authNonce;
        }

        public int getCpdlBusinId() {
            return cpdlBusinId;
        }

        public void setCpdlBusinId(int cpdlBusinId) {
            this.cpdlBusinId = cpdlBusinId;
        }

        public String getCpdlNonce() {
            return cpdlNonce;
        }

        public void setCpdlNonce(String cpdlNonce) {
            this.cpdlNonce = cpdlNonce;
        }
    }

    /**
     * A distance limit together with a latitude/longitude point. It is Parcelable so it can be
     * handed to another component on its own, without the outer response.
     */
    public static class ScopeLimitBean implements Parcelable{
        /**
         * Int default 0 when never set; no unit is fixed by this class.
         */
        private int distanceLimit;
        //纬度
        private double latitude;
        //经度
        private double longitude;

        public int getDistanceLimit() {
            return distanceLimit;
        }

        public void setDistanceLimit(int distanceLimit) {
            this.distanceLimit = distanceLimit;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the int first and then the two doubles, latitude before longitude. The Parcel
         * constructor below reads in the same order, and swapping the doubles would silently
         * exchange the coordinates.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.distanceLimit);
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
        }

        public ScopeLimitBean() {
        }

        /**
         * Mirror of writeToParcel: one int, then latitude, then longitude.
         */
        protected ScopeLimitBean(Parcel in) {
            this.distanceLimit = in.readInt();
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
        }

        /**
         * Used by the platform to rebuild ScopeLimitBean from a parcel.
         */
        public static final Creator<ScopeLimitBean> CREATOR = new Creator<ScopeLimitBean>() {
            @Override
            public ScopeLimitBean createFromParcel(Parcel source) {
                return new ScopeLimitBean(source);
            }

            @Override
            public ScopeLimitBean[] newArray(int size) {
                return new ScopeLimitBean[size];
            }
        };
    }
}
