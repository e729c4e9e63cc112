/*
 * A pull-to-refresh header that JRefreshLayout drives through the RefreshHeader callbacks. It
 * builds an arrow icon and a status label in code. onScroll flips both when the reported offset
 * crosses 1, onRefresh swaps the arrow for a frame animation, and onComplete shows a success or
 * failure icon. isReset blocks onScroll between onRefresh and onComplete or onReset, so pulling
 * mid-refresh leaves the loading display alone. attain records which side of the threshold the
 * last handled offset was on, so each crossing animates only once.
 */
package com.ixlavik.intelligenceportal.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

/**
 * 类ClassicalHeader.java的实现描述：经典刷新头部
 */
@SuppressLint("NewApi")
public class ClassicalHeader extends FrameLayout implements RefreshHeader {

  private TextView             titleText;
  private ImageView            arrowImage;

  private RotateAnimation      rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f);

  /**
   * False only from onRefresh until onComplete or onReset. While it is false, onScroll returns
   * without changes.
   */
  boolean isReset = true;

  public ClassicalHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr){
    super(context, attrs, defStyleAttr);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                       FrameLayout.LayoutParams.WRAP_CONTENT));

    // These are the FrameLayout params given to addView, so setting gravity here centres the row
    // inside the header.
    LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
    layoutParams.gravity = Gravity.CENTER;

    arrowImage = new ImageView(context);
    arrowImage.setImageResource(R.drawable.ic_arrow_down);
    arrowImage.setScaleType(ImageView.ScaleType.CENTER);

    linearLayout.addView(arrowImage);

    titleText = new TextView(context);
    titleText.setTextSize(14f);
    titleText.setText("下拉刷新");
    titleText.setTextColor(Color.parseColor("#666666"));
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // A 20-pixel gap separates the arrow from the label.
    titleParams.leftMargin = 20;
    linearLayout.addView(titleText, titleParams);

    rotateAnimation.setDuration(800);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setRepeatMode(Animation.RESTART);

    // The status bar height is padded above and below the content. This also enlarges getHeight
    // and therefore the values from refreshHeight and maxOffsetHeight.
    setPadding(0, DisplayUtils.getStatusBarHeight(), 0, DisplayUtils.getStatusBarHeight());
  }

  public ClassicalHeader(@NonNull Context context){
    this(context, null);
  }

  public ClassicalHeader(@NonNull Context context, @Nullable AttributeSet attrs){
    this(context, attrs, 0);
  }

  @Override
  public int refreshHeight() {
    // The height the layout uses for refreshing is the header's measured height, which is 0 before
    // layout.
    return getHeight();
  }

  @Override
  public int maxOffsetHeight() {
    // For example, a 150 px header allows a pull of up to 600 px.
    return getHeight() * 4;
  }

  @Override
  public long failingRetention() {
    // The same retention of 500 is returned for failure and for success.
    return 500;
  }

  @Override
  public long succeedRetention() {
    return 500;
  }

  @Override
  public void onReset(JRefreshLayout layout) {
    arrowImage.setImageResource(R.drawable.ic_arrow_down);
    titleText.setText("下拉刷新");
    isReset = true;
    arrowImage.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPrepare(JRefreshLayout layout) {
    arrowImage.setImageResource(R.drawable.ic_arrow_down);
    titleText.setText("下拉刷新");
  }

  @Override
  public void onRefresh(JRefreshLayout layout) {
    // Stops any flip started in onScroll and resets the rotation so the loading frames are drawn
    // upright.
    arrowImage.animate().cancel();
    arrowImage.setRotation(0);
    arrowImage.setImageResource(R.drawable.bga_refresh_loding);
    // The cast assumes bga_refresh_loding is an animation-list drawable. Any other drawable type
    // throws ClassCastException here.
    AnimationDrawable animationDrawable = (AnimationDrawable)arrowImage.getDrawable();
    animationDrawable.start();
    titleText.setText("正在刷新...");
    isReset = false;
  }

  @Override
  public void onComplete(JRefreshLayout layout, boolean isSuccess) {
    arrowImage.clearAnimation();
    if (isSuccess) {
      titleText.setText("刷新成功");
      arrowImage.setImageResource(R.drawable.refresh_success);
    } else {
      arrowImage.setImageResource(R.drawable.refresh_error);
      titleText.setText("刷新失败");
    }
    // Setting this re-enables onScroll so the next pull can update the label again. attain keeps
    // its current value.
    isReset = true;
  }

  /**
   * True once an offset of 1 or more has been handled, and cleared when the offset drops back
   * below 1.
   */
  boolean attain = false;

  @Override
  public void onScroll(JRefreshLayout layout, int state, float offset, boolean isRefreshing) {
    if (isRefreshing || !isReset) {
      return;
    }
    // Example: offsets 0.4 and 0.9 change nothing. Then 1.1 sets attain, shows the release text
    // and rotates the arrow to -180 degrees. Falling back to 0.8 rotates it to 0 once.
    if (offset >= 1 && !attain) {
      attain = true;
      titleText.setText("释放刷新");
      arrowImage.animate().rotation(-180f).start();
    } else if (offset < 1 && attain) {
      attain = false;
      arrowImage.animate().rotation(0f).start();
      titleText.setText("下拉刷新");
    }
  }

  public interface VisibleListener {
  }

  VisibleListener visiableImp;

  public void setVisiable(VisibleListener visiable) {
    this.visiableImp = visiable;
  }
}
