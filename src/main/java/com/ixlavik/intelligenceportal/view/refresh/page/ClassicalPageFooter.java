/*
 * A footer view for paged loading that shows an arrow image beside a prompt text and changes both
 * as JPageRefreshLayout calls it through RefreshPageListener. The callbacks share two flags.
 * isReset is set by onReset and cleared by onRefresh, and onScroll reacts only while it is set.
 * attain records whether the pull is past the release threshold, so the arrow flips once per
 * crossing. A finished flag set from outside makes onPrepare show the all-loaded state in place of
 * the arrow.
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
 * DESC: 翻页footer
 */
@SuppressLint("NewApi")
public class ClassicalPageFooter extends FrameLayout implements RefreshPageListener {
    
    private TextView tipText;
    private ImageView arrowImage;
    /**
     * Set through setFinised. While true, onPrepare shows the all-loaded text with a transparent
     * image, so the arrow slot keeps its size but looks empty.
     */
    private boolean finished = false;
    private RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * True from construction or onReset until onRefresh. While false, onScroll ignores drags so
     * the loading image is never rotated or its text replaced.
     */
    boolean isReset = true;
    /**
     * Whether the pull is at or past the release threshold. It lets onScroll start a rotation only
     * when the pull crosses the threshold, not on every scroll event.
     */
    boolean attain = false;
    FooterVisibilityListener visiableImp;
    
    public ClassicalPageFooter(@NonNull Context context) {
        this(context, null);
    }
    
    public ClassicalPageFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ClassicalPageFooter(@NonNull final Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // FrameLayout.addView wraps the size in FrameLayout.LayoutParams, so the following cast
        // holds and centres the arrow-and-text row inside the footer.
        addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER;
        
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.ic_arrow_down);
        arrowImage.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(arrowImage);
        
        tipText = new TextView(context);
        tipText.setTextSize(14f);
        tipText.setText("上拉刷新");
        tipText.setTextColor(Color.parseColor("#666666"));
        
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Layout margins are raw pixels, so this 20 gap does not scale with screen density.
        params.leftMargin = 20;
        container.addView(tipText, params);
        // Set up as an endless linear 0 to 360 degree spin about the image's own centre,
        // restarting every 800 ms.
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // The equal top and bottom padding is part of getHeight, so it enlarges both refreshHeight
        // and maxOffsetHeight.
        setPadding(0, DisplayUtils.getRefreshPadding(), 0, DisplayUtils.getRefreshPadding());
    }
    
    @Override
    public void setFinised(boolean finished) {
        this.finished = finished;
    }
    
    @Override
    public boolean isFinished() {
        return finished;
    }
    
    @Override
    public int refreshHeight() {
        // The measured height including padding. Before the first layout getHeight is 0, so this
        // also returns 0.
        return getHeight();
    }
    
    @Override
    public int maxOffsetHeight() {
        // Four times the footer height; for example, a 120 px footer gives a limit of 480 px.
        return getHeight() * 4;
    }
    
    @Override
    public long succeedRetention() {
        // Returns the same 500 as failingRetention, so success and failure get equal retention.
        return 500;
    }
    
    @Override
    public long failingRetention() {
        return 500;
    }
    
    @Override
    public void onReset(JPageRefreshLayout ios) {
        isReset = true;
        attain = false;
        // Cancels any flip still running from onScroll before snapping the rotation to 0.
        // Otherwise an unfinished animator could turn the arrow again after the reset.
        arrowImage.animate().cancel();
        arrowImage.setRotation(0);
        arrowImage.setImageResource(R.drawable.ic_arrow_up);
        tipText.setText("上拉可以加载更多");
        arrowImage.setVisibility(VISIBLE);
    }
    
    @Override
    public void onPrepare(JPageRefreshLayout ios) {
        // The early return skips the normal prompt, so a finished footer keeps the all-loaded text
        // on every prepare.
        if (isFinished()) {
            tipText.setText("已经加载全部数据");
            arrowImage.setImageResource(R.drawable.transparent);
            return;
        }
        arrowImage.setImageResource(R.drawable.ic_arrow_up);
        tipText.setText("上拉可以加载更多");
    }
    
    @Override
    public void onRefresh(JPageRefreshLayout ios) {
        arrowImage.animate().cancel();
        arrowImage.setRotation(0);
        arrowImage.setImageResource(R.drawable.bga_refresh_loding);
        // The cast requires bga_refresh_loding to be an animation-list drawable; any other
        // drawable type throws ClassCastException. start() is needed because an AnimationDrawable
        // does not play on its own.
        AnimationDrawable anim = (AnimationDrawable)arrowImage.getDrawable();
        anim.start();
        tipText.setText("正在加载更多的数据...");
        // Clearing isReset freezes onScroll until the next onReset, so dragging during a load
        // changes neither text nor arrow.
        isReset = false;
    }
    
    @Override
    public void onComplete(JPageRefreshLayout ios, boolean isSucceed) {
        // clearAnimation only removes a view Animation. The loading drawable is dropped because
        // the image resource is replaced below.
        arrowImage.clearAnimation();
        if (isSucceed) {
            tipText.setText("加载成功");
            arrowImage.setImageResource(R.drawable.refresh_success);
        } else {
            arrowImage.setImageResource(R.drawable.refresh_error);
            tipText.setText("加载失败");
        }
    }
    
    @Override
    public void onScroll(JPageRefreshLayout ios, int scrollY, float percent, boolean autoRefresh) {
        // Auto-triggered loads, and drags after onRefresh, leave the current prompt alone.
        if (autoRefresh || !isReset) {
            return;
        }
        // Pulling up reports negative percent. For example, -1.2 with attain false sets attain and
        // turns the arrow to -180. A later -0.8 with attain true clears it and turns the arrow
        // back to 0. A further -1.3 while attain is already true changes nothing.
        if (percent <= -1f && !attain) {
            attain = true;
            tipText.setText("松开立即加载更多");
            arrowImage.animate().rotation(-180).start();
        } else if (percent > -1f && attain) {
            attain = false;
            arrowImage.animate().rotation(0).start();
            tipText.setText("上拉可以加载更多");
        }
    }
    
    /*
     * 设置FooterVisibilityListener
     */
    public void setVisiable(FooterVisibilityListener FooterVisibilityListener) {
        // Only stores the listener. FooterVisibilityListener declares no methods to call.
        this.visiableImp = FooterVisibilityListener;
    }
    
    public interface FooterVisibilityListener {
    }
}
