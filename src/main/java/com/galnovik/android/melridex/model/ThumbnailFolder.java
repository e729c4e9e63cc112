/*
 * Describes one picture folder for display, with public fields set directly and only the checked
 * state behind accessors.
 */
package com.galnovik.android.melridex.model;

import android.graphics.Bitmap;

import java.util.List;

public class ThumbnailFolder{
	public Bitmap[] icon;
	public String path;
	public String picturecount;
	public int id;
	public String displayName;
	public List<String> tag;
	private boolean isCheck;
	
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
