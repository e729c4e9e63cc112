package com.ixlavik.intelligenceportal_extends.recorddb;

/** One behaviour-log row as UploadClientLog sends it. */
public class RecordEntity {

    long id;
    int logClass;
    String timeStamp;
    String longitude;
    String latitude;
    String moduleId;
    String moduleIdExt;
    String operator;
    String description;
    String exceptionInfo;
    long logNumber;

    public int getLogClass() {
        return logClass;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleIdExt() {
        return moduleIdExt;
    }

    public String getOperator() {
        return operator;
    }

    public String getDescription() {
        return description;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public long getLogNumber() {
        return logNumber;
    }
}
