/*
 * A dialog that fills its title, message and up to three buttons only when shown, choosing a
 * layout by dialogType. Type 0 shows a title, the message, a positive button and an optional
 * negative one. Type 1 has an optional message and up to three buttons, and rounds the corners
 * that end up on the dialog's edge through each button's RoundViewDelegate. Type 2 sets only the
 * button texts and colors. show reads the text, color and view fields, so all views it touches
 * must be assigned before it is called.
 */
package com.garneren.business.widget.dialognt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.garneren.lib.base.util.DensityUtils;
import com.garneren.business.widget.roundview.RoundTextView;
import com.garneren.business.widget.roundview.RoundViewDelegate;

public final class CommonDialog extends Dialog {

    /**
     * Selects the branch in show; values other than 0, 1 and 2 show the dialog without filling any
     * view.
     */
    private int dialogType;

    public @interface DialogColor {
    }

    /**
     * Color fields hold strings for Color.parseColor, such as "#FF0000". Null keeps the view's
     * current color, and a malformed string makes parseColor throw IllegalArgumentException inside
     * show.
     */
    private String titleColor;
    private String messageColor;
    private String positiveColor;
    private String negativeColor;
    private String neutralColor;
    private boolean leftDividerShown;
    private boolean rightDividerShown;
    /**
     * The default int value 0 equals Gravity.NO_GRAVITY, which leaves the message's layout gravity
     * unchanged.
     */
    private int messageGravity;
    private String message;
    private String title;
    private String negativeText;
    private String positiveText;
    private String neutralText;

    private RoundTextView titleView;
    private RoundTextView messageView;
    private RoundTextView positiveButton;
    private RoundTextView negativeButton;
    private RoundTextView neutralButton;
    private View messageDivider;
    private View contentDivider;
    private View buttonDividerLeft;
    private View buttonDividerRight;

    /**
     * The class is final, so this protected constructor can only be called from code in the same
     * package.
     */
    protected CommonDialog(Context context) {
        super(context);
    }

    @Override
    public final void show() {
        if (getContext() == null) {
            return;
        }
        // Views are filled after super.show(), which creates the dialog's content on the first
        // call.
        super.show();
        switch (dialogType) {
            case 0:
                //标题
                if (title == null || TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    if (titleColor != null) {
                        titleView.setTextColor(Color.parseColor(titleColor));
                    }
                }
                //内容
                messageView.setText(message);
                if (messageColor != null) {
                    messageView.setTextColor(Color.parseColor(messageColor));
                }
                if (messageGravity != Gravity.NO_GRAVITY) {
                    messageView.setGravity(messageGravity);
                }
                positiveButton.setText(positiveText);
                if (positiveColor != null) {
                    positiveButton.setTextColor(Color.parseColor(positiveColor));
                }
                // Without negative text, both the negative button and the divider before it are
                // hidden, leaving the positive button alone.
                if (negativeText == null || TextUtils.isEmpty(negativeText)) {
                    messageDivider.setVisibility(View.GONE);
                    negativeButton.setVisibility(View.GONE);
                } else {
                    messageDivider.setVisibility(View.VISIBLE);
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    if (negativeColor != null) {
                        negativeButton.setTextColor(Color.parseColor(negativeColor));
                    }
                }
                break;
            case 1:
                // Three dp in pixels, used only for corners that sit on the dialog's outer edge.
                int radius = DensityUtils.dpToPx(3.0F);
                //内容
                if (message == null || TextUtils.isEmpty(message)) {
                    messageView.setVisibility(View.GONE);
                    contentDivider.setVisibility(View.GONE);
                    // without a message the positive button gets the rounded top corners
                    RoundViewDelegate positiveDelegate = positiveButton.getDelegate();
                    positiveDelegate.cornerRadiusTL = radius;
                    positiveDelegate.updateBackground();
                    positiveDelegate = positiveButton.getDelegate();
                    positiveDelegate.cornerRadiusTR = radius;
                    positiveDelegate.updateBackground();
                } else {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(message);
                    contentDivider.setVisibility(View.VISIBLE);
                    if (messageColor != null) {
                        messageView.setTextColor(Color.parseColor(messageColor));
                    }
                }
                positiveButton.setText(positiveText);
                if (positiveColor != null) {
                    positiveButton.setTextColor(Color.parseColor(positiveColor));
                }
                // With no negative button, the positive button is the bottom element and takes the
                // rounded bottom corners.
                if (negativeText == null || TextUtils.isEmpty(negativeText)) {
                    negativeButton.setVisibility(View.GONE);
                    positiveButton.getDelegate().setCornerRadiusBL(radius);
                    positiveButton.getDelegate().setCornerRadiusBR(radius);
                } else {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    // setCornerRadiusDp sets only the uniform radius. The delegate uses it only
                    // while all four per-corner radii are zero.
                    if (leftDividerShown) {
                        buttonDividerLeft.setVisibility(View.VISIBLE);
                        positiveButton.getDelegate().setCornerRadiusBL(radius);
                        positiveButton.getDelegate().setCornerRadiusBR(radius);
                        negativeButton.getDelegate().setCornerRadiusDp(3);
                    } else {
                        buttonDividerLeft.setVisibility(View.GONE);
                        negativeButton.getDelegate().setCornerRadiusBL(radius);
                        negativeButton.getDelegate().setCornerRadiusBR(radius);
                    }

                    if (negativeColor != null) {
                        negativeButton.setTextColor(Color.parseColor(negativeColor));
                    }
                }
                // With no neutral text, the negative button's bottom corners are rounded whatever
                // the branch above chose.
                if (TextUtils.isEmpty(neutralText)) {
                    neutralButton.setVisibility(View.GONE);
                    negativeButton.getDelegate().setCornerRadiusBL(radius);
                    negativeButton.getDelegate().setCornerRadiusBR(radius);
                } else {
                    neutralButton.setVisibility(View.VISIBLE);
                    neutralButton.setText(neutralText);
                    // Both neighbours of the right divider get a uniform 3 dp radius, which counts
                    // only if none of their per-corner radii are set.
                    if (rightDividerShown) {
                        buttonDividerRight.setVisibility(View.VISIBLE);
                        negativeButton.getDelegate().setCornerRadiusDp(3);
                        neutralButton.getDelegate().setCornerRadiusDp(3);
                    } else {
                        buttonDividerRight.setVisibility(View.GONE);
                    }
                    if (neutralColor != null) {
                        neutralButton.setTextColor(Color.parseColor(neutralColor));
                    }
                }
                break;
            case 2:renderBlackType();break;
            default: break;
        }
    }

    /**
     * Sets the texts even when they are null and never changes visibility, so both buttons stay as
     * the layout declares them.
     */
    private void renderBlackType() {
        positiveButton.setText(positiveText);
        if (positiveColor != null) {
            positiveButton.setTextColor(Color.parseColor(positiveColor));
        }

        negativeButton.setText(negativeText);
        if (negativeColor != null) {
            negativeButton.setTextColor(Color.parseColor(negativeColor));
        }
    }

    public @interface DialogType {
    }
}
