/*
 * A bottom-sheet dialog offering take photo, choose from album and cancel. Its window is pinned to
 * the bottom, with a width equal to the smaller screen dimension. show slides the content up and
 * fades it in. dismiss instead plays a slide-down fade and performs the real dismissal only after
 * that animation ends, with the dismissing flag ignoring repeat calls meanwhile. Each button click
 * notifies the optional PhotoPickerListener and then dismisses.
 */
package com.mivaro.epafusion.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.epafusion.R;
import com.mivaro.epafusion.cookie.DisplayUtils;

/**
 * 照片选择Dialog
 */
public class PhotoPickerDialog extends Dialog implements View.OnClickListener {

    private TextView takePhotoButton;
    private TextView albumButton;
    private TextView cancelButton;
    private View contentView;
    private final String tag = "BottomSheetDialog";
    private PhotoPickerListener listener;
    private Context context;
    /**
     * This is true from the start to the end of the exit animation. While it is true, dismiss()
     * returns without starting another animation.
     */
    private boolean dismissing = false;

    public PhotoPickerDialog(@NonNull Context context) {
        super(context, R.style.epafusionpptvBottomSheet);
        this.context = context;
    }

    public void setListener(PhotoPickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor padding lets the content reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        // Using the smaller dimension keeps a portrait width. A 1080x1920 portrait and a 1920x1080
        // landscape screen both give 1080.
        lp.width = screenWidth < screenHeight ? screenWidth : screenHeight;

        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, and its layout params are supplied at
        // setContentView below.
        contentView = LayoutInflater.from(context).inflate(R.layout.epafusionpptv_h5_popwindow, null, false);
        takePhotoButton = (TextView) contentView.findViewById(R.id.tv_h5_pop_take_photo);
        takePhotoButton.setOnClickListener(this);
        albumButton = (TextView) contentView.findViewById(R.id.tv_h5_pop_choose_from_album);
        albumButton.setOnClickListener(this);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_h5_pop_cancel);
        cancelButton.setOnClickListener(this);

        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
    }

    @Override
    public void show() {
        // super.show() runs first because it triggers onCreate on the first show, which creates
        // contentView before the animation needs it.
        super.show();
        showAnimation();
    }

    @Override
    public void dismiss() {
        // The overridden dismiss never closes the window directly. Calling it before the dialog
        // was ever shown does nothing, because contentView is still null.
        if (dismissing)
            return;
        dismissAnimation();
    }

    private void showAnimation() {
        if (contentView == null) {
            return;
        }

        // The content moves from one full own-height below its place up to its resting position.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        // fillAfter keeps the final animated state after the animation ends, rather than snapping
        // back.
        animationSet.setFillAfter(true);
        contentView.startAnimation(animationSet);
    }

    private void dismissAnimation() {

        if (contentView == null) {
            return;
        }

        TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dismissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissing = false;
                // The real dismissal is posted so it runs after this callback returns. Any
                // exception it throws is swallowed.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Calling Dialog's own dismiss bypasses the override. Calling
                            // this.dismiss() would only start the exit animation again.
                            PhotoPickerDialog.super.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animationSet);
    }

    @Override
    public void onClick(View v) {
        // The click is first passed to the applog tracker, then dispatched by view id.
        Tracker.onClick(v);
        int id = v.getId();
        // For each button, the listener, if set, runs before the exit animation starts.
        if (id == R.id.tv_h5_pop_cancel) {

            if (listener != null) {
                listener.onCancel();
            }
            dismiss();

        } else if (id == R.id.tv_h5_pop_take_photo) {

            if (listener != null) {
                listener.onTakePhoto();
            }
            dismiss();

        } else if (id == R.id.tv_h5_pop_choose_from_album) {

            if (listener != null) {
                listener.onChooseFromAlbum();
            }
            dismiss();

        }
    }


    /**
     * Each callback corresponds to one of the three buttons and is called before the dialog
     * dismisses.
     */
    public interface PhotoPickerListener {

        void onTakePhoto();

        void onChooseFromAlbum();

        void onCancel();

    }

}
