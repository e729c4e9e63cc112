/*
 * A base fragment that inflates the layout id its subclass returns and releases a LifecycleHelper
 * when its view is destroyed. It extends RxFragment, so subclasses can bind streams to the
 * fragment lifecycle.
 */
package com.garneren.lib.base.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garneren.lib.base.activity.helper.LifecycleHelper;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Description：Fragment基础封装类
 */
public abstract class BaseFragment extends RxFragment {

    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    /**
     * 此处返回页面布局
     */
    protected abstract int getLayoutId();

    @Nullable
    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means the subclass supplies no layout, and the superclass decides the
        // view.
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release runs once per view teardown, so it may run several times while the fragment
        // instance lives on.
        lifecycleHelper.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
