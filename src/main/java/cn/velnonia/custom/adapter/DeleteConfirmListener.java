/*
 * Carries out a delete confirmed in a dialog, choosing between two cases by whether clickable.sd
 * is set. With sd set it starts a background delete built from sd's sid and id and drops
 * clickable.tablerow from clickable.table. Otherwise it starts a background delete built from sa's
 * sid, removes that item through the adapter's delItem and hands the returned value to the
 * adapter's update listener.
 */
package cn.velnonia.custom.adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final SharesAdapter.delDiscussClickable clickable;

	DeleteConfirmListener(SharesAdapter.delDiscussClickable clickable) {
		this.clickable = clickable;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (clickable.sd != null) {
			String commentParam[] = {
					clickable.sd.getSid(), clickable.sd.getId()
			};
			SharesAdapter.delShareDisscuss delComment = clickable.adapter.new delShareDisscuss();
			// AsyncTask instances are started through the instrumentation helper so that it can
			// track them, and anything else is started with its own execute call.
			if (!(delComment instanceof AsyncTask))
				delComment.execute(commentParam);
			else
				AsyncTaskInstrumentation.execute(
						(AsyncTask) delComment, commentParam);
			// The row is removed straight after the task is started, without waiting for the
			// task's outcome.
			clickable.table.removeView(clickable.tablerow);
		} else {
			String params[] = {
				clickable.sa.getSid()
			};
			SharesAdapter.delShareData delComment = clickable.adapter.new delShareData();
			if (!(delComment instanceof AsyncTask))
				delComment.execute(params);
			else
				AsyncTaskInstrumentation.execute(
						(AsyncTask) delComment, params);
			int t = clickable.adapter.delItem(clickable.sa.getSid());
			clickable.adapter.updateListener.notifySharesData(t);
		}
	}
}
