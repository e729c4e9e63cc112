/*
 * Shows a paged emoji grid with one dot per page, and passes taps on an item to a listener set
 * from outside. The constructor inflates the layout, binds the pager and the dot row, and starts
 * UpDataAsy. That task builds the pages off the UI thread through getChannelData, which reads the
 * drawable ids and names that getImgIds resolves by reflection. setUpView then runs on the UI
 * thread and adds the adapter, the dots and the page-change callback. channels, imageIds and
 * imageNames are shared caches, so later calls reuse them instead of rebuilding.
 */
package cn.velnonia.custom.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.velnonia.custom.adapter.PageViewAdapter;
import cn.velnonia.data.infos.Business;
import cn.velnonia.data.infos.Channel;
import cn.velnonia.data.trans.ChatEmoj;
import cn.velnonia.tools.PageView;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情界面的现实类，用于在圩场显示的界面的Viewpager
 */
public class FaceView extends LinearLayout {

	/**
	 * Pages of items, one Channel per page; getChannelData returns this list as it is once it is
	 * non-empty.
	 */
	private List<Channel> channels;

	BusinessView mBusinessView;

	private PageViewAdapter adapter;

	LinearLayout dotLayout;

	/**
	 * Total number of emoji slots resolved by getImgIds; the cache in imageIds counts as valid
	 * only at exactly this length.
	 */
	private final int length = 101;

