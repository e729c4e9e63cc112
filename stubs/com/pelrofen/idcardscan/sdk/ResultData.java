// Stand-in for the ID-card OCR SDK's result (see IDCardScanSDK): the fields of one recognized side.
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean front;
    private String name;
    private String sex;
    private String national;
    private String birthday;
    private String address;
    private String id;
    private String issueauthority;
    private String validity;
    private String oriImagePath;
    private String trimImagePath;
    private String idShotsPath;
    private String avatarPath;
    private int angel;
    private boolean complete;
    private boolean colorImage;

    public boolean isFront() { return front; }
    public String getName() { return name; }
    public String getSex() { return sex; }
    public String getNational() { return national; }
    public String getBirthday() { return birthday; }
    public String getAddress() { return address; }
    public String getId() { return id; }
    public String getIssueauthority() { return issueauthority; }
    public String getValidity() { return validity; }
    public String getOriImagePath() { return oriImagePath; }
    public String getTrimImagePath() { return trimImagePath; }
    public String getIdShotsPath() { return idShotsPath; }
    public String getAvatarPath() { return avatarPath; }
    public int getAngel() { return angel; }
    public boolean isComplete() { return complete; }
    public boolean isColorImage() { return colorImage; }
}
