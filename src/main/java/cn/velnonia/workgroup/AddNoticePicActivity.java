package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.DragGridAdapter;
import cn.velnonia.custom.ui.DragGridView;
import cn.velnonia.data.infos.InsidePage;
import cn.velnonia.tools.HttpUploader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The pages (内页) of a notice: pictures picked in the album (GetAlbumActivity, "totalSize" pages
 * at most, extra, 20 when not given), ordered by dragging, each uploaded to the file service
 * (/chatPic) with its progress on its cell. "完成" returns, in page order, the file ids joined by
 * "|" (result "pics") and the pages (result "pages").
 */
public class AddNoticePicActivity extends RtxBaseActivity {

    private static final String ADD = "gp_addimg";

    PopupWindow mPopupWindow;
    private int totalSize;
    private DragGridView grid;
    private DragGridAdapter adapter;
    private ArrayList<InsidePage> pages = new ArrayList<InsidePage>();
    /** picture path -> file id of its upload */
    private final HashMap<String, String> uploaded = new HashMap<String, String>();
    /** picture paths whose upload is running */
    private final HashSet<String> uploading = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_add_notice_pic);
        totalSize = getIntent().getIntExtra("totalSize", 20);
        pages.add(addCell());
        adapter = new DragGridAdapter(this, pages);
        grid = (DragGridView) findViewById(R.id.gp_notice_pages);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position).getPagePath();
                if (ADD.equals(path)) {
                    showPopup(view);
                } else if (!uploaded.containsKey(path)) {
                    upload(position);
                }
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<InsidePage> done = new ArrayList<InsidePage>();
                StringBuilder ids = new StringBuilder();
                for (InsidePage page : pages) {
                    if (ADD.equals(page.getPagePath())) {
                        continue;
                    }
                    if (!uploaded.containsKey(page.getPagePath())) {
                        makeTextShort("图片未上传完成");
                        return;
                    }
                    done.add(page);
                    ids.append(ids.length() == 0 ? "" : "|").append(uploaded.get(page.getPagePath()));
                }
                setResult(RESULT_OK, new Intent().putExtra("pics", ids.toString()).putExtra("pages", done));
                finish();
            }
        });
    }

    private static InsidePage addCell() {
        InsidePage add = new InsidePage();
        add.setPagePath(ADD);
        add.setPage("");
        return add;
    }

    /** Where the pages come from: the album; a touch outside the choices closes it. */
    private void showPopup(View anchor) {
        View v = View.inflate(this, R.layout.gp_notice_pic_popup, null);
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.setOnTouchListener(new PopupDismissListener(this));
        v.findViewById(R.id.gp_pop_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                ArrayList<InsidePage> selected = new ArrayList<InsidePage>(pages);
                selected.remove(selected.size() - 1);
                startActivityForResult(new Intent(AddNoticePicActivity.this, GetAlbumActivity.class)
                        .putExtra("totalSize", totalSize).putExtra("selected", selected), 1);
            }
        });
        v.findViewById(R.id.gp_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAsDropDown(anchor);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            pages = (ArrayList<InsidePage>) data.getSerializableExtra("selected");
            if (pages.size() < totalSize) {
                pages.add(addCell());
            }
            adapter.addData(pages);
            adapter.notifyDataSetChanged();
            for (int i = 0; i < pages.size(); i++) {
                if (!ADD.equals(pages.get(i).getPagePath()) && !uploaded.containsKey(pages.get(i).getPagePath())) {
                    upload(i);
                }
            }
        }
    }

    private void upload(int position) {
        if (uploading.add(pages.get(position).getPagePath())) {
            new UploadNeiYeTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pages.get(position).getPagePath());
        }
    }

    private int positionOf(String path) {
        for (int i = 0; i < pages.size(); i++) {
            if (path.equals(pages.get(i).getPagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toCell(int what, int position, int progress) {
        Message msg = adapter.mHandler.obtainMessage(what, position, progress, grid);
        adapter.mHandler.sendMessage(msg);
    }

    @Override
    public void processMessage(Message msg) {
    }

    /** Uploads one page's picture (params[0]), its progress shown on its cell. */
    class UploadNeiYeTask extends AsyncTask<String, Integer, String> {
        private final int position;
        private String path;

        UploadNeiYeTask(int position) {
            this.position = position;
        }

        void publishProgress(int percent) {
            super.publishProgress(percent);
        }

        @Override
        protected String doInBackground(String... params) {
            path = params[0];
            try {
                JSONObject r = new JSONObject(new HttpUploader(new UploadProgressListener(this)).uploadPic(
                        GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/chatPic", path))
                        .getJSONObject("uploadFile_response");
                return "success".equals(r.optString("result")) ? r.getString("file_id") : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int p = positionOf(path);
            if (p >= 0) {
                toCell(1, p, values[0]);
            }
        }

        @Override
        protected void onPostExecute(String fileId) {
            uploading.remove(path);
            int p = positionOf(path);
            if (fileId != null) {
                uploaded.put(path, fileId);
            }
            if (p < 0) {
                return;
            }
            toCell(2, p, 0);
            if (fileId != null) {
                toCell(3, p, 0);
            } else {
                // the retry mark: a tap on the cell uploads again
                toCell(4, p, 0);
            }
        }
    }
}
