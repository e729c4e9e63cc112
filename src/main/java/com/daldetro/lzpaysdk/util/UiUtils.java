/*
 * Small UI helpers that read screen metrics and string resources through PaySdk.context. They
 * convert dp to pixels, read the full screen height, reject repeated taps, and style three fixed
 * wallet prompts as SpannableStrings. The span helpers place colors, sizes, underline and the
 * caller's ClickableSpan at fixed character offsets, so they depend on the exact length and
 * wording of each string resource.
 */
package com.daldetro.lzpaysdk.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.daldetro.lzpaysdk.PaySdk;
import com.daldetro.lzpaysdk.R;

public final class UiUtils {
    /**
     * One static timestamp is shared by every caller of isFastClick, so a tap anywhere starts the
     * window for all of them. It starts at 0, so the first call returns false.
     */
    private static long lastClickTime;
    // 设置点击事件消耗再指定时间内
    private static int clickIntervalMs = 3000;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * PaySdk.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) PaySdk.context.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the system bars, so this is the full display height. The
            // method returns 0 when the window service is unavailable.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // lastClickTime is updated even when a tap is rejected. With taps at t, t+2000 and t+4000,
        // both later taps return true, because each gap of 2000 is within 3000.
        boolean flag = (time - lastClickTime) <= clickIntervalMs;
        lastClickTime = time;
        return flag;
    }

    public static SpannableString abnormalWalletSpan() {
        String s1 = PaySdk.context.getString(R.string.lz_wallet_abnormal);
        SpannableString spannableString = new SpannableString(s1);
        ForegroundColorSpan colorS1 = new ForegroundColorSpan(Color.parseColor("#666666"));
        // Passing true makes the size 17 dp, scaled by screen density.
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(17, true);
        spannableString.setSpan(colorS1, 0, s1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span1, 0, s1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableString openWalletSpan(ClickableSpan click) {
        String s1 = PaySdk.context.getString(R.string.lz_wallet_open_wallet);
        SpannableString s = new SpannableString(s1);
        ForegroundColorSpan colorS1 = new ForegroundColorSpan(Color.parseColor("#666666"));
        ForegroundColorSpan colorS2 = new ForegroundColorSpan(Color.parseColor("#5D61FE"));
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(17, true);
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(15, true);
        UnderlineSpan us = new UnderlineSpan();
        // Offsets 16 to 20 mark the clickable link and 0 to 14 the leading text, while characters
        // 14 to 16 get no span. setSpan throws IndexOutOfBoundsException if the resource string is
        // shorter than 20 characters.
        s.setSpan(click, 16, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(colorS1, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(colorS2, 16, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(span1, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(span2, 16, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(us, 16, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    public static SpannableString openPayCodeSpan(ClickableSpan click) {
        String s1 = PaySdk.context.getString(R.string.lz_wallet_open_pay_code);
        SpannableString s = new SpannableString(s1);
        ForegroundColorSpan colorS1 = new ForegroundColorSpan(Color.parseColor("#666666"));
        ForegroundColorSpan colorS2 = new ForegroundColorSpan(Color.parseColor("#5D61FE"));
        ForegroundColorSpan colorS3 = new ForegroundColorSpan(Color.parseColor("#999999"));
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(17, true);
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(15, true);
        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(14, true);
        UnderlineSpan us = new UnderlineSpan();
        // Here 0 to 8 is the lead text, 10 to 12 a two-character link, and 12 to 30 a grey 14 dp
        // tail, while 8 to 10 stays unstyled. The resource string needs at least 30 characters.
        s.setSpan(click, 10, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(colorS1, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(span1, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(colorS2, 10, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(span2, 10, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(us, 10, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(colorS3, 12, 30, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(span3, 12, 30, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

}
