/*
 * A two-button selector inflated from the new_my_switch layout. It reuses the myswitch styleable
 * for its labels and the myswitch button ids to find its buttons. checkedBtn starts as the off
 * button's id. A tap on the other button swaps the background and text-colour pair, fires the
 * optional SwitchChangedListener, and then records the new id. setCheckedBtn applies the same
 * styling programmatically without firing the listener. Only the two-argument constructor inflates
 * the layout and assigns offBtn and onBtn, which every other method uses.
 */
package com.ixlavik.intelligenceportal.view.myswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

public class NewMySwitch extends LinearLayout implements View.OnClickListener {
	Button offBtn;
    Button onBtn;
    int checkedBtn = R.id.myswitch_off_button;
    //充当按钮监听器
    SwitchChangedListener event;
    
    public NewMySwitch(Context context) {
        super(context);
    }
   
    public NewMySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root makes the inflated children direct children of this layout, so
        // findViewById on the returned view finds both buttons.
        View view = inflater.inflate(R.layout.new_my_switch, this);
        offBtn = (Button)view.findViewById(R.id.myswitch_off_button);
        onBtn = (Button)view.findViewById(R.id.myswitch_on_button);
        //监听按钮事件
        offBtn.setOnClickListener(this);
        onBtn.setOnClickListener(this);
        // Attribute 0 becomes the off label and attribute 1 the on label. If either is missing
        // from XML, setText receives null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.myswitch);
        offBtn.setText(typedArray.getString(0));
        onBtn.setText(typedArray.getString(1));
        // The array is released once both strings are read.
        typedArray.recycle();
    }
    public void setOffBtnText(String text){
    	offBtn.setText(text);
    }
    public void setOnBtnText(String text){
    	onBtn.setText(text);
    }
    
    /**
     * 设置按钮状态变化监听器
     * @param event
     */
    public void setOnChangedListener(SwitchChangedListener event) {
        this.event = event;
    }
    
	@Override
	public void onClick(View v) {
		// Tracking happens on every click, whether or not the selection changes.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.myswitch_off_button://RadioButton一样，onClick事件都会被触发，因此要判断
            if (checkedBtn != v.getId()) {//如果点到的不是原来选中的，说明状态变了
            	offBtn.setBackgroundResource(R.drawable.city_fight_rb_left);
            	onBtn.setBackgroundResource(R.drawable.city_fight_rb_right1);
            	offBtn.setTextColor(getResources().getColor(R.color.white));
            	onBtn.setTextColor(getResources().getColor(R.color.color_yellow));
                // At this point checkedBtn still holds the old id, so a listener reading
                // getCheckedBtn sees the state before the tap.
                if (event != null) {
                    event.changed(v);
                }
                checkedBtn = v.getId();
            }
			break;
		case R.id.myswitch_on_button://RadioButton一样，onClick事件都会被触发，因此要判断
            if (checkedBtn != v.getId()) {//如果点到的不是原来选中的，说明状态变了
            	onBtn.setBackgroundResource(R.drawable.city_fight_rb_right);
            	offBtn.setBackgroundResource(R.drawable.city_fight_rb_left1);
            	onBtn.setTextColor(getResources().getColor(R.color.white));
            	offBtn.setTextColor(getResources().getColor(R.color.color_yellow));
                if (event != null) {
                    event.changed(v);
                }
                // The id is recorded only after the restyle and the callback. A second tap on the
                // same button then fails the check above and does nothing.
                checkedBtn = v.getId();
            }
			break;

		default:
			break;
		}
	}
	//获取上次在哪个图标上
	public int getCheckedBtn() {
		return checkedBtn;
	}
    /**
     * The value is stored even when it matches neither button id, in which case no styling is
     * applied. No listener is notified here.
     */
    public void setCheckedBtn(int checkedBtn) {
    	this.checkedBtn = checkedBtn;
    	switch (checkedBtn) {
		case R.id.myswitch_off_button:
			offBtn.setBackgroundResource(R.drawable.city_fight_rb_left);
        	onBtn.setBackgroundResource(R.drawable.city_fight_rb_right1);
        	offBtn.setTextColor(getResources().getColor(R.color.white));
        	onBtn.setTextColor(getResources().getColor(R.color.mecolor));
			break;
		case R.id.myswitch_on_button:
			onBtn.setBackgroundResource(R.drawable.city_fight_rb_right);
        	offBtn.setBackgroundResource(R.drawable.city_fight_rb_left1);
        	onBtn.setTextColor(getResources().getColor(R.color.white));
        	offBtn.setTextColor(getResources().getColor(R.color.mecolor));
			break;

		default:
			break;
		}
	}
}
