/*
 * A progress dialog with a text line beneath the spinner. The private constructor applies the
 * loading style, inflates the layout and looks up its views. The public constructor chains to it
 * and then sets the text, so the views exist before any setter runs. setMessage and
 * setMessageVisible then change only the text view.
 */
package com.garneren.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.lib.base.R;

/**
 * Description： 通用加载框
 */
public final class LoadingDialog extends Dialog{

    ProgressBar progressBar;

    View loadingLayout;

    TextView messageView;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    private LoadingDialog(Context context) {
        // The style comes from the theme passed to Dialog and has to be set here, before
        // setContentView inflates the layout.
        super(context, R.style.common_loading_dialog);
        this.setContentView(R.layout.temp_common_loading);

        // Every lookup must come after setContentView; before that, findViewById on a Dialog finds
        // nothing.
        loadingLayout = (RelativeLayout) findViewById(R.id.temp_common_dialog_loading_relativelayout);
        progressBar = (ProgressBar) findViewById(R.id.temp_common_dialog_loading_progressbar);
        messageView = (TextView) findViewById(R.id.temp_common_dialog_loading_textview);
    }

    /**
     * 构造器
     *
     * @param context 上下文
     * @param content 加载框的文字信息
     */
    public LoadingDialog(Context context, String content) {
        this(context);
        setMessage(content);
    }

    /**
     * 设置加载框的文字信息 ,设置为空可不显示文字
     *
     * @param message 文字信息
     */
    public final void setMessage(String message) {
        // If the layout has no view with this id, the text is skipped instead of throwing.
        if (null == messageView) {
            return;
        }
        messageView.setText(message);
    }

    /**
     * 设置文字信息是否可见
     *
     * @param visible true为显示， false为隐藏
     */
    public final void setMessageVisible(boolean visible) {
        // GONE also frees the space the text took, so the layout closes up around the spinner.
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
