/*
 * Html.ImageGetter that turns a bracketed emoji tag into a drawable resource found by name through
 * reflection.
 */
package cn.velnonia.custom.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.lang.reflect.Field;

class GridEmojiImageGetter implements Html.ImageGetter {
	final SharesAdapter.gridClickListener clickListener;

	GridEmojiImageGetter(SharesAdapter.gridClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public Drawable getDrawable(String s) {
		Drawable d = null;
		if (s == null || "".equals(s)) {
			return d;
		}
		// Brackets are stripped and the text lowercased, so "[Smile]" becomes "emoji_smile".
		s = (new StringBuilder("emoji_")).append(
				s.replace("[", "").replace("]", "").toLowerCase())
				.toString();
		try {
			Class userC = Class.forName("cn.velnonia.workgroup.R$drawable");
			Field field = userC.getField(s);
			// The field is static, so the object passed to getInt is ignored and the resource id
			// is read directly.
			int id = field.getInt(field);

			d = clickListener.adapter.activity.getResources().getDrawable(id);
			// Bounds use the drawable's intrinsic size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		} catch (ClassNotFoundException classnotfoundexception) {
		} catch (NoSuchFieldException nosuchfieldexception) {
		} catch (IllegalAccessException illegalaccessexception) {
		} catch (IllegalArgumentException illegalargumentexception) {
		} catch (Exception e) {
			new StringBuilder(String.valueOf(e));
		}
		// Null comes back for a null or empty source and whenever the lookup throws.
		return d;
	}
}
