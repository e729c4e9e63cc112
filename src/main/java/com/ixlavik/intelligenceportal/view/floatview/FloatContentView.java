/*
 * Compound layout that inflates the floating-button layout, keeps its FloatView, and hosts a
 * GridViewFragement menu in the floatmenucontent container. init takes the hosting activity so the
 * menu fragment can be added, and showContent and hideContent pass straight through to the
 * FloatView.
 */
package com.ixlavik.intelligenceportal.view.floatview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlavik.intelligenceportal.R;

public class FloatContentView extends RelativeLayout {

    private FloatView floatView;
    private GridViewFragement gridFragment;

    public FloatContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FloatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatContentView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the root's own layout params are ignored and replaced by
        // the MATCH_PARENT params in addView.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.floatviewlayout, null);
        floatView = (FloatView) rootView.findViewById(R.id.floatview);
        addView(rootView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public void init(FragmentActivity fa) {

        // Each call adds another menu fragment to the same container, so calling init twice stacks
        // two menus.
        gridFragment = new GridViewFragement();
        setFragment(fa.getSupportFragmentManager(), gridFragment);

    }

    public void setFragment(FragmentManager manager, Fragment fragment) {
        // commit only schedules the transaction; the menu appears once the activity's fragment
        // manager runs it.
        manager.beginTransaction().add(R.id.floatmenucontent, fragment).commit();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void showContent() {
        floatView.showContent();
    }

    public void hideContent() {
        floatView.hideContent();
    }


}
