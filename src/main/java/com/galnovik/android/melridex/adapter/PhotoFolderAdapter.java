/*
 * Extends a folder thumbnail adapter to mark folders recorded as backed up and to build each
 * folder's preview from up to four local MediaStore micro thumbnails. The constructor checks
 * folders whose path appears in the stored album backup list and signals the handler for each
 * match. setImage draws cached icons directly. When the first icon is missing, it queues
 * loadDrawable on a small thread pool, which fills the folder's icon array and hands it back
 * through the callback.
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
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoFolderAdapter extends ThumbnailFolderAdapter
{
	/**
	 * Created on the first loadDrawable call and then reused for every folder.
	 */
	ThreadPoolExecutor threadPool = null;

	public PhotoFolderAdapter(Context context, LinkedList<ThumbnailFolder> datas, int listOrGrid, Handler handler)
	{
		super(context, datas, listOrGrid);
		 // The stored value is a comma-separated list of paths; with nothing stored, no folder is
		 // checked.
		 String backupPath = ActionDB.getBackUpMeta(getContext(), "album");
		 if(backupPath != null){
			 backupList=backupPath.split(",");
			 int position = 0;
			 for(ThumbnailFolder tf:datas){
				 for (String path:backupList) {
					 // Matching ignores case; a path listed twice checks and reports the same
					 // folder twice.
					 if(tf.path.equalsIgnoreCase(path)){
						checked(position);	
						handler.sendMessage(handler.obtainMessage(0));
					 }
				}
				 // Counts folders in list order, so checked receives each folder's index.
				 position++;
			 }
		 }
	}
	private String[] backupList;
	@Override
	public void setImage(ThumbnailFolder details)
	{
		MLog.p("加载文件夹==============>："+details.displayName);
		// icon[0] marks the set as loaded: slots 1 to 3 are drawn only once slot 0 is filled.
		if (details.icon[0] != null)
		{
			MLog.p("加载第1针"+details.icon[0].toString());
			holder.one.setImageBitmap(details.icon[0]);
			if (details.icon[1] != null)
			{
				MLog.p("加载第2针"+details.icon[1].toString());
				holder.two.setImageBitmap(details.icon[1]);
			}
			if (details.icon[2] != null)
			{
				MLog.p("加载第3针"+details.icon[2].toString());
				holder.three.setImageBitmap(details.icon[2]);
			}
			if (details.icon[3] != null)
			{
				MLog.p("加载第4针"+details.icon[3].toString());
				holder.four.setImageBitmap(details.icon[3]);
			}
		}
		else
			loadDrawable(details, new LoadImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap[] bitmap)
				{
					// Runs on a pool thread, so the icons are passed to the handler as message 0
					// after 500 ms rather than being set on views here.
					handler.sendMessageDelayed(handler.obtainMessage(0, bitmap), 500);
				}
			});
	}

	protected void loadDrawable(final ThumbnailFolder details, final LoadImageCallback callback)
	{
		try
		{
			if (threadPool == null)
			{
				// Two core threads, at most three, a 5 s idle timeout and a queue of ten; core
				// timeout lets the pool shrink to no threads when idle.
				threadPool = new ThreadPoolExecutor(2, 3, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
				threadPool.allowCoreThreadTimeOut(true);
			}
			threadPool.execute(new Runnable()
			{
				public void run()
				{
					// At most four tags are read, one per icon slot.
					int limit = details.tag.size() > 4 ? 4 : details.tag.size();
					for (int i = 0; i < limit; i++)
					{
						// The part before the first "::" is passed as the MediaStore image id, so
						// "123::x" gives 123; a tag that does not parse leaves its slot untouched.
						String id = details.tag.get(i).split("::")[0];
						int i_id = 0;
						try{
							i_id  = Integer.valueOf(id);
						}catch(Exception err){
							continue;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;

						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), i_id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
						
						// Found thumbnails get 5 px rounded corners; a missing one falls back to
						// the default image.
						if(bitmap!=null){
							details.icon[i] = Utils.getRoundedCornerBitmap(bitmap, 5f);
						}else{
							details.icon[i] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ls_img_default);
						}
					}
					// Filling slot 0 even when no tag yields an image lets the next setImage draw
					// from the cache instead of loading again.
					if (details.icon[0] == null)
					{
						details.icon[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ls_img_default);
					}
					callback.imageLoaded(details.icon);
				}
			});
		}
		catch(RejectedExecutionException e)
		{
			// With the queue full and three threads busy, the request is dropped; slot 0 stays
			// empty, so a later setImage tries again.
			return;
		}
		catch (Exception err)
		{
		}
	}
}
