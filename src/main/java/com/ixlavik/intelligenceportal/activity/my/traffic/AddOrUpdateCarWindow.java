/*
 * Pops up a menu with close, add-car and edit-car actions, kept as one static instance for the
 * Activity that last asked for it. getInstance rebuilds the window whenever the caller differs
 * from the context of the stored view, so its listeners act on the Activity given most recently.
 * Add starts CarAddActivity, edit hands control back to CarListActivity through setList, and every
 * action dismisses the window first. Touches released above the menu body also dismiss it.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

/**
 * 增加车辆/编辑车辆
 */
public class AddOrUpdateCarWindow extends PopupWindow {
    /**
     * Root of the inflated layout; getInstance compares its context with the caller to decide
     * whether to rebuild the window.
     */
    private View mMenuView;
    /** 唯一静态对象 */
    private static AddOrUpdateCarWindow uniqueInstance;

    /**
     * 获取唯一静态对象
     */
    public static AddOrUpdateCarWindow getInstance(Activity context) {
        // The window is rebuilt when a different Activity is passed in, so its clicks act on
        // the Activity given most recently.
        if (uniqueInstance == null || uniqueInstance.mMenuView.getContext() != context) {
            uniqueInstance = new AddOrUpdateCarWindow(context);
        }
        return uniqueInstance;
    }

    /**
     * 构造函数
     */
    public AddOrUpdateCarWindow(final Activity context) {
        super(context);

        // 获取自定义布局的视图
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = layoutInflater.inflate(R.layout.my_add_car_popwindow, null);

        View img_close = mMenuView.findViewById(R.id.img_close);
        LinearLayout llay_add = (LinearLayout) mMenuView.findViewById(R.id.add);
        LinearLayout llay_edit = (LinearLayout) mMenuView.findViewById(R.id.edit);
        // 关闭
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AddOrUpdateCarWindow.this.dismiss();
            }
        });

        // 增加车辆
        llay_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AddOrUpdateCarWindow.this.dismiss();
                Intent intent = new Intent(context, CarAddActivity.class);
                context.startActivity(intent);
            }
        });

        // 编辑车辆
        llay_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The context is cast to CarListActivity on the next line, so the edit action only
                // works when the window was built from that Activity; any other Activity would
                // raise ClassCastException.
                AddOrUpdateCarWindow.this.dismiss();
                ((CarListActivity) context).setList("1");
            }
        });

        // 设置popwindow的view
        this.setContentView(mMenuView);
        // 设置popwindow的宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置popwindow的高度
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 点击弹出窗口外，弹出窗会消失
        this.setFocusable(true);
        // 设置popwindow的显示和消失效果
        this.setAnimationStyle(R.style.mystyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置窗外为半透明背景
        this.setBackgroundDrawable(dw);
        // 设置popwindow的touch事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top is its offset inside mMenuView, and event.getY is measured in
                // the same view, so y < height means the touch lies in the translucent area above
                // the menu body.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Dismissal waits for ACTION_UP, so the window closes only once the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        AddOrUpdateCarWindow.this.dismiss();
                    }
                }
                // Every touch that reaches the root view is consumed, whether or not it dismissed
                // the window.
                return true;
            }
        });
    }

}
