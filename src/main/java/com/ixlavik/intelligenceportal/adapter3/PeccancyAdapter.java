/*
 * Lists traffic violations, showing camera id, time, place, action and fine. It can also show the
 * first capture photo, loaded through Volley. Photo URLs are built from the app's download path,
 * the "peccancyPath" config entry, the optional doc folder and the camera id. Each holder keeps
 * its pending image request, so a recycled row cancels the old load before starting a new one.
 * Tapping the photo passes the URL prefix and picture count to CarPhotoActivity.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarPhotoActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;

import java.util.List;

/**
 * 违章查询适配器
 */
public final class PeccancyAdapter extends BaseAdapter {

	private Context context;
	private List<PeccancyEntity> peccancies;
	private BitmapCache imageCache;
	private RequestQueue requestQueue;
	private LayoutInflater inflater;
	
	/**
	 * The cache from CacheManager is configured here with encryption on and this context. The
	 * application's Volley queue is shared by all adapters.
	 */
	public PeccancyAdapter(Context context, List<PeccancyEntity> peccancies) {
		inflater = LayoutInflater.from((Context) context);
		// The request queue comes from the application object rather than being created per
		// adapter.
		requestQueue = IpApplication.getInstance().getRequestQueue();
		this.peccancies = peccancies;
		this.context = context;
		imageCache = CacheManager.getBitmapCacheInstance();
		imageCache.setNeedEncrypt(true);
		imageCache.setContext(context);
	}
	
	@Override
	public int getCount() {
		return peccancies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PeccancyViewHolder viewHolder;
		if(row == null) {
			viewHolder = new PeccancyViewHolder();
			row = inflater.inflate(R.layout.my_traffic_list_item, null);
			
			viewHolder.monitorNumberText = (TextView) row.findViewById(R.id.my_monitor_number);
			viewHolder.illegalTimeText = (TextView) row.findViewById(R.id.my_illegal_time);
			viewHolder.illegalLocationText = (TextView) row.findViewById(R.id.my_illegal_location);
			viewHolder.illegalDetailText = (TextView) row.findViewById(R.id.text_illegal_detail);
			viewHolder.operDateText = (TextView) row.findViewById(R.id.text_operdate);
			viewHolder.trafficImage = (ImageView) row.findViewById(R.id.traffic_image);
			viewHolder.imageLayout = (RelativeLayout) row.findViewById(R.id.layout_traffic_image);
			viewHolder.imageLinearLayout = (LinearLayout) row.findViewById(R.id.line_traffic_image);
			
			row.setTag(viewHolder);
		} else {
			viewHolder = (PeccancyViewHolder) row.getTag();
		}
		final PeccancyEntity peccancy = peccancies.get(position);
		viewHolder.monitorNumberText.setText(peccancy.getCaremaid());
		viewHolder.illegalTimeText.setText(peccancy.getPeccancyDate());
		viewHolder.illegalLocationText.setText(peccancy.getLocate());

		String peccancyPath = "";
		// 获取违章的图片存放路径
		if(IpApplication.getInstance().configMap.containsKey("peccancyPath")){
			// Without a "peccancyPath" config entry the path stays empty, and the photo area is
			// hidden for every row.
			peccancyPath = IpApplication.getInstance().configMap.get("peccancyPath").getValue();
		}
		// The old request is cancelled before rebinding, so a slow image meant for a recycled
		// row's previous entry cannot land on this row.
		if (viewHolder.imageContainer != null) {
			viewHolder.imageContainer.cancelRequest();
			viewHolder.imageContainer = null;
		}
		// The photo area is shown only when both the config path and the picture count are
		// non-empty.
		if(!TextUtils.isEmpty(peccancyPath) && !TextUtils.isEmpty(peccancy.getPicnum())){
			// 配置图片数量存在并且有图片才显示图片
			viewHolder.imageLayout.setVisibility(View.VISIBLE);
			viewHolder.imageLinearLayout.setVisibility(View.VISIBLE);
			// 组装获取图片的地址
			String doc = peccancy.getDoc();
			String tempPath = AppConstants.fileDownloadPath + peccancyPath;
			if(!TextUtils.isEmpty(doc)){
				// With peccancyPath "p/", doc "d" and camera id "C1", tempPath is fileDownloadPath
				// + "p/d/C1_". Without a doc it is fileDownloadPath + "p/C1_".
				tempPath = tempPath + doc + "/" + peccancy.getCaremaid() + "_";
			} else{
				tempPath = tempPath + peccancy.getCaremaid() + "_";
			}
			// 第一张图片 1.jpg
			String imagePath = tempPath + "1.jpg";
			// 获取图片
			ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
			ImageListener listener = ImageLoader.getImageListener(viewHolder.trafficImage, R.drawable.banner, R.drawable.banner);
			viewHolder.imageContainer = imageLoader.get(imagePath, listener);
			
			// A picture count of "0" still shows the first image, but the area is not clickable.
			if(!"0".equals(peccancy.getPicnum())){
				viewHolder.imageLayout.setClickable(true);
				final String path = tempPath;
				viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// 跳转到大图显示界面
						Intent intent = new Intent(context,CarPhotoActivity.class);
						// The photo screen receives only the URL prefix and the count, and builds
						// the individual image names from them.
						intent.putExtra("tempPath", path);
						intent.putExtra("picNum", peccancy.getPicnum());
						context.startActivity(intent);
					}
				});
			} else{
				viewHolder.imageLayout.setClickable(false);
			}
		} else{
			viewHolder.imageLayout.setVisibility(View.GONE);
			viewHolder.imageLinearLayout.setVisibility(View.GONE);
		}
		
		viewHolder.illegalDetailText.setText(peccancy.getAction());
		//罚款
		String str = peccancy.getFine()+"元";
		SpannableStringBuilder style=new SpannableStringBuilder(str);
        
        ForegroundColorSpan yellow = new ForegroundColorSpan(context.getResources().getColor(R.color.color_3));
        ForegroundColorSpan gray = new ForegroundColorSpan(context.getResources().getColor(R.color.my_gray));
        style.setSpan(yellow,0,str.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(gray,str.length()-1,str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		viewHolder.operDateText.setText(style);
		return row;
	}
	
	public final class PeccancyViewHolder {
		//监控编号
		TextView monitorNumberText;
		//违章时间
		TextView illegalTimeText;
		//违章地点
		TextView illegalLocationText;
		//违章内容
		TextView illegalDetailText;
		//罚款金额
		TextView operDateText;
		// 违章抓拍系统的图片
		ImageView trafficImage;
		// 显示图片的布局
		RelativeLayout imageLayout;
		// 封装图片布局的布局
		LinearLayout imageLinearLayout;
		/**
		 * Holds the in-flight image request for this row so a later bind can cancel it; it is null
		 * when no photo is loading.
		 */
		ImageLoader.ImageContainer imageContainer;
		
	}
}
