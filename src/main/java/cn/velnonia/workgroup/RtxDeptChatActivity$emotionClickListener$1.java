package cn.velnonia.workgroup;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Treats the image source as a numeric offset from gp_f000. The drawable ids must be consecutive
 * from gp_f000.
 */
class RtxDeptChatActivity$emotionClickListener$1 implements Html.ImageGetter {
    final RtxDeptChatActivity.emotionClickListener emotionclicklistener;

    RtxDeptChatActivity$emotionClickListener$1(RtxDeptChatActivity.emotionClickListener emotionclicklistener) {
        this.emotionclicklistener = emotionclicklistener;
    }

    @Override
    public Drawable getDrawable(String id) {

        // A non-numeric id throws NumberFormatException.
        int rId = Integer.parseInt(id);

        // Example: "3" gives the id of gp_f000 plus 3.
        Drawable drawable = emotionclicklistener.activity.getResources().getDrawable(
                rId + R.drawable.gp_f000);
        // Drawn at half the image's intrinsic width and height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
                drawable.getIntrinsicHeight() / 2);

        return drawable;
    }
}
