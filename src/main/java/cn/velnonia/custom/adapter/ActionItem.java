/*
 * Holds a title and an optional drawable for one action entry; constructors given resource ids
 * read the text and drawable from the Context's resources, and the String-only constructor leaves
 * the drawable null.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public String mTitle;
	
	public ActionItem(Context context, String title, String title1) {
		mTitle = title;
		mDrawable = null;
	}

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = (String) context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}
	
	public ActionItem(Context context, String title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Drawable drawable, String title) {
		mTitle = title;
		mDrawable = drawable;
	}
}
