/*
 * Plain View whose one addition is changing its layout width at runtime.
 */
package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LineView extends View {
    public LineView(Context context) {
        super(context);
    
    }
    
    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    
    }

    public void setLayoutWidth(int width){
        // getLayoutParams is null until the view has a parent, so call this only after it is
        // attached; setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams parames=getLayoutParams();
        parames.width=width;
        setLayoutParams(parames);
    }
}
