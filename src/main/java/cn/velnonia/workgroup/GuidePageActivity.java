/*
 * Feature guide screen: a ViewPager of pages from PageUtil.getPageList with a row of dots that
 * mirrors the current page. onCreate must call initView first, because it sets dotCount and the
 * dot container that initDots needs. setPage then attaches the adapter. onPageSelected recolours
 * the dots and puts a GuideClickListener on the page at index 2. Back leaves the whole app.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyPageAdapter;
import cn.velnonia.tools.PageUtil;

import java.util.List;

/**
 * 
 * desc
 * 功能引导页面
 */
public class GuidePageActivity extends RtxBaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager vp_guide;
    private List<View> pageList;
    /** 设置imageView数量 */
    private int dotCount;
    /** 存放小圆点的容器 */
    private LinearLayout layout_dotView;
    /** 存放小圆点的imageView数组 */
    private ImageView[] imgDots;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_guide_page);
        // initDots reads dotCount and layout_dotView, so this order cannot be swapped.
        initView();
        initDots();
        setPage();
    }
    
    /**
     * initview
     */
    private void initView() {
        layout_dotView = (LinearLayout) findViewById(R.id.layout_dotView);
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        vp_guide.setOnPageChangeListener(this);
        pageList = PageUtil.getPageList(this);
        // One dot per page: three pages give three dots.
        dotCount = pageList.size();
    }
    
    /**
     * 动态添加dot
     */
    private void initDots() {
        imgDots = new ImageView[dotCount];

        // Dot 0 starts white because the pager opens on page 0; every other dot starts gray.
        for (int i = 0; i < dotCount; i++) {
            ImageView imgView_dot = new ImageView(this);
            if (i == 0) {
                imgView_dot.setBackgroundResource(R.drawable.gp_dot_white);
            } else {
                imgView_dot.setBackgroundResource(R.drawable.gp_dot_gray);
            }
            imgDots[i] = imgView_dot;
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // Seven units of margin on each side spaces the dots evenly.
            params.setMargins(7, 0, 7, 0);
            imgView_dot.setLayoutParams(params);
            layout_dotView.addView(imgView_dot);
        }
    }
    
    /**
     * 设置页面显示
     */
    private void setPage(){
        vp_guide.setAdapter(new MyPageAdapter(pageList));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // 设置图片被选中样式
        for (int i = 0; i < dotCount; i++) {
            // For position 1 of 3, dot 1 turns white and dots 0 and 2 turn gray.
            if (i == position) {
                imgDots[i].setBackgroundResource(R.drawable.gp_dot_white);
            } else {
                imgDots[i].setBackgroundResource(R.drawable.gp_dot_gray);
            }
        }
        // 设置点击事件
        if(position==2){
            pageList.get(position).setOnClickListener(new GuideClickListener(this));
        }
    }

    @Override
    public void processMessage(Message msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Stops the network service by intent action, runs the application's exit routine,
            // then ends the process.
            stopService(new Intent("cn.velnonia.service.NetService"));
            GpApplication.getInstance().exit();
            System.exit(0);
        }
        // Other keys return false without calling super.onKeyDown.
        return false;
    }

}
