/*
 * Two-button dialog whose setContentView override binds the title, both buttons, divider and body
 * from the given layout. It must be called before initCustomDialog, setTitle or
 * setOnClickListener, because those use the bound fields. initCustomDialog shows the buttons, body
 * and divider and returns this for chaining.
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
public class ForGuestDialog extends Dialog {

    public TextView dialogTitle;
    public TextView dialogLeftBtn;
    public TextView dialogRightBtn;
    public ImageView dialogDivider;
    public LinearLayout bodyLayout;

    /**
     * 使用自定义样式创建对话框
     *
     * @param context
     */
    public ForGuestDialog(Context context) {
        // Applies the gp_qZoneInputDialog theme.
        super(context, R.style.gp_qZoneInputDialog); // 把样式传进去
    }

    /**
     * @param context
     * @param flags
     */
    public ForGuestDialog(Context context, byte flags) {
        // Uses the platform default dialog theme instead of gp_qZoneInputDialog.
        super(context);
    }

    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public ForGuestDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Binds by fixed ids; any id missing from the layout leaves its field null.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        dialogRightBtn = (TextView) findViewById(R.id.dialogRightBtn);
        dialogDivider = (ImageView) findViewById(R.id.dialogDivider);
        bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);


    }


    /**
     * 初始化客户定义的弹出框
     *
     * @param leftText
     * @param rightText
     */
    public final ForGuestDialog initCustomDialog(String leftText, String rightText) {

        dialogLeftBtn.setVisibility(View.VISIBLE);
        // The "L" and "R" tags let the single listener from setOnClickListener tell the buttons
        // apart through getTag.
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
     * Sets the layout's title view rather than the window title that Dialog.setTitle(CharSequence)
     * changes.
     */
    public void setTitle(String text) {
        dialogTitle.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by their tags.
        dialogLeftBtn.setOnClickListener(listener);
        dialogRightBtn.setOnClickListener(listener);
    }


}
