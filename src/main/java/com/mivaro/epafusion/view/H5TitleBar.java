/*
 * A white, vertical title bar for H5 pages, inflated from a layout, holding back, close, title and
 * right-side controls plus a loading progress bar. The host wires up the click listeners and
 * visibility through the setters. setTitleText stores the title and re-lays out the title view: it
 * measures the side controls and the text, then either centers the title or pins it between
 * margins when it would not fit.
 */
package com.mivaro.epafusion.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.epafusion.R;
import com.mivaro.epafusion.cookie.DisplayUtils;

/**
 * 应用中H5界面的头部
 * 
 */
public class H5TitleBar extends LinearLayout {

    private ImageView backButton;

    private TextView closeButton;

    private TextView titleView;

    private TextView rightButton;

    private ImageView rightImage;

    private RelativeLayout titleLayout;

    private ProgressBar progressBar;

    private String title;

    /**
     * This constructor takes attributes, so it is the one used when the bar is declared in XML.
     * Styling is applied before the children are inflated.
     */
    public H5TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to the bar, so the
        // findViewById lookups below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.epafusionpptv_h5_title_bar_layout, this);
        // 内容布局
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.iv_back);
        // 关闭按钮
        closeButton = (TextView) findViewById(R.id.tv_close);
        // 标题
        titleView = (TextView) findViewById(R.id.tv_title);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.pb_webview_loading);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightImage = (ImageView) findViewById(R.id.image_right);
    }

    /**
     * 设置返回按钮点击事件
     */
    public void setBackOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * 设置关闭按钮点击事件
     */
    public void setCloseOnClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * 设置关闭按钮显示隐藏
     */
    public void setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        // Null or empty titles are ignored, so the previous text and stored title remain.
        // getStringTitle returns null until a non-empty title is set.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
        this.title = title;
        adjustTitleLayout();
    }

    /**
     * 动态调整title样式
     */
    private void adjustTitleLayout() {
        // 标题宽度超出左右按钮之间的可用宽度时取消居中，改用左右边距
        int leftMarginNow = getLeftMarginNow();
        int rightMarginNow = getRightMarginNow();
        int titleWidthNow = getTitleWidth();
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // For example, with a 1080px screen, a 150px left margin and a 30px right margin, 900px
        // are available. A 950px title drops centering and uses the margins, while a 500px title
        // stays centered.
        if (titleWidthNow >= screenWidth - leftMarginNow - rightMarginNow) {
            // Passing 0 as the anchor removes the CENTER_IN_PARENT rule, so the margins take
            // effect.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.leftMargin = leftMarginNow;
            params.rightMargin = rightMarginNow;
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        titleView.setLayoutParams(params);
    }

    /**
     * The left margin is 10dp, plus the back button width, plus 10dp and the close button width
     * when close is visible, plus a final 10dp. measure(0, 0) uses unspecified specs, giving each
     * view's natural size.
     */
    private int getLeftMarginNow() {
        int leftMargin = DisplayUtils.dip2px(getContext(), 10.0F);
        backButton.measure(0, 0);
        leftMargin += backButton.getMeasuredWidth();
        if (closeButton.getVisibility() == VISIBLE) {
            leftMargin += DisplayUtils.dip2px(getContext(), 10.0F);
            closeButton.measure(0, 0);
            leftMargin += closeButton.getMeasuredWidth();
        }
        leftMargin += DisplayUtils.dip2px(getContext(), 10.0F);
        return leftMargin;
    }

    private int getRightMarginNow() {
        // The right margin is 10dp, plus the right button width and 20dp when that button is
        // visible. The right image's width is not counted.
        int rightMargin = DisplayUtils.dip2px(getContext(), 10.0F);
        if (rightButton.getVisibility() == VISIBLE) {
            rightButton.measure(0, 0);
            rightMargin += rightButton.getMeasuredWidth();
            rightMargin += DisplayUtils.dip2px(getContext(), 20.0F);
        }
        return rightMargin;
    }

    private int getTitleWidth() {
        // An unspecified measure yields the full single-pass text width, regardless of the space
        // the bar leaves.
        titleView.measure(0, 0);
        return titleView.getMeasuredWidth();
    }

    /**
     * 设置进度
     */
    public void setProgress(int progressInt) {
        // Only exactly 100 hides the bar. Every other value, including 0, shows it.
        if (progressInt != 100) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
        progressBar.setProgress(progressInt);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setRightImageViewVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public String getStringTitle() {
        return title;
    }
}
