package cn.velnonia.workgroup;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.velnonia.tools.FileUtils;

import java.io.File;

/**
 * Attachment menu. Each position uses its own request code: album 0, camera 1, video 3, location
 * 4. Positions outside 0 to 3 are ignored.
 */
class RtxDeptChatActivity$5 implements AdapterView.OnItemClickListener {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$5(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // Album and camera need external storage; video and location skip this check.
                if (FileUtils.hasSdcard()) {
                    // The directory is created before launching, so the picker or camera has
                    // somewhere to write.
                    rtxDeptChatActivity.createDir();
                    Intent getAlbum = new Intent();
                    getAlbum.setType("image/*");
                    getAlbum.setAction(Intent.ACTION_GET_CONTENT);
                    rtxDeptChatActivity.startActivityForResult(getAlbum, 0);
                } else {
                    Toast.makeText(rtxDeptChatActivity, "未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 1:
                if (FileUtils.hasSdcard()) {
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    rtxDeptChatActivity.createDir();
                    // The name is stored on the activity so the result handler can find the photo
                    // file. Example: "msg_p2g_<millis>_<getMD5Name of "T"+id>.jpeg".
                    rtxDeptChatActivity.send_face = "msg_p2g_" + System.currentTimeMillis() + "_" + rtxDeptChatActivity.md5.getMD5Name("T" + rtxDeptChatActivity.target.getId()) + ".jpeg";
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(FileUtils.SDCardRoot + rtxDeptChatActivity.dirPath
                                    + File.separator + rtxDeptChatActivity.send_face)));
                    rtxDeptChatActivity.startActivityForResult(getImageByCamera, 1);
                } else {
                    Toast.makeText(rtxDeptChatActivity, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                Intent intent = new Intent(rtxDeptChatActivity, RecordVideoActivity.class);
                intent.putExtra("userId", rtxDeptChatActivity.target.getId());
                rtxDeptChatActivity.startActivityForResult(intent, 3);
                break;
            case 3:
                Intent intentLocation = new Intent(rtxDeptChatActivity, LocationDemo.class);
                intentLocation.putExtra("userId", rtxDeptChatActivity.target.getId());
                rtxDeptChatActivity.startActivityForResult(intentLocation, 4);
                break;
        }
    }
}
