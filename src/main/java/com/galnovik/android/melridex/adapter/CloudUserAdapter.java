/*
 * Lists shared users as rows, each showing a user name and a cancel button, on top of an
 * ArrayAdapter built over the list given to the constructor. Every add, insert, remove or clear
 * goes to ArrayAdapter, changes a separate user counter under a lock, and replaces the selection
 * map with an empty one, because stored positions would no longer match the rows. All cancel
 * buttons share one click listener, and each button's tag carries its row position so that
 * listener can tell the rows apart.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.Users;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudUserAdapter extends ArrayAdapter<Users> {

	private List<Users> shareList;
	private final Object mLock = new Object();
	private Context context;

	private LayoutInflater inflater;

	/**
	 * Selection keyed by row position; getSelectedItems reads only keys mapped to true, and every
	 * structural change resets it to empty.
	 */
	private SparseBooleanArray selectedArray;
	private Map<String, Boolean> detailsMap;
	private Boolean isMutilMode = false;
	private boolean hiddenBack = false;
	/**
	 * Index of the expanded row, or -1 for none; it is reset whenever rows can shift under it.
	 */
	private int currentExpandIndex = -1;

	private View.OnClickListener onClickListener;

	public CloudUserAdapter(Context context, List<Users> shareList) {
		super(context, R.layout.ls_share_user_item_of, shareList);
		this.shareList = shareList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectedArray = new SparseBooleanArray(getCount());
	}

	public List<Users> getShareList() {
		return shareList;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setMuliMode(boolean b) {
		this.isMutilMode = b;
	}

	public boolean getIsMuliMode() {
		return isMutilMode;
	}

	/**
	 * Entering multi mode drops the expanded row and the selection; leaving it keeps both, and in
	 * either case the list redraws.
	 */
	public void toggleMutliMode() {
		isMutilMode = !isMutilMode;
		if (isMutilMode) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Walks only the stored keys, not every row, so keys set to false are skipped and results
	 * follow key order.
	 */
	public List<Users> getSelectedItems() {
		List<Users> selectedFiles = new ArrayList<Users>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int index = selectedArray.keyAt(i);
			if (selectedArray.get(index, false)) {
				selectedFiles.add(getItem(index));
			}
		}
		return selectedFiles;
	}

	@Override
	public void add(Users users) {
		super.add(users);
		synchronized (mLock) {
			userCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void clear() {
		userCount = 0;
		selectedArray = new SparseBooleanArray(getCount());
		currentExpandIndex = -1;
		super.clear();
	}

	@Override
	public void remove(Users users) {
		super.remove(users);
		synchronized (mLock) {
			userCount--;
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void add(List<Users> users) {
		for (Users user : users) {
			super.add(user);
			synchronized (mLock) {
				userCount++;
			}
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void remove(List<Users> users) {
		for (Users user : users) {
			super.remove(user);
			synchronized (mLock) {
				userCount--;
			}
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void insert(Users object, int index) {
		// The expanded index is cleared only when it equals the insert index; for example, with
		// row 2 expanded, inserting at 2 pushes that row to 3, so the marker is dropped.
		if (currentExpandIndex == index) {
			currentExpandIndex = -1;
		}
		super.insert(object, index);
		synchronized (mLock) {
			userCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	/**
	 * Counter kept apart from getCount(); add, insert and remove change it by one per item, clear
	 * zeroes it, and setFolderCount overwrites it.
	 */
	private int userCount = 0;

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		Users details = getItem(position);
		ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.ls_share_user_item_of, parent,
					false);
			holder = new ViewHolder();
			rowView.setTag(holder);

			holder.itemUsername = (TextView) rowView
					.findViewById(R.id.item_username);
			// The listener is attached only when a row is first inflated, so setItemClick must run
			// before the list draws.
			holder.cancelShare = (Button) rowView
					.findViewById(R.id.cancelShare);
			// Button 点击事件
			holder.cancelShare.setOnClickListener(onClickListener);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Set again on every call because recycled rows change position; the shared listener reads
		// this tag to find the row.
		holder.cancelShare.setTag(position);

		holder.itemUsername.setText(details.getUserName());

		return rowView;
	}

	public int getFolderCount() {
		return userCount;
	}

	public void setFolderCount(int folderCount) {
		this.userCount = folderCount;
	}

	class ViewHolder {
		TextView itemUsername;
		Button cancelShare;

	}

	public void clearSelected() {
		selectedArray = new SparseBooleanArray(getCount());
	}

	public boolean isHiddenBack() {
		return hiddenBack;
	}

	public void setHiddenBack(boolean hiddenBack) {
		this.hiddenBack = hiddenBack;
	}
}
