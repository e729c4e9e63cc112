/*
 * Shows a frameless loading dialog whose image spins without end while the fragment is started,
 * with an optional message under it. onCreateView reads the "message" and "rotateImageRes"
 * arguments and fills the views. onStart can remove the window dim and starts the rotation on the
 * image that onCreateView looked up, so the view must exist before onStart runs. onStop clears the
 * animation again, and onCreate applies the style before the dialog is built.
 */
package com.garneren.business.widget.dialog.loading;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.business.widget.dialog.BaseDialogFragment;
import com.garneren.lib.userbase.R;

public class LoadingDialogFragment extends BaseDialogFragment {

    private ImageView image;
    private TextView content;
    /**
     * When true, onStart sets the window's dimAmount to 0 so the screen behind the dialog is not
     * darkened.
     */
    private boolean transparentBackground = false;
    private LinearLayout layout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pasc_widget_dialog_loading, null);
        layout = (LinearLayout) view.findViewById(R.id.toast_root);
        image = (ImageView) view.findViewById(R.id.img);
        content = (TextView) view.findViewById(R.id.content);

        String message = null;
        int rotateImageRes = R.drawable.pasc_widget_ic_loading;
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("message");
            int imageRes = arguments.getInt("rotateImageRes");
            // getInt returns 0 for a missing key, so 0 means keep the default spinner drawable.
            if (imageRes != 0) {
                rotateImageRes = imageRes;
            }

        }
        // A null or empty message hides the text view entirely, leaving only the spinning image.
        if (TextUtils.isEmpty(message)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(message);
        }
        image.setImageResource(rotateImageRes);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for STYLE_NO_FRAME and the
        // LoadingDialog theme to take effect.
        setStyle(STYLE_NO_FRAME, R.style.LoadingDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (transparentBackground) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            window.setAttributes(params);
        }

        // Pivots at half the image's own width and height, so it turns about its center: one full
        // turn every 1000 ms at constant speed, restarting forever.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatMode(RotateAnimation.RESTART);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotate);

    }

    @Override
    public void onStop() {
        // Stops the infinite rotation while hidden; onStart builds and starts a new animation when
        // the dialog is shown again.
        image.clearAnimation();
        super.onStop();
    }

}
