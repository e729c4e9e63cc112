/*
 * Builds a dialog from a fixed loading layout, tints its indeterminate spinner with the app theme
 * colour, and shows a text message that can be changed or hidden.
 */
package com.garneren.business.face.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.business.face.R;
import com.garneren.lib.userbase.UserBaseConfig;

public final class LoadingDialog extends Dialog {
  View loadingContainer;
  ProgressBar progressBar;
  TextView messageView;

  /**
   * Private, so every instance comes through the public constructor and gets a message set.
   */
  private LoadingDialog(Context context) {
    super(context, R.style.common_loading_dialog);
    setContentView(R.layout.face_common_loading);
    loadingContainer = (RelativeLayout) this
        .findViewById(R.id.temp_common_dialog_loading_relativelayout);
    progressBar = (ProgressBar) this.findViewById(R.id.temp_common_dialog_loading_progressbar);
    // setIndeterminateTintList exists only from API 21, so older devices keep the layout's spinner
    // colour.
    if (Build.VERSION.SDK_INT >= 21) {
      progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(UserBaseConfig.themeColor)));
    }
    messageView = (TextView) this.findViewById(R.id.temp_common_dialog_loading_textview);
  }

  public LoadingDialog(Context context, String message) {
    this(context);
    setMessage(message);
  }

  /**
   * Skips quietly if the layout has no such text view.
   */
  public final void setMessage(String message) {
    if (messageView != null) {
      messageView.setText(message);
    }
  }
  /**
   * GONE removes the text from the layout, not only from sight.
   */
  public final void setMessageVisible(boolean visible) {
    messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
