package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

/** Body of the mode-79 authentication submit: who asks, with which token, and the collected data. */
public class IDAuthDataBean2 {
    private String clientType;
    private String apiVersion;
    private AuthorizInfoBean authorizInfo;
    private AuthDataBean authData;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    public static class AuthorizInfoBean {
        private String certToken;
        private String certTokenSignature;

        public void setCertToken(String certToken) {
            this.certToken = certToken;
        }

        public void setCertTokenSignature(String certTokenSignature) {
            this.certTokenSignature = certTokenSignature;
        }
    }

    public static class AuthDataBean {
        private int authMode;
        private IdInfoBean idInfo;
        private String authCode;
        private String idAuthData;
        private String portrait;

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
        }

        public void setIdInfo(IdInfoBean idInfo) {
            this.idInfo = idInfo;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public String getIdAuthData() {
            return idAuthData;
        }

        public void setIdAuthData(String idAuthData) {
            this.idAuthData = idAuthData;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public static class IdInfoBean {
            private String fullName;
            private String idNum;
            private String idStartDate;
            private String idEndDate;

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public void setIdNum(String idNum) {
                this.idNum = idNum;
            }

            public void setIdStartDate(String idStartDate) {
                this.idStartDate = idStartDate;
            }

            public void setIdEndDate(String idEndDate) {
                this.idEndDate = idEndDate;
            }
        }
    }
}
