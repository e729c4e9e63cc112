/*
 * Builds a full-screen, transparent popup of upload choices and routes each choice to
 * DialogFactory's operations. create() must run before show() or hide(), since both use the
 * popupWindow field. Six option buttons share this class's onClick, which closes the popup and
 * runs the network and SD-card checks. It then maps the button to an upload type code for
 * UploadFileOperate, or creates a folder in the current local directory.
 */
package com.galnovik.android.melridex.operate.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.util.Utils;

public class UploadDialog implements OnClickListener {

    Context cxt;
    PopupWindow popupWindow;

    public UploadDialog(Context cxt) {
        this.cxt = cxt;
    }

    /**
     * Each call builds a new popup and overwrites the field; an earlier popup is not dismissed
     * here.
     */
    public PopupWindow create() {
        popupWindow = initPopup(R.layout.ls_popup_cloud_upload);

        popupWindow.getContentView().findViewById(R.id.btnUploadImge)
                .setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.btnUploadVideo)
                .setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.btnPhotograph)
                .setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.btnCameraVideo)
                .setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.btnUploadAll).setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.btnCreateNewFolder)
                .setOnClickListener(this);
        // Quit only dismisses the popup and skips all checks.
        popupWindow.getContentView().findViewById(R.id.lw_btn_quit)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        popupWindow.dismiss();
                    }
                });
        return popupWindow;
    }

    /**
     * The activity's decor view only serves as the anchor for placement. The popup shows the
     * content built in create().
     */
    public void show() {
        View view = ((Activity) cxt).getWindow().getDecorView();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        popupWindow.dismiss();
    }

    private PopupWindow initPopup(int viewId) {
        final PopupWindow pw = new PopupWindow(cxt);
        final LayoutInflater inflater = (LayoutInflater) cxt.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own root layout params are ignored, and the window size
        // comes from setWidth and setHeight below.
        View layout = inflater.inflate(viewId, null);
        // Taps on the background dismiss the popup; buttons with their own listeners handle their
        // taps themselves.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                pw.dismiss();
            }
        });

        pw.setContentView(layout);
        pw.setWidth(LayoutParams.MATCH_PARENT);
        pw.setHeight(LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.setAnimationStyle(android.R.style.Animation_Toast);
        // PopupWindow needs a non-null background together with outside-touchable for touches
        // outside it to dismiss it.
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(true);
        return pw;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The popup closes first, so it is gone even when a check below stops the action.
        hide();

        // Defaults to 5, the same code as upload-all.
        int type = 5;
        // Creating a folder needs only a network connection; every upload option also needs an SD
        // card, through check().
        if (v.getId() == R.id.btnCreateNewFolder) {
            if (Utils.hasNoNet(cxt)) {
                return;
            }
        } else {
            if (!check()) {
                return;
            }
        }

        // Button-to-code mapping: camera video 1, photograph 0, image 3, video 4, all 5. No button
        // produces 2.
        if (v.getId() == R.id.btnCameraVideo) {
            type = 1;
        } else if (v.getId() == R.id.btnPhotograph) {
            type = 0;
        } else if (v.getId() == R.id.btnUploadImge) {
            type = 3;
        } else if (v.getId() == R.id.btnUploadVideo) {
            type = 4;
        } else if (v.getId() == R.id.btnUploadAll) {
            type = 5;
        } else if (v.getId() == R.id.btnCreateNewFolder) {
            // Uses the path and ID of LocalNavigation's current details as the parent, then
            // returns so that no upload starts.
            DialogFactory.getInstance()
                    .getCreateFolderOperate()
                    .createFolder(LocalNavigation.getInstance().getCurrentDetails().getPath(),
                            LocalNavigation.getInstance().getCurrentDetails().getID());
            return;
        }
        DialogFactory.getInstance().getUploadFileOperate().uploadFile(type);
    }

    /**
     * False when there is no network or no SD card, checked in that order.
     */
    public boolean check() {
        if (Utils.hasNoNet(cxt)) {
            return false;
        }

        if (Utils.hasNoSdcard(cxt)) {
            return false;
        }
        return true;
    }
}
