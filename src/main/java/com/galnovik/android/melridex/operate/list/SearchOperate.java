/*
 * Drives the search entry of a file list screen. Tapping the read-only search field hides the sort
 * bar and opens a dialog where the user types keywords and picks a search by file name or by full
 * content. Typing updates tip rows in the dialog, and picking a mode starts CloudSearchActivity
 * with the trimmed query and the mode as extras. The dialog is built once and kept in a field, and
 * dismissing it shows the sort bar again and returns focus to the search field. onResponse does
 * nothing, since no server reply is handled here.
 */
package com.galnovik.android.melridex.operate.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudSearchActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.widget.CustomDialog;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("ResourceAsColor")
public class SearchOperate extends AbstractListOperate implements TextWatcher,View.OnClickListener{

    /**
     * Last trimmed text seen by afterTextChanged; it starts empty, so typing only spaces changes
     * nothing.
     */
    private String keywords = "";
    private ImageView btnSearch;
    private CustomDialog searchDialog;
    public SearchOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    public void initSearch() {
        btnSearch = (ImageView) getActivity().findViewById(
                R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        EditText textSearch = (EditText) getActivity()
                .findViewById(R.id.textSearch);
        // TYPE_NULL keeps the soft keyboard from opening for this field, which only serves as a
        // tap target that opens the dialog.
        textSearch.setInputType(InputType.TYPE_NULL);
        textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getActivity().findViewById(
                        R.id.searchSort).setVisibility(View.GONE);
                initSearchPopup();
            }
        });

    }

    public void initSearchPopup() {
        // Creation, listeners and the full-content option's visibility are set up only on the
        // first call; later calls reuse the same dialog.
        if (searchDialog == null) {
            searchDialog = new CustomDialog(cxt, R.style.ls_lw_LightDialog,
                    R.layout.ls_layout_of_base_search_header);
            searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    searchDialog.dismiss();
                    getActivity().findViewById(R.id.searchSort).setVisibility(
                            View.VISIBLE);
                    getActivity().findViewById(R.id.textSearch)
                            .setFocusable(true);
                    getActivity().findViewById(R.id.textSearch)
                            .requestFocus();

                }
            });
            searchDialog.show();
            // The full-content button is shown only when the server info reports enableFullSearch
            // as 1, and this is read once, when the dialog is built.
            if (MelridexContext.mServerInfo.getEnableFullSearch() == 1)// 服务器是否支持全文检索
            {
                searchDialog.findViewById(R.id.searchByFullContent).setVisibility(View.VISIBLE);
            } else {
                searchDialog.findViewById(R.id.searchByFullContent).setVisibility(View.GONE);
            }
            searchDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);
            searchDialog.findViewById(R.id.lw_search_scrollView).setOnClickListener(this);

            EditText edittext = (EditText) searchDialog.findViewById(R.id.search_edt);
            edittext.addTextChangedListener(this);
            edittext.setFocusable(true);
            edittext.requestFocus();
            // Back hides the dialog and shows the sort bar again; returning false lets the event
            // continue to default handling.
            edittext.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        searchDialog.dismiss();
                        getActivity().findViewById(R.id.searchSort)
                                .setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            searchDialog.findViewById(R.id.searchByFileName).setOnClickListener(this);
            searchDialog.findViewById(R.id.searchByFullContent).setOnClickListener(this);
        }
        // Each opening starts with the tip rows hidden and the input empty.
        SetTips(View.GONE);
        searchDialog.show();
        final EditText searchEdt = (EditText) searchDialog.findViewById(R.id.search_edt);
        // Clearing the text fires afterTextChanged, so a keyword left from an earlier search is
        // reset to empty and the tips stay hidden.
        searchEdt.setText("");
        // 延时弹出键盘
        Runnable runnables = new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdt.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };

        Handler handler = new Handler();
        // A Handler made with no arguments posts to the calling thread's looper, so the keyboard
        // toggle runs there 500 ms after the dialog is shown.
        handler.postDelayed(runnables, 500);// 打开键盘
    }

    /**
     * Dispatches by view ID: the two search buttons start a search, and a tap on the scroll area
     * or the cancel button closes the dialog.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        final int i = v.getId();
        if (i == R.id.searchByFileName) {// 按文件名搜索
            searchActivity(MelridexConst.SEARCH_FILENAME);

        } else if (i == R.id.searchByFullContent) {// 全文搜索
            searchActivity(MelridexConst.SEARCH_FULL_CONTENT);

        } else if (i == R.id.lw_search_scrollView || i == R.id.cancel_btn) // 关闭对话框
        {
            searchDialog.dismiss();
        }
    }

    /**
     * 启动搜索页面
     */
    public void searchActivity(Integer type) {
        // The dialog is closed before the text is read, so an empty query leaves it closed and
        // starts nothing.
        searchDialog.dismiss();
        EditText search_edt = (EditText) searchDialog
                .findViewById(R.id.search_edt);
        String value = search_edt.getText().toString();
        value = StringUtils.trim(value);
        // Example: "  photo " is trimmed to "photo" and sent as the query, while "   " trims to
        // empty and returns here.
        if ("".equalsIgnoreCase(value)) {
            return;
        }
        Intent intent = new Intent();
        // The search type goes out as an Integer extra under searchType, using the MelridexConst
        // value chosen in onClick.
        intent.putExtra("searchType", type);
        intent.putExtra("query", value);
        intent.setClass(cxt, CloudSearchActivity.class);// 搜索结果页面
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 设置暗影提示条是否显示
     *
     * @param visable : 0 是显示
     */
    private void SetTips(int visable) {
        // visable is a View visibility constant that both the result bar and the search content
        // follow. The scroll area turns white when they show and transparent otherwise, and the
        // status label is reset to the same prompt for either value.
        searchDialog.findViewById(R.id.search_result_bar).setVisibility(visable);
        searchDialog.findViewById(R.id.lw_search_content).setVisibility(visable);
        if (visable == View.VISIBLE) {
            searchDialog.findViewById(R.id.lw_search_scrollView).setBackgroundResource(R.color.ls_white);
        } else {
            searchDialog.findViewById(R.id.lw_search_scrollView).setBackgroundResource(
                    R.drawable.ls_lw_transparent);
        }
        ((TextView) searchDialog.findViewById(R.id.searching_text)).setText("选择搜索方式");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with keywords "ab", typing "ab " trims to "ab" and returns early. Typing "abc"
        // stores it, writes it into both tip rows and shows the tips, and deleting back to empty
        // hides them.
        String value = s.toString().trim();
        if (keywords.equals(value)) {
            return;
        }

        keywords = value;
        TextView tipByName = (TextView) searchDialog.findViewById(R.id.lw_search_tip_byname);
        TextView tipByContent = (TextView) searchDialog.findViewById(R.id.lw_search_tip_bycontent);
        tipByName.setText(keywords);
        tipByContent.setText(keywords);
        if (keywords.length() > 0) {
            SetTips(View.VISIBLE);
        } else {
            SetTips(View.GONE);
        }
    }

    @Override
    public void onResponse(int requestId, Bundle requestBundle, boolean isSucess, String responseMessage, Object obj, MelridexServerException e) {

    }
}
