/*
 * Lists group members with letter section headers and a role label per row. Each member's header
 * letter comes from getfrist, which converts the name's first character through CharacterParser
 * and keeps an uppercase A-Z letter or falls back to "#". getView shows the header only at the
 * first position carrying that letter, found by getPositionForSection, so the list is expected to
 * arrive grouped by letter. updateListView swaps the list and setIsDelMenager toggles the remove
 * icon, and both trigger a redraw.
 */
package cn.velnonia.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Gp_GroupMemberListAdapter extends BaseAdapter implements
		SectionIndexer {

	private LayoutInflater inflater;
	private List<UserInfo> list;
	private Activity mActivity;
	/**
	 * Read only when a row is first inflated, to decide whether its remove icon is shown.
	 */
	private boolean isDelMenager = false;
	private String groupId = "";

	public Gp_GroupMemberListAdapter(Activity mActivity, List<UserInfo> list,
			String groupId) {
		super();
		this.mActivity = mActivity;
		this.list = list;
		this.groupId = groupId;
	}

	public boolean getIsDelMenager() {
		return isDelMenager;
	}

	public void setIsDelMenager(boolean isDelMenager) {
		this.isDelMenager = isDelMenager;
		this.notifyDataSetChanged();
	}

	public void updateListView(List<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserInfo getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The inflater is fetched from the activity each time a new row has to be built.
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gp_items_person_list, null);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.tvLine = (TextView) convertView.findViewById(R.id.line);
			viewHolder.titlerole = (TextView) convertView
					.findViewById(R.id.titlerole);
			viewHolder.tvContent = (LinearLayout) convertView
					.findViewById(R.id.content);
			viewHolder.removeMenager = (ImageView) convertView
					.findViewById(R.id.removeMenager);
			// Visibility of the remove icon is set only here, so rows reused from earlier binds
			// keep their previous state.
			if (isDelMenager) {
				viewHolder.removeMenager.setVisibility(View.VISIBLE);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserInfo bean = list.get(position);
		if (bean != null) {
			int section = getSectionForPosition(position);
			// Example: if positions 0 and 1 both start with "A", position 0 matches and shows the
			// header while position 1 hides it.
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				try {
					if("☆".equals(getfrist(bean.getName()))) {
						viewHolder.tvLetter.setText(getfrist(bean.getName())+"(管理员)");
					}else{
						viewHolder.tvLetter.setText(getfrist(bean.getName()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				viewHolder.tvLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
				viewHolder.tvLine.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(bean.getHeadID(),viewHolder.ivHead,CommonUtil.UserInfooptions);

			 viewHolder.tvTitle.setText(bean.getName());
			// Role "2" wins over "1", and group state is consulted only when neither role matches,
			// so an owner is never labelled inactive.
			if ("2".equals(bean.getRole())) {
				viewHolder.titlerole.setText("群主");
			} else if ("1".equals(bean.getRole())) {
				viewHolder.titlerole.setText("管理员");
			} else if ("2".equals(bean.getGroupState())) {
				// 未激活
				viewHolder.titlerole.setText("未激活");
			} else {
				viewHolder.titlerole.setText("成员");
			}
		}
		return convertView;
	}

	static class ViewHolder {
		// 头像
		ImageView ivHead;
		// 名字
		TextView tvTitle, titlerole;
		// 字母
		TextView tvLetter;
		// 底线
		TextView tvLine;

		ImageView removeMenager;

		LinearLayout tvContent;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		String string = null;
		try {
			string = getfrist(list.get(position).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the first character's code, or '#' when no letter could be derived, so every
		// position has a section.
		return string == null || string.length() == 0 ? '#' : string.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first matching index, or -1 if none. An entry whose
		// letter cannot be derived throws inside the loop and is skipped.
		for (int i = 0; i < getCount(); i++) {
			try {
				String sortStr = getfrist(list.get(i).getName());
				// The letter is uppercased before comparing, and getfrist already returns
				// uppercase, so sections are compared as uppercase codes.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	public String getfrist(String str) throws Exception {
		CharacterParser characterParser=new CharacterParser();
		String result = null;
		// Only the first character of the name is converted; an empty name makes substring throw,
		// which the callers catch.
		String strs = characterParser.getSelling(str.substring(0, 1));
		if (strs != null && !"".equals(strs)) {
			String frist = strs.substring(0, 1).toUpperCase();
			// Keeps only a plain A-Z letter, and anything else, such as a digit, becomes "#". A
			// null or empty conversion leaves the result null.
			if (frist.matches("[A-Z]")) {
				result = frist.toUpperCase();
			} else {
				result = "#";
			}
		}

		return result;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
