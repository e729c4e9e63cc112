/*
 * Shows search results as contact-style rows of a Bean list, each with a name and a head image,
 * and refreshes through updateListView. When type is 9 the head ID goes straight to ImageLoader.
 * Otherwise a head ID containing "http" is loaded as a URL, and any other one is resolved by a
 * cache key: memory cache first, then disk cache, then a list of member head URLs. getArrayImage
 * fetches those URLs one after another and merges them into a single bitmap cached under that key.
 * The key is also stored as the ImageView tag, so a recycled row only shows a merged bitmap meant
 * for its current item.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Bean;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MySearchedAdapter extends BaseAdapter {

	private Context context;
	private List<Bean> groupList;
	/**
	 * Defaults to 9, which selects the plain ImageLoader branch in getView; setType switches rows
	 * to the group-head branch on their next bind.
	 */
	private int type = 9;

	public MySearchedAdapter(Context context, List<Bean> groupList) {
		super();
		this.context = context;
		this.groupList = groupList;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list shows empty instead of failing on
		// size().
		if (groupList == null) {
			return 0;
		}
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
/**
 * 更新聊天列表数据源
 * @param glis
 */
public void updateListView(List<Bean> glis) {
	// Keeps the caller's list reference rather than a copy, then notifies so visible rows are
	// rebound from the new data.
	groupList = glis;
	this.notifyDataSetChanged();
	}
	
	
	/**
	 * Cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvCatalog;// 目录
		TextView tvName;
		ImageView ivHead;
		TextView companyGroup; // 默认隐藏

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gp_item_contacts_listview, null);
			viewHolder.tvCatalog = (TextView) convertView
					.findViewById(R.id.catalog);
			// The catalog header is hidden once at inflate time and is never shown again in this
			// adapter.
			viewHolder.tvCatalog.setVisibility(View.GONE);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name_contacts);
			viewHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.companyGroup = (TextView) convertView
					.findViewById(R.id.companygroup);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(groupList.get(position).getName());
		// Reset on every bind because rows are recycled: the company label and the view tag could
		// still hold the previous item's state. Clearing the tag stops a pending merge for an
		// older item from painting into this row.
		viewHolder.companyGroup.setVisibility(View.GONE);
		viewHolder.ivHead.setTag(null);
		// 显示数据	
		if (type == 9) {
			ImageLoader.getInstance().displayImage(
					groupList.get(position).getHeadID(), viewHolder.ivHead,
					CommonUtil.Groupoptions, null);

		} else {
			String headid = groupList.get(position).getHeadID();
			// Only a g_type of "C" shows the company label; any other value leaves it hidden.
			if (groupList.get(position).getG_type().equals("C")) {
				viewHolder.companyGroup.setVisibility(View.VISIBLE);
			}
			String userid = groupList.get(position).getId();

			// 开始判断
			if (headid.contains("http")) {
		
				ImageLoader.getInstance().displayImage(headid, viewHolder.ivHead,
						CommonUtil.Groupoptions);
				
			} else {
				// 首先占位图
				viewHolder.ivHead.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
				// 获取该组头像的缓存键
				String key = BitmapUtil.imagekey((Activity)context, userid);
				// 先查找内存
				Bitmap bt = ImageLoader.getInstance().getMemoryCache().get(key);
				if (bt != null) {
					viewHolder.ivHead.setImageBitmap(bt);
					
				} else {
				
					// 内存中没有，再查磁盘缓存
					File file = ImageLoader.getInstance().getDiskCache()
							.get(key);
					if (file != null && file.exists() && file.length() > 0) {
							// 去加在图片
							Bitmap bitmap = BitmapFactory.decodeFile(file
									.getPath());
							viewHolder.ivHead.setImageBitmap(bitmap);
					} else {
						ArrayList<String> listheads = BitmapUtil
								.getlistHead((Activity)context, userid);
						// 首先数组为空
						if (listheads.size() == 0) {
							viewHolder.ivHead.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
						} else {
							// 先用数组去装
							ArrayList<Bitmap> mergeBitmap = new ArrayList<Bitmap>();
							// The tag has to be set before loading starts, because the callbacks
							// compare it with the key to decide whether to paint.
							viewHolder.ivHead.setTag(key);
							getArrayImage(listheads, viewHolder.ivHead, 0,mergeBitmap, key);
						}
					}
				}
			}
		}
		return convertView;
	}


	/**
	 * Loads urlArray[index], adds the bitmap to imageArray, then recurses with index + 1, so the
	 * URLs are fetched strictly in order. At the last index the collected bitmaps are merged. For
	 * three URLs, loads 0, 1 and 2 run in turn, then one merge follows. The caller must pass an
	 * index below urlArray.size() and an empty imageArray.
	 */
	public void getArrayImage(final List<String> urlArray,
			final ImageView imageView, final int index,
			final ArrayList<Bitmap> imageArray, final String key) {
		ImageLoader.getInstance().loadImage(urlArray.get(index), CommonUtil.Groupop,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// A null bitmap ends the chain here: no later URL is requested and nothing
						// is merged or cached.
						if (loadedImage == null) {

							return;
						}
						// 把它加载到缓存数组里
						imageArray.add(loadedImage);
						// The merged result is stored in memory and on disk under the key, so the
						// next getView for this group finds it in a cache and skips loading.
						if (index == urlArray.size() - 1) {
							Bitmap bt = BitmapUtil.mergeBitmap(imageView,
									imageArray);
							try {
								ImageLoader.getInstance().getMemoryCache()
										.put(key, bt);
								ImageLoader.getInstance().getDiskCache()
										.save(key, bt);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// The row may have been recycled for another item during loading; it
							// is only painted if it still carries this key.
							if (key.equals(imageView.getTag())) {
								imageView.setImageBitmap(bt);
							}

						} else {
							getArrayImage(urlArray, imageView, index + 1,
									imageArray, key);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// A failed URL is skipped rather than ending the chain. If the second of
						// three fails, the merge is built from the first and third bitmaps.
						if (index == urlArray.size() - 1) {
							Bitmap bt = BitmapUtil.mergeBitmap(imageView,
									imageArray);
							// When nothing could be merged, the row falls back to the group
							// placeholder, and nothing is cached, so the next bind tries again.
							if (bt == null) {
								if (key.equals(imageView.getTag())) {
									imageView.setImageResource(R.drawable.gp_groups);
								}
								return;
							}
							try {
								ImageLoader.getInstance().getMemoryCache()
										.put(key, bt);
								ImageLoader.getInstance().getDiskCache()
										.save(key, bt);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (key.equals(imageView.getTag())) {
								imageView.setImageBitmap(bt);
							}
						} else {
							getArrayImage(urlArray, imageView, index + 1,
									imageArray, key);
						}
					}
				});
	}
}
