package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NetworkDisk implements Serializable {

    private String usedSize;
    private String size;
    private String creditFile;
    private String medicalReport;
    private String cloudAlbum;
    private String contacts;
    private String cloudCap;
    private String cloudWords;
    private String status;

    public String getUsedSize() {
        return usedSize;
    }

    public String getSize() {
        return size;
    }

    public String getCreditFile() {
        return creditFile;
    }

    public String getMedicalReport() {
        return medicalReport;
    }

    public String getCloudAlbum() {
        return cloudAlbum;
    }

    public String getContacts() {
        return contacts;
    }

    public String getCloudCap() {
        return cloudCap;
    }

    public String getCloudWords() {
        return cloudWords;
    }

    public String getStatus() {
        return status;
    }
}
