/*
 * Lists the device's media folders in a two-column grid built from a MediaStore query, then either
 * opens one folder in GridViewActivity or lets the user select whole folders. The "flag" extra
 * decides whether video or images are queried, which adapter is used, whether the selection
 * buttons appear (2010, 2011) and whether files are filtered against a stored backup list (2012,
 * 2013). getAlbumsInfo groups the cursor rows into buckets of "id::path" strings, and
 * getThumbnailsPhotosInfo turns each bucket into a ThumbnailFolder in bitmaps, which the adapter
 * shows by position. A result from GridViewActivity is passed straight back to the caller, while a
 * direct selection returns folder paths. initHandler must run before init, because init hands
 * mHandler to the adapter.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.PhotoFolderAdapter;
import com.galnovik.android.melridex.adapter.ThumbnailFolderAdapter;
import com.galnovik.android.melridex.adapter.VideoFolderAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 显示上传页面视频选择相册目录页面
 * 
 */
public class GridViewFolderActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ThumbnailFolderAdapter imageAdapter;
    private int flag;
    
    private LinkedList<ThumbnailFolder> bitmaps = null;
    private String selectList[];
    
    Handler mHandler;
    private Button allBtn;
    private Button uploadBtn;
    MyApplication mApplication;
    private Integer imgcount=0;

    public Integer getImgcount() {
        return imgcount;
    }
    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_media_browser_view);
        Utils.setStatusBarColor(this,R.color.ls_lw_title_bg_color);

        Test.statusBarLightMode(this);
        HeadBar headBar = (HeadBar) this.findViewById(R.id.lw_headbar);
        Intent intent=getIntent();
        // This local only picks the title; init reads the same extra into the field.
        Integer flag= intent.getIntExtra("flag", 2001);
        if(flag==2001){
            // Flags 2001, 2002, 2010 and 2011 each get a fixed title; any other flag keeps the
            // layout's title.
            headBar.getCenterTitleView().setText("\u9009\u62e9\u9700\u8981\u5907\u4efd\u7684\u76f8\u518c");
        }else if(flag==2002){
            headBar.getCenterTitleView().setText("\u9009\u62e9\u9700\u8981\u5907\u4efd\u7684\u89c6\u9891");
        }else if(flag==2010){
            headBar.getCenterTitleView().setText("\u9009\u62e9\u81ea\u52a8\u5907\u4efd\u7684\u76f8\u518c");
        }else if(flag==2011){
            headBar.getCenterTitleView().setText("\u9009\u62e9\u81ea\u52a8\u5907\u4efd\u7684\u89c6\u9891");
        }
        
        initHandler();
        init();
    }
    private void init() {
        mApplication=MelridexContext.application;
        mApplication.setCurActivity(this);
        mApplication.showSuccessIcon();
        Intent it = getIntent();
        flag =it.getIntExtra("flag", 2001);
        // The buttons exist only for flags 2010 and 2011; for other flags they stay null, which is
        // why the handler checks uploadBtn.
        if(flag==2010
                ||flag==2011){
            LinearLayout button = (LinearLayout) findViewById(R.id.btn_view);
            button.setVisibility(View.VISIBLE);
            allBtn = (Button) button.findViewById(R.id.bt_ok);
            allBtn.setOnClickListener(this);
            uploadBtn = (Button) button.findViewById(R.id.bt_cancel);
            uploadBtn.setOnClickListener(this);
        }
        bitmaps = new LinkedList<ThumbnailFolder>();
        String fileNameMetaData = null;
        File root = Environment.getExternalStorageDirectory();
        StringBuilder builder = new StringBuilder();
        builder.append(root).append("/");
        // For 2012 and 2013 the stored backup list is a comma-separated list of folders, for
        // example "/sdcard/DCIM/Camera,/sdcard/Pictures" gives two entries; other flags, or a null
        // result, leave selectList null.
        if(flag==2012){
            fileNameMetaData = ActionDB.getBackUpMeta(this,"album");
        }else if(flag==2013){
            fileNameMetaData = ActionDB.getBackUpMeta(this,"video");
        }
        
        if(fileNameMetaData!=null){
            selectList = fileNameMetaData.split(",");
        }
        // bitmaps is filled here, before the adapter below is built around the same list.
        getThumbnailsPhotosInfo();
        GridView gridPhotos = (GridView) findViewById(R.id.view_photos);
        // Flags 2012, 2010 and 2001 use the photo adapter; every other flag uses the video
        // adapter.
        if(flag==2012||flag==2010
                ||flag==2001){
            imageAdapter = new PhotoFolderAdapter(this, bitmaps,flag,mHandler);
        }else{
            
            imageAdapter = new VideoFolderAdapter(this, bitmaps,flag,mHandler);
        }
        
        gridPhotos.setAdapter(imageAdapter);
        // 选择框的状态发生变化时调用
        gridPhotos.setOnItemClickListener(this);
        gridPhotos.setNumColumns(2);
    }
    @SuppressWarnings("deprecation")
    private void getThumbnailsPhotosInfo() {
        Uri images;
        // Flags 2002, 2013 and 2011 query the video table; all others query images.
        if(flag==2002||flag==2013||flag==2011){
            images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else{
            images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = null;
        HashMap<String, LinkedList<String>> albums = new HashMap<String, LinkedList<String>>();
        try {
            String[] projection = null;
            // A null projection returns all columns, so the column lookups in getAlbumsInfo can
            // find the id, data and bucket columns; the video table uses the same column names as
            // the image constants.
            cursor = getContentResolver().query(images,projection, null, null, null);
            if (cursor != null) {
                albums = getAlbumsInfo(cursor);
            }
        } catch (Exception e) {
            // A failed query is only logged, and albums stays empty, so the grid shows no folders.
            MLog.d(this.getClass().getSimpleName(), "no no_sdcard");
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
        // HashMap order is arbitrary, so apart from the camera folder the folder order can differ
        // between runs.
        for (String key : albums.keySet()) {
            LinkedList<String> alimages = albums.get(key);
            if (alimages == null || alimages.size() <= 0) {
                continue;
            }
            ThumbnailFolder thumbFolder = new ThumbnailFolder();
            // The key "Camera|12345" gives the display name "Camera"; the bucket id after the bar
            // is not shown.
            String[] m = key.split("\\|");
            thumbFolder.displayName = m[0];
            thumbFolder.picturecount = String.valueOf(alimages.size());
            // The folder path comes from the first entry, for example
            // "42::/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
            String data[] = alimages.get(0).split("::");
            String first_path = data[1];
            String fileName = first_path.substring(first_path.lastIndexOf("/") + 1);
            String path = first_path.substring(0, first_path.lastIndexOf("/"));
            thumbFolder.path = path;
            // Four empty icon slots are allocated here; nothing in this method fills them.
            thumbFolder.icon = new Bitmap[4];
            List<String> tag = new ArrayList<String>();
            // tag keeps every "id::path" entry of the folder, and it is sent to GridViewActivity
            // as "data" when the folder is opened.
            for (String data1 : alimages) {
                tag.add(data1);
            }
            thumbFolder.tag = tag;
            // 相机目录排在最前
            String cameraPath=Environment.getExternalStorageDirectory()+File.separator+"dcim/camera";
            // The comparison ignores case, so "DCIM/Camera" matches too; the camera folder is put
            // at the front of the list.
            if(path.toLowerCase().startsWith(cameraPath.toLowerCase())){
                bitmaps.add(0, thumbFolder);
            }else{
                bitmaps.add(thumbFolder);
            }
           
        }
    }
    
    /**
     * For flags 2012 and 2013 a file is kept only if its parent folder equals a selectList entry,
     * ignoring case, and with no list nothing is kept; every other flag keeps every file.
     */
    private boolean chooseBackUpItem(String name){
        if(flag==2012||flag==2013){
            String filePath = PathUtils.getParentPath(name);
            if(selectList!=null){
            for (String m : selectList) {
                if (filePath.equalsIgnoreCase(m)) {
                    return true;
                }
            }
            }
            return false;
        }else{
            return true;
        }
    }
    
    @SuppressWarnings("unused")
    private HashMap<String, LinkedList<String>> getAlbumsInfo(Cursor cursor) {
        HashMap<String, LinkedList<String>> ret = new HashMap<String, LinkedList<String>>();

        if (cursor.moveToFirst()) {
            do {
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int id = cursor.getInt(pathColumn);

                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(dataColumn);
                int bnColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                String bn = cursor.getString(bnColumn);
                int bidColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                String bid = cursor.getString(bidColumn);

                // Rows with no path, or whose file no longer exists on disk, are skipped.
                if (path == null || !(new File(path).exists())) {
                    continue;
                }

                //过滤掉
                if(chooseBackUpItem(path)){
                // The bucket id is part of the key, so two folders with the same display name stay
                // separate.
                String key = bn + "|" + bid;
                if (ret.containsKey(key)) {
                    // Removing the list and putting it back stores the same list object, so the
                    // net effect is just an append.
                    LinkedList<String> ll = ret.remove(key);
                    ll.add(id + "::" + path);
                    ret.put(key, ll);
                } else {
                    LinkedList<String> ll = new LinkedList<String>();
                    ll.add(id + "::" + path);
                    ret.put(key, ll);
                }
                StringBuilder builder = new StringBuilder("keyAlbum:");
                builder.append(key).append("\n\t _id: ").append(id).append(" path:").append(path);
                }
            } while (cursor.moveToNext());

        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Tracker.onItemClick(parent, v, position, id);
        // Outside flags 2010 and 2011 a tap opens the folder's files, and the result comes back in
        // onActivityResult.
        if(flag!=2010
                &&flag!=2011
                ){
            Intent intent = new Intent();
            intent.setClass(this, GridViewActivity.class);
            intent.putExtra("path", bitmaps.get(position).path);
            intent.putExtra("flag",flag);
            List<String> tag=bitmaps.get(position).tag;
            String[] data=tag.toArray(new String[tag.size()]);
            intent.putExtra("data", data);
            startActivityForResult(intent, 0);
        }else{
            // For 2010 and 2011 a tap toggles the folder's selection and updates the button
            // labels.
            imageAdapter.checked(position);
            String text = String.format(this
                    .getString(R.string.ls_upload_multi), imageAdapter
                    .getCheckList().size());
            uploadBtn.setText(text);
            allBtn.setText(this.getString(R.string.ls_upload_invert));
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves this screen open so another folder can be chosen.
        if (resultCode == RESULT_OK) {
            // The child's "data" extra is passed to this activity's caller unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_ok) {
                imageAdapter.invertChecked(imageAdapter.getCount());
                String text = String.format(this.getString(R.string.ls_upload_multi),
                        imageAdapter.getCheckList().size());
                uploadBtn.setText(text);
                allBtn.setText(this.getString(R.string.ls_upload_invert));
        } else if (id == R.id.bt_cancel) {

            List<String> imgs = new ArrayList<String>();
            // Whole folders are returned, so each entry is a folder path such as
            // "/sdcard/DCIM/Camera" and not a file.
            for (int position : imageAdapter.getCheckList().keySet()) {
                ThumbnailFolder data = imageAdapter.getCheckList().get(position);
                imgs.add(data.path);
            }
            Intent intent = new Intent();
            intent.putExtra("data",imgs.toArray(new String[imgs.size()]));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    private void initHandler()
    {
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Only message 0 with a non-empty selection refreshes the labels; with an empty
                // selection the labels are left as they are.
                if(msg.what == 0 && imageAdapter.getCheckList().size() != 0){
                    String text = String.format(GridViewFolderActivity.this.getString(R.string.ls_upload_multi), imageAdapter.getCheckList().size());
                    if(uploadBtn!=null){
                        uploadBtn.setText(text);
                        allBtn.setText(GridViewFolderActivity.this.getString(R.string.ls_upload_invert));
                    }
                }
            }
        };
    }
}
