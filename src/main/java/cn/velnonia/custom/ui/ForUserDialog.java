/*
 * Single-button dialog with a title and a content line. setContentView binds the views by id and
 * must come before the other methods.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

public class ForUserDialog extends Dialog
{
    public TextView dialogContent, dialogLeftBtn, dialogTitle;

    /**
     * 使用自定义样式创建对话框
     *
     * @param context
     */
    public ForUserDialog(Context context)
    {
        super(context, R.style.gp_qZoneInputDialog); // 把样式传进去
    }

    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public ForUserDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * @param context
     * @param themeResId
     */
    public ForUserDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        dialogTitle = (TextView)findViewById(R.id.V_dialogTitle);
        // The content text is the view with id previewImage; the layout must make it a TextView or
        // this cast fails.
        dialogContent = (TextView) findViewById(R.id.previewImage);
        dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);

    }


    /**
     * 初始化客户定义的弹出框
     * @param leftText
     */
    public final ForUserDialog initCustomDialog(String leftText)
    {

        dialogLeftBtn.setVisibility(View.VISIBLE);
        // Tagged "L", the same as the left button of the two-button dialogs, so shared listeners
        // can check for it.
        dialogLeftBtn.setTag("L");
        dialogLeftBtn.setText(leftText);

        return this;
    }

    public void setTitle(String txt)
    {
        // Sets the layout's title view, not the window title.
        dialogTitle.setText(txt);
    }

    public void setContent(String txt)
    {
        dialogContent.setText(txt);
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        dialogLeftBtn.setOnClickListener(listener);
    }

    /**
     * Disables clicks on the only button, and no method here turns them back on.
     */
    public void setClickable(){
        dialogLeftBtn.setClickable(false);
    }
}
