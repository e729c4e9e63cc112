/*
 * Shows one row per check-in record, with the person's rounded head, name, check time and summary.
 * A record whose check id is "-1" counts as not submitted: its row shows the gp_no_submit string
 * and hides the time layout. setData only swaps the list, so the caller has to notify the adapter
 * afterwards for the rows to change.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.data.infos.CheckinNotes;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class LogAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<CheckinNotes> logList;
	
	public LogAdapter(Context context,ArrayList<CheckinNotes> logList){
		this.context = context;
		this.logList = logList;
	}
	
	public void setData(ArrayList<CheckinNotes> logList){
		this.logList = logList;
	}
	
	@Override
	public int getCount() {
		return logList.size();
	}

	@Override
	public CheckinNotes getItem(int position) {
		return logList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_log_list_item, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.head);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView logSumm = (TextView) convertView.findViewById(R.id.logSumm);
		LinearLayout timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLinear);
		
		CheckinNotes logItem = getItem(position);
		// The head bitmap is built from the person's head ID and id, then passed through
		// CommonUtil.getRoundedBitmap before it is set.
		Bitmap defaultImg = CommonUtil.createHead(context.getResources(),
				logItem.getCheckPerson().getHeadID(),
				logItem.getCheckPerson().getId());
		head.setImageBitmap(CommonUtil.getRoundedBitmap(defaultImg));
		name.setText(logItem.getCheckPerson().getName());
		time.setText(logItem.getCheckTime());
		// Both branches set the time layout's visibility. A recycled row may come from the other
		// state, and without this it would keep that row's hidden or shown time layout.
		if("-1".equals(logItem.getCheckId())){
			logSumm.setText(context.getResources().getString(R.string.gp_no_submit));
			timeLayout.setVisibility(View.GONE);
		}else{
			logSumm.setText(logItem.getCheckSummary());
			timeLayout.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
