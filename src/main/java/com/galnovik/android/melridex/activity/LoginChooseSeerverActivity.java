/*
 * Lists the server addresses stored in a private SharedPreferences file, marks the saved default,
 * and lets the user make a tapped address the default or delete one after a confirm dialog on long
 * press. The header's right button opens the add-server screen. onResume rebuilds the list from
 * preferences each time, so addresses saved on that screen show up on return. Choosing an address
 * writes "default_ServerAddress", sets it as the URL in MelridexContext.mServerInfo and starts a
 * CheckServersTask for it. prefs is loaded lazily by whichever method needs it first, and addrs
 * keeps the address set last read or edited.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.ServerAddrAdapter;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.task.service.CheckServersTask;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.melridex.widget.HeadBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能: 服务器选择类
 */
public class LoginChooseSeerverActivity extends Activity implements OnClickListener, OnItemClickListener,
        OnItemLongClickListener{
    private HeadBar headBar;
    private ListView lv;
    private SharedPreferences prefs;
    private ServerAddrAdapter adapter;
    /**
     * Adapter index of the default address, or -1 when no stored address matches it; handed to
     * adapter.setSelectedId.
     */
    private int pos = -1;
    /**
     * Address set as last read in getAddress; deleteAddr swaps it for an edited copy before saving
     * it back.
     */
    private Set<String> addrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_login_servers);
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        headBar.getRightItem().setOnClickListener(this);
        initListView();
        // FLAG_SECURE keeps this window out of screenshots and hides its content in the
        // recent-apps preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);// 安全模式
    }

    /**
     * 初始化服务器列表
     */
    private void initListView() {
        if (adapter == null) {
            adapter = new ServerAddrAdapter(this, new ArrayList<ServerBean>());
        }
        lv = (ListView) findViewById(R.id.lw_address_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pos = -1; //清楚地址选中项
        // pos must be reset before getAddress, because getAddress only sets it on a match; with no
        // match it stays -1 and no row is marked.
        List<ServerBean> datas = getAddress();
        adapter.clear();
        for (int i = 0; i < datas.size(); i++) {
            adapter.add(datas.get(i));
        }
        adapter.setSelectedId(pos);
        // Runs on every resume, using whatever default is stored, or the getString fallback when
        // none has been saved.
        selectService();
    }

    /**
     * 选中服务器
     */
    public void selectService() {
        if (prefs == null) {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
        }
        String serverAddr = prefs.getString("default_ServerAddress", ""); // 获取数据
        MelridexContext.mServerInfo.setUrl(serverAddr);
        // From Honeycomb on, plain execute() runs tasks one after another, so the thread-pool
        // executor is named to let this check run in parallel with other tasks.
        if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CheckServersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverAddr);
        } else {
            new CheckServersTask(this).execute(serverAddr);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == headBar.getRightItem().getId()) {// 手动添加
            Intent intent = new Intent(LoginChooseSeerverActivity.this, LoginAddSeerverActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取服务器地址
     */
    @SuppressLint("NewApi")
    private List<ServerBean> getAddress() {
        if (prefs == null) {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
        }

        int index = 0;
        String serverAddr = prefs.getString("default_ServerAddress", "");
        List<ServerBean> list = new ArrayList<ServerBean>();

        Set<String> set = new LinkedHashSet<String>();
        // getStringSet only exists from Honeycomb (API 11), so older versions go through
        // SharedPreferencesHandler.
        if (MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addrs = SharedPreferencesHandler.getStringSet(prefs, "ServerAddress", set);
        } else {
            // An empty LinkedHashSet is the fallback, so addrs is never null when the key is
            // missing.
            addrs = prefs.getStringSet("ServerAddress", set);
        }

        Iterator<String> iterator = addrs.iterator();
        while (iterator.hasNext()) {
            String addr = iterator.next();
            ServerBean bean = new ServerBean(addr);
            if (serverAddr.equalsIgnoreCase(addr)) {
                bean.setStatus(1);
                pos = index;
            }
            list.add(bean);
            index++;
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        toggleSelected(position);
    }

    /**
     * 服务器列表选中项改变
     */
    private void toggleSelected(final int position) {
        // This list has no header row, so the click position is used directly as the adapter
        // index.
        ServerBean bean = adapter.getItem(position);
        String address = bean.getPc();
        // commit writes synchronously and returns whether it succeeded; the result is not checked
        // here.
        saveAddr(address);
        MelridexContext.mServerInfo.setUrl(address);
        pos = position;
        adapter.setSelectedId(pos);
        // Redraws the rows so the selected highlight moves to the tapped row.
        adapter.notifyDataSetChanged();
        selectService();
    }

    /**
     * 保存服务器地址
     */
    private boolean saveAddr(String addr) {
        if (prefs == null) {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
        }
        Editor editor = prefs.edit();
        editor.putString("default_ServerAddress", addr);
        return editor.commit();
    }

    /**
     * 移除服务器地址
     */
    @SuppressLint("NewApi")
    private boolean deleteAddr(String addr) {
        if (prefs == null) {
            prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
        }
        // 复制一份, 不能直接修改 SharedPreferences 返回的集合
        addrs = new LinkedHashSet<String>(addrs);
        addrs.remove(addr);
        ServerBean bean = new ServerBean(addr);
        adapter.remove(bean);
        Editor editor = prefs.edit();
        // Uses the same version split as getAddress, so both read and write go through the same
        // storage format.
        if (MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            editor = SharedPreferencesHandler.putStringSet(editor, "ServerAddress", addrs);
        } else {
            editor.putStringSet("ServerAddress", addrs);
        }

        String serverAddr = prefs.getString("default_ServerAddress", "");
        // Removing a deleted default leaves no default for the next getAddress, so nothing is
        // marked selected when the list is rebuilt.
        if (serverAddr.equals(addr)) {// 默认服务地址如果删掉要移除
            editor.remove("default_ServerAddress");
        }
        // A single commit writes both the shortened address set and any removal of the default.
        return editor.commit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Declared final so the dialog's click listener can capture the address.
        final ServerBean bean = adapter.getItem(position);
        final String address = bean.getPc();
        final AlterPopupDialog popupDialog = new AlterPopupDialog(LoginChooseSeerverActivity.this,
                "\u786e\u8ba4\u5220\u9664",
                "\u786e\u8ba4\u8981\u6267\u884c\u5220\u9664\u64cd\u4f5c\u5417\uff1f");
        popupDialog.show();
        View ok = popupDialog.findViewById(R.id.lw_btn_ok);
        View quit = popupDialog.findViewById(R.id.lw_btn_quit);

        // One listener serves both dialog buttons and branches on the view id; either button
        // closes the dialog, and only OK deletes.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (v.getId() == R.id.lw_btn_ok) {
                    popupDialog.dismiss();
                    deleteAddr(address);
                }else if (v.getId() == R.id.lw_btn_quit) {
                    popupDialog.dismiss();
                }
            }
        };
        ok.setOnClickListener(listener);
        quit.setOnClickListener(listener);
        // Returning true consumes the long press, so the list does not also deliver an item
        // click and select this server.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
