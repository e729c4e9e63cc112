/*
 * Feeds a grid of square remote thumbnails from a list of Details. It shows a fixed eight cells
 * until expanded, and then one cell per entry. getView sizes each cell once from the screen width
 * and recycles item views through a ViewHolder. It resets each view to a default image and asks
 * loadImageBackground to fetch a 128x128 JPEG thumbnail link through ImageLoader, with memory and
 * disk caching. add and insert lock on the adapter while changing the list. add, insert and clear
 * refresh the view only while the notify flag is set.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;

import java.util.ArrayList;
import java.util.List;

public class PhotoBackUpImageAdapter extends BaseAdapter {
	private List<Details> list = new ArrayList<Details>();
	/**
	 * Cell side in pixels; -1 means not yet measured, so the first getView call computes it and
	 * later calls reuse it.
	 */
	private int imgWidth = -1;
	private Context cxt;
	private boolean expand = false;// 是否展开
	private boolean mNotifyOnChange = true;// 数据变化时是否刷新界面
	private boolean showAnima = false;// 是否动画


	public PhotoBackUpImageAdapter(Context context) {
		this.cxt = context;
		InitAnima();
	}




	public boolean hasDetails(Details detail) {
		return list.contains(detail);
	}

	/**
	 * When collapsed, the count is a fixed 8 whatever the list holds, so getView must cope with
	 * positions past the list end; with 3 entries, cells 3 to 7 keep the default image.
	 */
	@Override
	public int getCount() {
		if (expand) {
			return list.size();
		}
		return 8;
	}

	public List<Details> getList() {
		return list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isExpand() {
		return expand;
	}

	/**
	 * Only changes what getCount reports; the grid shows the new count once notifyDataSetChanged
	 * runs.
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
			imgWidth = ((Activity) cxt).getWindowManager().getDefaultDisplay().getWidth();
			int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
			// Only inside a GridView are the padding and four spacings subtracted and the rest
			// split into four columns: a 1080 px screen with 20 px padding on each side and 10 px
			// spacing gives (1080 - 40 - 40) / 4 = 250. Any other parent keeps the full screen
			// width.
			if (parent instanceof GridView) {
				horizontalPadding += cxt.getResources().getDimensionPixelSize(R.dimen.ls_lw_cloud_album_gridview_hor_spacing) * 4;
				imgWidth = (imgWidth - horizontalPadding) / 4;
			}
		}
		if (convertView == null) {
			convertView = ((Activity) cxt).getLayoutInflater().inflate(R.layout.ls_photobackup_activity_photo_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.lw_list_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may still have a download pending for its old position; cancelling it
		// stops that image from landing on this cell after the reset below.
		ImageLoader.getInstance().cancelDisplayTask(holder.img);
		// 加载默认图片
		holder.img.setImageResource(R.drawable.ls_img_default3);
		// 设置imageview宽度
		holder.img.getLayoutParams().width = imgWidth;
		// Height equals width, so every cell is square.
		holder.img.getLayoutParams().height = imgWidth;
		// 设置标记
		holder.img.setTag(position);

		// 加载图片
		if (position < list.size() && list.get(position).getPath() != null) {
			loadImageBackground(list.get(position), holder.img);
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
		// Each slide starts one view width or height away from its resting place and moves to it
		// over 1000 ms: taLeft comes in from the right, taRight from the left, taTop from below
		// and taBlow from above.
		taLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		taRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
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

	/**
	 * The entry is appended even if an equal one is already in the list.
	 */
	public void add(Details object) {
		// 同步区，线程安全
		synchronized (this) {
			list.add(object);
		}
		// 刷新界面
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Removes the first equal entry, if there is one, without refreshing the view; the caller has
	 * to call notifyDataSetChanged.
	 */
	public void remove(Details object) {
		synchronized (this) {
			list.remove(object);
		}
	}

	/**
	 * index must lie between 0 and the list size inclusive, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void insert(int index, Details object){
		synchronized (this) {
			list.add(index, object);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Shared by every thumbnail load, so repeated URLs are served from the memory or disk cache.
	 */
	private DisplayImageOptions options=new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	private void loadImageBackground(Details details,ImageView img){
		// Entries flagged as having no thumbnail keep the default image.
		if(!details.isThumbExists() ){
			// 不显示缩略图
			return ;
		}
		try {
			String url=MelridexContext.mApi.thumbLink(details.getPath(), details.getVersion(), MelridexAPI.ThumbSize.ICON_128x128, MelridexAPI.ThumbFormat.JPEG);
			// Replaces the position tag set in getView with the thumbnail URL.
			img.setTag(url);
			ImageLoader.getInstance().displayImage(url, img,options);
		} catch (MelridexException e) {
			e.printStackTrace();
		}
	}
}
