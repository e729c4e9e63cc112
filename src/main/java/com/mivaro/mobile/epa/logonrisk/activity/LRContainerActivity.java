package com.mivaro.mobile.epa.logonrisk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.epa.logonrisk.R;

/**
 * Screen of the logon-risk check: a title bar the shown fragment sets, over the fragment.
 */
public class LRContainerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenticate_login_container);
        setLeftBtnClick(v -> onBackPressed());
    }

    protected int containerId() {
        return R.id.lr_container;
    }

    public void hideTitle() {
        findViewById(R.id.lr_title_bar).setVisibility(View.GONE);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.lr_title_text)).setText(title);
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.lr_title_text)).setText(resId);
    }

    public void setRightImg(int resId, View.OnClickListener listener) {
        ImageView right = findViewById(R.id.lr_title_right_img);
        right.setImageResource(resId);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setRightBtn(int resId, View.OnClickListener listener) {
        TextView right = findViewById(R.id.lr_title_right_btn);
        right.setText(resId);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setLeftBtnClick(View.OnClickListener listener) {
        findViewById(R.id.lr_title_left).setOnClickListener(listener);
    }
}
