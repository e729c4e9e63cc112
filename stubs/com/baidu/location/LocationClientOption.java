/* Stand-in for the Baidu location SDK (vendor SDK): how often and how LocationClient reports. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;
    String coorType = "gcj02";
    boolean needAddress;
    boolean openGps;
    LocationMode mode = LocationMode.Hight_Accuracy;

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getCoorType() { return coorType; }
    public void setIsNeedAddress(boolean need) { this.needAddress = need; }
    public void setNeedDeviceDirect(boolean need) { }
    public void setOpenGps(boolean open) { this.openGps = open; }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void disableCache(boolean disable) { }
    public void setAddrType(String addrType) { this.needAddress = "all".equals(addrType); }
    public void setPoiExtraInfo(boolean poiExtraInfo) { }
}
