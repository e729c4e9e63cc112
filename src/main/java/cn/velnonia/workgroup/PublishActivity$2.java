package cn.velnonia.workgroup;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.lang.reflect.Field;

/**
 * Resolves an emoji tag such as "[Smile]" to the drawable field "emoji_smile". Brackets are
 * removed anywhere in the name, and the name is lowercased.
 */
class PublishActivity$2 implements Html.ImageGetter {
    final PublishActivity activity;

    PublishActivity$2(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String name) {
        Drawable drawable = null;
        // A null or empty name, or a name with no matching field, returns null.
        if (!(name == null || "".equals(name))) {
            try {
                name = "emoji_" + name.replace("[", "").replace("]", "").toLowerCase();
                Class c = Class.forName("cn.velnonia.workgroup.R$drawable");
                Field field = c.getField(name);
                // For a static field the argument to getInt is ignored.
                int i = field.getInt(field);
                drawable = activity.getResources().getDrawable(i);
                // Fixed 35x35 bounds, whatever the image's own size.
                drawable.setBounds(0, 0, 35, 35);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

}
