package cn.velnonia.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.velnonia.workgroup.R;

/**
 * The guide's pages: one full picture each, three in all (a tap on the last one enters the app).
 */
public class PageUtil {

    private static final int[] PAGES = {R.drawable.gp_guide_page1, R.drawable.gp_guide_page2,
            R.drawable.gp_guide_page3};

    public static List<View> getPageList(Context context) {
        List<View> pages = new ArrayList<View>();
        for (int page : PAGES) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(page);
            pages.add(view);
        }
        return pages;
    }
}
