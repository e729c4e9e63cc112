/*
 * Click listener that GuidePageActivity attaches to its third guide page. Its onClick body is
 * empty, so a click there starts nothing.
 */
package cn.velnonia.workgroup;

import android.view.View;

/**
 * 
 * desc        引导页的点击事件
 */
class GuideClickListener implements View.OnClickListener {
    
    final GuidePageActivity activity;
    
    GuideClickListener(GuidePageActivity activity) {
        super();
        this.activity = activity;
        
    }

    @Override
    public void onClick(View v) {
    }
    
}
