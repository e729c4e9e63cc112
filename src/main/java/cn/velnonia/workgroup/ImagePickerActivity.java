package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.velnonia.custom.adapter.GridViewPickerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the folder that holds the newest picture on the device (nine at most, one
 * for a head: extra "from" = "head"). The result's extra "path" holds the chosen paths joined by
 * "###".
 */
public class ImagePickerActivity extends Activity {

    /** "head" while a head picture is picked (GridViewPickerAdapter then keeps one). */
    public static String from;

    private GridViewPickerAdapter adapter;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_image_picker);
        from = getIntent().getStringExtra("from");
        done = (Button) findViewById(R.id.gp_picker_done);
        String dir = newestFolder();
        List<String> names = new ArrayList<>();
        if (dir != null) {
            String[] files = new File(dir).list();
            if (files != null) {
                for (String f : files) {
                    String n = f.toLowerCase();
                    if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) {
                        names.add(f);
                    }
                }
            }
        }
        adapter = new GridViewPickerAdapter(this, names, R.layout.gp_image_picker_item, dir,
                new GridViewPickerAdapter.OnPriceClickListener() {
                    @Override
                    public void onChangeData(int count) {
                        done.setText(count > 0 ? "完成(" + count + ")" : "完成");
                    }
                });
        adapter.clear();
        ((GridView) findViewById(R.id.gp_picker_grid)).setAdapter(adapter);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GridViewPickerAdapter.mSelectedImage.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("path",
                            TextUtils.join("###", GridViewPickerAdapter.mSelectedImage)));
                }
                adapter.clear();
                finish();
            }
        });
    }

    private String newestFolder() {
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (c != null && c.moveToFirst()) {
                return new File(c.getString(0)).getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
