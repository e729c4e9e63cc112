/*
 * Draws a custom tab strip background: each pass stretches one bitmap over the whole view, paints
 * a divider bitmap at each boundary of an equal split of the width, then lets TabWidget draw its
 * tabs on top. Both bitmaps are decoded from raw resources once per instance, as the fields
 * initialize.
 */
package cn.velnonia.custom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TabWidget;

import java.io.IOException;
import java.io.InputStream;

import cn.velnonia.workgroup.R;

public class MyTabWidget extends TabWidget {

    public MyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Paint paint = new Paint();

    private Bitmap bitmap_bg = decodeRaw(R.drawable.gp_tab_bg);

    private Bitmap bitmap_divider = decodeRaw(R.drawable.gp_tab_divider);

    private Bitmap decodeRaw(int id) {
        InputStream in = getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private RectF rectf = new RectF();

    @Override
    public void onDraw(Canvas canvas) {
        rectf.left = 0;
        rectf.top = 0;
        rectf.right = getWidth();
        rectf.bottom = getHeight();
        canvas.drawBitmap(bitmap_bg, null, rectf, paint);

        for (int i = 1; i < getTabCount(); i++) {
            // Only tabs 1 to N-1 get a divider, so none sits at the outer edges; width 300 with 3
            // tabs gives 300*1/3-1 = 99, a 3-pixel strip from 99 to 102 around the boundary at
            // 100, with top and bottom kept from above.
            int x = getWidth() * i / getTabCount() - 1;
            rectf.left = x;
            rectf.right = x + 3;
            canvas.drawBitmap(bitmap_divider, null, rectf, paint);
        }


        super.onDraw(canvas);
    };

}
