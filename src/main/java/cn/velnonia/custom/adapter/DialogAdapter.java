package cn.velnonia.custom.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velnonia.custom.ui.SplitDialog;

/**
 * The rows of a list dialog: one per text of the dialog's menu_texts.
 */
public class DialogAdapter extends BaseAdapter {

    private final SplitDialog dialog;

    public DialogAdapter(SplitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return dialog.menu_texts == null ? 0 : dialog.menu_texts.length;
    }

    @Override
    public Object getItem(int position) {
        return dialog.menu_texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setText(dialog.menu_texts[position]);
        return row;
    }
}
