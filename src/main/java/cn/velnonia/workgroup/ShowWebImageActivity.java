/*
 * Shows a swipeable gallery of images whose URLs arrive in the "imgs" extra. When the network is
 * up, LoadPicThread downloads them one after another on a background thread and posts each bitmap
 * to handler. Handler wraps each bitmap in a DragImageView, appends it to img_views and refreshes
 * the pager adapter, so pages appear in URL order as they load. The waiting indicator is dismissed
 * when the first image message arrives. A layout listener measures the status bar height once and
 * passes the usable screen size to the image view.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import cn.velnonia.custom.adapter.MyPageAdapter;
import cn.velnonia.custom.ui.DragImageView;
import cn.velnonia.tools.NetWorkUtil;

import com.bytedance.applog.tracker.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShowWebImageActivity extends RtxBaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ArrayList<String> imgs;
    private int window_width, window_height;// 窗口宽高
    /**
     * Stays zero until it is measured, and the layout listener uses that zero to measure only
     * once.
     */
    private int state_height;// 状态栏的高度
    private ViewTreeObserver viewTreeObserver;
    private MyPageAdapter adapter;
    /**
     * The list behind the adapter, appended to only by handler on the main thread.
     */
    private ArrayList<View> img_views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_activity_show_web_image);
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);

        WindowManager wm = this.getWindowManager();

        // Full display size in pixels. The status bar height is subtracted from the height later.
        window_width = wm.getDefaultDisplay().getWidth();
        window_height = wm.getDefaultDisplay().getHeight();


        Intent intent = getIntent();
        imgs = intent.getStringArrayListExtra("imgs");
        img_views = new ArrayList<View>();

        try {
            showWaitting();
            // With no network no thread starts, and the pager stays empty.
            if (NetWorkUtil.isNetworkConn(getApplicationContext())) {
                LoadPicThread picThread = new LoadPicThread();
                picThread.start();
            }
        } catch (Exception e) {
            e.toString();
            dismissWaitting();
        }

        // The adapter wraps the same list that handler fills later, so notifyDataSetChanged brings
        // in new pages.
        adapter = new MyPageAdapter(img_views);
        mViewPager.setAdapter(adapter);

    }

    /**
     * Created on the main thread, so handleMessage runs there and may change views and the
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissWaitting();
            final DragImageView img_view = new DragImageView(ShowWebImageActivity.this);
            img_view.setmActivity(ShowWebImageActivity.this);
            // msg.obj is null when the image cannot be fetched or BitmapFactory cannot decode the
            // stream, and the page then gets a null bitmap.
            img_view.setImageBitmap((Bitmap) msg.obj);
            img_views.add(img_view);
            adapter.notifyDataSetChanged();
            viewTreeObserver = img_view.getViewTreeObserver();
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (state_height == 0) {
                                // 获取状况栏高度
                                Rect frame = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                // frame.top is the status bar height. For example, a window 1920
                                // pixels high with top 72 gives the view a height of 1848.
                                state_height = frame.top;
                                img_view.setScreen_H(window_height - state_height);
                                img_view.setScreen_W(window_width);
                            }

                        }
                    });
        }
    };


    public class LoadPicThread extends Thread {
        public Bitmap loadImage(String urlStr) throws Exception {
            URL url = new URL(urlStr);
            Bitmap tmpDrawable = BitmapFactory.decodeStream(
                    (InputStream) url.getContent(), null, null);

            return tmpDrawable;
        }

        @Override
        public void run() {
            // Images load one at a time. An image that fails to load gets a page with a null
            // bitmap, as an undecodable one does, and the later URLs are still loaded.
            for (int i = 0; i < imgs.size(); i++) {
                Bitmap drawable = null;
                try {
                    drawable = loadImage(imgs.get(i));
                } catch (Exception e) {
                    e.toString();
                }
                // Message code 0 carries the bitmap as obj. Messages are handled in the order
                // sent, so pages keep the URL order.
                Message msg = handler.obtainMessage(0, drawable);
                handler.sendMessage(msg);
            }
        }

    }

    @SuppressWarnings("deprecation")
    public static Drawable loadImageFromUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        Drawable d = Drawable.createFromStream((InputStream) url.getContent(),
                "src");
        return d;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back closes the activity, and every key is reported unhandled by returning false.
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tapping the selected page closes the gallery. The listener is set again each time that
        // page is selected.
        img_views.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });
    }

    @Override
    public void processMessage(Message msg) {
    }

}
