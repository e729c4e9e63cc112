/*
 * Shows chat images and videos in a three-column grid of square cells. Each entry in urls is a
 * type prefix and a URL joined by "|": a leading "2" means an image and "3" means a video. The
 * part after the bar is loaded into the cell through ImageLoader, using the options built in the
 * constructor, and video cells also show a play flag. Tapping any cell opens ImagePagerActivity
 * with every entry and the tapped index.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.velnonia.workgroup.ImagePagerActivity;
import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 聊天文件图片Adapter
 */
public class ChatFileGVAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> urls;

	private DisplayImageOptions options;

	public ChatFileGVAdapter(Context context, ArrayList<String> al) {
		super();
		this.context = context;
		this.urls = al;
		// Loading, an empty URI and a failure all show the same gp_failed drawable; images are
		// cached in memory and on disk and scaled to fit the cell exactly.
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.gp_failed)
		.showImageForEmptyUri(R.drawable.gp_failed)
		.showImageOnFail(R.drawable.gp_failed).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder vh = null;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_item_chatfile_gridview, null);

			vh.llRoot = (FrameLayout) convertView.findViewById(R.id.ll_root);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			vh.ivFlag = (ImageView) convertView.findViewById(R.id.iv_videoflag);

			// 每行三张，宽高相等
			ViewGroup.LayoutParams lp = vh.ivPic.getLayoutParams();
			// Cells are sized from the screen width only: a 1080 px wide screen gives 360 px
			// square cells and a flag of (int)(360/3.3) = 109 px.
			lp.width = screenWidth / 3;
			lp.height = lp.width;
			vh.ivPic.setLayoutParams(lp);

			ViewGroup.LayoutParams lpFlag = vh.ivFlag.getLayoutParams();
			lpFlag.width = (int) (lp.width * 1.0 / 3.3);
			lpFlag.height = lpFlag.width; 
			vh.ivFlag.setLayoutParams(lpFlag);

			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag  
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}

		// 背景
		if (position % 3 == 0) {
			vh.llRoot.setBackgroundResource(R.drawable.gp_chatfile_f0);
		} else if (position % 3 == 1) {
			vh.llRoot.setBackgroundResource(R.drawable.gp_chatfile_f1);
		} else if (position % 3 == 2) {
			vh.llRoot.setBackgroundResource(R.drawable.gp_chatfile_f2);
		}

		// 图片
		if (urls.get(position).startsWith("2")) //图片
		{
			vh.ivFlag.setVisibility(View.GONE);  
			// split[1] is the URL after the first bar, so "2|a.jpg" gives "a.jpg"; an entry
			// without a bar would throw.
			String[] split = urls.get(position).split("\\|");

			ImageLoader.getInstance().displayImage(split[1],vh.ivPic,options,null);
		} else if (urls.get(position).startsWith("3")) //视频
		{
			vh.ivFlag.setVisibility(View.VISIBLE); 
			String[] split = urls.get(position).split("\\|");

			ImageLoader.getInstance().displayImage(split[1],vh.ivPic,options,null);
		}
		// A new listener is set on every bind so that position stays current on recycled views;
		// the extras carry the full prefixed entries, not bare URLs.
		vh.ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = new Intent(context, ImagePagerActivity.class);

				String[] imageUrls = new String[urls.size()];
				for (int i = 0; i < urls.size(); i++) {
					imageUrls[i] = urls.get(i);
				}

				intent.putExtra("image_urls", imageUrls);
				intent.putExtra("image_index", position);

				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class viewHolder {
		FrameLayout llRoot;
		ImageView ivPic;
		ImageView ivFlag; 
	}
}
