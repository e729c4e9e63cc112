/*
 * A process-wide singleton that holds insertion-ordered maps of running upload, download and other
 * items, keyed by string. The getters return the live maps, so callers can change them directly or
 * through the remove methods. destroy empties all three maps but leaves the wps fields as they
 * are.
 */
package com.galnovik.android.melridex.operate.upload;

import android.widget.TextView;

import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RunningList {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    static RunningList _instance = new RunningList();

    private TextView mTopMultiNum;
    private String wpsPackage;
    private Details wpsDetail;

    /**
     * LinkedHashMap keeps iteration in insertion order, and re-putting an existing key keeps its
     * original position.
     */
    private LinkedHashMap<String, Details> multiUploadList =
            new LinkedHashMap<String, Details>();
    private LinkedHashMap<String, Details> multiDownlaodList =
            new LinkedHashMap<String, Details>();
    private LinkedHashMap<String, Object[]> multiOtherList =
            new LinkedHashMap<String, Object[]>();



    public static RunningList getInstance() {
        return _instance;
    }

    public void setWpsDetails(Details details) {
        wpsDetail = details;
    }
    
    public String getwpsPackage() {
        return wpsPackage;
    }

    public LinkedHashMap<String, Details> getMultiUploadList() {
        return multiUploadList;
    }

    public LinkedHashMap<String, Details> getMultiDownloadList() {
        return multiDownlaodList;
    }
    
    public void removeMultiDownloadList(String key){
        multiDownlaodList.remove(key);
    }


    /**
     * Replaces the whole upload map, keyed by getPath. Details with [/a, /b, /a] give two entries,
     * where /a maps to the third item but still iterates first.
     */
    public void setMultiUploadList(ArrayList<Details> uploads) {
        multiUploadList.clear();
        for (int i = 0, size = uploads.size(); i < size; i++) {
            Details details = uploads.get(i);
            multiUploadList.put(details.getPath(), details);
        }
    }

    public void setUploadMultiNum(int num) {
    }

    public LinkedHashMap<String, Object[]> getMultiOtherList() {

        return multiOtherList;
    }

    public void removeMultiOtherList(String key) {
        multiOtherList.remove(key);
    }

    public void removeMultiUploadList(String key) {
        multiUploadList.remove(key);
    }

    public void destroy() {
        multiUploadList.clear();
        multiDownlaodList.clear();
        multiOtherList.clear();
    }

}
