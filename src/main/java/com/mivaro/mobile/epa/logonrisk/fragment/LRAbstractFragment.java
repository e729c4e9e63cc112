/*
 * Base fragment for the login-risk screens. It inflates the layout given by layoutResId, then runs
 * initData and initView in that order. It forwards title-bar changes to the hosting
 * LRContainerActivity when there is one, and reports lifecycle, visibility and click events to
 * Tracker. Subclasses get their views through view(id) once mRootView is set. Each lifecycle hook
 * logs under this class's own private TAG, so log lines from every subclass carry the same tag.
 */
package com.mivaro.mobile.epa.logonrisk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.activity.LRContainerActivity;

/**
 * 支持 view(int id)
 * 支持 interceptViewClickListener 拦截点击事件
 * 支持 onBackPressed 可由子类继承实现按手机返回键屏蔽
 *      hideTitle     隐藏标题
 *      setTitleText  设置标题
 *      setRightImg   设置右上角图片资源
 *      setRightBtn   设置右上角按钮资源
 *      setLeftButton 修改左上角按钮响应事件
 */
public abstract class LRAbstractFragment extends Fragment {
    private static final String TAG = "LRAbstractFragment";
    /**
     * Set in onCreateView and null before then, so view(id) must not be called earlier.
     */
    protected View mRootView;

    /** 简单实现Fragment的生命周期打印 **/
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i(TAG, String.format("onActivityCreated %s", TAG));
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        LogUtils.i(TAG, String.format("onAttach %s", TAG));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, String.format("onCreate %s", TAG));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, String.format("onCreateView %s", TAG));
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here too would give the view a parent twice.
        mRootView = inflater.inflate(layoutResId(), container, false);

        // initData runs first, so fields read from the arguments, such as a ticket or a type name,
        // are ready when initView builds the screen.
        initData();
        initView();

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, String.format("onDestroy %s", TAG));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(TAG, String.format("onDestroyView %s", TAG));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i(TAG, String.format("onDetach %s", TAG));
    }

    @Override
    public void onPause() {
        // Tracker is notified before the superclass call in the pause, resume, hidden-change and
        // visibility-hint hooks.
        Tracker.onPause(this);

        super.onPause();
        LogUtils.i(TAG, String.format("onPause %s", TAG));
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);

        super.onResume();
        LogUtils.i(TAG, String.format("onResume %s", TAG));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);

        super.onHiddenChanged(hidden);
    }

    /**
     * 拦截窗口的点击事件
     *
     * @param view
     */
    public void interceptViewClickListener(View view) {
        // Replaces any listener already on the view with one that only records and logs the click.
        // Because a click listener makes the view clickable, taps on it are consumed here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);

                LogUtils.d("onClick intercepted");
            }
        });
    }

    /** 隐藏标题 */
    public void hideTitle() {
        // Each title helper checks the host type first. It does nothing when the fragment is
        // detached or hosted by another activity.
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).hideTitle();
        }
    }

    /** 设置标题 */
    public void setTitleText(String title) {
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).setTitleText(title);
        }
    }

    /** 设置标题 */
    public void setTitleText(int resId){
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).setTitleText(resId);
        }
    }

    /** 设置右上角图片资源 */
    public void setRightImg(int resId, View.OnClickListener listener){
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).setRightImg(resId, listener);
        }
    }

    /** 设置右上角按钮资源 */
    public void setRightBtn(int resId, View.OnClickListener listener){
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).setRightBtn(resId, listener);
        }
    }

    /** 修改左上角按钮响应事件（自行处理） */
    public void setLeftButton(View.OnClickListener listener) {
        if(getActivity() instanceof LRContainerActivity) {
            ((LRContainerActivity) getActivity()).setLeftBtnClick(listener);
        }
    }

    protected abstract int layoutResId();
    protected void initData(){
        ;
    };
    protected void initView(){
        ;
    };

    // 当调用 initView 时，可调用该方法获取 View 实例
    // 不用 findViewById/getActivity().findViewById
    @SuppressWarnings("SameParameterValue")
    protected <T> T view(int id) {
        // Unchecked cast: the type comes from the assignment, so a mismatched id fails with
        // ClassCastException at the caller. An id absent from the layout yields null.
        return (T) mRootView.findViewById(id);
    }

    /** 默认结束所在的 Activity */
    public void onBackPressed() {
        // getActivity is null once the fragment is detached, so there is nothing to finish.
        if (getActivity() == null) {
            return;
        }

        getActivity().finish();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
    }
}
