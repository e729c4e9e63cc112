/*
 * Adapts a list of InviteInfo entries into list rows showing creator, group name, kind and size.
 * Rows are recycled with a ViewHolder stored as the view tag, so each view is looked up only once
 * per inflated row. WEBRTC invites are shown as voice meetings with a participant count; every
 * other type is shown as a video live stream with the count hidden.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velnonia.videolive.InviteInfo;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class ItemLvWebRtcAdapter extends BaseAdapter {
	public static class ViewHolder{
		private TextView tvPublisher;
		private TextView tvGroupName;
		private TextView tvType;
		private TextView tvNum;
	}
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Held by reference; getCount and getView read it on every call, so the rows reflect its
	 * contents at the time they are drawn.
	 */
	private ArrayList<InviteInfo> inviteInfos;

	public ItemLvWebRtcAdapter(Context context,ArrayList<InviteInfo> inviteInfos){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.inviteInfos = inviteInfos;
	}
	
	@Override
	public int getCount(){
		return inviteInfos.size();
	}
	@Override
	public Object getItem(int position){
		return inviteInfos.get(position);
	}
	@Override
	public long getItemId(int position){
		// The id is simply the position, so an id does not follow an item when the list changes.
		return position;
	}
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.gp_item_lv_webrtc_conversation, null);
			holder = new ViewHolder();
			holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_groupname);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(inviteInfos.get(position).getType().equals(InviteInfo.TYPE.WEBRTC)){
			holder.tvPublisher.setText("发起人 : " + inviteInfos.get(position).getCreator());
			holder.tvGroupName.setText(inviteInfos.get(position).getGroupName() + "工作圈");
			holder.tvType.setText("语音会议 >");
			// A count of 5 is shown as "5人".
			holder.tvNum.setText(inviteInfos.get(position).getNum()+"人");
			// Set explicitly because a recycled row may have had the count hidden by the other
			// branch.
			holder.tvNum.setVisibility(View.VISIBLE);
		}else{
			holder.tvPublisher.setText("发起人 : " + inviteInfos.get(position).getCreator());
			holder.tvGroupName.setText(inviteInfos.get(position).getGroupName() + "工作圈");
			holder.tvType.setText("视频直播 >");
			// The count view is hidden, but its old text is left in place; the WEBRTC branch
			// rewrites that text before showing the view again.
			holder.tvNum.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
