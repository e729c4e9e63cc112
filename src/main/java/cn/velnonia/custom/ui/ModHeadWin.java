/*
 * Popup wrapped around a supplied view. setBackground adds a background drawable, a fade animation
 * and focus. setGridView attaches an adapter to the view, and setEmotionView replaces the stored
 * view; both make the Menu key close the popup. Each showWin overload toggles the popup at the
 * bottom centre of the parent.
 */
package cn.velnonia.custom.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.velnonia.workgroup.R;

public class ModHeadWin extends PopupWindow {
    protected Context context;
    /**
     * setGridView casts this to GridView, so it must be a GridView before that call.
     */
    protected View gView;//mGridview

    public ModHeadWin(View gView, int weight, int hight, Context context) {
        // The second and third arguments become the popup's width and height.
        super(gView, weight, hight);
        this.context = context;
        this.gView = gView;
    }

    public ModHeadWin(View gView, Context context) {
        this(gView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, context);
    }

    /**
     * 这样可以实现取消POPUPWINDOW的功能
     *
     * @param resourceId 图片背景
     */
    public void setBackground(int resourceId) {
        this.setBackgroundDrawable(context.getResources().getDrawable(
                resourceId));
        this.setAnimationStyle(R.style.gp_AnimationFade);
        // Focus lets the popup receive key events, which the Menu key handling in setGridView and
        // setEmotionView depends on.
        this.setFocusable(true);
    }

    public void setGridView(BaseAdapter adapter) {
        ((GridView) this.gView).setAdapter(adapter);
        // Focusable in touch mode so the grid can receive key events while the user is touching
        // the screen.
        this.gView.setFocusableInTouchMode(true);
        this.gView.setOnKeyListener(new View.OnKeyListener() {
            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_MENU) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                // Returns false so key events, including Menu after dismissing, still pass on to
                // other handlers.
                return false;
            }
        });
    }

    public void setEmotionView(GridView view) {
        // Replaces only the stored view and its key handling; the content view passed to the
        // constructor stays in place.
        this.gView = view;
        this.gView.setFocusableInTouchMode(true);
        this.gView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_MENU) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 显示菜单的位置
     *
     * @param parent
     */
    public void showWin(View parent) {
        // Toggles the popup: with BOTTOM gravity, 20 raises it 20 pixels above the parent window's
        // bottom edge.
        if (!isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 20);
        } else {
            this.dismiss();
        }
    }

    /**
     * 显示菜单的位置
     *
     * @param parent
     */
    public void showWin(View parent, int x, int y) {
        // Same toggle as the other overload, with caller-given offsets from the bottom centre.
        if (!isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    x, y);
        } else {
            this.dismiss();
        }
    }

}
