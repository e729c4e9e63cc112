/*
 * Renames one file or folder through an edit dialog. The OK handler checks the entered name,
 * restores a file's extension, stores the new name and path on the Details object and submits a
 * ReNameRunnable. onResponse then commits them to the item and the local database. setDetails must
 * be called before OK is pressed, and setRenameText only after the dialog exists.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.ReNameRunnable;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EditPopupDialog;
import com.galnovik.android.melridex.widget.popupInterface.OnPopupCloseListener;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class RenameOperate extends OperateBase {

	EditPopupDialog popupDialog;
	ReNameRunnable renameRunnable;
	Details details;

	public RenameOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = (ListOperateCallback) cxt;
	}

	public void createDialog() {
		popupDialog = new EditPopupDialog(cxt,
				"重命名", "请输入文件夹名称");
		popupDialog.show();
		popupDialog.findViewById(R.id.lw_btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);

						// The target is read from the details field at click time, so a reused
						// dialog acts on whatever setDetails set last.
						String oldName = details.getName();
						String newName = ((EditText) popupDialog
								.findViewById(R.id.lw_textFileName)).getText()
								.toString();

						// Empty input, names over 255 characters and names that FileUtils rejects
						// each close the dialog with a message and stop here.
						if ("".equals(newName)) {
							Utils.MessageBox(
									cxt,
									cxt.getResources().getString(
											R.string.ls_input_null));
							popupDialog.hide();
							closeOpenedItems();
							return;
						} else {
							// 长度过滤 不能大于255个字符
							if (newName.length() > 255) {
								popupDialog.hide();
								Utils.MessageBox(
										cxt,
										cxt.getResources().getString(
												R.string.ls_createdir_error5));
								closeOpenedItems();
								return;
							}
							// 判断是否有效的文件夹名称
							if (!FileUtils.isValidFileName(newName)) {
								popupDialog.hide();
								Utils.MessageBox(
										cxt,
										cxt.getResources().getString(
												R.string.ls_createdir_error4));
								closeOpenedItems();
								return;
							}

						}

						// fileType 0 marks a file, so an old name "report.pdf" with input "final"
						// becomes "final.pdf". If the old name has no suffix, the input is kept as
						// typed.
						if (details.getFileType() == 0) {
							//不是文件夹，补回后缀
							String suffix = Utils
									.getFileSuffix(oldName);
							if (!"".equalsIgnoreCase(suffix)) {
								newName = newName + "." + suffix;
							}
						}

						// The comparison ignores case, so a change of letter case alone is
						// reported as a success and no request is sent.
						if (oldName.equalsIgnoreCase(newName)) {
							popupDialog.hide();
							Utils.MessageBox(
									cxt,
									cxt.getResources().getString(
											R.string.ls_rename_success));
							closeOpenedItems();
							return;
						}

						File file = new File(details.getPath());
						String parent = file.getParent();
						// For "/docs/report.pdf" the parent is "/docs", giving "/docs/final.pdf".
						// For "/report.pdf" the parent "/" gives "//final.pdf", which replace
						// turns into "/final.pdf".
						String newPath = (parent + File.separator + newName)
								.replace("//", "/");

						// The item keeps its old path and name until a successful response copies
						// these values over them.
						details.setNewName(newName);
						details.setNewPath(newPath);
						details.setMsg(newPath);

						if (!"".equalsIgnoreCase(newName)
								&& !oldName.equalsIgnoreCase(newName)) {
							popupDialog.hide();

							closeOpenedItems();
							startRename(details);

						}
					}
				});
		popupDialog.setOnPopupCloseListener(new OnPopupCloseListener(){
			public void onClose() {
				closeOpenedItems();
			}
		});
	}

	public void setRenameText(Details detail) {
		String name = detail.getName();
		EditText textFileName = ((EditText) popupDialog
				.findViewById(R.id.lw_textFileName));

		// A file's name is shown without its suffix because OK adds the suffix back; the cursor is
		// placed at the end.
		if (detail.getFileType() == 0) {
			//不是文件夹，去后缀名
			name = Utils.getFileNameNoSuffix(name);
		}

		textFileName.setText(name);
		textFileName.requestFocus();
		textFileName.setSelection(name.length());
	}

	public void show() {
		// The dialog and its listeners are built once and reused on later calls.
		if (popupDialog == null) {
			createDialog();
		} else {
			popupDialog.show();
		}
	}

	public void startRename(Details detail) {
		// Returns silently here, after the dialog has already closed.
		if (!hasWorking() || Utils.hasNoNet(cxt)) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putSerializable("detail", detail);

		if (renameRunnable == null) {
			renameRunnable = new ReNameRunnable(extras, (OperationListener) cxt);
		} else {
			renameRunnable.setData(extras);
		}
		getmApplication().request(renameRunnable);
	}

	@Override
	public void onResponse(int requestCode, Bundle extras, boolean success, String responseMessage, Object responseMsgBody, MelridexServerException e) {
		// On success the body is the Details carrying the new name and path. On failure it is null,
		// or a MelridexAPI.Entry.
		Details detail = success ? (Details) responseMsgBody : null;
		if (success) {
			// On success the pending path and name become the item's own; the record is saved and
			// the list refreshed.
			detail.setPath(detail.getNewPath());
			detail.setName(detail.getNewName());
			if (!ActionDB.updateDetail (cxt, detail, 0)) {
				new StringBuilder().append(getClass().getSimpleName())
						.append(Utils.getFile()).append(" Line: ").append(Utils.getLine());
				new StringBuilder("db_error: ").append(detail.toString());
			}
			notifyView();

		} else {
			// A failure that carries an Entry removes the matching item from the list before the
			// error is reported.
			if (responseMsgBody instanceof MelridexAPI.Entry) {
				MelridexAPI.Entry entry = (MelridexAPI.Entry) responseMsgBody;
				detail = new Details();
				detail.setValue(entry);
				remove(detail);
			}
			httpFalse(e);
		}
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}
}
