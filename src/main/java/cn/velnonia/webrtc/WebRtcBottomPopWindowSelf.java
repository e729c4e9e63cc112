/*
 * Builds a full-screen popup with a dimmed background holding a cancel button and a switch button.
 * Cancel, or any touch on the root layout, dismisses it; the switch button runs the listener the
 * caller passes in. Button and container sizes are derived from the screen width.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

public class WebRtcBottomPopWindowSelf extends PopupWindow {
    private View view;
    private Button btCancel;
    private Button btSwitch;

    public WebRtcBottomPopWindowSelf(Context context, View.OnClickListener onClickListener) {

        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.gp_mywebrtc_bottom_popwindow_self, null);

        btSwitch = (Button) view.findViewById(R.id.bt_switch_popwindow);
        btCancel = (Button) view.findViewById(R.id.bt_cancel_bottom_popwindow);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
            }
        });

        // The caller's listener is attached as-is, so pressing switch does not dismiss the popup
        // unless that listener does.
        btSwitch.setOnClickListener(onClickListener);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
        // Returning true consumes the touch, so a tap anywhere on the root layout closes the
        // popup.
        rl.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        ViewGroup.LayoutParams btLayoutParams = btCancel.getLayoutParams();
        // Both sides scale with screen width: on a 1080-pixel-wide screen the button becomes 864
        // by 162 pixels.
        btLayoutParams.width = (int) ((0.8) * screenWidth);
        btLayoutParams.height = (int) ((0.15) * screenWidth);
        btCancel.setLayoutParams(btLayoutParams);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

        ViewGroup.LayoutParams llLayoutParams = ll.getLayoutParams();

        llLayoutParams.width = btLayoutParams.width;
        // The container is one dp taller than the button; at density 3 that is 162 + 3 = 165
        // pixels.
        llLayoutParams.height = (int) ((0.15) * screenWidth + dip2px(context, 1));

        ll.setLayoutParams(llLayoutParams);

        this.setContentView(view);
        this.setWidth(screenWidth);
        this.setHeight(screenHeight);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.gp_webrtc_pop_stype);
        // An ARGB color with alpha 0xc0 dims whatever lies behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0xc0000000);
        this.setBackgroundDrawable(dw);

    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 1 dp at density 2.75 gives 3.25,
     * so 3.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
