package cn.velnonia.custom.ui;

import android.content.Context;
import android.widget.ImageView;

/** A page dot under the emoji panel (FaceView): white for the page shown, gray for the others. */
public class DotView extends ImageView {

    public DotView(Context context) {
        super(context);
    }

    public void setDotBackground(int resId) {
        setBackgroundResource(resId);
    }
}
