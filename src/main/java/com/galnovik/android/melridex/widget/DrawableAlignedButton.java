/*
 * A Button that draws its left icon itself so the icon and text sit centred together. The
 * overridden setCompoundDrawablesWithIntrinsicBounds keeps only the left drawable and does not
 * pass it to the platform. onDraw shifts the text right by half the icon plus padding, then draws
 * the icon just left of the centred text.
 */
package com.galnovik.android.melridex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 可以使drawable与文字居中一起显示的Button
 */
public class DrawableAlignedButton extends Button {

    private Drawable mLeftDrawable;

    public DrawableAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAlignedButton(Context context) {
        super(context);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
            Drawable bottom) {
        // A null left drawable leaves any earlier one in place. onDraw and onMeasure both need a
        // drawable to have been set.
        if (left == null) {
            return;
        }
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        this.mLeftDrawable = left;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        // Pixel width of the label, used to place the icon next to the centred text.
        int textoffset = (int) this.getPaint().measureText(getText().toString());
        // Moving the text right by padding plus half the icon leaves room, so text and icon are
        // centred as one block.
        canvas.translate(this.getCompoundDrawablePadding() + mLeftDrawable.getIntrinsicWidth() / 2,
                0);
        super.onDraw(canvas);
        canvas.restore();

        canvas.save();
        // Example: width 200, text 60 px, icon 20, padding 10 gives dx = 70 + 10 + 10 - 20 - 10 = 60.
        int dx =
                (this.getWidth() - textoffset) / 2
                        + this.getCompoundDrawablePadding() + mLeftDrawable.getIntrinsicWidth() / 2
                        - mLeftDrawable.getIntrinsicWidth()
                        - this.getCompoundDrawablePadding();
        // Centres the icon vertically within the button's height.
        int dy = (this.getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2;
        canvas.translate(dx, dy);
        mLeftDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height grows to the icon plus top and bottom padding whenever that is taller than
        // the text measurement.
        this.setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), mLeftDrawable.getIntrinsicHeight()
                + getPaddingTop() + getPaddingBottom()));
    }

}
