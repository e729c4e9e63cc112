package cn.zaltalor.sdk.wiiauth.widget.anim;

public interface PageAnimationListener {
    void onAnimationEnd();
}
