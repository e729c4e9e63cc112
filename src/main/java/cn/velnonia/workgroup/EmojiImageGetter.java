/*
 * Html.ImageGetter that turns an emoji token into a drawable from the app's resources. getDrawable
 * strips the brackets and lowercases the name, adds "emoji_", and looks up that field on the
 * generated drawable class by reflection. A missing resource or any other failure is logged and
 * returns null.
 */
package cn.velnonia.workgroup;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.lang.reflect.Field;

class EmojiImageGetter implements Html.ImageGetter {
    private final FriendCircleActivity.gridClickListener listener;

    EmojiImageGetter(FriendCircleActivity.gridClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        String tempSource = null;
        if (null != source && !"".equals(source)) {
            // "[Smile]" becomes "emoji_smile". A null or empty source skips the lookup and returns
            // null.
            tempSource = "emoji_" + source.replace("[", "").replace("]", "").toLowerCase();

            try {
                // 通过反射按名称查找表情图片资源
                Class<?> clazz = Class.forName("cn.velnonia.workgroup.R$drawable");
                Field field = clazz.getField(tempSource);
                // The field is static, so the object passed to getInt is ignored.
                int resid = field.getInt(field);
                drawable = listener.activity.getResources().getDrawable(resid);
                // Html needs bounds on the drawable to give it space, so every emoji is fixed at
                // 35 by 35.
                drawable.setBounds(0, 0, 35, 35);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return drawable;
    }
}
