package cn.velnonia.scroll.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the module's loading dialogs.
 */
public class HandyTextView extends TextView {

    public HandyTextView(Context context) {
        super(context);
    }

    public HandyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
