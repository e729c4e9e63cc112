/*
 * Adapter for a member-picker list: each row shows a member's name, user id, avatar and a
 * checkbox. The checkbox's enabled and checked state come from each SelectWebRtcMember, and the
 * signed-in user's own row gets a different checkbox drawable. Callers flip a row with refresh or
 * swap the data with updateListView. Both then call notifyDataSetChanged so the list redraws. The
 * SectionIndexer methods map the first letter of getSortLetters to the first matching row, for
 * letter-index jumping.
 */
package cn.velnonia.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer
{
	private List<SelectWebRtcMember> list = null;
	private Context mContext;
	/**
	 * Id of the signed-in user, read once in the constructor; getView compares each row's user id
	 * against it.
	 */
	private String selfId;
	/**
	 * Cached list size returned by getCount. It is only refreshed in the constructor and
	 * updateListView, so any change to the list must go through updateListView or the row count
	 * falls out of step.
	 */
	private int sizeoflist;

	public SortAdapter(Context mContext, List<SelectWebRtcMember> list)
	{
		this.mContext = mContext;
		this.list = list;
		selfId= GpApplication.getInstance().selfInfo.getId();
		sizeoflist=list.size();
	}

	public List<SelectWebRtcMember> getList()
	{
		return list;
	}

	/**
	 * Only stored here; nothing in this class reads it.
	 */
	private String groupId;
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SelectWebRtcMember> list)
	{
		this.list = list;
		sizeoflist=list.size();
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return sizeoflist;
	}
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// convertView is a recycled row when non-null. Its ViewHolder from the tag is reused, and
		// every widget is set again below because it still shows the previous member.
		SelectWebRtcMember selectWebRtcMember = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gp_item_lv_select_web_rtc_member, null);

			viewHolder.ll=(LinearLayout)convertView.findViewById(R.id.ll_id_select_webrtc_member);
			viewHolder.tvId=(TextView)convertView.findViewById(R.id.tv_id_lv_select_webrtc_member);
			viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name_lv_select_webrtc_member);
			viewHolder.ivHead=(ImageView)convertView.findViewById(R.id.iv_head_lv_select_webrtc_member);
			viewHolder.cbSelect=(CheckBox)convertView.findViewById(R.id.cb_head_lv_select_webrtc_member);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(list.get(position).getName());
		viewHolder.tvId.setText(list.get(position).getUserId());


		ImageLoader.getInstance().displayImage(list.get(position).getHeadId(), viewHolder.ivHead, CommonUtil.Headoptions);

		// Each state is set in both branches, so a recycled row never keeps the last member's
		// enabled or checked state.
		if (list.get(position).isCheckboxEnable()) {
			viewHolder.cbSelect.setEnabled(true);
		}else {
			viewHolder.cbSelect.setEnabled(false);
		}
		if (list.get(position).isSelected())
		{

			viewHolder.cbSelect.setChecked(true);
		}
		else {

			viewHolder.cbSelect.setChecked(false);
		}

		// The signed-in user's own row gets the gp_checkbox_self drawable; every other row gets
		// the normal one.
		if(list.get(position).getUserId().equals(selfId)){

			viewHolder.cbSelect.setButtonDrawable(R.drawable.gp_checkbox_self);
		}else {

			viewHolder.cbSelect.setButtonDrawable(R.drawable.gp_checkbox);

		}
		return convertView;
	}
	/**
	 * Toggles the selection of the member at index i, then redraws. For example, selected becomes
	 * unselected.
	 */
	public void refresh(final int i)
	{
		if (list.get(i).isSelected())
		{
			list.get(i).setSelected(false);
		}
		else
		{
			list.get(i).setSelected(true);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter as the section number, e.g. "A…"
		// gives 65. Throws if getSortLetters is empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first row whose upper-cased sort letter equals the section
		// code, or -1 when no row matches. For example, section 66 finds the first row starting
		// with "B" or "b".
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	static final class  ViewHolder{
		LinearLayout ll;
		TextView tvId;
		TextView tvName;
		ImageView ivHead;
		CheckBox cbSelect;
	}

}
