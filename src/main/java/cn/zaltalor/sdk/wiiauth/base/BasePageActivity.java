/*
 * Base screen for the auth flow that hosts one BasePage at a time inside a shared layout with a
 * navigation bar, a title bar and a custom keyboard. initView binds the views from getLayoutId's
 * layout and wires KeyboardHelper to the activity layout; the view fields stay null until it has
 * run. showPage swaps a page in at once. switchPage optionally plays a PageAnimation on the
 * parent, then swaps the page in and slides the container down into place. Each swap records
 * currentPage and calls the subclass's onPageSelected.
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;
import cn.zaltalor.sdk.wiiauth.util.KeyboardHelper;
import cn.zaltalor.sdk.wiiauth.widget.PageAnimation;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar;
import cn.zaltalor.sdk.wiiauth.widget.anim.PageAnimationListener;

public abstract class BasePageActivity extends BaseActivity {
    public RelativeLayout navbar;
    public TextView navbarMore;
    public TextView navbarTitle;
    public RelativeLayout navbarBack;
    public RelativeLayout pageContainer; // 页面容器
    public FrameLayout pageParent;
    public TitleBar titleBar; // 标题栏

    public BasePage currentPage; // 当前页面

    /**
     * Root layout handed to KeyboardHelper so that the keyboard can act on the whole screen.
     */
    private LinearLayout activityLayout;
    private KeyboardView keyboardView; // 键盘view
    private KeyboardHelper keyboardHelper; // 键盘
    private PageAnimation pageAnimation;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wa_activity_base_page;
    }

    @Override
    public void initView() {
        super.initView();
        activityLayout = (LinearLayout) findViewById(R.id.layout_activity);
        pageParent = (FrameLayout) findViewById(R.id.layout_page_parent);
        pageContainer = (RelativeLayout) findViewById(R.id.layout_page);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        keyboardView = (KeyboardView) findViewById(R.id.kbview);

        navbarBack = (RelativeLayout) findViewById(R.id.navbar_back);
        navbarTitle = (TextView) findViewById(R.id.navbar_title);
        navbarMore = (TextView) findViewById(R.id.navbar_more);
        navbar = (RelativeLayout) findViewById(R.id.navbar);

        // 键盘初始化
        keyboardHelper = new KeyboardHelper(keyboardView);
        keyboardHelper.setLayout(activityLayout);
        keyboardHelper.init();
    }

    /**
     * 隐藏更多按钮
     */
    public void hideMoreButton() {
        // INVISIBLE rather than GONE, so the button keeps its space in the navbar while no longer
        // reacting to clicks.
        navbarMore.setVisibility(View.INVISIBLE);
        navbarMore.setOnClickListener(null);
    }

    /**
     * 设置更多按钮样式和点击监听
     */
    public void setMoreButton(@DrawableRes int resid, View.OnClickListener onClickListener) {
        navbarMore.setVisibility(View.VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(this, resid);
        drawable = AuthUtil.tintDrawable(drawable, ColorStateList.valueOf(getResources().getColor(R.color.wa_blue)));
        navbarMore.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        navbarMore.setOnClickListener(onClickListener);
    }

    /**
     * 设置返回事件
     */
    public void setBackListener(View.OnClickListener onClickListener) {
        // A null listener hides the back button; passing a listener later does not make it visible
        // again.
        if (null == onClickListener) {
            navbarBack.setVisibility(View.GONE);
        }

        navbarBack.setOnClickListener(onClickListener);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }


    /**
     * 获取按键处理类
     */
    public KeyboardHelper getKeyboardHelper() {
        return keyboardHelper;
    }

    /**
     * 显示页面
     */
    public void showPage(final BasePage page) {
        // Shows the page immediately with no animation, replacing whatever the container held; a
        // null page is ignored.
        if (page != null) {
            currentPage = page;
            pageContainer.removeAllViews();
            pageContainer.addView(page);
            pageContainer.setVisibility(View.VISIBLE);
            onPageSelected(page);
        }
    }

    /**
     * 切换页面，是否播放切换动画
     */
    public void switchPage(final BasePage page, boolean isAnimator) {
        if (isAnimator) {
            playPageAnimation(new PageAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    if (currentPage != null) {
                        currentPage.setVisibility(View.GONE);
                    }
                    showPageWithDelay(page, 0);
                }
            });
        } else {
            showPageWithDelay(page, 400);
        }
    }

    /**
     * The container is not made visible here; the slide animator does that when it starts, after
     * the delay.
     */
    private void showPageWithDelay(final BasePage page, int delay) {
        if (page != null) {
            currentPage = page;
            pageContainer.removeAllViews();
            pageContainer.addView(page);
            onPageSelected(page);

            startSlideAnimation(delay);
        }
    }

    /**
     * 页面切换动画
     */
    private void playPageAnimation(PageAnimationListener listener) {

        // One PageAnimation is created lazily and reused; each call replaces its listener, so only
        // the latest switch's callback runs.
        if (pageAnimation == null) {
            pageAnimation = new PageAnimation();
        }
        pageAnimation.setListener(listener);
        this.pageParent.startAnimation(pageAnimation);
    }

    private void startSlideAnimation(int delay) {
        pageContainer.getHeight();
        AuthUtil.ViewSize viewSize = AuthUtil.getViewSize(pageContainer);
        // Starts the container one view size above its resting place and moves it to 0 over 400
        // ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pageContainer, "translationY", -viewSize.getSize(), 0);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pageContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setStartDelay(delay);
        animator.start();
    }


    /**
     * Called on every page swap, after currentPage is set and the page has been added to the
     * container.
     */
    public abstract void onPageSelected(BasePage basePage);
}
