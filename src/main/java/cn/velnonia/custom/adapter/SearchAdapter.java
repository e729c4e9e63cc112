/*
 * Feeds a list view with search results, each row showing a red bracketed category label followed
 * by the result text in gray. The adapter works on one result list, held by reference: addList
 * refills it, addListToLast appends only results whose ledge id is not yet present, and clear
 * empties it. None of these methods calls notifyDataSetChanged, so refreshing the list view is
 * left to the caller.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velnonia.data.infos.SearchResult;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

/**
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so clear, addList and addListToLast also change the list the
	 * caller passed in or set.
	 */
	private ArrayList<SearchResult> resultList;

	public SearchAdapter(Context context,
			ArrayList<SearchResult> resultList) {
		this.context = context;
		this.resultList = resultList;
	}

	/**
	 * 添加or刷新数据
	 */
	public void addList(ArrayList<SearchResult> newList) {
		// Clears and refills in place rather than reassigning, so every holder of this list object
		// sees the new contents.
		resultList.clear();
		resultList.addAll(newList);
	}

	/**
	 * 添加到列表最后
	 */
	public void addListToLast(ArrayList<SearchResult> newList) {
		ArrayList<SearchResult> tmpList = new ArrayList<SearchResult>();
		// With an empty list there is nothing to compare against, and newList is appended whole.
		if (resultList.size() > 0) {
			for (int i = 0; i < resultList.size(); i++) {
				for (int j = 0; j < newList.size(); j++) {
					if (resultList.get(i).getLedgeId()
							.equals(newList.get(j).getLedgeId())) {
						tmpList.add(newList.get(j));
					}
				}
			}
			// Removes the duplicates from newList itself, so the caller's list shrinks too.
			// Example: existing ids A and B, new ids A and C; the new A is collected and removed,
			// only C is appended, giving A, B, C.
			newList.removeAll(tmpList);
		}
		resultList.addAll(newList);
	}

	public ArrayList<SearchResult> getData() {
		return resultList;
	}

	public void setData(ArrayList<SearchResult> results) {
		// Swaps the reference; later calls change this list, not the previous one.
		this.resultList = results;
	}

	public void clear() {
		resultList.clear();
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position; the passed convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.gp_search_item, null);
		TextView summary = (TextView) convertView.findViewById(R.id.summary);
		// Emptied first because both the label and the content are added with append.
		summary.setText("");
		SearchResult result = getItem(position);
		String tf = "";
		// Types not matched here leave the label empty, so the row shows only the content.
		if (result.getType().equals("INFORM")) { // 通知公告[]
			tf = "[" + context.getResources().getString(R.string.gp_my_notice) + "]";
		} else if (result.getType().equals("NEWS")) {
			tf = "[" + context.getResources().getString(R.string.gp_news) + "]";
		} else if (result.getType().equals("PERFORMANCE")) {
			tf = "[" + context.getResources().getString(R.string.gp_perf) + "]";
		} else if (result.getType().equals("KNOWLEDGE")) {
			tf = "[" + context.getResources().getString(R.string.gp_should_be_aware_of) + "]";
		} else if (result.getType().equals("EXAM")) {
			tf = "[" + context.getResources().getString(R.string.gp_my_examination) + "]";
		}
		// The red span covers the whole label, brackets included.
		SpannableString span1 = new SpannableString(tf);
		span1.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.gp_txt_red)), 0, tf.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary.append(span1);
		String content = result.getLedgeContent();
		SpannableString span2 = new SpannableString(content);
		span2.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.gp_txt_gray)), 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary.append(span2);
		return convertView;
	}
}
