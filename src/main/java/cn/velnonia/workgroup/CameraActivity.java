package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Takes a photo or a short video for a chat. A photo comes back as extra "picture" (its path); a
 * video, recorded by RecordVideoActivity, comes back with result code 9 and its extras
 * "pictureName" (thumbnail) and "videoName".
 */
public class CameraActivity extends Activity {

    private static final int PHOTO = 1;
    private static final int VIDEO = 2;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_camera);
        findViewById(R.id.gp_camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = getExternalFilesDir("photo");
                dir.mkdirs();
                photo = new File(dir, System.currentTimeMillis() + ".jpg");
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                try {
                    startActivityForResult(capture, PHOTO);
                } catch (Exception e) {
                    Toast.makeText(CameraActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.gp_camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CameraActivity.this, RecordVideoActivity.class), VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PHOTO && photo != null && photo.exists()) {
            setResult(RESULT_OK, new Intent().putExtra("picture", photo.getAbsolutePath()));
            finish();
        } else if (requestCode == VIDEO && data != null) {
            setResult(9, data);
            finish();
        }
    }
}
