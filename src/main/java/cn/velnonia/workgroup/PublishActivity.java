package cn.velnonia.workgroup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.GridImageAdapter;
import cn.velnonia.custom.ui.FaceView;
import cn.velnonia.data.infos.Business;
import cn.velnonia.data.infos.InsidePage;
import cn.velnonia.data.trans.ChatEmoj;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.ImageManager2;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.tools.PageView;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Publishing to the friend circle: a text with emoji and up to nine album pictures; "发表" uploads
 * the pictures to the file service (/chatPic) and posts the share (/api/addShare), then returns
 * RESULT_OK to the friend circle.
 */
public class PublishActivity extends RtxBaseActivity {

    private static final String ADD = "gp_camera_default";
    private static final int MAX = 9;

    LinearLayout lin;
    private EditText et;
    private final ArrayList<String> dataList = new ArrayList<String>();
    private GridImageAdapter adapter;
    private final FacePanelHandler handler = new FacePanelHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_publish);
        et = (EditText) findViewById(R.id.gp_publish_text);
        lin = (LinearLayout) findViewById(R.id.gp_publish_face_panel);
        ((FaceView) findViewById(R.id.gp_publish_faceview)).setActfaceItemListener(new FaceItemListener(this));
        dataList.add(ADD);
        adapter = new GridImageAdapter(this, dataList);
        GridView grid = (GridView) findViewById(R.id.gp_publish_pics);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ADD.equals(dataList.get(position))) {
                    ArrayList<InsidePage> selected = new ArrayList<InsidePage>();
                    for (String path : ImageManager2.getIntentArrayList(dataList)) {
                        InsidePage page = new InsidePage();
                        page.setPagePath(path);
                        page.setPage("第" + (selected.size() + 1) + "页");
                        selected.add(page);
                    }
                    startActivityForResult(new Intent(PublishActivity.this, GetAlbumActivity.class)
                            .putExtra("totalSize", MAX).putExtra("selected", selected), 1);
                }
            }
        });
        findViewById(R.id.gp_publish_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the panel shows once the keyboard is down
                KeyBoardUtil.closeKeyboard(et, PublishActivity.this);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        });
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin.setVisibility(View.GONE);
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
                String content = ChatEmoj.FilterHtml(Html.toHtml(et.getText())).replaceAll("<br>", "");
                ArrayList<String> paths = ImageManager2.getIntentArrayList(dataList);
                if ("".equals(content) && paths.isEmpty()) {
                    makeTextShort("请输入分享内容");
                    return;
                }
                v.setEnabled(false);
                new PublishTask(content).execute(paths.toArray(new String[0]));
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            dataList.clear();
            for (InsidePage page : (ArrayList<InsidePage>) data.getSerializableExtra("selected")) {
                dataList.add(page.getPagePath());
            }
            if (dataList.size() < MAX) {
                dataList.add(ADD);
            }
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /** The delete key of the emoji panel: deletes before the cursor. */
    void MsgDel(Business b) {
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /** Puts the emoji in at the cursor under its tag ("[1F600]", as ChatEmoj names it), the form the share is sent in. */
    void faceAdd(Business b) {
        if (b.getName() != null) {
            et.getText().insert(et.getSelectionStart(),
                    Html.fromHtml("<img src='[" + b.getName().replace("emoji_", "").toUpperCase() + "]'/>", new EmojiDrawableGetter(this), null));
        }
    }

    @Override
    public void processMessage(Message msg) {
    }

    /** Uploads the pictures (params), then posts the share with their file ids. */
    class PublishTask extends AsyncTask<String, Void, String> {
        private final String content;

        PublishTask(String content) {
            this.content = content;
        }

        @Override
        protected String doInBackground(String... paths) {
            StringBuilder images = new StringBuilder();
            try {
                for (String path : paths) {
                    JSONObject r = new JSONObject(new HttpUploader(null).uploadPic(
                            GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/chatPic", path))
                            .getJSONObject("uploadFile_response");
                    if (!"success".equals(r.optString("result"))) {
                        return "图片上传失败";
                    }
                    images.append(images.length() == 0 ? "" : "|").append(r.getString("file_id"));
                }
                JSONObject json = new JSONObject(FriendCircleActivity.post("addShare",
                        "content=" + FriendCircleActivity.enc(content) + "&images=" + images));
                return "success".equals(json.optString("result")) ? null : json.optString("reason", "发表失败");
            } catch (Exception e) {
                return "发表失败";
            }
        }

        @Override
        protected void onPostExecute(String failure) {
            if (failure == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                makeTextShort(failure);
                findViewById(R.id.rightTv).setEnabled(true);
            }
        }
    }

    /**
     * Routes taps from the face page: Del_Type items go to MsgDel, and every other type goes to
     * faceAdd.
     */
    private static class FaceItemListener implements PageView.OnFaceItemListener {
        final PublishActivity activity;

        FaceItemListener(PublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void clickItem(Business b) {
            if (b.getType() == Business.Del_Type) {
                activity.MsgDel(b);
            } else
                activity.faceAdd(b);
        }
    }

    /**
     * Resolves an emoji tag such as "[Smile]" to the drawable field "emoji_smile". Brackets are
     * removed anywhere in the name, and the name is lowercased.
     */
    private static class EmojiDrawableGetter implements Html.ImageGetter {
        final PublishActivity activity;

        EmojiDrawableGetter(PublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public Drawable getDrawable(String name) {
            Drawable drawable = null;
            // A null or empty name, or a name with no matching field, returns null.
            if (!(name == null || "".equals(name))) {
                try {
                    name = "emoji_" + name.replace("[", "").replace("]", "").toLowerCase();
                    Class c = Class.forName("cn.velnonia.workgroup.R$drawable");
                    Field field = c.getField(name);
                    // For a static field the argument to getInt is ignored.
                    int i = field.getInt(field);
                    drawable = activity.getResources().getDrawable(i);
                    // Fixed 35x35 bounds, whatever the image's own size.
                    drawable.setBounds(0, 0, 35, 35);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return drawable;
        }

    }

    /**
     * Only what == 1 has an effect (it shows lin); 2 and all other codes do nothing.
     */
    private static class FacePanelHandler extends Handler {
        final PublishActivity activity;

        FacePanelHandler(PublishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    activity.lin.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    break;
            }
        }

    }
}
