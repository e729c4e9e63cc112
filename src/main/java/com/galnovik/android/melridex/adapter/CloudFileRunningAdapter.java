/*
 * Renders the rows of a cloud transfer list. Entries whose message equals one of four transport
 * strings become plain section headers. Every other entry becomes a file row built from the layout
 * given to the constructor, and the download and upload layouts take different binding branches.
 * At most one row can be expanded to show an action strip; currentExpandIndex records which one,
 * and each bind reads it. Rows being transferred get a progress ring and a pause or play button,
 * and updateItemView and pause patch the visible child view in place through the attached ListView
 * instead of redrawing the list.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.NumberUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CloudFileRunningAdapter extends ArrayAdapter<Details> {

	/**
	 * Cached child views of a file row. createViewHolder stores it as the row's tag, and
	 * setHolderData and updateItemView read it back from there.
	 */
	class ViewHolder {
		CheckBox arraw;
		TextView fileSize;
		ViewGroup moreContainer;
		ViewGroup moreContainerInner;
		TextView name;
		ImageView pic;
		TextView time;
		RelativeLayout btnProRelay;
		ImageView btnPause;
		CircleProgressBar progress;
	}

	/**
	 * Holder for a section header row; getView always inflates a fresh header view rather than
	 * reusing convertView.
	 */
	static class ViewHolderTag {
		TextView name;
	}

	private Context context;

	/**
	 * -1 means no row is expanded; otherwise it is the list position whose action strip is
	 * visible.
	 */
	private int currentExpandIndex = -1;
	private List<Details> files;
	private LayoutInflater inflater;

	private SparseBooleanArray selectedArray;

	private int resource;

	private List<String> filesTags;

	/**
	 * First child of the inner action strip of the row most recently bound. setHolderData sets it,
	 * and the download and upload builders read it straight afterwards for the same row, so that
	 * order of calls must hold.
	 */
	private View openBtn;

	private View.OnClickListener onClickListener;

	/**
	 * Needed by updateItemView and pause to reach on-screen children; both do nothing until it is
	 * set.
	 */
	private ListView listView;

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public CloudFileRunningAdapter(Context context, int resource,
			List<Details> melridexFiles) {
		super(context, resource, melridexFiles);
		this.context = context;
		this.resource = resource;
		files = melridexFiles;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedArray = new SparseBooleanArray(getCount());
	}

	public List<Details> getAdapterList() {
		return files;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void closeExpandSelected() {
		currentExpandIndex = -1;
	}

	/**
	 * Tapping the expanded row again collapses it and clears the selection map. Tapping any other
	 * row moves the expansion there, which collapses the old row because only one index is stored.
	 * The list is redrawn in both cases.
	 */
	public void toggleSelected(int position) {
		if (currentExpandIndex == position) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		} else {
			currentExpandIndex = position;
		}
		notifyDataSetChanged();
	}

	public List<Integer> getSelectedIndexs() {
		List<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < selectedArray.size(); i++) {
			int index = selectedArray.keyAt(i);
			boolean result = selectedArray.get(index, false);
			if (result) {
				list.add(i);
			}
		}
		return list;
	}

	/**
	 * Linear search by path. When nothing matches, the result is files.size(), one past the last
	 * row: with three entries and no match it returns 3, so callers must compare against the size.
	 */
	public int getItemRow(String path) {
		int row = 0;
		for (Details d : files) {
			if (path.equals(d.getPath())) {
				return row;
			}
			row++;
		}
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Details mFile = files.get(position);
		setNotifyOnChange(true);

		// A null entry yields the offered recycled view unchanged, which is null when nothing was
		// offered for reuse.
		if (mFile == null) {
			return convertView;
		}

		// Entries whose message is one of the four transport status strings are section headers;
		// they are drawn with their own layout and convertView is ignored.
		if (context.getString(R.string.ls_transport_downloading).equals(
				mFile.getMsg())
				|| context.getString(R.string.ls_transport_downloaded).equals(
						mFile.getMsg())
				|| context.getString(R.string.ls_transport_uploading).equals(
						mFile.getMsg())
				|| context.getString(R.string.ls_transport_uploaded).equals(
						mFile.getMsg())) {
			return createTagsViewHolder(mFile.getMsg());
		}

		// convertView is reused only when its id equals the layout resource id; otherwise a fresh
		// row is inflated and its holder attached.
		View view = createViewHolder(convertView);

		// Only the two transfer layouts get data bound; any other layout returns with just the
		// holder set up.
		if (resource == com.galnovik.android.melridex.R.layout.ls_list_cloud_download_item) {

			return createDonwloadView(view, mFile, position);
		}
		if (resource == com.galnovik.android.melridex.R.layout.ls_list_cloud_upload_item) {
			return createUploadView(view, mFile, position);
		}
		return view;
	}

	private View createTagsViewHolder(String msg) {
		View view = inflater.inflate(R.layout.ls_group_list_item_tag, null);
		ViewHolderTag holder = new ViewHolderTag();
		holder.name = (TextView) view.findViewById(R.id.tvListTitle);
		holder.name.setText(msg);
		view.setTag(holder);
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		if (files.size() == position) {
			PrintStream out = System.out;
		}
		Details mFile = files.get(position);
		// Header entries are reported as disabled, so the ListView does not treat them as
		// clickable rows.
		if (context.getString(R.string.ls_transport_downloading).equals(
				mFile.getMsg())
				|| context.getString(R.string.ls_transport_downloaded).equals(
						mFile.getMsg())
				|| context.getString(R.string.ls_transport_uploading).equals(
						mFile.getMsg())
				|| context.getString(R.string.ls_transport_uploaded).equals(
						mFile.getMsg())) {
			return false;
		}
		return super.isEnabled(position);
	}

	private View createViewHolder(View view) {
		ViewHolder holder;
		// On reuse the existing holder stays as the view's tag, and setHolderData reads it from
		// there.
		if (view != null && view.getId() == this.resource) {
			view.getTag();
		} else {
			view = inflater.inflate(this.resource, null);
			holder = new ViewHolder();
			holder.arraw = (CheckBox) view.findViewById(R.id.cbListArraw);
			holder.fileSize = (TextView) view.findViewById(R.id.tvListFileSize);
			holder.moreContainer = (ViewGroup) view
					.findViewById(R.id.llListMore);

			holder.moreContainerInner = (ViewGroup) view
					.findViewById(R.id.llListMoreInner);
			holder.name = (TextView) view.findViewById(R.id.tvListTitle);
			holder.pic = (ImageView) view.findViewById(R.id.imgListPic);
			holder.time = (TextView) view.findViewById(R.id.tvListTime);
			holder.btnProRelay = (RelativeLayout) view
					.findViewById(R.id.rlCircleProgress);
			holder.btnPause = (ImageView) view.findViewById(R.id.btnPause);
			holder.progress = (CircleProgressBar) view
					.findViewById(R.id.circleProgressbar);

			holder.fileSize.setVisibility(View.VISIBLE);

			view.setTag(holder);

			// The arrow checkbox shares the item click listener; setHolderData later tags it with
			// the row position so the listener can tell rows apart.
			holder.arraw.setOnClickListener(this.onClickListener);

		}
		return view;
	}

	private ViewHolder setHolderData(View convertView, Details mFile, int index) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		int index2 = index;
		// Only the expanded row shows its action strip. Each action child is tagged with the row
		// position and given the shared listener, so one listener serves every row and every
		// action.
		if (currentExpandIndex == index2) {
			holder.moreContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.moreContainerInner.getChildCount(); i++) {
				View view = holder.moreContainerInner.getChildAt(i);
				view.setTag(index2);
				view.setOnClickListener(onClickListener);
			}

		} else {
			holder.moreContainer.setVisibility(View.GONE);
		}
		// The first action child is hidden for every row here; the layout-specific builders show
		// it again only for successful transfers.
		openBtn = holder.moreContainerInner.getChildAt(0);
		openBtn.setVisibility(View.GONE);
		holder.name.setText(mFile.getName());
		holder.btnProRelay.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		// Arrow, progress and pause controls start hidden so that a recycled view does not carry
		// over the previous row's state.
		holder.arraw.setVisibility(View.GONE);

		getImage(holder, mFile);
		// Running entries and entries with status 6 or 7 switch the row into progress mode.
		if (mFile.isRunning() || mFile.getStatus() == 6 || mFile.getStatus() == 7) {// 进度
			showProgress(holder, mFile, index2);
		}

		holder.arraw.setTag(index);
		return holder;
	}

	private View createDonwloadView(View convertView, Details mFile,
			int position) {
		ViewHolder holder = setHolderData(convertView, mFile, position);
		int position2 = position;
		// A negative status or a status of 6 or 7 returns the row exactly as setHolderData left
		// it, skipping the size, date and arrow setup below.
		if (mFile.getStatus() < 0 || mFile.getStatus() == 6
				|| mFile.getStatus() == 7) {
			return convertView;
		}

		// Decides whether the expand arrow appears; the back-to-parent entry has none.
		boolean show = true;
		// Folders show a fixed folder label in the size slot and no date.
		if ("bt_folder".equals(mFile.getIcon())) {// 文件夹
			holder.fileSize.setText(context.getResources().getString(
					R.string.ls_normal_folder));
			holder.time.setText("");
		} else if ("back_up_level".equals(mFile.getIcon())) {
			// 返回 上一级别
			holder.time.setText("");
			holder.fileSize.setText("");
			show = false;
		} else {// 文件
			if (-2 == mFile.getStatus()) {
				holder.time.setText(context
						.getString(R.string.ls_transport_download_wait));
				holder.fileSize.setText(Utils.getSize(mFile.getSize()));
			} else {
				// Only completed files show the open action, the modification date and the size;
				// otherwise this branch writes neither text view.
				if (mFile.hasSuccess()) {
					openBtn.setVisibility(View.VISIBLE);
					holder.time.setText(Utils.toDate(mFile.getModifyTime()) + "");
					holder.fileSize.setText(Utils.getSize(mFile.getSize()));
				}
			}
		}

		if (show) {
			holder.arraw.setVisibility(View.VISIBLE);
			// The arrow is checked when the row is collapsed and unchecked when it is expanded.
			holder.arraw.setChecked(currentExpandIndex != position2);
		}
		return convertView;
	}

	private View createUploadView(View convertView, Details file, int position) {
		ViewHolder holder = setHolderData(convertView, file, position);
		if (file.getStatus() < 0 || file.getStatus() == 6 || file.getStatus() == 7) {
			return convertView;
		}

		holder.arraw.setVisibility(View.VISIBLE);
		holder.arraw.setChecked(currentExpandIndex != position);

		// A finished upload shows the open action, date and size, the same as the download view.
		if (file.hasSuccess()) {
			openBtn.setVisibility(View.VISIBLE);
			holder.time.setText(Utils.toDate(file.getModifyTime()) + "");
			holder.fileSize.setText(Utils.getSize(file.getSize()));
		} else if (-1 == file.getStatus()) {// 在队列中
			holder.time.setText(context
					.getString(R.string.ls_transport_upload_wait));
			holder.fileSize.setText(Utils.getSize(file.getSize()));
		}
		return convertView;
	}

	/**
	 * Puts a row into progress mode. The arrow is hidden, the progress ring and the pause/play
	 * control are shown, and the control is tagged with the row position for the shared click
	 * listener.
	 */
	private void showProgress(ViewHolder holder, Details mFile, int position) {
		holder.arraw.setVisibility(View.GONE);
		holder.time.setText(Utils.toDate(mFile.getModifyTime()) + "");
		holder.fileSize.setText(Utils.getSize(mFile.getSize()));

		holder.progress.setVisibility(View.VISIBLE);// 进度
		holder.btnProRelay.setVisibility(View.VISIBLE);// 暂停,继续

		holder.btnProRelay.setOnClickListener(onClickListener);
		holder.btnProRelay.setTag(position);

		// The button's tag records its state: "1" while it shows play (status 6 or 7, or not
		// running) and "0" while it shows pause. pause() treats "0" as the downloading state.
		if (mFile.getStatus() == 6 || mFile.getStatus() == 7 || !mFile.isRunning()) {// 等待，正在等待中设置为播放按钮
			holder.btnPause.setBackgroundResource(R.drawable.ls_play);
			holder.btnPause.setTag("1");
		} else {// 正在下载中，设置为暂停按钮
			holder.btnPause.setBackgroundResource(R.drawable.ls_pause);
			holder.btnPause.setTag("0");
		}
	}

	private void getImage(ViewHolder holder, Details file) {
		Bitmap bitmap = null;
		// A numeric thumbnail value goes to Utils.getThumbnail together with the icon. Otherwise a
		// thumbnail is built from the local object path, but only when that file exists on disk.
		if (NumberUtils.isNumeric(file.getThumbnail())) {
			bitmap = Utils.getThumbnail(context, file.getThumbnail(),
					file.getIcon());
		} else if (file.getObjectPath() != null) {
			File file2 = new File(file.getObjectPath());
			if (file2.exists()) {
				bitmap = ThumbnailUtil.getImageThumbnail(context,
						context.getContentResolver(), file.getObjectPath());
			}
		}

		// A missing or recycled bitmap falls back to the type icon, because a recycled bitmap
		// cannot be drawn.
		if (bitmap == null || bitmap.isRecycled()) {
			holder.pic.setImageResource(Utils.getDetailsIcon(context, file));
		} else {
			holder.pic.setImageBitmap(bitmap);
		}
	}

	public void updateItemView(int pos) {
		if (listView == null) {
			return;
		}
		// Position 0 is skipped outright.
		if(pos == 0){
			return;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// ListView children are counted from the first visible row, so list position pos maps to
		// child pos - first; with first visible 4 and pos 7 the child is index 2. Rows scrolled
		// off above give a negative index and are skipped, and rows below give a null child.
		int index = pos - firstVisiblePosition;

		if (index >= 0 && files.size() > pos) {
			View view = listView.getChildAt(index);
			if (view == null || view.getTag() == null) {
				return;
			}

			if (view.getId() == R.layout.ls_group_list_item_tag) {
				return;
			}

			Details d = files.get(pos);

			ViewHolder holder = (ViewHolder) view.getTag();
			// A row that is not yet in progress mode is switched into it on its first update.
			if (holder.progress.getVisibility() == View.GONE) {
				showProgress(holder, d, pos);
			}
			holder.progress.setProgress(d.getProgress());
			String fileSize = StringUtils.getSize(d.getSize(), 2, 2);
			// Loaded bytes are size * progress / 100, so progress is read as a percentage: a
			// 2000-byte file at 25 gives 500, which is shown as loaded/total.
			String loadSize = StringUtils.getSize(
					d.getSize() * d.getProgress() / 100L, 2, 2);
			holder.time.setText(loadSize + "/" + fileSize);
			// The size slot is reused to show the transfer speed.
			holder.fileSize.setText(d.getProSpeed() + " KB/S");
		}
	}

	/**
	 * Swaps a visible row between its size text and its pause tip, using the same
	 * position-to-child mapping as updateItemView.
	 */
	public void pause(int pos, Object isPause) {
		if (listView == null) {
			return;
		}
		if (pos == 0) {
			return;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int index = pos - firstVisiblePosition;

		if (index >= 0 && files.size() > pos) {
			View view = listView.getChildAt(index);
			if (view == null || view.getTag() == null) {
				return;
			}

			if (view.getId() == R.layout.ls_group_list_item_tag) {
				return;
			}

			// "0" hides the size and shows the pause tip; any other value, including null,
			// restores the size.
			if ("0".equals(isPause)) {// 正在下载中
				view.findViewById(R.id.tvListFileSize).setVisibility(View.GONE);
				view.findViewById(R.id.pauseTip).setVisibility(View.VISIBLE);
			} else {// 已经暂停
				view.findViewById(R.id.tvListFileSize).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.pauseTip).setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Refills the same list the adapter was built on, so ArrayAdapter sees the new rows. It does
	 * not notify, so the caller must call notifyDataSetChanged afterwards. Passing that same list
	 * in empties it, because the clear runs first.
	 */
	public void setFilesList(List<Details> melridexFile) {

		files.clear();
		files.addAll(melridexFile);
	}

}
