/*
 * Shows the static scan screen layout and keeps the inflated view in v.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;

/**
 * ClassName: ScanQrFragment <br/>
 * Function: 扫一扫界面 . <br/>
 * 
 *
 */
public class ScanQrFragment extends BaseFragment {
  private View v = null;

  public static ScanQrFragment newInstance() {
    ScanQrFragment scanQrFragment = new ScanQrFragment();
    return scanQrFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated with no parent, and the fragment framework attaches the returned view
    // to the container itself.
    v = LayoutInflater.from(getActivity()).inflate(
        R.layout.newscanqrcode, null);
    return v;
  }
}
