/*
 * Feeds the session history list, where each Bean gives a name, a last-record text rendered as
 * HTML with inline emoticons, and an icon. Sessions whose name starts with "G" are groups. For
 * these, getView reads the Group from GroupDao to decide on the company badge and builds the icon
 * the same way as the group search list: from a direct URL, or from cached or freshly merged
 * member heads via getArrayImage. Other sessions show a user head loaded by ImageLoader. The
 * ImageView tag ties a row to the composite icon it is waiting for.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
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

public class Gp_sessionHisAdapter extends BaseAdapter {

	 private Context context;
	 /**
	  * Replaced by setData without notifying the list.
	  */
	 private    List<Bean> datas;

	 public Gp_sessionHisAdapter(Context context, List<Bean> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	public void setData( List<Bean> datas) {
		this.datas = datas;
	}

	public  List<Bean> getData() {
		return this.datas;
	}
	@Override
	public int getCount() {
		if (datas == null)
			return 0;
		return datas.size();
	}

	@Override
	public Bean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Turns the src of each img tag in a record into an emoticon. Source "1" maps to gp_f001 and
	 * "3" to gp_f001 + 2, so emoticon resource ids are taken to be consecutive. A non-numeric
	 * source makes parseInt throw.
	 */
	private Html.ImageGetter browGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int j = Integer.parseInt(source);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.gp_f001 + j - 1);
			// Drawn at half its intrinsic size so it fits the line of text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;
		}
	};
	/**
	 * Fetches member heads one by one, with each callback starting the load of the next index and
	 * imageArray shared by the whole chain. At the last index the collected bitmaps are merged,
	 * cached under imageKey and shown if the row still waits for that key. urlArray must hold at
	 * least one URL.
	 */
	public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep,final ArrayList<Bitmap> imageArray,final String imageKey) {
		ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap load_bitmap) {
					super.onLoadingComplete(imageUri, view, load_bitmap);
					// A null bitmap ends the chain here: no later head is loaded and nothing is
					// merged, so the row keeps its placeholder.
					if (load_bitmap==null)return;
					imageArray.add(load_bitmap);
					if (deep == urlArray.size() - 1) {
						//拿到拼接好的bitmap
						final Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
						//把拼接好的放入内存和磁盘
						try {
							ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
							ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
						} catch ( IOException e1) {
							e1.printStackTrace();
						}
						if (imageKey.equals(icon.getTag())) icon.setImageBitmap(bitmap);
					} else {
						getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);

					// A failed head is skipped, so the chain still reaches the last index and
					// merges whatever was collected.
					if (deep == urlArray.size() - 1) {
						final Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
						// With nothing merged, the row falls back to the default group image and
						// nothing is cached.
						if (bitmap == null) {
							if (imageKey.equals(icon.getTag())) icon.setImageResource(R.drawable.gp_groups);
						} else {
							try {
								ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
								ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
							} catch ( IOException e1) {
								e1.printStackTrace();
							}

							if (imageKey.equals(icon.getTag())) icon.setImageBitmap(bitmap);
						}
					} else {
						getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
					}
				}
			});

	}//getArrayImage

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_searchsession, null);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView pashView = (TextView) convertView.findViewById(R.id.text2);
		TextView companyView = (TextView) convertView.findViewById(R.id.companygroup);

		// Reset on every bind because recycled rows may carry a previous group's badge or pending
		// key.
		companyView.setVisibility(View.GONE);
		iconView.setTag(null);
		Bean bean = getItem(position);

		nameView.setText(bean.getName());
		// recordnum holds HTML; img tags go through browGetter and no custom tag handler is given.
		pashView.setText(Html.fromHtml(bean.getRecordnum(),browGetter, null));
		String imageUri;
		//从session里判断是哪个会话
		if (bean.getSessionName().startsWith("G")) {

			GroupDao dao = GroupDao.getDBProxy(context);
			// Looked up by the current user's id and the session's id, only to read the group type
			// for the badge.
			Group group = dao.findGroup(GpApplication.getInstance().selfInfo.getId(), bean.getId());
			if(group.getG_type().equals("C")){
				companyView.setVisibility(View.VISIBLE);
			}

			imageUri = bean.getHeadID();
			// A head ID containing "http" is loaded directly; anything else means the icon is a
			// composite of member heads.
			if (imageUri.contains("http")) {
				ImageLoader.getInstance().displayImage(imageUri, iconView, CommonUtil.Groupoptions);
			} else {
				iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
				String imageKey = BitmapUtil.imagekey((Activity) context, bean.getId());
				// Memory first, then disk, then a fresh chain, so the merge runs only when neither
				// cache has the key.
				Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imageKey);
				if (bitmap!=null) {
					iconView.setImageBitmap(bitmap);
				} else {
					File file = ImageLoader.getInstance().getDiskCache().get(imageKey);
					if (file!=null&&file.exists() && file.length() > 0) {
						Bitmap bitmap1 = BitmapFactory.decodeFile(file.getPath());
						iconView.setImageBitmap(bitmap1);

					} else {
						//拿到匹配好的头像url
						ArrayList<String> listHead = BitmapUtil.getlistHead((Activity) context, bean.getId());
						final ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>();
						if (listHead.size()==0) {
							iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gp_groups));
						}
						else {
							// Set before loading starts so the final callback can check that the
							// row still shows this group.
							iconView.setTag(imageKey);
							getArrayImage(listHead,iconView,0,imageArray,imageKey);
						}
					}
				}
			}
		} else {

			imageUri = bean.getHeadID();
			// Non-group sessions show the user head with the user display options.
			ImageLoader.getInstance().displayImage(imageUri, iconView, CommonUtil.UserInfooptions);
		}

		return convertView;
	}
}
