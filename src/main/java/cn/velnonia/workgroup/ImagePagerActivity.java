package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The pictures and videos of a chat's files, one a page, from the tapped one on. Extras:
 * "image_urls" (entries "type|address|...", type 2 a picture, 3 a video shown by its thumbnail) and
 * "image_index".
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_image_pager);
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        final TextView indicator = (TextView) findViewById(R.id.gp_pager_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.gp_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                String[] parts = urls[position].split("\\|");
                if (parts.length > 1) {
                    ImageLoader.getInstance().displayImage(parts[1], image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        indicator.setText(urls == null || urls.length == 0 ? "" : (index + 1) + "/" + urls.length);
    }
}
