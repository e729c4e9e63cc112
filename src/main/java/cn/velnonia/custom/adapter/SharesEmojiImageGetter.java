/*
 * Html.ImageGetter that maps an emoji name to a drawable resource by reflection, at a fixed size.
 */
package cn.velnonia.custom.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.lang.reflect.Field;

class SharesEmojiImageGetter implements Html.ImageGetter {
	final SharesAdapter adapter;

	SharesEmojiImageGetter(SharesAdapter adapter) {
		this.adapter = adapter;
	}

	public Drawable getDrawable(String s) {
		Drawable d = null;
		if (s == null || "".equals(s)) {
			return d;
		}
		// Only lowercasing and the "emoji_" prefix are applied, so "Smile" maps to "emoji_smile",
		// while "[Smile]" maps to "emoji_[smile]", which matches no field and yields null.
		s = (new StringBuilder("emoji_")).append(s.toLowerCase()).toString();
		try {
			Class userC = Class.forName("cn.velnonia.workgroup.R$drawable");
			Field field = userC.getField(s);
			int id = field.getInt(field);
			d = adapter.activity.getResources().getDrawable(id);
			// Every emoji is drawn at 35 by 35 regardless of its intrinsic size.
			d.setBounds(0, 0, 35, 35);
		} catch (Exception e) {
			new StringBuilder(String.valueOf(e));
		}
		return d;
	}
}
