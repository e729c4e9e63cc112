/*
 * Two-button dialog like the guest dialog, plus an image that gets the gp_gift background when
 * views are bound. setContentView must run before initCustomDialog, setTitle, setOnClickListener
 * or setVisibility, since all of them use the bound fields. initCustomDialog shows both buttons,
 * body and divider, tags them and returns this for chaining.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

/**
 * 公用对话框
 *
 */
public class GiftForUserDialog extends Dialog {

    public TextView dialogTitle;
    public TextView dialogLeftBtn;
    public TextView dialogRightBtn;
    public ImageView dialogDivider;
    public LinearLayout bodyLayout;
    /**
     * An ImageView, despite its name, bound to id dialogimage.
     */
    public ImageView dialogText;


    /**
     * 使用自定义样式创建对话框
     *
     * @param context
     */
    public GiftForUserDialog(Context context) {
        super(context, R.style.gp_qZoneInputDialog); // 把样式传进去
    }

    /**
     * @param context
     * @param flags
     */
    public GiftForUserDialog(Context context, byte flags) {
        // Uses the platform default dialog theme instead of gp_qZoneInputDialog.
        super(context);
    }

    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public GiftForUserDialog(Context context, boolean cancelable,
                             OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        dialogRightBtn = (TextView) findViewById(R.id.dialogRightBtn);
        dialogDivider = (ImageView) findViewById(R.id.dialogDivider);
        bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
        dialogText = (ImageView) findViewById(R.id.dialogimage);
        // Applied each time a layout is bound, so the gift image shows unless setVisibility hides
        // it.
        dialogText.setBackgroundResource(R.drawable.gp_gift);

    }


    /**
     * 初始化客户定义的弹出框
     *
     * @param leftText
     * @param rightText
     */
    public final GiftForUserDialog initCustomDialog(String leftText, String rightText) {

        dialogLeftBtn.setVisibility(View.VISIBLE);
        // "L" and "R" tags tell the shared click listener which button was pressed.
        dialogLeftBtn.setTag("L");
        dialogRightBtn.setVisibility(View.VISIBLE);
        dialogRightBtn.setTag("R");


        bodyLayout.setVisibility(View.VISIBLE);

        dialogDivider.setVisibility(View.VISIBLE);
        dialogLeftBtn.setText(leftText);
        dialogRightBtn.setText(rightText);

        return this;
    }

    /**
     * Sets the layout's title view, not the window title.
     */
    public void setTitle(String text) {
        dialogTitle.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        dialogLeftBtn.setOnClickListener(listener);
        dialogRightBtn.setOnClickListener(listener);
    }

    public void setVisibility(){
        // GONE rather than INVISIBLE, so the image also gives up its space in the layout.
        dialogText.setVisibility(View.GONE);
    }


}
