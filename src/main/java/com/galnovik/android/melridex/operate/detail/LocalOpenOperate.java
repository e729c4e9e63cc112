/*
 * Opens a downloaded file from the detail screen and sets the screen's buttons when a local copy
 * exists. setButtonState fills a missing object path with the user SD path, "/" and the file name,
 * and only if that file exists does it swap the continue-download controls for the local-open
 * ones. open picks the handler by type: APKs are installed, office-editable files go to WPS, PDFs
 * go through OpenSoftDownOperate, and anything else is opened generically. onResponse does
 * nothing.
 */
package com.galnovik.android.melridex.operate.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class LocalOpenOperate extends AbstractListOperate {
	Details details;
	SendmailRunnable runnable;
	FinishCallback fcallback;
	View bottomTools;
	

	public LocalOpenOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	
	@Override
	public void onResponse(int operation, Bundle extras, boolean isSuccess, String message,
			Object object, MelridexServerException e) {
	}
	
	/**
	 * Returns null when the name is null; for a name "a.txt" it gives the SD path plus "/a.txt".
	 */
	private String check_file_ex(Details details1) {
        String str = null;
        if (details1.getName() != null) {
          String fileName = details1.getName();
          str = MelridexContext.mSystemInfo.getUserSdPath() + "/" + fileName;
        }
        return str;
      }
	
	public void setButtonState(Details details){
        // Only a null path is filled; a path already set is kept even if no file is there.
        if (details.getObjectPath() == null) {
            details.setObjectPath(check_file_ex(details));
         }
          // With no file on disk the views are left as they are.
          if ((details.getObjectPath() == null) || (!(new File(details.getObjectPath()).exists()))) {
            return;
          }
          ((Activity)cxt).findViewById(R.id.continueDownload).setVisibility(View.GONE);
          ((Activity)cxt).findViewById(R.id.file_not_open_des)
              .setVisibility(View.GONE);
          ((Activity)cxt).findViewById(R.id.localOpen).setVisibility(View.VISIBLE);
          ((Activity)cxt).findViewById(R.id.file_local_open_des)
              .setVisibility(View.VISIBLE);
          ((Activity)cxt).findViewById(R.id.lw_img_detail_failed_bottomtools).findViewById(
              R.id.btnBottomLocalOpen)
              .setEnabled(true);
	}
	
	public void open(Details details){
		if ((details.getObjectPath() == null) || (!(new File(details.getObjectPath()).exists()))) {
			Utils.MessageBox(cxt, "文件不存在，不能打开程序!");
			return;
		} else {
			final File local = new File(details.getObjectPath());
			CallOtherOpeanFile temp = new CallOtherOpeanFile();
			// The APK test uses the file name on disk, while the office and PDF tests use the name
			// in details.
			if (PathUtils.getExtensionName(local.getName()).equalsIgnoreCase("apk")) {
				temp.installApk(cxt, local);
			} else if (FileTypeUtils.checkCanOfficeEdit(details.getName())) {
				// The activity is finished after handing the file to WPS.
				temp.openByWps(cxt, local);
				((Activity) cxt).finish();
			} else if (FileTypeUtils.checkIsPdf(details.getName())) {
				OpenSoftDownOperate openSoftDownOperate = DialogFactory.getInstance().getOpenSoftDownOperate();
				openSoftDownOperate.setCxt(cxt);
				openSoftDownOperate.open(details);
				// The file is opened here only when OpenSoftDownOperate reports that nothing needs
				// downloading.
				if (!openSoftDownOperate.isNeedDown()) {
					((Activity) cxt).finish();
					temp.openFile(cxt, local);
				}
			} else {
				((Activity) cxt).finish();
				temp.openFile(cxt, local);
			}
		}	
	}	
}
