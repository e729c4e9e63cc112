/*
 * EditText that handles paste itself: it reads the clipboard as text, parses it as HTML and
 * inserts the result at the cursor. Each img tag becomes an emoji drawable through imageGetter;
 * every other menu action gets the default behaviour.
 */
package cn.velnonia.custom.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.velnonia.workgroup.R;

/**
 * 在这里对EditText的内容进行处理
 *
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 粘贴时将剪贴板中的html转换成带表情图片的内容。
     *
     * @param index
     */
    @Override
    public boolean onTextContextMenuItem(int index) {
        // Handles only paste here; every other menu item goes to the superclass.
        if (index == android.R.id.paste) {
            // 将剪贴板内容html转换成Spanned,
            ClipboardManager myClip = (ClipboardManager) getContext()
                    .getSystemService(getContext().CLIPBOARD_SERVICE);
            String pasteData = myClip.getText().toString();
            // No tag handler is passed, so only tags that Html supports itself keep their
            // formatting.
            Spanned spanned = Html.fromHtml(pasteData, imageGetter, null);
            // Inserts at the selection start and leaves any selected text in place; returning true
            // stops the default paste from also running.
            getEditableText().insert(getSelectionStart(), spanned);
            return true;
        }
        return super.onTextContextMenuItem(index);
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // src must be a decimal number offset from gp_f000, e.g. "3" loads gp_f000 + 3. This
            // relies on consecutive resource ids; a non-number yields no image.
            int id;
            try {
                id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable d = getResources().getDrawable(R.drawable.gp_f000 + id);
            // Bounds are half the intrinsic size, e.g. a 64x64 drawable is drawn at 32x32.
            d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
                    d.getIntrinsicHeight() / 2);
            return d;

        }
    };

}
