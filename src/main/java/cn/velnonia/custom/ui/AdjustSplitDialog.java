package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

/**
 * A short prompt (a session's long-press): its message only, closed by a tap outside.
 */
public class AdjustSplitDialog extends Dialog {

    public TextView dialogText;

    public AdjustSplitDialog(Context context) {
        super(context, R.style.gp_qZoneInputDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        dialogText = (TextView) findViewById(R.id.dialogText);
    }

    public AdjustSplitDialog setMessageText(String text) {
        dialogText.setText(text);
        return this;
    }
}