	/**
	 * Block size used by getImgIds: slots 0..34 come from mThumbIds1, 35..70 (36 slots, up to
	 * index*2+1 = 71) from mThumbIds2, and 71..100 (30 slots) from mThumbIds3.
	 */
	private final int index = 35;
	/**
	 * 小圆点的集合
	 */
	private List<DotView> dots = new ArrayList<DotView>();
	/**
	 * 切换表情时，上一个切换到的小圆点的position
	 */
	private int oldPosition = 0;
	/**
	 * 圩场表情对应的id对象
	 */
	private int imageIds[];
	/**
	 * 圩场表情对应的名称
	 */
	private String[] imageNames;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 渲染整个业务面
		LayoutInflater.from(context).inflate(
				R.layout.gp_face_business_workspace, this);
		// 初始化布局中的控件
		initView();
		// onPostExecute runs on the UI thread, so the pager and dots are added only after the
		// background build finishes.
		new UpDataAsy().execute();
	}

	/**
	 * 
	 * @param context
	 */
	public FaceView(Context context) {
		this(context, null);
	}

	/**
	 * Reached through onPostExecute, so getChannelData here returns the list the background task
	 * already cached instead of rebuilding it.
	 */
	private void setUpView() {
		channels = getChannelData();
		mBusinessView.removeAllViews();
		adapter = new PageViewAdapter(getContext(), channels,
				faceItemListener);
		// Dots are created before the indicator is attached, so onScreenChanged always finds a dot
		// for each page index.
		initDot(channels.size());
		mBusinessView.setAdapter(adapter);
		mBusinessView.setFlowIndicator(new FlowIndicator() {
			
			@Override
			public void setWorkspace(Workspace mWorkspace) {
			
				
			}
			
			@Override
			public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt) {
			
				
			}
			
			@Override
			public void onScreenChanged(View newScreen, int newScreenIndex) {
				// Greys the previously current dot and whitens the new one; newScreenIndex must be
				// below the page count (3).
				dots.get(oldPosition).setDotBackground(R.drawable.gp_dot_gray);
				dots.get(newScreenIndex).setDotBackground(R.drawable.gp_dot_white);
				oldPosition = newScreenIndex;
				
			}
		});
	}

	/**
	 * 初始化圆点
	 * @param count
	 */
	private void initDot(int count) {
		// Empties the list before refilling so dot positions match page indexes from 0.
		if(dots == null){
			dots = new ArrayList<DotView>();
		}else {
			dots.clear();
		}
		for (int i = 0; i < count; i++) {
			DotView dot = new DotView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 2;
			params.rightMargin = 2;
			// The first dot starts white, which matches oldPosition starting at 0.
			if (i == 0) {
				dot.setDotBackground(R.drawable.gp_dot_white);

			} else {
				dot.setDotBackground(R.drawable.gp_dot_gray);
			}
			dots.add(dot);
			dotLayout.addView(dot, params);
		}

	}

	/**
	 * Outer tap listener; while it is null, taps are ignored.
	 */
	PageView.OnFaceItemListener actfaceItemListener;

	/**
	 * 设置点击监听事件
	 * @param actfaceItemListener
	 */
	public void setActfaceItemListener(PageView.OnFaceItemListener actfaceItemListener){
		this.actfaceItemListener = actfaceItemListener;
	
	}
	/**
	 * 点击item项的监听事件
	 */
	private PageView.OnFaceItemListener faceItemListener = new PageView.OnFaceItemListener() {

		// The listener is read at tap time, so setActfaceItemListener may be called after
		// construction.
		@Override
		public void clickItem(Business business) {
			if(actfaceItemListener != null){
				actfaceItemListener.clickItem(business);
			}
		}
	};
	/**
	 * 获取资源文件中的drawable列表
	 *
	 * @return
	 */
	private List<Channel> getChannelData() {
		// 模拟将资源文件的形式转换为List<Channel>
		if(channels != null && channels.size() > 0){
			return channels;
		}
		// Builds exactly 3 pages of 35 emojis each. The last page takes whatever is left, and
		// every page ends with the delete item.
		int[] imgIds = getImgIds();
		Channel channel;
		List<Business> businesses;
		// One delete item instance is appended to all three pages.
		Business business = new Business();
		business.setImgId(R.drawable.gp_btn_del_selector);
		business.setType(Business.Del_Type);
		List<Channel> channels_temp = new ArrayList<Channel>();
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				// With 101 ids, count = 101 - 2*35 = 31, covering slots 70..100, so the last page
				// holds 31 emojis plus the delete item.
				int count = imgIds.length - (3 - 1) * 35;
				channel = new Channel();
				businesses = new ArrayList<Business>();
				Business business_more;
				for (int j = 0; j < count; j++) {
					business_more = new Business();
					// imageNames is filled only by getImgIds, so getImgIds must run before this
					// loop reads it; a slot that failed to resolve gives id 0 and a null name.
					business_more.setImgId(imgIds[i * 35 + j]);
					business_more.setName(imageNames[i * 35 + j]);
					businesses.add(business_more);
				}
				businesses.add(business);
				channel.setBusinesses(businesses);
				channels_temp.add(channel);
			} else {

				channel = new Channel();
				businesses = new ArrayList<Business>();
				Business business_more;
				for (int j = 0; j < 35; j++) {
					business_more = new Business();
					business_more.setImgId(imgIds[i * 35 + j]);
					business_more.setName(imageNames[i * 35 + j]);
					businesses.add(business_more);
				}
				businesses.add(business);
				channel.setBusinesses(businesses);
				channels_temp.add(channel);
			}
		}
		return channels_temp;
	}

	/**
	 * 获取布局里面的控件
	 */
	private void initView() {
		// Must run after the inflate in the constructor, or both lookups return null.
		mBusinessView = (BusinessView) findViewById(R.id.businessView);
		dotLayout = (LinearLayout) findViewById(R.id.dots_layout);
	}
	
	/**
	 * emoji表情的id
	 *
	 * @return
	 */
	private int[] getImgIds() {

		// Reuses the cached ids; imageNames is filled in the same pass, so it is valid whenever
		// this returns early.
		if (imageIds != null && imageIds.length == length) {

			return imageIds;
		}
		int resourceId;
		String imageName;
		imageIds = new int[length];
		imageNames = new String[length];
		for (int i = 0; i < length; i++) {
			try {
				if (i < index) {
					// Turns an entry into a field name by stripping brackets, lower-casing and
					// prefixing, e.g. "[Abc]" becomes "emoji_abc". The static field of that name
					// on R.drawable is then read with get(null) and parsed back to an int.
					imageName = ChatEmoj.mThumbIds1[i].replace("[", "")
							.replace("]", "");
					imageName = imageName.toLowerCase();
					imageName = "emoji_" + imageName;
					resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField(imageName).get(null).toString());
					imageIds[i] = resourceId;
					imageNames[i] = imageName;
				}
				else if (i >= index && i < index * 2 + 1) {
					imageName = ChatEmoj.mThumbIds2[i-index].replace("[", "")
							.replace("]", "");
					imageName = imageName.toLowerCase();
					imageName = "emoji_" + imageName;
					resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField(imageName).get(null).toString());
					imageIds[i] = resourceId;
					imageNames[i] = imageName;
				}
				else if (i >= index * 2 + 1 && i < length) {
					imageName = ChatEmoj.mThumbIds3[i-(index * 2 + 1)].replace("[", "")
							.replace("]", "");
					imageName = imageName.toLowerCase();
					imageName = "emoji_" + imageName;
					resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField(imageName).get(null).toString());
					imageIds[i] = resourceId;
					imageNames[i] = imageName;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return imageIds;
	}

	/**
	 * Runs getChannelData off the UI thread and then hands control to setUpView on the UI thread.
	 */
	class UpDataAsy extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0) {
			channels = getChannelData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setUpView();
		}
	}
}
