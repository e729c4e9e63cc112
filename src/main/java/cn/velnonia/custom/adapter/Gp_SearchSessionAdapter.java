/*
 * Feeds a list of group search results, filling each row with the group name, its member list, a
 * company badge when the group type is "C", and an icon. getView loads a head ID containing "http"
 * directly through ImageLoader. Otherwise it looks for a composite icon under a per-group key in
 * the memory cache, then in the disk cache, and only then starts getArrayImage, which loads member
 * heads one after another, merges them and stores the result in both caches. The ImageView tag
 * holds the key a row is waiting for, so a recycled row ignores late results meant for another
 * group.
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
import cn.velnonia.data.infos.Group;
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

public class Gp_SearchSessionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; setData replaces it without calling notifyDataSetChanged.
	 */
	private List<Group> datas;

	public Gp_SearchSessionAdapter(Context context, List<Group> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setData(List<Group> datas) {
		this.datas = datas;
	}

	public List<Group> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		if (datas == null)
			return 0;
		return datas.size();
	}

	@Override
	public Bean getItem(int position) {
		// The list holds Group elements, and getView casts the returned Bean back to Group.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	/**
	 * Loads urlArray[deep] and, from its callback, the next index, so heads are fetched strictly
	 * one at a time while imageArray collects them across the whole chain. For three URLs the
	 * calls run deep 0, 1, 2, and the merge happens in the callback for deep 2. urlArray must hold
	 * at least one URL, which getView checks before the first call.
	 */
	public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep,final ArrayList<Bitmap> imageArray, final String imageKey) {
		ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap load_bitmap) {
					super.onLoadingComplete(imageUri, view, load_bitmap);

					imageArray.add(load_bitmap);
					if (deep == urlArray.size() - 1) {
						//拿到拼接好的bitmap
						final Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
						//把拼接好的放入内存和磁盘
						try {
							ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
							ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Shown only while the row still waits for this key; a recycled row
						// carries a different or null tag.
						if (imageKey.equals(icon.getTag())) icon.setImageBitmap(bitmap);
					} else {
						getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);

					// A failed head is skipped rather than ending the chain, so if the second of
					// three fails, the merge uses two bitmaps.
					if (deep == urlArray.size() - 1) {
						final Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
						// A null merge result means nothing usable was collected, so the row falls
						// back to the default group image and nothing is cached.
						if (bitmap == null) {
							if (imageKey.equals(icon.getTag())) icon.setImageResource(R.drawable.gp_groups);
							} else {
							try {

								ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
								ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							if (imageKey.equals(icon.getTag())) icon.setImageBitmap(bitmap);

						}

					} else {
						getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
					}
				}
			});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view state set below is reset first.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_searchsession, null);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView pashView = (TextView) convertView.findViewById(R.id.text2);
		TextView companyView = (TextView) convertView.findViewById(R.id.companygroup);

		// Reset because a recycled row may still show the badge of a company group.
		companyView.setVisibility(View.GONE);
		// Clearing the tag makes any chain still running for the row's previous group skip its
		// final setImageBitmap.
		iconView.setTag(null);

		Group group = (Group) getItem(position);
		nameView.setText(group.getName());

		// An empty member list leaves the second line blank instead of showing the prefix alone.
		if ("".equals(group.getMemlist())) {
			pashView.setText("");
		} else {
			pashView.setText("包含：" + group.getMemlist());
		}
         if(group.getG_type().equals("C")){
			 companyView.setVisibility(View.VISIBLE);
		 }
		String imageUri = group.getHeadID();
		if (imageUri.contains("http")) {
			ImageLoader.getInstance().displayImage(imageUri, iconView, CommonUtil.Groupoptions);
		} else {
			// The default image is the placeholder until a cached or merged icon replaces it.
			iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
			String imageKey = BitmapUtil.imagekey((Activity) context, group.getId());
			Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imageKey);
			if (bitmap!=null) {
				iconView.setImageBitmap(bitmap);
			} else {
				File file = ImageLoader.getInstance().getDiskCache().get(imageKey);
				// A missing or empty cache file falls through to rebuilding the icon from member
				// heads.
				if (file!=null&&file.exists() && file.length() > 0) {
					Bitmap bitmap1 = BitmapFactory.decodeFile(file.getPath());
					iconView.setImageBitmap(bitmap1);

				} else {
					//拿到匹配好的头像url
					ArrayList<String> listHead = BitmapUtil.getlistHead((Activity) context, group.getId());
					final ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>();
					if (listHead.size()==0) {
						iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
					} else {
						// Set before the chain starts so its callbacks can match the key.
						iconView.setTag(imageKey);
						getArrayImage(listHead,iconView,0,imageArray,imageKey);
					}


				}
			}
		}
		return convertView;
	}

}
