package cn.velnonia.workgroup;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.AlbumViewAdapter;
import cn.velnonia.data.infos.InsidePage;

import java.util.ArrayList;

/**
 * The album: the device's pictures, newest first, to tick up to "totalSize" of them (extra, 9 when
 * not given; extra "selected" the pages ticked before). Each ticked picture becomes a page "第N页";
 * "确定" hands the pages back in the result's "selected".
 */
public class GetAlbumActivity extends RtxBaseActivity {

    ArrayList<InsidePage> mSelectedPhotos;
    int totalSize;
    TextView rightTv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_get_album);
        totalSize = getIntent().getIntExtra("totalSize", 9);
        mSelectedPhotos = (ArrayList<InsidePage>) getIntent().getSerializableExtra("selected");
        if (mSelectedPhotos == null) {
            mSelectedPhotos = new ArrayList<InsidePage>();
        }
        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setText("确定(" + mSelectedPhotos.size() + "/" + totalSize + ")");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("selected", mSelectedPhotos));
                finish();
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new GetPhotosTask(this).execute();
    }

    /** Unticks the page of this picture and numbers the others again; false when it was not ticked. */
    boolean removePath(String path) {
        for (int i = 0; i < mSelectedPhotos.size(); i++) {
            if (mSelectedPhotos.get(i).getPagePath().equals(path)) {
                mSelectedPhotos.remove(i);
                for (int j = 0; j < mSelectedPhotos.size(); j++) {
                    mSelectedPhotos.get(j).setPage("第" + (j + 1) + "页");
                }
                rightTv.setText("确定(" + mSelectedPhotos.size() + "/" + totalSize + ")");
                return true;
            }
        }
        return false;
    }

    @Override
    public void processMessage(Message msg) {
    }

    /** Reads the pictures of the device's media store, newest first, into the grid. */
    static class GetPhotosTask extends AsyncTask<Void, Void, ArrayList<String>> {
        final GetAlbumActivity activity;

        GetPhotosTask(GetAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> photos = new ArrayList<String>();
            try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    photos.add(c.getString(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photos;
        }

        @Override
        protected void onPostExecute(ArrayList<String> photos) {
            AlbumViewAdapter adapter = new AlbumViewAdapter(activity, photos, activity.mSelectedPhotos);
            adapter.setOnItemClickListener(new AlbumItemClickListener(this));
            ((GridView) activity.findViewById(R.id.gp_album_grid)).setAdapter(adapter);
        }
    }
}
