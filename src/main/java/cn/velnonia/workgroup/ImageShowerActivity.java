package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one picture full screen; a tap closes it. Extra "imgName": a web address, a local path or
 * the id the module's file service gave the picture.
 */
public class ImageShowerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_image_shower);
        ImageView image = (ImageView) findViewById(R.id.gp_image_shower_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String name = getIntent().getStringExtra("imgName");
        if (name != null && !name.isEmpty()) {
            ImageLoader.getInstance().displayImage(uri(name), image);
        }
    }

    private String uri(String name) {
        if (name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file://")) {
            return name;
        }
        if (name.startsWith("/")) {
            return "file://" + name;
        }
        return getString(R.string.gp_http_base) + "/chatPic?md5=" + name;
    }
}
