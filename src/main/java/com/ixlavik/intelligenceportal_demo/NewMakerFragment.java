/*
 * Fragment whose view is just the new_main_maker layout, inflated with no parent and no further
 * setup.
 */
package com.ixlavik.intelligenceportal_demo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;

public class NewMakerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // With a null root, layout_ attributes on the layout's top element are not applied.
        View v = inflater.inflate(R.layout.new_main_maker, null);
        return v;
    }
}
