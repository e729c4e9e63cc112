/*
 * Base class for full-screen popups built on PopupWindow. The constructor inflates a layout, fills
 * the window with it, and makes it focusable and closable by touches outside it. Subclasses find
 * their child views through findViewById on that content. show centres the popup and hide
 * dismisses it. setCancelListen and setAutoHide attach dismiss handlers, and only the cancel path
 * calls the OnPopupCloseListener.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.widget.popupInterface.OnPopupCloseListener;

/**
 * 弹窗形式的基类
 */
@SuppressLint("ViewConstructor")
public class PopupDialog extends PopupWindow {
    Context cxt;
    View view;
    OnPopupCloseListener listener;

    public void setOnPopupCloseListener(OnPopupCloseListener listener) {
        this.listener = listener;
    }

    public PopupDialog(Context cxt, int layoutid) {
        super(cxt);

        this.cxt = cxt;

        // Inflated from the application context with no parent, so the window size is set
        // explicitly to match parent below.
        view = ((LayoutInflater) cxt.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutid, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Toast);
        // A background is set along with setOutsideTouchable so touches outside the content
        // dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * 显示弹出框
     */
    public void show() {
        // Places the popup at the screen centre with no offset.
        this.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏弹出框
     */
    public void hide() {
        this.dismiss();
    }

    public View findViewById(int id) {
        return this.getContentView().findViewById(id);
    }

    /**
     * The layout must contain lw_btn_quit. The listener field is read at click time, so
     * setOnPopupCloseListener may be called before or after this.
     */
    public void setCancelListen() {
        view.findViewById(R.id.lw_btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                hide();
                if (listener != null) {
                    listener.onClose();
                }
            }

        });
    }

    /**
     * 设置点击弹出框以外的区域弹出框消失
     */
    public void setAutoHide() {
        // The content view fills the whole window, so any click that no child consumes dismisses
        // the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                hide();
            }
        });
    }

    /**
     * 获取弹出框的View
     */
    public View getView() {
        return view;
    }

    /**
     * 设置弹出框的view
     */
    public void setView(View view) {
        // findViewById reads getContentView rather than this field, so it keeps searching the
        // originally inflated layout.
        this.view = view;
    }
}
