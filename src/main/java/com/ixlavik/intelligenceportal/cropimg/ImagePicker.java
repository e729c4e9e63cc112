/*
 * Starts the image picking flow and decodes the chosen image into a Bitmap. startImagePicker makes
 * sure the image folder exists, then builds a Uri for a fixed output file and hands it to
 * PickPhotoPopup. decodeBitmapFromIntent turns the returned Intent's Uri into a file path, either
 * through a MediaStore query or the Uri's own path. On API 29 and above it swaps that path for a
 * temp file made from the Uri, then decodes the file.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;

public final class ImagePicker {
    /**
     * Fixed output file whose Uri is handed to the picker popup.
     */
    File outputFile = new File(AppFileUtils.jltpsbImage);

    public final void startImagePicker(Activity activity, Fragment fragment, int requestCode) {
        File file = new File(AppFileUtils.registerImageDir); // 创建裁剪照片保存文件夹路径

        if (!file.exists()) { // 文件夹不存在则新建
            file.mkdirs();
        }

        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 设置申请临时权限动态改变问题文件存放路径
            String packageName = IpApplication.getInstance().getPackageName();
            // The authority is the package name plus this suffix, so it must match the provider
            // declared for the app.
            imgUri = FileProvider.getUriForFile(activity, packageName + ".znmhfileprovider", outputFile);
        } else {
            imgUri = Uri.fromFile(outputFile);
        }
PickPhotoPopup photoPopup = new PickPhotoPopup(activity,
                imgUri, "onlyAlbum");
        photoPopup.pickImage(fragment,requestCode);
    }
    /**
     * 解析返回的图片
     */
    @SuppressWarnings("deprecation")
    public static Bitmap decodeBitmapFromIntent(Activity activity, Intent data) {
        Bitmap yuansizebitmap = null;
        try {
            // 创建文件夹
            File file = new File(AppFileUtils.registerImageDir);
            if (!file.exists()) { // 文件夹不存在则新建
                file.mkdirs();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (data != null) {
            Uri uri = data.getData();
            String authority = uri.getAuthority();
            // A Uri with an authority is resolved through the MediaStore DATA column; one without
            // is treated as a plain file path.
            if (!TextUtils.isEmpty(authority)) {
                Cursor cursor = activity.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.Media.DATA }, null,
                        null, null);
                if (null == cursor) {
                    Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    // The empty cursor is closed before returning so it is not left open.
                    cursor.close();
                    Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
                    return null;
                }
                String imgPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                try {
                    // From API 29 the DATA path is replaced by the path returned from
                    // ImageFileUtils.saveUriToTempFile.
                    if (29 <= Build.VERSION.SDK_INT) {
                        // 分区存储下通过Uri获取图片路径
                        imgPath = ImageFileUtils.saveUriToTempFile(uri);
                    }
                    // decodeFile returns null for an unreadable file, and any exception is
                    // swallowed, so the result stays null in both cases.
                    yuansizebitmap = BitmapFactory.decodeFile(imgPath);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                String path = uri.getPath();
                if (29 <= Build.VERSION.SDK_INT) {
                    // 分区存储下通过Uri获取图片路径
                    path = ImageFileUtils.saveUriToTempFile(uri);
                }
                Bitmap bit = BitmapFactory.decodeFile(path);
                // A null bitmap falls through to the final return, where yuansizebitmap is still
                // null.
                if (bit != null) {
                    return bit;
                }

            }
        }
        return yuansizebitmap;
    }
}
