/*
 * Shows video folders as rows of up to four thumbnails and marks the folders that are already on
 * the saved video backup list. The constructor reads a comma-separated path list from ActionDB
 * under "video". It calls checked for each matching row and posts message 0 to the backup handler
 * once per match. setImage shows bitmaps already cached in details.icon. If slot 0 is empty, it
 * starts a pooled background load that fills the icon array and then posts the array to the
 * inherited handler.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.melridex.util.Utils;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFolderAdapter extends ThumbnailFolderAdapter {

	ThreadPoolExecutor threadPool = null;
	private String[] backupList;

	public VideoFolderAdapter(Context context,
			LinkedList<ThumbnailFolder> thumbnailFolderList, int layoutRes,
			Handler backuphandler) {
		super(context, thumbnailFolderList, layoutRes);
		String date = ActionDB.getBackUpMeta(getContext(), "video");
        if (date != null) {
            backupList = date.split(",");
            // Paths are compared ignoring case. If a folder appears twice in the stored list, it
            // is checked twice and two messages are sent.
            for(int i = 0; i < this.getCount(); i ++) {
            	ThumbnailFolder item = getItem(i);
            	for (String string : backupList) {
					if (item.path.equalsIgnoreCase(string)) {
						checked(i);
						backuphandler.sendMessage(backuphandler.obtainMessage(0));
					}
				}
            }
        }
	}

	@Override
	public void setImage(final ThumbnailFolder details) {
		// A filled slot 0 means the thumbnails were loaded. The loader always fills slot 0, so a
		// row is fetched only once unless its task was rejected.
		if (details.icon[0] != null) {

			holder.one.setImageDrawable(Utils.makeBmp(context,
					details.icon[0], R.drawable.ls_player_play_click));

			if (details.icon[1] != null) {
				holder.two.setImageDrawable(Utils.makeBmp(context,
						details.icon[1], R.drawable.ls_player_play_click));
			}
			if (details.icon[2] != null) {

				holder.three.setImageDrawable(Utils.makeBmp(context,
						details.icon[2], R.drawable.ls_player_play_click));
			}
			if (details.icon[3] != null) {
				holder.four.setImageDrawable(Utils.makeBmp(context,
						details.icon[3], R.drawable.ls_player_play_click));
			}

		} else {
			loadDrawable(details, new LoadImageCallback() {
				public void imageLoaded(Bitmap[] imageDrawable) {
					// The callback runs on a pool thread, so the bitmaps are sent to the handler
					// as message 0 instead of being set on views here.
					handler.sendMessageDelayed(
							handler.obtainMessage(0, imageDrawable), 500);
				}
			});
		}

	}

	protected void loadDrawable(final ThumbnailFolder details,
			final LoadImageCallback loadImageCallback) {
		try {
			
			if(threadPool == null) {
				// The pool has 2 core threads, at most 3 threads and a queue of 10. A 14th pending
				// task throws RejectedExecutionException, which is caught. That folder keeps an
				// empty slot 0, so its next setImage tries again.
				threadPool = new ThreadPoolExecutor(2, 3, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
				// Lets even the core threads end after 5 idle seconds, so the pool holds no
				// threads while no thumbnails are needed.
				threadPool.allowCoreThreadTimeOut(true);
			}
			threadPool.execute(new Runnable() {

				public void run() {
	
					Bitmap b;
	
					// at most four thumbnails per folder
					int len = details.tag.size();
					if (len > 4) {
						len = 4;
					}
					for (int i = 0; i < len; i++) {
	
						// Each tag entry must start with a numeric MediaStore video id before
						// "::". A non-numeric id skips the entry and leaves its slot null.
						String id = details.tag.get(i).split("::")[0];
						int videoId;
						try {
							videoId = Integer.valueOf(id);
						} catch (Exception e1) {
							 continue;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
	
						if (b != null) {
							details.icon[i] = Utils.getResizeImage(b);
						} else {
							// A video without a system thumbnail gets the placeholder image, so
							// the slot is not left empty.
							details.icon[i] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ls_jpg);
						}
	
					}
	
					// This covers folders with no tags or only unparseable ids, so slot 0 is
					// always set before the callback.
					if (details.icon[0] == null) {
						details.icon[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ls_jpg);
					}
	
					loadImageCallback.imageLoaded(details.icon);
				}
	
			});
		} catch (RejectedExecutionException e) {
		} catch (Exception e) {

		}
	}
}
