/*
 * Lets the user enter a server address and saves it in shared preferences. The header's right item
 * calls save, and the screen closes only when save returns true. save checks the address against
 * an http/https pattern, then adds it to the stored "ServerAddress" set and makes it
 * "default_ServerAddress" in one commit. The SDK level picks the direct string-set calls or the
 * SharedPreferencesHandler helpers. The clear button hides whenever the trimmed text is empty.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增服务器地址界面
 */
public class LoginAddSeerverActivity extends Activity implements TextWatcher, View.OnClickListener {

    private HeadBar headBar;
    private EditText text;
    private View clearBtn;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_login_add_servers);
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        text = (EditText) findViewById(R.id.addserver_edt);
        clearBtn = findViewById(R.id.clear_btn);
        // The clear button starts visible; afterTextChanged hides it once the text is empty.
        clearBtn.setVisibility(View.VISIBLE);
        String temp = text.getText().toString();
        text.setSelection(temp.length());
        text.requestFocus();
        headBar.getRightItem().setOnClickListener(this);
        text.addTextChangedListener(this);
        clearBtn.setOnClickListener(this);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onClick(View v) {
    	Tracker.onClick(v);
    	int id = v.getId();
        if (id == headBar.getRightItem().getId()) {
            if (save()) {
                LoginAddSeerverActivity.this.finish();
            }
        } else if (id == clearBtn.getId()) {
            // setText(null) also fires afterTextChanged, which hides the button as well.
            text.setText(null);
            clearBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /*******************************************************************************
     * text 监听事件
     ******************************************************************************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString().trim();
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        int vis = 0;
        if(str.length() <= 0){
            vis = 8;
        }
        clearBtn.setVisibility(vis);
    }

    /**
     * 保存数据
     */
    @SuppressLint("CommitPrefEdits")
    private boolean save() {
        String txt = text.getText().toString().trim();
        if (!verification(txt)) {
            Utils.MessageBox(this, "服务器地址不正确！");
            return false;
        }
        if (prefs == null) {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        }
        boolean b;
        // getStringSet and putStringSet on preferences exist only from API 11 (Honeycomb), so
        // older devices use the helper class.
        if (MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            b = saveApi10(txt);
        } else {
            b = saveApi11(txt);
        }
        if (!b) {
            Utils.MessageBox(this, "保存失败！");
            return false;
        } else {
            return true;
        }
    }

    private boolean saveApi11(String txt) {
        // A duplicate address leaves the set unchanged; either way the address becomes the
        // default. The result is whether the commit succeeded.
        Set<String> addrs = prefs.getStringSet("ServerAddress", new LinkedHashSet<String>());
        addrs.add(txt);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("ServerAddress", addrs);
        editor.putString("default_ServerAddress", txt);
        return editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    private boolean saveApi10(String txt) {
        // Same steps as saveApi11, done through SharedPreferencesHandler for the set.
        Set<String> addrs = SharedPreferencesHandler.getStringSet(prefs, "ServerAddress", new LinkedHashSet<String>());
        addrs.add(txt);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("default_ServerAddress", txt);
        return SharedPreferencesHandler.putStringSet(editor, "ServerAddress", addrs).commit();
    }

    private boolean verification(String url) {
        // A bare scheme with nothing after it is rejected before the pattern check.
        if (url == null || "http://".equals(url) || "https://".equals(url)) {
            return false;
        }
        Pattern p = Pattern.compile("https?://[-0-9A-Za-z._~:/?#\\[\\]@!$&'()*+,;=%]+");
        Matcher m = p.matcher(url);
        if (m.matches()) {
            return true;
        }
        return false;
    }

}
