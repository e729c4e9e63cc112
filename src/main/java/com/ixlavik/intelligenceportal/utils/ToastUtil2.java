/*
 * Shows a toast whose root is a horizontal, centered LinearLayout holding one styled TextView,
 * raised above screen center by bottom padding. Both methods take the same steps: create an
 * empty-text toast, take or supply its LinearLayout, size paddings from the left dimension, add
 * the TextView and show. The wide variant always uses LENGTH_LONG, fixes the text width and
 * doubles the vertical padding.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.R;

/**
 * 自定义显示时间的Toast工具类
 * 
 */
public final class ToastUtil2
{
    /**
     * 在屏幕居中偏上的位置显示Toast
     * 
     * @param context
     *            上下文对象
     * @param message
     *            文本消息
     * @param duration
     *            显示时间，{@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
     */
    public static void showCenteredToast(Context context, String message, int duration)
    {
        // 注意！这里是关键，前面的文字一定要置空
        Toast toast = Toast.makeText(context, "", duration);
        // The cast throws ClassCastException if the system's toast view is not a LinearLayout.
        LinearLayout toastView = (LinearLayout)toast.getView();
        if (toastView == null) { // a text toast has no view of its own from Android 11 on
            // The new layout is attached before any styling, so every step below applies to the
            // view the toast will show.
            toast.setView(toastView = new LinearLayout(context));
        }
        int value = context.getResources().getDimensionPixelSize(R.dimen.left);
        // 设置水平方向，居中通过setGravity来设置
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        // With CENTER gravity, the bottom padding set below, heightPixels/2 - heightPixels/5,
        // lifts the text. On a screen 1920 pixels high that padding is 960 - 384 = 576 pixels.
        toastView.setGravity(Gravity.CENTER);
        // 把之前默认的背景置空
        toastView.setBackgroundDrawable(null);
        // 获取屏幕高度，用来计算底部内边距
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        /* 这里对屏幕高度做适应处理，设置居中偏上了一些 */
        toastView.setPadding(0, 0, 0, dm.heightPixels / 2 - dm.heightPixels / 5);
        // 为了防止有些手机默认的Toast背景不是白色，我们自定义一个背景
        TextView tvs = new TextView(context);
        tvs.setBackgroundResource(R.drawable.voice_msg_bg);
        tvs.setTextColor(Color.parseColor("#ffffffff"));
        tvs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvs.setGravity(Gravity.CENTER_VERTICAL);
        // Paddings scale from the left dimension: if it resolves to 20 pixels, the sides get 10
        // and the top and bottom get 40.
        tvs.setPadding(value / 2, value * 2, value / 2, value * 2);
        tvs.setText(message);
        toastView.addView(tvs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.show();
    }
    
    /**
     * 长时间显示的横向宽的图片文字的Toast
     * 
     * @param context
     *            上下文对象
     * @param message
     *            文本消息
     * @param width
     *            宽度
     */
    public static void showWideToast(Context context, String message, int width)
    {
        // 注意！这里是关键，前面的文字一定要置空
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        // Same cast and fallback as in showCenteredToast.
        LinearLayout toastView = (LinearLayout)toast.getView();
        if (toastView == null) { // a text toast has no view of its own from Android 11 on
            toast.setView(toastView = new LinearLayout(context));
        }
        int value = context.getResources().getDimensionPixelSize(R.dimen.left);
        // 设置水平方向，居中通过setGravity来设置
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.setGravity(Gravity.CENTER);
        // 把之前默认的背景置空
        toastView.setBackgroundDrawable(null);
        // 获取屏幕高度，用来计算底部内边距
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        /* 这里对屏幕高度做适应处理，设置居中偏上了一些 */
        toastView.setPadding(0, 0, 0, dm.heightPixels / 2 - dm.heightPixels / 5);
        // 为了防止有些手机默认的Toast背景不是白色，我们自定义一个背景
        TextView tvs = new TextView(context);
        tvs.setBackgroundResource(R.drawable.voice_msg_bg);
        tvs.setTextColor(Color.parseColor("#ffffffff"));
        tvs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvs.setGravity(Gravity.CENTER);
        // Twice the vertical padding of the centered toast, e.g. 80 pixels for a 20-pixel
        // dimension.
        tvs.setPadding(value / 2, value * 4, value / 2, value * 4);
        tvs.setText(message);
        // The text width is the given width less twice the dimension, e.g. 600 - 2 * 20 = 560. A
        // result of -1 or -2 would be read as MATCH_PARENT or WRAP_CONTENT.
        toastView.addView(tvs, new ViewGroup.LayoutParams(width - value * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.show();
    }
}
