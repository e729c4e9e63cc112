package com.galnovik.android.melridex.common;

import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder the cloud list shows, the path of folders above it, the entries added or deleted
 * there since the list was drawn, and the camera file being taken for upload.
 */
public class LocalNavigation {

    private static final LocalNavigation INSTANCE = new LocalNavigation();

    private Details currentDetails;
    private final List<Details> navigations = new ArrayList<Details>();
    private final List<Details> addList = new ArrayList<Details>();
    private final List<Details> deleteList = new ArrayList<Details>();
    private String mediaPath;

    public static LocalNavigation getInstance() {
        return INSTANCE;
    }

    public Details getCurrentDetails() {
        return currentDetails;
    }

    public void setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
    }

    public List<Details> getNavigations() {
        return navigations;
    }

    public List<Details> getAddList() {
        return addList;
    }

    public List<Details> getDeleteList() {
        return deleteList;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
