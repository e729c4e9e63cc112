/*
 * Feeds a grid of square cells from a list of Details and shows a fixed eight cells until
 * expanded. getView sizes cells once from the screen width and recycles views through a
 * ViewHolder. For each listed entry it decodes a thumbnail from the local object path on the
 * calling thread: a video frame for entries whose icon is bt_avi, an image thumbnail otherwise.
 * When animation is on, each bound cell slides in from a randomly chosen side. add and insert
 * change the list under mLock and refresh only while the notify flag is set.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotoBackUpVideoAdapter extends BaseAdapter {
	private List<Details> list = new ArrayList<Details>();
	/**
	 * Cell side in pixels; -1 until the first getView call measures it, after which it is reused.
	 */
	private int imgWidth = -1;
	private Context cxt;
	private boolean expand = false;// 是否展开
	private boolean mNotifyOnChange = true;// 数据变化时是否刷新界面
	/**
	 * Private lock for add and insert, so outside code that synchronizes on the adapter does not
	 * contend with them.
	 */
	private final Object mLock = new Object();
	private boolean showAnima = false;// 是否动画

	public PhotoBackUpVideoAdapter(Context context) {
		this.cxt = context;
		InitAnima();
	}

	/**
	 * Collapsed, this reports 8 even for a shorter list; getView leaves the extra cells on the
	 * default image.
	 */
	public int getCount() {
		if (expand) {
			return list.size();
		}
		return 8;
	}

	/**
	 * Returns the list element directly; a position at or past list.size() throws
	 * IndexOutOfBoundsException from the list.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position itself, so ids shift when entries are inserted before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public List<Details> getList() {
		return list;
	}

	public boolean isExpand() {
		return expand;
	}

	/**
	 * Only changes getCount; the grid shows the change after notifyDataSetChanged.
	 */
	public void setExpand(boolean expand) {

		this.expand = expand;
	}

	public boolean isNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	public boolean isShowAnima() {
		return showAnima;
	}

	public void setShowAnima(boolean showAnima) {
		this.showAnima = showAnima;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (imgWidth == -1) { // 初始化imageview的宽度
			// 获取windown和gridview的信息
			imgWidth = ((Activity) cxt).getWindowManager().getDefaultDisplay()
					.getWidth();
			int horizontalPadding = parent.getPaddingLeft()
					+ parent.getPaddingRight();
			if (parent instanceof GridView) {
				horizontalPadding += cxt
						.getResources()
						.getDimensionPixelSize(
								R.dimen.ls_lw_cloud_album_gridview_hor_spacing) * 4;
				// A 720 px screen with 16 px padding on each side and 8 px spacing gives (720 - 32
				// - 32) / 4 = 164; outside a GridView the full screen width is used.
				imgWidth = (imgWidth - horizontalPadding) / 4;
			}
		}
		if (convertView == null) {
			convertView = ((Activity) cxt).getLayoutInflater().inflate(
					R.layout.ls_photobackup_activity_photo_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView
					.findViewById(R.id.lw_list_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载默认图片
		holder.img.setImageResource(R.drawable.ls_img_default3);
		// 设置imageview宽度
		holder.img.getLayoutParams().width = imgWidth;
		// Height equals width, so every cell is square.
		holder.img.getLayoutParams().height = imgWidth;
		// Same as position < list.size(); for an empty list the bound is -1, so nothing is
		// decoded.
		if (position <= list.size() - 1) {
			Details d = list.get(position);
			Bitmap bitmap = null;
			if("bt_avi".equalsIgnoreCase(d.getIcon())){//avi,获取不到缩略图私有云返回的icon
			// Decoding runs on the calling thread, so each bind waits for the thumbnail; the icon
			// comparison ignores case.
			bitmap = ThumbnailUtil.getVideoThumbnail(cxt, cxt.getContentResolver(), d.getObjectPath());
			}else{
				 bitmap = ThumbnailUtil.getImageThumbnail(cxt, cxt.getContentResolver(), d.getObjectPath());
			}
			 // A null result leaves the default image set above.
			 if(bitmap != null){
				 holder.img.setImageBitmap(bitmap);
			 }
		}
		// Stops any slide still running on a recycled view before a new one may start.
		convertView.clearAnimation();
		if (showAnima) {
			// nextInt(4) yields 0 to 3, so each value picks one of the four slides with equal
			// chance.
			int anmaStatus = new Random().nextInt(4);
			switch (anmaStatus) {
			case 0:
				convertView.startAnimation(taLeft);
				break;
			case 1:
				convertView.startAnimation(taRight);
				break;
			case 2:
				convertView.startAnimation(taTop);
				break;
			case 3:
				convertView.startAnimation(taBlow);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	public void clear() {
		list.clear();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView img;
	}

	private TranslateAnimation taLeft, taRight, taTop, taBlow;

	private void InitAnima() {
		// Each slide starts one view width or height off and reaches its place in 1000 ms: taLeft
		// from the right, taRight from the left, taTop from below, taBlow from above.
		taLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		taRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		taTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		taBlow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		taLeft.setDuration(1000);
		taRight.setDuration(1000);
		taTop.setDuration(1000);
		taBlow.setDuration(1000);
	}

	public void add(Details object) {
		// 同步区，线程安全
		synchronized (mLock) {
			list.add(object);
		}
		// 刷新界面
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * index must be between 0 and the list size inclusive, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void insert(int index, Details object) {
		synchronized (mLock) {
			list.add(index, object);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Caches in memory and on disk, so a URL loaded once is not fetched again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	private void loadImageBackground(Details details, ImageView img) {
		// Entries without a thumbnail keep the default image.
		if (!details.isThumbExists()) {
			// 不显示缩略图
			return;
		}
		try {
			String url = MelridexContext.mApi.thumbLink(details.getPath(),
					details.getVersion(), MelridexAPI.ThumbSize.ICON_128x128,
					MelridexAPI.ThumbFormat.JPEG);
			// The URL tag replaces any earlier tag on the view.
			img.setTag(url);
			ImageLoader.getInstance().displayImage(url, img, options);
		} catch (MelridexException e) {
			e.printStackTrace();
		}
	}
}
