package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

/**
 * The dialog of a vote: a title, its text, and a button that closes it.
 */
public class VoteAddDialog extends Dialog {

    public TextView dialogTitle;
    public TextView dialogText;
    public TextView dialogLeftBtn;

    public VoteAddDialog(Context context) {
        super(context, R.style.gp_qZoneInputDialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogText = (TextView) findViewById(R.id.dialogText);
        dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public VoteAddDialog initCustomDialog(String title, String text) {
        dialogTitle.setText(title);
        dialogText.setText(text);
        return this;
    }
}
