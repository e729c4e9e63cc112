package com.galnovik.android.melridex.model;

import android.graphics.Bitmap;

/**
 * A local media item in the pickers: its MediaStore id, path, icon name, thumbnail and whether it
 * is checked.
 */
public class ThumbnailItem {
    private long id;
    private String path;
    private String icon;
    private Bitmap bitmap;
    private boolean check;

    public ThumbnailItem(long id, String path, String icon, Bitmap bitmap) {
        this.id = id;
        this.path = path;
        this.icon = icon;
        this.bitmap = bitmap;
    }

    public ThumbnailItem(String icon, String path) {
        this.icon = icon;
        this.path = path;
    }

    public ThumbnailItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getIcon() {
        return icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
