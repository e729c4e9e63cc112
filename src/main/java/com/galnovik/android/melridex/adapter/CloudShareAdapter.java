/*
 * Lists share entries, using one icon for type 2 and another for every other type. Two kinds of
 * per-row state are kept: a multi-select map used in multi mode and a single expanded position
 * used otherwise. The add, remove, insert and clear overrides here also adjust folderCount and
 * rebuild the selection map, so selections are dropped whenever the list changes through them.
 * Rows are recycled through a holder, and each bind clears pressed and selected state on the
 * group's children.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.melridex.client.MelridexAPI;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 我的共享 被共享
 */
public class CloudShareAdapter extends
		ArrayAdapter<MelridexAPI.Shares> {

	class ViewHolder {
		TextView name;
		TextView time;
		TextView fileSize;
		TextView count;
		ImageView pic;
		ImageView cb;
	}

	private Context context;

	private List<MelridexAPI.Shares> shareList;
	private LayoutInflater inflater;

	/**
	 * Guards the folderCount updates in add, remove and insert; clear and setFolderCount write the
	 * count without it.
	 */
	private final Object mLock = new Object();

	/**
	 * In multi mode, row taps toggle selection; otherwise they move the single expanded row.
	 */
	private Boolean isMutilMode = false;

	private boolean hiddenBack = false;

	private View.OnClickListener onClickListener;

	private SparseBooleanArray selectedArray;
	private int currentExpandIndex = -1;
	
	/**
	 * Counts entries added minus entries removed through this class's add, remove and insert; it
	 * is never recomputed from the list.
	 */
	private int folderCount = 0;

	public CloudShareAdapter(Context context,
			List<MelridexAPI.Shares> shares) {
		super(context, R.layout.ls_cloud_file_list_item, shares);
		shareList = shares;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedArray = new SparseBooleanArray(getCount());
	}

	public List<MelridexAPI.Shares> getShareList() {
		return shareList;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setMuliMode(boolean isMutil) {
		isMutilMode = isMutil;
	}

	public boolean getIsMuliMode() {
		return isMutilMode;
	}

	/**
	 * Entering multi mode collapses any expanded row and starts with nothing selected; leaving it
	 * keeps the selection map as it is.
	 */
	public void toggleMutliMode() {
		isMutilMode = !isMutilMode;
		if (isMutilMode) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		}
		notifyDataSetChanged();
	}

	 /**
	  * Multi mode flips the tapped row's selection. Single mode expands the row, or collapses it
	  * if it was already expanded, so at most one row is ever expanded.
	  */
	 public void toggleArrawClicked(int position) {
		 if (isMutilMode) {
			 Boolean flag =
			 selectedArray.get(position,
			 false);
			 selectedArray.put(position,!flag);
		 } else{
			 if(currentExpandIndex == position){
				 currentExpandIndex = -1;
			 }else{
				 currentExpandIndex = position;
			 }
		 }
		 notifyDataSetChanged();
	 }

	/**
	 * Outside multi mode only the redraw happens.
	 */
	public void toggleSelected(int position) {
		if (isMutilMode) {
			Boolean flag = selectedArray.get(position, false);
			selectedArray.put(position, !flag);
		}
		notifyDataSetChanged();
	}

	/**
	 * Writes every position from 0 to getCount()-1, so with 5 rows it stores 5 entries.
	 * Deselecting all keeps those keys with false rather than removing them, and the selection
	 * readers skip them.
	 */
	public void toggleSelectedAll(boolean isSelect) {
		for (int i = 0; i < getCount(); i++) {
			selectedArray.put(i, isSelect);
		}
		notifyDataSetChanged();
	}

	/**
	 * SparseBooleanArray keeps its keys sorted, so positions come out in ascending order; only
	 * keys whose value is true are listed.
	 */
	public List<Integer> getSelectedIndexs() {
		List<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < selectedArray.size(); i++) {
			int index = selectedArray.keyAt(i);
			if (selectedArray.get(index, false)) {
				list.add(index);
			}
		}
		return list;
	}

	/**
	 * Maps each selected position to its entry through getItem.
	 */
	public List<MelridexAPI.Shares> getSelectedItems() {
		List<MelridexAPI.Shares> list = new ArrayList<MelridexAPI.Shares>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int index = selectedArray.keyAt(i);
			if (selectedArray.get(index, false)) {
				list.add(getItem(index));
			}
		}
		return list;
	}

	/**
	 * The map is rebuilt after the super call, so its capacity reflects the new count; earlier
	 * selections are dropped.
	 */
	public void add(MelridexAPI.Shares shares) {
		super.add(shares);
		synchronized (mLock) {
			folderCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}


	public void clear() {
		folderCount = 0;
		selectedArray = new SparseBooleanArray(getCount());
		currentExpandIndex = -1;
		super.clear();
	}

	public void remove(MelridexAPI.Shares shares) {
		super.remove(shares);
		synchronized (mLock) {
			folderCount--;
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	/**
	 * Adds and counts each entry in turn, then rebuilds the selection map once.
	 */
	public void add(List<MelridexAPI.Shares> share) {
		for (MelridexAPI.Shares s : share) {
			super.add(s);
			synchronized (mLock) {
				folderCount++;
			}
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void remove(List<MelridexAPI.Shares> share) {
		for (MelridexAPI.Shares s : share) {
			super.remove(s);
			synchronized (mLock) {
				folderCount--;
			}
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}


	/**
	 * An expanded row at the insertion point is collapsed before the new entry is inserted there.
	 */
	public void insert(MelridexAPI.Shares object, int i) {
		if (currentExpandIndex == i) {
			currentExpandIndex = -1;
		}
		super.insert(object, i);
		synchronized (mLock) {
			folderCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		MelridexAPI.Shares mFile = getItem(position);
		// Selection is keyed by list position; this flag drives the check image below.
		Boolean flag = selectedArray.get(position, false);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ls_share_list_item, group,
					false);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.cb = (ImageView) convertView.findViewById(R.id.imgListPhoto);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.tvListFileSize);
			holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
			holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
			holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
			holder.count = (TextView) convertView.findViewById(R.id.tvShareCount);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The back view's visibility is set on every bind so that a recycled row follows the
		// current hiddenBack value.
		if (hiddenBack) {
			convertView.findViewById(R.id.lw_list_item_cloud_back)
					.setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.lw_list_item_cloud_back)
					.setVisibility(View.VISIBLE);
		}

		// Rows of the swipe list are passed, with their position, to the internal list's recycle
		// hook.
		if (group instanceof PullToRefreshSwipeListView.InternalListView) {
			((PullToRefreshSwipeListView.InternalListView) group).recycle(convertView, position);
		}

		// Clears pressed and selected state on every child of the group at each bind.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).isPressed()) {
				PrintStream err = System.err;
				new StringBuilder("pressed at p=").append(position)
						.append("i = ").append(i);
			}
			group.getChildAt(i).setPressed(false);
			group.getChildAt(i).setSelected(false);
		}
		if (mFile.type == 2) {
			holder.pic.setImageResource(R.drawable.ls_ic_w_share);
		} else {
			holder.pic.setImageResource(R.drawable.ls_ic_w_beshare);
		}
		holder.name.setText(mFile.path);
		holder.time.setText(mFile.time);
		holder.count.setText("" + mFile.count);
		// The check image's selected state shows whether this row is picked.
		holder.cb.setSelected(flag);
		return convertView;
	}


	public int getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(int mFolderCount) {
		this.folderCount = mFolderCount;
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
