/*
 * Enforces a cap on how many album photos can be picked as inside pages, for the GetPhotosTask
 * that owns it. Each toggle reads and changes the selection list, the totalSize cap and the title
 * text, all on task.activity. When the cap is reached, any tap unchecks the button and goes
 * through removePath. Otherwise a checked tap appends a new InsidePage and refreshes the counter.
 */
package cn.velnonia.workgroup;

import android.widget.ToggleButton;

import cn.velnonia.custom.adapter.AlbumViewAdapter;
import cn.velnonia.data.infos.InsidePage;

class AlbumItemClickListener implements AlbumViewAdapter.OnItemClickListener {

    final GetAlbumActivity.GetPhotosTask task;
    
    AlbumItemClickListener(GetAlbumActivity.GetPhotosTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onItemClick(ToggleButton view, int position,
                    String path, boolean isChecked) {
            // At the cap the button is forced off; the limit toast appears only when removePath
            // returns false.
            if (task.activity.mSelectedPhotos.size() >= task.activity.totalSize) {
                view.setChecked(false);
                if (!task.activity.removePath(path)) {
                    task.activity.makeTextLong("只能选择" + task.activity.totalSize + "张内页");
                }
            } else {
                if (isChecked) {
                    InsidePage mInsidePage = new InsidePage();
                    mInsidePage.setPagePath(path);
                    // The label is 1-based and computed before the add: with 2 photos selected,
                    // the new page becomes "第3页".
                    mInsidePage.setPage("第" + (task.activity.mSelectedPhotos.size() + 1) + "页");
                    task.activity.mSelectedPhotos.add(mInsidePage);                    
                    task.activity.rightTv.setText("确定(" + task.activity.mSelectedPhotos.size() + "/"+ task.activity.totalSize + ")");
                } else {
                    task.activity.removePath(path);
                }
            }
    }
}
