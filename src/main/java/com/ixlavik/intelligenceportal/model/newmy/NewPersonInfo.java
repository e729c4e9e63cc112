package com.ixlavik.intelligenceportal.model.newmy;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for (the "my" page's person and rank). */
public class NewPersonInfo implements Serializable {
    private Person person;
    private RankInfo gRankInfo;
    private String gRankCount;

    public Person getPerson() {
        return person;
    }

    public RankInfo getgRankInfo() {
        return gRankInfo;
    }

    public String getgRankCount() {
        return gRankCount;
    }

    public static class Person implements Serializable {
        private FundData fundData;
        private ZmxyData zmxyData;
        private CreditData creditData;
        private String socialData;
        private String dlicenseData;
        private String peccancyData;
        private String pictureId;
        private String totalScore;
        private String phoneBill;
        private String govService;
        private String libCard;
        private String tax;
        private String cloud;
        private String by1;
        private String by2;

        public FundData getFundData() {
            return fundData;
        }

        public ZmxyData getZmxyData() {
            return zmxyData;
        }

        public CreditData getCreditData() {
            return creditData;
        }

        public String getSocialData() {
            return socialData;
        }

        public String getDlicenseData() {
            return dlicenseData;
        }

        public String getPeccancyData() {
            return peccancyData;
        }

        public String getPictureId() {
            return pictureId;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getPhoneBill() {
            return phoneBill;
        }

        public String getGovService() {
            return govService;
        }

        public String getLibCard() {
            return libCard;
        }

        public String getTax() {
            return tax;
        }

        public String getCloud() {
            return cloud;
        }

        public String getBy1() {
            return by1;
        }

        public String getBy2() {
            return by2;
        }
    }

    public static class FundData implements Serializable {
        private String fundBalance;

        public String getFundBalance() {
            return fundBalance;
        }
    }

    public static class ZmxyData implements Serializable {
        private String statusCode;
        private String statusMessage;

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    public static class CreditData implements Serializable {
        private String credit;

        public String getCredit() {
            return credit;
        }
    }

    public static class RankInfo implements Serializable {
        private String imageUrl;
        private String fileName;
        private String aliasName;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public String getAliasName() {
            return aliasName;
        }
    }
}
