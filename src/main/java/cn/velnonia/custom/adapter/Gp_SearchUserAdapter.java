/*
 * Feeds a list of user search results into the same row layout as the group search, showing only
 * the user's name and a head image that ImageLoader fetches from the user's head ID.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Gp_SearchUserAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> datas;

	public Gp_SearchUserAdapter(Context context, List<UserInfo> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setData(List<UserInfo> datas) {
		this.datas = datas;
	}

	public List<UserInfo> getData() {
		return datas;
	}
	@Override
	public int getCount() {
		if (datas == null)
			return 0;
		return datas.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_searchsession, null);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView pashView = (TextView) convertView.findViewById(R.id.text2);
		TextView companyView = (TextView) convertView.findViewById(R.id.companygroup);

		companyView.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the space of the second line in the layout while
		// showing nothing there.
		pashView.setVisibility(View.INVISIBLE);
		UserInfo group = getItem(position);
		nameView.setText(group.getName());

		String imageUri = group.getHeadID();

		// The request is bound to iconView, so when a row is recycled the new request supersedes
		// the earlier one for that view.
		ImageLoader.getInstance().displayImage(imageUri, iconView, CommonUtil.UserInfooptions);

		return convertView;
	}

}
