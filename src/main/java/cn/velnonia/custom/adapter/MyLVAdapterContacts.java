/*
 * Lays out one pinned-section list with two header rows: position 0 heads the work groups and
 * position groupSize + 1 heads the friends. Groups fill the rows between the two headers and users
 * follow the second one. getCount caches both list sizes, and getItem, getItemViewType and getView
 * map positions through those cached sizes, so getCount must run after any list swap before
 * positions are resolved. Head images for both kinds of row load through one ImageLoader option
 * set, which uses a rounded-corner displayer and the default group head.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.widget.PinnedSectionListView;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MyLVAdapterContacts extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {


	/**
	 * Both sizes are set only in getCount, so until it runs, position mapping treats both lists as
	 * empty.
	 */
	private int groupSize;
	private int userSize;
	private ArrayList<Group> grouplist;
	private ArrayList<UserInfo> userlist;

	// 网络图片加载相关
	private DisplayImageOptions options;

	private Context context;

	public MyLVAdapterContacts(Context context, ArrayList<Group> grouplist,
			ArrayList<UserInfo> userlist) {
		super();
		this.context = context;
		this.grouplist = grouplist;
		this.userlist = userlist;

		// 配置显示Options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gp_grouphead)
				.showImageForEmptyUri(R.drawable.gp_grouphead)
				.showImageOnFail(R.drawable.gp_grouphead)
				.displayer(new RoundedBitmapDisplayer(10))//圆角
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	@Override
	public int getCount() {
		groupSize = grouplist.size();
		userSize = userlist.size();
		// The two extra rows are the headers. With 3 groups and 4 users the list has 9 rows:
		// headers at 0 and 4, groups at 1 to 3 and users at 5 to 8.
		return groupSize + userSize + 2;
	}

	@Override
	public Object getItem(int position) {

		// 第0项为我的工作群的标题
		if (position == 0) {
			// Header positions return null, so callers of getItem must expect null for rows 0 and
			// groupSize + 1. User rows subtract both the group count and the two headers: with 3
			// groups, position 5 gives user index 0.
			return null;
		} else if (position < groupSize + 1) {
			// 1-group.size为工作群列表
			return grouplist.get(position - 1);
		} else if (position == groupSize + 1) {
			// group.size+1 为好友列表的标题
			return null;
		} else {
			// 好友列表
			return userlist.get(position - groupSize - 2);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 这个方法来自定义ListView，PinnedSection重写此方法决定那些Item是Section
	 */

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the two header rows and type 0 every group or user row. Because
		// getViewTypeCount returns 2, the list recycles each kind only into rows of the same kind,
		// which keeps the tag casts in getView valid.
		if (position == 0 || position == groupSize + 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 这个方法来自定义ListView，PinnedSectionListAdapter重写此方法 使项目中的两个分组标题固定在顶端
	 */
	@Override
	public boolean isItemViewTypePinned(int position) {
		return position == 1;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView群聊列表信息
	 * 
	 * @param list
	 */
	public void updateGroupList(ArrayList<Group> list) {
		// Swaps the list without notifying the view; the cached sizes are updated on the next
		// getCount call.
		this.grouplist = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView好友列表信息
	 * 
	 * @param user
	 */
	public void updateUserList(ArrayList<UserInfo> user) {
		this.userlist = user;
	}

	/**
	 * 使用ViewHolder显示联系人列表
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		titleHolder titleViewHolder = null;
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (type == 0) {
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.gp_item_contacts_listview, null);

				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name_contacts);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions up to groupSize are group rows. The head IDs IMAGE_GROUP_DEFAULT and
			// IMAGE_GROUP_FACE become null, so ImageLoader shows the default group head set for an
			// empty URI.
			if (position <= groupSize) {
				//显示群头像
				String url = grouplist.get(position - 1).getHeadID();
				if(url.equals("IMAGE_GROUP_DEFAULT")
						|| url.equals("IMAGE_GROUP_FACE")) {
					url = null;
				}
				ImageLoader.getInstance().displayImage(url, holder.ivHead,
						options, null);
				holder.tvName.setText(grouplist.get(position - 1).getName());
			} else {
				//显示好友头像
				String url =userlist.get(position-2-groupSize).getHeadID();
				ImageLoader.getInstance().displayImage(url, holder.ivHead,
						options, null);
				holder.tvName.setText(userlist.get(position-2-groupSize).getName());
			}
		} else if (type == 1) {

			if (convertView == null) {
				titleViewHolder = new titleHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.gp_item_title_contacts,
						null);

				titleViewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);

				convertView.setTag(titleViewHolder);
			} else {
				titleViewHolder = (titleHolder) convertView.getTag();
			}

			// Position 0 gets the work-circle title. The only other header row, at groupSize + 1,
			// gets the friends title.
			if (position == 0) {
				titleViewHolder.tvTitle.setText("我的工作圈");
			} else {
				titleViewHolder.tvTitle.setText("好友");
			}
		

		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}

	static class titleHolder {
		TextView tvTitle;
	}

}
