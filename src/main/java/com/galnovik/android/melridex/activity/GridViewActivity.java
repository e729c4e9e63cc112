/*
 * Shows thumbnails for the media entries passed in the intent and lets the user pick some of them
 * to return. The "flag", "path" and "data" extras are read first, an empty adapter is attached,
 * and the grid is then filled either from items kept across a configuration change or by a
 * background task that decodes one micro thumbnail per "id::path" entry and publishes each one as
 * soon as it is ready. Tapping a cell either selects it or opens the item directly, depending on
 * flag; bt_ok inverts the selection and bt_cancel returns the selected items as "prefix::id::path"
 * strings with RESULT_OK. onRetainNonConfigurationInstance snapshots the adapter so that a
 * rotation does not decode the thumbnails again.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseActivity;
import com.galnovik.android.melridex.adapter.ThumbnailMediaAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片、视频 显示上传页面
 */
public class GridViewActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView sdcardImages;
	private ThumbnailMediaAdapter imageAdapter;
	private String[] albums;
	private int flag;

	private Button allBtn;
	private Button uploadBtn;
	MyApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_media_browser_view);
		HeadBar headBar = (HeadBar) findViewById(R.id.lw_headbar);

		Intent it = getIntent();
		// This local only picks the title; the field is set later in getData from the same extra,
		// with the same default of 2001.
		Integer flag=it.getIntExtra("flag", 2001);

		if(flag==2001){
			// Only flags 2001 and 2002 set a fixed title; any other flag keeps the layout's title.
			headBar.getCenterTitleView().setText("\u9009\u62e9\u4e0a\u4f20\u56fe\u7247");
		}else if(flag==2002){
			headBar.getCenterTitleView().setText("\u9009\u62e9\u4e0a\u4f20\u89c6\u9891");
		}
		init();
	}
	/**
	 * Order matters: getData sets flag and albums, which setupViews and the adapter depend on, and
	 * setupViews creates imageAdapter, which loadImages writes into through addImage.
	 */
	private void init() {
		mApplication=MelridexContext.application;
		mApplication.setCurActivity(this);
		mApplication.showSuccessIcon();
		// The indicator is cleared in LoadImagesThumnail.onPostExecute.
		setProgressBarIndeterminateVisibility(true);
		getData();
		setupViews();
		loadImages();
	}

	private void getData() {
		Intent it = getIntent();
		String path = it.getStringExtra("path");
		// Each entry has the form "id::path", for example "42::/sdcard/DCIM/a.jpg".
		albums = it.getStringArrayExtra("data");

		flag = it.getIntExtra("flag", 2001);
		setTitle(path + ":");
	}

	private void setupViews() {
		// The selection buttons are wired only for flags 2001 and 2002; for other flags allBtn and
		// uploadBtn stay null.
		if (flag == 2001||flag == 2002) {
			LinearLayout button = (LinearLayout) findViewById(R.id.btn_view);
			button.setVisibility(View.VISIBLE);
			allBtn = (Button) button.findViewById(R.id.bt_ok);
			allBtn.setOnClickListener(this);
			uploadBtn = (Button) button.findViewById(R.id.bt_cancel);
			uploadBtn.setOnClickListener(this);
		}

		sdcardImages = (GridView) findViewById(R.id.view_photos);
		ArrayList<ThumbnailItem> item = new ArrayList<ThumbnailItem>();
		// The adapter starts empty and grows one item at a time through addImage.
		imageAdapter = new ThumbnailMediaAdapter(this, item, flag);
		sdcardImages.setAdapter(imageAdapter);
		sdcardImages.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		sdcardImages.setOnItemClickListener(this);
		
	}

	private void loadImages() {
		if (albums == null || albums.length == 0) {
			return;
		}
		// This is non-null only when the activity is recreated after a configuration change; it
		// then holds the array returned by onRetainNonConfigurationInstance.
		final Object data = getLastNonConfigurationInstance();
		if (data == null) {
			new LoadImagesThumnail().execute();
		} else {
			// 读取保存在activity中的数据
			final ThumbnailItem[] photos = (ThumbnailItem[]) data;
			// An empty snapshot starts a fresh load, and the loop below then adds nothing.
			if (photos.length == 0) {
				new LoadImagesThumnail().execute();
			}
			for (ThumbnailItem photo : photos) {
				addImage(photo);
			}
		}
	}

	class LoadImagesThumnail extends AsyncTask<Object, ThumbnailItem, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			doHandler();
			return null;
		}
		private void doHandler() {
			// Flags 2001 and 2012 decode image thumbnails; every other flag takes the video path.
			if (flag == 2001 || flag == 2012)
			{
				chosePhoto();
			}
			else
			{
				choseVideo();
			}
		}
		private void chosePhoto() {
			for (int i = 0; i < albums.length; i++) {
				// 每项格式为 id::path
				String[] s = albums[i].split("::");
				// 显示小图片
				int id;
				String path;
				try {
					id = Integer.valueOf(s[0]);
					path = s[1];
				} catch (Exception e) {
					continue;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The thumbnail is looked up in MediaStore by the parsed id; a null result drops
				// the entry without a cell.
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(
						getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, opts);

				if (bm != null) {
					// publishProgress hands the item to onProgressUpdate on the UI thread, so the
					// adapter is only changed there and not on the worker thread.
					publishProgress(new ThumbnailItem(id, path,
							"bt_jpg", bm));
				}
			}
		}
		private void choseVideo() {
			for (int i = 0; i < albums.length; i++) {
				String[] s = albums[i].split("::");
				// 显示小图片
				int id;
				String path;
				// Only the id parse is guarded here; the path is read after the try block.
				try {
					id = Integer.valueOf(s[0]);
				} catch (Exception e) {
					continue;
				}
				path = s[1];
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, opts);
				if (bm != null) {
					// Video thumbnails are resized through Utils before they are published, unlike
					// the photo path.
					Bitmap b=Utils.getResizeImage(bm);
					publishProgress(new ThumbnailItem(id, path,
							"bt_avi", b));
				}
			}
		}
		@Override
		public void onProgressUpdate(ThumbnailItem... values) {
			addImage(values);
		}
		@Override
		protected void onPostExecute(Object result) {
			setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// 保存view中的数据
		GridView grid = sdcardImages;
		// Every loaded item is kept from the adapter, with its id and path, not only the
		// cells currently laid out.
		final int count = imageAdapter.getCount();
		// The snapshot copies every item in the adapter, in adapter order, so the grid can be
		// rebuilt in the same order.
		final ThumbnailItem[] list = new ThumbnailItem[count];
		for (int i = 0; i < count; i++) {
			list[i] = imageAdapter.getItem(i);
		}
		return list;
	}

	private void addImage(ThumbnailItem... value) {
		for (ThumbnailItem image : value) {
			imageAdapter.add(image);
			// The grid is notified once per added item, so each thumbnail appears as soon as it
			// arrives.
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		// For flags 2012 and 2013 a tap opens the tapped item by its path and icon instead of
		// toggling its selection.
		if (flag == 2012
				|| flag == 2013) {
			ThumbnailItem data = imageAdapter.getItem(position);
			Utils.onSubmitOpen(this, data.getPath(),
					data.getIcon());
		} else {
			imageAdapter.checked(position);
			// The upload label shows how many items are currently checked, using the
			// ls_upload_multi format.
			String text = String.format(this
					.getString(R.string.ls_upload_multi), imageAdapter
					.getCheckList().size());
			uploadBtn.setText(text);
			allBtn.setText(this.getString(R.string.ls_upload_invert));
		}
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		if (id == R.id.bt_ok) {
			// The inversion covers every loaded item, from 0 to getCount().
			imageAdapter.invertChecked(imageAdapter.getCount());
			String text = String.format(this
					.getString(R.string.ls_upload_multi), imageAdapter
					.getCheckList().size());
			uploadBtn.setText(text);
			allBtn.setText(this.getString(R.string.ls_upload_invert));
		} else if (id == R.id.bt_cancel) {
			String prefix = "bt_avi";
			// Only flag 2001 tags results as images; every other flag, including 2012, uses the
			// video prefix.
			if (flag == 2001) {
				prefix = "bt_jpg";
			}

			List<String> imgs = new ArrayList<String>();
			for (int position : imageAdapter.getCheckList().keySet()) {
				ThumbnailItem data = imageAdapter.getCheckList().get(position);
				// For example, with flag 2001 an item with id 42 and path /sdcard/a.jpg becomes
				// "bt_jpg::42::/sdcard/a.jpg".
				imgs.add(prefix + "::" + data.getId()
						+ "::" + data.getPath());
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The strings go back under the "data" key; GridViewFolderActivity passes this intent
			// on unchanged to its own caller.
			bundle.putStringArray("data", imgs.toArray(new String[imgs.size()]));
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

}
