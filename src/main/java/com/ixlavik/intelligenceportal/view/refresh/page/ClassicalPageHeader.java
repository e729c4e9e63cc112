/*
 * A header view for pull-down refresh that shows an arrow beside a prompt text, updated by
 * JPageRefreshLayout through RefreshPageListener callbacks. onScroll turns the arrow to -180 and
 * shows the release prompt once percent reaches 1.0, and turns it back when the pull drops below
 * that. The isReset flag links the callbacks: onRefresh clears it so drags are ignored until
 * onReset sets it again. Unlike the footer, the header has no finished state: setFinised ignores
 * its argument and isFinished always returns false.
 */
package com.ixlavik.intelligenceportal.view.refresh.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.view.refresh.DisplayUtils;

/**
 * DESC: 翻页头部
 */
@SuppressLint("NewApi")
public class ClassicalPageHeader extends FrameLayout implements RefreshPageListener {
    private RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Set by onReset and cleared by onRefresh. While false, onScroll leaves the loading image and
     * text untouched.
     */
    boolean isReset = true;
    /**
     * Records whether the pull has reached percent 1.0, so each threshold crossing starts exactly
     * one rotation.
     */
    boolean attain = false;
    private TextView tipText;
    private ImageView arrowImage;
    HeaderVisibilityListener visiableImp;
    
    public ClassicalPageHeader(@NonNull Context context) {
        this(context, null);
    }
    
    public ClassicalPageHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ClassicalPageHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The cast holds because FrameLayout.addView creates FrameLayout.LayoutParams, so the row
        // of arrow and text can be centred.
        addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER;
        
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.ic_arrow_down);
        arrowImage.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(arrowImage);
        
        tipText = new TextView(context);
        tipText.setTextSize(14f);
        tipText.setText("下拉刷新");
        tipText.setTextColor(Color.parseColor("#666666"));
        
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A raw-pixel gap between arrow and text that does not follow screen density.
        params.leftMargin = 20;
        container.addView(tipText, params);
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Padding counts in getHeight, so it raises the trigger height and the drag limit below.
        setPadding(0, DisplayUtils.getRefreshPadding(), 0, DisplayUtils.getRefreshPadding());
    }
    
    @Override
    public int refreshHeight() {
        // Zero until the view has been laid out, since getHeight is 0 before measurement.
        return getHeight();
    }
    
    @Override
    public int maxOffsetHeight() {
        // For a header 100 px tall, the drag may reach 400 px.
        return getHeight() * 4;
    }
    
    @Override
    public long succeedRetention() {
        // The same 500 is used for failure, so both results get equal retention.
        return 500;
    }
    
    @Override
    public long failingRetention() {
        return 500;
    }
    
    @Override
    public void onReset(JPageRefreshLayout ios) {
        arrowImage.setImageResource(R.drawable.ic_arrow_down);
        tipText.setText("下拉刷新");
        // The running flip animator is cancelled before the rotation resets. Otherwise it could
        // rotate the arrow after the header has been reset.
        arrowImage.animate().cancel();
        arrowImage.setRotation(0);
        attain = false;
        isReset = true;
        arrowImage.setVisibility(VISIBLE);
    }
    
    @Override
    public void onPrepare(JPageRefreshLayout ios) {
        // Restores the arrow image and prompt without touching rotation or the flags.
        arrowImage.setImageResource(R.drawable.ic_arrow_down);
        tipText.setText("下拉刷新");
    }
    
    @Override
    public void onRefresh(JPageRefreshLayout ios) {
        arrowImage.animate().cancel();
        arrowImage.setRotation(0);
        arrowImage.setImageResource(R.drawable.bga_refresh_loding);
        // bga_refresh_loding must be an animation-list drawable for this cast, and it animates
        // only after start().
        AnimationDrawable anim = (AnimationDrawable)arrowImage.getDrawable();
        anim.start();
        tipText.setText("正在刷新...");
        // From here on onScroll returns at once until onReset runs.
        isReset = false;
    }
    
    @Override
    public void onComplete(JPageRefreshLayout ios, boolean isSucceed) {
        // The loading drawable stops being shown because the image is replaced by the success or
        // error icon.
        arrowImage.clearAnimation();
        if (isSucceed) {
            tipText.setText("刷新成功");
            arrowImage.setImageResource(R.drawable.refresh_success);
        } else {
            arrowImage.setImageResource(R.drawable.refresh_error);
            tipText.setText("刷新失败");
        }
    }
    
    @Override
    public void onScroll(JPageRefreshLayout ios, int scrollY, float percent, boolean autoRefresh) {
        // Auto refreshes and drags during loading do not change the prompt.
        if (autoRefresh || !isReset) {
            return;
        }
        // Example: percent 1.1 with attain false sets attain and rotates to -180. Then 0.9 rotates
        // back to 0. Repeated values on the same side of 1.0 change nothing.
        if (percent >= 1.0f && !attain) {
            attain = true;
            tipText.setText("释放刷新");
            arrowImage.animate().rotation(-180).start();
        } else if (percent < 1.0f && attain) {
            attain = false;
            arrowImage.animate().rotation(0).start();
            tipText.setText("下拉刷新");
        }
    }
    
    @Override
    public void setFinised(boolean finished) {
    
    }
    
    /**
     * Always false, so the header never enters a finished state.
     */
    @Override
    public boolean isFinished() {
        return false;
    }
    
    /*
     * 设置HeaderVisibilityListener
     */
    public void setVisiable(HeaderVisibilityListener HeaderVisibilityListener) {
        // Stores the listener only; HeaderVisibilityListener has no methods.
        this.visiableImp = HeaderVisibilityListener;
    }
    
    public interface HeaderVisibilityListener {
    }
}
