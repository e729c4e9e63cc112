/*
 * Dialog button handler that only closes the dialog, so choosing it leaves the item and its server
 * data as they were.
 */
package cn.velnonia.custom.adapter;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final SharesAdapter.delDiscussClickable clickable;

	DeleteCancelListener(SharesAdapter.delDiscussClickable clickable) {
		this.clickable = clickable;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
