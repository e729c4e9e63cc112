/*
 * Builds a view's background from styled attributes. A GradientDrawable gets a fill, a stroke and
 * either one uniform radius or four per-corner radii. On API 21+ with ripple enabled it is wrapped
 * in a RippleDrawable, otherwise in a StateListDrawable with an optional pressed variant. A
 * TextView host can also get a pressed text color. Integer.MAX_VALUE marks press colors that were
 * never set. Host views call updateBackground after layout and the corner setters call it
 * themselves, but direct writes to cornerRadiusTL and cornerRadiusTR need an explicit call.
 */
package com.garneren.business.widget.roundview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garneren.lib.userbase.R;

public final class RoundViewDelegate {

    private int backgroundColor;
    private int backgroundPressColor;
    /**
     * 默认0.
     */
    private int cornerRadius;
    /**
     * Public and written directly by callers; unlike the bottom corners, no setter redraws after a
     * change.
     */
    public int cornerRadiusTL;
    public int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    /**
     * Reused for every redraw: x and y radius pairs in the order top-left, top-right,
     * bottom-right, bottom-left, as GradientDrawable.setCornerRadii expects.
     */
    private float[] cornerRadii = new float[8];

    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;

    private int textPressColor;

    /**
     * 高度减半
     */
    boolean radiusHalfHeight;

    /**
     * 当宽高相等：设置宽或高（大于0）为圆，此时宽高设为warp和match无效，设置精确高度和宽度有效且宽高会相等为较大的值
     */
    boolean widthHeightEqual;

    /**
     * 是否显示波纹效果
     */
    private boolean rippleEnable;

    /**
     * Both drawables are reused and changed in place on each updateBackground call instead of
     * being recreated.
     */
    private GradientDrawable normalDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable = new GradientDrawable();

    private View view;
    private Context context;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        // Both RoundTextView and RoundLinearLayout read their attributes from the RoundTextView
        // styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = a.getColor(R.styleable.RoundTextView_libuser_rv_backgroundColor, Color.TRANSPARENT);
        // Integer.MAX_VALUE is the "not set" marker for press colors, so a color whose int value
        // equals it would also count as unset.
        backgroundPressColor = a.getColor(R.styleable.RoundTextView_libuser_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_cornerRadius, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_strokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundTextView_libuser_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = a.getColor(R.styleable.RoundTextView_libuser_rv_strokePressColor, Integer.MAX_VALUE);
        textPressColor = a.getColor(R.styleable.RoundTextView_libuser_rv_textPressColor, Integer.MAX_VALUE);
        radiusHalfHeight = a.getBoolean(R.styleable.RoundTextView_libuser_rv_isRadiusHalfHeight, false);
        widthHeightEqual = a.getBoolean(R.styleable.RoundTextView_libuser_rv_isWidthHeightEqual, false);

        cornerRadiusTL = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_cornerRadius_TL, 0);
        cornerRadiusTR = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_cornerRadius_TR, 0);
        cornerRadiusBL = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_cornerRadius_BL, 0);
        cornerRadiusBR = a.getDimensionPixelSize(R.styleable.RoundTextView_libuser_rv_cornerRadius_BR, 0);

        // Ripple is on by default when the attribute is absent.
        rippleEnable = a.getBoolean(R.styleable.RoundTextView_libuser_rv_isRippleEnable, true);
        a.recycle();
    }

    public final void setCornerRadiusDp(int cornerRadiusDp) {
        // Converts dp to pixels with rounding. For example, 3 dp at density 2.75 gives 8.25 + 0.5
        // = 8.75, truncated to 8 px.
        cornerRadius = (int) (cornerRadiusDp * this.context.getResources().getDisplayMetrics().density + 0.5F);
        updateBackground();
    }

    /**
     * API21才有RippleDrawable
     */
    @TargetApi(11)
    private static ColorStateList createRippleColor(int normalColor, int pressedColor) {
        // The first matching row wins. Pressed, focused and activated map to pressedColor, and the
        // empty set catches every other state with normalColor.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        pressedColor,
                        pressedColor,
                        normalColor
                }
        );
    }

    private void applyDrawable(GradientDrawable drawable, int color, int strokeColor) {
        drawable.setColor(color);
        // Any positive per-corner radius switches to per-corner mode, which ignores the uniform
        // cornerRadius and leaves zero corners square. TL = TR = 8 with BL = BR = 0 rounds only
        // the top.
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            cornerRadii[0] = cornerRadiusTL;
            cornerRadii[1] = cornerRadiusTL;
            cornerRadii[2] = cornerRadiusTR;
            cornerRadii[3] = cornerRadiusTR;
            cornerRadii[4] = cornerRadiusBR;
            cornerRadii[5] = cornerRadiusBR;
            cornerRadii[6] = cornerRadiusBL;
            cornerRadii[7] = cornerRadiusBL;
            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        // A strokeWidth of 0, the default, draws no border.
        drawable.setStroke(strokeWidth, strokeColor);
    }

    public final void updateBackground() {
        Drawable bkg = null;

        StateListDrawable stateListDrawable = new StateListDrawable();
        //判断是否可以使用RippleDrawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnable) {
            //直接用normalDrawable包一层RippleDrawable
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            // An unset press color falls back to the background color, so the ripple then uses the
            // fill color.
            int ripplePressColor = backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor;
            RippleDrawable rippleDrawable = new RippleDrawable(createRippleColor(backgroundColor, ripplePressColor), normalDrawable, null);
            bkg = rippleDrawable;
            view.setBackground(bkg);
        } else {
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            //配置状态
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            //按下的drawable
            if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
                int backgroundColor = backgroundPressColor == Integer.MAX_VALUE ? this.backgroundColor : backgroundPressColor;
                int strokeColor = strokePressColor == Integer.MAX_VALUE ? this.strokeColor : strokePressColor;
                applyDrawable(pressedDrawable, backgroundColor, strokeColor);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            bkg = stateListDrawable;

            // setBackground exists only from API 16, so older versions use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(bkg);
            } else {
                view.setBackground(bkg);
            }
        }

        //设置TextView按下的效果
        if (view instanceof TextView) {
            // Keeps the text's current default color for the unpressed state and uses
            // textPressColor while pressed.
            if (textPressColor != Integer.MAX_VALUE) {
                TextView textView = (TextView) view;
                ColorStateList textColors = textView.getTextColors();
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{textColors.getDefaultColor(), textPressColor});
                textView.setTextColor(colorStateList);
            }
        }
    }

    /**
     * Stores the radius in pixels and redraws at once, so setting both bottom corners in a row
     * rebuilds the background twice.
     */
    public final void setCornerRadiusBL(int cornerRadiusBL) {
        this.cornerRadiusBL = cornerRadiusBL;
        updateBackground();
    }

    public final void setCornerRadiusBR(int cornerRadiusBR) {
        this.cornerRadiusBR = cornerRadiusBR;
        updateBackground();
    }
}
