package com.mivaro.statistics.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log file queued for upload: its folder, the zip that goes, and how it may go.
 */
public class LogFileInfo {
    private String sourcePath = "";
    private String zipPath = "";
    private boolean sendNow;
    private boolean deleteSource;

    public LogFileInfo(String sourcePath, String zipPath, boolean sendNow, boolean deleteSource) {
        this.sourcePath = sourcePath;
        this.zipPath = zipPath;
        this.sendNow = sendNow;
        this.deleteSource = deleteSource;
    }

    public static LogFileInfo parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new LogFileInfo(o.optString("sourcePath"), o.optString("zipPath"),
                    o.optBoolean("sendNow"), o.optBoolean("deleteSource"));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    public boolean isDeleteSource() {
        return deleteSource;
    }
}
