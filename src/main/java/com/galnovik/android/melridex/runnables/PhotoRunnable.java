/*
 * Requests a filtered list of server entries using paging, order, mode and deleted-item options
 * from the bundle. It sends the list to the listener, or an error message if the server returns no
 * list. The work runs directly in the overridden run, and handleOperation is left empty.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class PhotoRunnable extends AbstractOperation {
    private String path;
    private int fileLimit, offset, order, mode;
    private boolean includeDeleted;

	public PhotoRunnable(Bundle b, OperationListener listener) {
		super(71, b, listener);
		setData(b);
	}

	public void setData(Bundle b) {
		super.setExtras(b);
		// The path defaults to the empty string when the bundle has no "detail". It is not passed
		// to the filter request.
		path="";
		Details detail=(Details)b.getSerializable("detail");
		if(detail!=null)
			path=detail.getPath();
		// Missing keys fall back to a limit of 10000, 0 for offset, order and mode, and false for
		// includeDeleted.
		fileLimit=b.getInt("limit",10000);
		offset=b.getInt("offset");
		order=b.getInt("order");
		mode=b.getInt("mode");
		includeDeleted=b.getBoolean("includeDeleted",false);
	}
	
	@Override
    public void handleOperation() {}

	@Override
	public void run() {
		MLog.d(getClass().getSimpleName(), "## start listfile");
		listPhotoStart();
		MLog.d(getClass().getSimpleName(), "end ListFileBuilder ");
	}

	private void listPhotoStart() {
		try {
            List<MelridexAPI.Entry> list = MelridexContext.mApi.filter(1, offset, fileLimit, order, mode, includeDeleted);
            // Only a null list counts as failure. An empty list is still sent as success.
            if (list == null) {
            	sendNotOlayMsg(0, this.mService.getString(R.string.ls_listfile_false));
                return;
            }

            Thread.sleep(1);
            sendSuccessMsg(null, list);
        } catch (InterruptedException ex) {
        	sendExceptionMsg(ex, this.mService.getString(R.string.ls_stop_thread));
        	MLog.d(getClass().getSimpleName(), "## listfile is Force stop");
        } catch (MelridexServerException e) {
        	sendExceptionMsg(e);
        	MLog.e(getClass().getSimpleName(), 
       			"## listfile is wrong error info " + e.getMessage());
        } catch (Exception e) {
        	sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
        	MLog.e(getClass().getSimpleName(), 
       			"## listfile is wrong error info " + e.getMessage());
        }
    }
}
