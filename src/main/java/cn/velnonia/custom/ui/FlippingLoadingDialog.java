/*
 * Loading dialog with a flipping icon and a line of text; the constructor stores the text, and
 * init inflates the layout, starts the animation and shows the text.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;

import cn.velnonia.scroll.layout.FlippingImageView;
import cn.velnonia.scroll.layout.HandyTextView;
import cn.velnonia.workgroup.R;

/**
 * 带翻转动画的进度框
 */
public class FlippingLoadingDialog extends Dialog {

    /**
     * 翻转动画图标
     */
    private FlippingImageView mFivIcon;
    /**
     * 显示文字的TextView
     */
    private HandyTextView mHtvText;
    /**
     * 在Dialog中显示的文字
     */
    private String mText;

    public FlippingLoadingDialog(Context context, String text) {
        super(context, R.style.gp_qZoneInputDialog);
        this.mText = text;
        init();

    }

    private void init() {
        setContentView(R.layout.gp_common_flipping_loading_diloag);
        mFivIcon = (FlippingImageView) findViewById(R.id.loadingdialog_fiv_icon);
        mHtvText = (HandyTextView) findViewById(R.id.loadingdialog_htv_text);
        mFivIcon.startAnimation();
        mHtvText.setText(mText);
    }

    /**
     * 设置要显示的文字
     *
     * @param text
     */
    public void setText(String text) {
        // mHtvText is bound in init, which the constructor always runs, so this is safe to call at
        // any time after construction.
        this.mText = text;
        mHtvText.setText(this.mText);
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

}
