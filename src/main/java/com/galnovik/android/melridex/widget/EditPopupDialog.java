package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.widget.popupInterface.OnPopupCloseListener;

/**
 * The name popup (new folder, rename): a title, the name input and OK / cancel over the whole
 * screen. The caller sets what OK does; cancel hides it and tells the close listener.
 */
public class EditPopupDialog extends PopupWindow {

    private final Context context;
    private final View view;
    private final EditText editView;
    private OnPopupCloseListener listener;

    public EditPopupDialog(Context cxt) {
        this(cxt, null, null);
    }

    public EditPopupDialog(Context cxt, String head, String hint) {
        super(cxt);
        context = cxt;
        view = LayoutInflater.from(cxt.getApplicationContext()).inflate(R.layout.ls_lw_popup_create_new_fold, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        findViewById(R.id.lw_bottom_2btn_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lw_bottom_1btn_layout).setVisibility(View.GONE);
        findViewById(R.id.lw_textViewHint).setVisibility(View.GONE);
        findViewById(R.id.lw_btn_quit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        editView = (EditText) findViewById(R.id.lw_textFileName);
        editView.setVisibility(View.VISIBLE);
        if (head != null) {
            ((TextView) findViewById(R.id.lw_pop_title)).setText(head);
        }
        if (hint != null) {
            editView.setHint(hint);
        }
    }

    public void setOnPopupCloseListener(OnPopupCloseListener listener) {
        this.listener = listener;
    }

    public void show() {
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : view;
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        dismiss();
    }

    /** Looks in the popup, not in the screen. */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    /** The name typed in. */
    public String getText() {
        return editView.getText().toString();
    }

    public void setText(String text) {
        editView.setText(text);
        editView.setSelection(editView.getText().length());
    }
}
