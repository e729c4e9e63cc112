package com.ixlavik.intelligenceportal.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

//注册成功之后的提示对话框，3秒后自动关闭
public final class RegisterSuccessDialog extends Dialog{
	private final Context context;
	public RegisterSuccessDialog(final Context context) {
		super(context);
		this.context=context;
	}
	public void showTips(final String tips, final String title, final String content, final boolean bl){
		final Dialog dialog_mark = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog_mark.setCanceledOnTouchOutside(false);//屏蔽外面
		final View view_mark = LayoutInflater.from(context).inflate(R.layout.register_success_login, null);
		dialog_mark.setContentView(view_mark);    
		
		final TextView text_tips=(TextView) view_mark.findViewById(R.id.text_tips);
		final TextView text_title=(TextView) view_mark.findViewById(R.id.text_title);
		final TextView text_content=(TextView) view_mark.findViewById(R.id.text_content);
		
		text_tips.setText(tips);
		text_title.setText(title);
		
		if(bl){
			text_content.setVisibility(View.VISIBLE);
			text_content.setText(content);
		}else{
			text_content.setVisibility(View.GONE);
		}
		
		
		
		
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	dialog_mark.dismiss();
            }
      }, 3000);
       
		dialog_mark.show();
	}
	
	
}
