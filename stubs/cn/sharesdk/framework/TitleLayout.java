/* Stand-in for the title bar of ShareSDK's authorisation page (vendor share SDK): a title and a right button. */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {
    private final TextView tvTitle;
    private final TextView btnRight;

    public TitleLayout(Context context) {
        super(context);
        tvTitle = new TextView(context);
        btnRight = new TextView(context);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(btnRight);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getBtnRight() {
        return btnRight;
    }
}
