/*
 * Two-button dialog with an editable text field. setContentView binds the views and installs
 * CommonUtil.editTextNotEnterFilter on the field, and it must run before any other method here.
 * initCustomDialog shows the buttons, body and divider and tags them. setBodyText and setMsgText
 * fill the field, and getMsgText reads it back trimmed.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

/**
 * 公用对话框
 *
 */
public class MessageDialog extends Dialog {

    public TextView dialogTitle;
    public TextView dialogLeftBtn;
    public TextView dialogRightBtn;
    public ImageView dialogDivider;
    public LinearLayout bodyLayout;
    public EditText dialogText;


    /**
     * 使用自定义样式创建对话框
     *
     * @param context
     */
    public MessageDialog(Context context) {
        // Applies the gp_qZoneInputDialog theme.
        super(context, R.style.gp_qZoneInputDialog); // 把样式传进去
    }

    /**
     * @param context
     * @param flags
     */
    public MessageDialog(Context context, byte flags) {
        super(context);
    }

    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public MessageDialog(Context context, boolean cancelable,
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
        dialogText = (EditText) findViewById(R.id.dialogText);
        // setFilters replaces every filter already on the field, including a length limit set in
        // the layout XML.
        dialogText.setFilters(new InputFilter[] { CommonUtil.editTextNotEnterFilter });

    }


    /**
     * 初始化客户定义的弹出框
     *
     * @param leftText
     * @param rightText
     */
    public final MessageDialog initCustomDialog(String leftText, String rightText) {

        dialogLeftBtn.setVisibility(View.VISIBLE);
        // The "L" and "R" tags tell the shared click listener which button was pressed.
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
     * Same effect as setMsgText, but returns this so it can be chained after initCustomDialog.
     */
    public final MessageDialog setBodyText(String text) {
        dialogText.setText(text);
        return this;
    }

    /**
     * Sets the layout's title view, not the window title.
     */
    public void setTitle(String text) {
        dialogTitle.setText(text);
    }

    public String getMsgText() {
        // Leading and trailing whitespace is dropped, so whitespace-only input returns "".
        return dialogText.getText().toString().trim();
    }

    public void setMsgText(String text) {
        dialogText.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        dialogLeftBtn.setOnClickListener(listener);
        dialogRightBtn.setOnClickListener(listener);
    }

    public void setVisibility(){
        // Hides the text field; getMsgText still returns whatever text it holds.
        dialogText.setVisibility(View.GONE);
    }


}
