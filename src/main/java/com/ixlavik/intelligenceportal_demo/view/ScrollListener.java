package com.ixlavik.intelligenceportal_demo.view;

/**
 * 接收 ObservableScrollView 的纵向滚动位置。
 */
public interface ScrollListener {
    void onScrollChanged(int scrollY);
}
