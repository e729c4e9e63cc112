/*
 * Supplies the pages of the violation photo gallery and tracks the download state of each photo.
 * getView first decodes the photo from the app's intel_image folder, naming it from the camera id
 * and the 1-based position. If the file is missing, it asks CarPhotoActivity to request the photo
 * and shows a spinning progress view. requestMap marks each photo number as pending ("") or
 * answered ("false"), and holderMap keeps the holder last bound to each position, so setImage can
 * update that page when a reply arrives. showPic re-reads the disk one second later and then shows
 * either the picture or a tap-to-retry view.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.traffic.TrafficImage;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.decodeimage.PhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarPhotoImageAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<String> mListPath;
	private final CarPhotoActivity mContext;
	private final BitmapCache bitmapCache;
	/**
	 * Key is the 1-based photo number as a string. The value is "" while a request is pending and
	 * "false" once any reply came back. A missing key means the photo was never requested or was
	 * cleared for a retry.
	 */
	private Map<String, Object> requestMap;
	/**
	 * Key is the 0-based position, mapped to the holder last bound there, so a reply can find the
	 * page showing its photo.
	 */
	private Map<Integer, ViewHolder> holderMap;
	BitmapCache cache;
	private String cameraId;

	public CarPhotoImageAdapter(CarPhotoActivity context, List<String> pathlist,
			String cameraId) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mListPath = pathlist;
		// The shared cache instance is set to encrypt and bound to the activity when the adapter
		// is built.
		bitmapCache = CacheManager.getBitmapCacheInstance();
		bitmapCache.setNeedEncrypt(true);
		bitmapCache.setContext(context);
		requestMap = new HashMap<String, Object>();
		cache = CacheManager.getBitmapCacheInstance();
		holderMap = new HashMap<Integer, CarPhotoImageAdapter.ViewHolder>();
		requestMap = new HashMap<String, Object>();
		this.cameraId = cameraId;
	}

	public int getCount() {
		return mListPath.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called by CarPhotoActivity right after it sends the request for this photo.
	 */
	public void setInRequest(String pictureNum) {
		requestMap.put(pictureNum, "");

	}

	public void setImage(TrafficImage response) {
		String key = response.getPicNum();
		// Every reply, successful or not, leaves the pending state, so later binds of this page
		// without a saved file show the retry view.
		requestMap.put(key, "false");

		// Photo numbers are 1-based and positions 0-based, so the reply for photo "3" updates the
		// holder at position 2.
		int i = Integer.parseInt(response.getPicNum()) - 1;
		final ViewHolder holder = holderMap.get(i);

		if (holder != null) {
			if (response != null) {
				// A "false" result shows the retry view at once; any other result waits for the
				// file through showPic.
				if ("false".equals(response.getResult())) {
					holder.relateClick.setVisibility(View.VISIBLE);
					holder.myprogress.setVisibility(View.GONE);
					holder.mImageView.setVisibility(View.GONE);
					holder.progress_in.clearAnimation();
				} else {
					showPic(holder, i, response);
				}
			}
		}
		notifyDataSetChanged();
	}

	public boolean isInRequest(String pictureNum) {
		boolean flag = requestMap.containsKey(pictureNum);
		return flag;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_photo_show, null);
			holder.mImageView = (PhotoView) convertView.findViewById(R.id.imgView);
			holder.myprogress = (RelativeLayout)convertView
					.findViewById(R.id.myprogress);
			holder.progress_in = (ImageView)convertView.findViewById(R.id.progress_in);
			holder.relateClick = (RelativeLayout)convertView
					.findViewById(R.id.relateClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 保存当前的holder
		holderMap.put(position, holder);

		// Same naming rule as showPic: camera id "C" at position 0 gives /C_1.jpg under
		// intel_image.
		String name = cameraId + "_" + (position + 1) + ".jpg";
		String path = "/" + name;

		Bitmap bmp = savedImage(path);
		if (bmp != null) {
			holder.mImageView.setImageBitmap(bmp);
			holder.relateClick.setVisibility(View.GONE);
			holder.myprogress.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.progress_in.clearAnimation();
		} else {
			// 如果当前没有发送过请求，则发送请求
			if (!isInRequest((position + 1) + "")) {
				mContext.sendImageRequeset((position + 1) + "");
				holder.relateClick.setVisibility(View.GONE);
				holder.myprogress.setVisibility(View.VISIBLE);
				holder.mImageView.setVisibility(View.GONE);
				showDialog(holder);
			} else {
				// A pending request leaves the page as it is; only a photo whose reply came back
				// without a file gets the retry view.
				if (requestMap.get((position + 1) + "").equals("false")) {
					holder.relateClick.setVisibility(View.VISIBLE);
					holder.myprogress.setVisibility(View.GONE);
					holder.mImageView.setVisibility(View.GONE);
					holder.progress_in.clearAnimation();
				}
			}

		}

		if (mListPath.size() != 0) {
			final ViewHolder holder2 = holder;
			// A tap shows progress again. A new request is sent only if the last one has come
			// back: the entry is removed first so the pending check in sendImageRequeset lets it
			// through. Passing null to showPic keeps the page in progress unless the photo is
			// marked "false" again by then.
			holder.relateClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					holder2.relateClick.setVisibility(View.GONE);
					holder2.myprogress.setVisibility(View.VISIBLE);
					holder2.mImageView.setVisibility(View.GONE);
					if ("false".equals(requestMap.get((position + 1) + ""))) {

						requestMap.remove((position + 1) + "");

						mContext.sendImageRequeset((position + 1) + "");
					}

					showDialog(holder2);
					showPic(holder2, position, null);

				}
			});
		}
		return convertView;
	}

	private void showDialog(ViewHolder holder) {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.progress_in);
		// The spinner turns at constant speed and returns to its start state when the animation
		// ends.
		animation.setFillAfter(false);
		LinearInterpolator mLinearInterpolator = new LinearInterpolator();
		animation.setInterpolator(mLinearInterpolator);
		holder.progress_in.startAnimation(animation);
	}

	private void showPic(final ViewHolder viewHolder, final int position,
			final TrafficImage response) {
		// 一秒后检查本地缓存并刷新显示状态
		final Handler handle = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				String name = cameraId + "_" + (position + 1) + ".jpg";
				String path = "/" + name;

				Bitmap bmp = savedImage(path);
				// 如果图片已经下载下来，则将其显示在imageview上面

				if (bmp != null) {
					viewHolder.mImageView.setImageBitmap(bmp);
					viewHolder.relateClick.setVisibility(View.GONE);
					viewHolder.myprogress.setVisibility(View.GONE);
					viewHolder.mImageView.setVisibility(View.VISIBLE);
					viewHolder.progress_in.clearAnimation();
				} else {
					// 请求错误
					if ("false".equals(requestMap.get((position + 1) + ""))) {
						viewHolder.relateClick.setVisibility(View.VISIBLE);
						viewHolder.myprogress.setVisibility(View.GONE);
						viewHolder.mImageView.setVisibility(View.GONE);
						viewHolder.progress_in.clearAnimation();
					} else if (response != null) {
						viewHolder.relateClick.setVisibility(View.VISIBLE);
						viewHolder.myprogress.setVisibility(View.GONE);
						viewHolder.mImageView.setVisibility(View.GONE);
						viewHolder.progress_in.clearAnimation();
					}
				}
			}
		};
		// The Handler belongs to the calling thread's looper, so the check runs on that thread.
		handle.postDelayed(run, 1000);
	}

	/** The picture 2942's parser saved under intel_image (null while none is there). */
	private static Bitmap savedImage(String path) {
		// BitmapFactory.decodeFile also returns null when the file exists but can't be decoded.
		File saved = new File(AppFileUtils.getIxlavikDir() + "/intel_image" + path);
		return saved.isFile() ? BitmapFactory.decodeFile(saved.getPath()) : null;
	}

	/**
	 * Views of one gallery page. Each state set above shows exactly one of mImageView, myprogress
	 * and relateClick.
	 */
	public final class ViewHolder {
		ImageView mImageView;

		private RelativeLayout myprogress;
		private ImageView progress_in;
		private RelativeLayout relateClick;

	}

}
