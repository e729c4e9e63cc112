/*
 * Shows an authorization consent screen built from three intent extras: a name, a service
 * description and a JSON object whose key names become one row each in a scrollable list.
 * Confirming returns RESULT_OK to the caller. The left title-bar button and the system back key
 * both go through cancelAuth and return RESULT_CANCELED. No extra data is put in the result either
 * way.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.InnerScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WebAuthActiviy extends BaseActivity implements View.OnClickListener {
    private TextView webauth_name;
    private TextView webauth_services;
    private LinearLayout webauth_authcontent;
    private Button webauth_confirm;
    private InnerScrollView webauth_scroll;
    private RelativeLayout btn_left;
    private TextView text_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webauth);
        init();
    }

    private void init() {
        // Any failure while building the screen, such as authinfo that is not valid JSON, is only
        // printed; views filled before the failure keep their content and the list stays partly
        // built or empty.
        try {
            btn_left = (RelativeLayout) findViewById(R.id.btn_left);
            text_title = (TextView) findViewById(R.id.text_title);
            webauth_name = (TextView) findViewById(R.id.webauth_name);
            webauth_services = (TextView) findViewById(R.id.webauth_services);
            webauth_authcontent = (LinearLayout) findViewById(R.id.webauth_authcontent);
            webauth_confirm = (Button) findViewById(R.id.webauth_confirm);
            webauth_scroll = (InnerScrollView) findViewById(R.id.webauth_scroll);
            btn_left.setOnClickListener(this);
            webauth_confirm.setOnClickListener(this);
            // Concatenating with "" turns a missing extra into the text "null" rather than passing
            // a null reference to setText.
            String name = "" + getIntent().getStringExtra("name");
            String desp = "" + getIntent().getStringExtra("desp");
            String authinfo = getIntent().getStringExtra("authinfo");
            text_title.setText("我的南京授权");
            // Clearing first means the list holds only the rows added below.
            webauth_authcontent.removeAllViews();
            webauth_name.setText(name);
            webauth_services.setText("服务包含：" + desp);
            // Only the key names of authinfo are used and their values are never read; for example
            // {"phone":1,"idcard":1} gives two rows, "phone" and "idcard".
            Iterator<?> keys = new JSONObject(authinfo).keys();
            List<String> list = new ArrayList<String>();
            while (keys.hasNext()) {
                list.add(keys.next().toString());
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < list.size(); i++) {
                LinearLayout authory_item = (LinearLayout) inflater.inflate(R.layout.webauth_item, null);
                ((TextView) authory_item.findViewById(R.id.authory_name)).setText("" + list.get(i));
                webauth_authcontent.addView(authory_item);
            }
            // The height cap comes from the updatemaxheight dimension, converted to pixels, and is
            // applied after all rows are added.
            webauth_scroll.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.updatemaxheight));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_left) {
            cancelAuth();
        } else if (v.getId() == R.id.webauth_confirm) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shared by the left button and the back key so both end with the same cancelled result.
     */
    private void cancelAuth() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAuth();
    }
}
