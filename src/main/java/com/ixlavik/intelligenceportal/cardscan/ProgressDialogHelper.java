/*
 * Builds the upload progress dialog and moves its bar and percentage label. createDialog inflates
 * the layout and keeps its views in fields, so it must run before setProgress. The cancel area
 * does not close the dialog itself; it sends message 10 to the handler given at construction.
 */
package com.ixlavik.intelligenceportal.cardscan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

public final class ProgressDialogHelper {

    private ImageView imgOut;
    private ImageView imgIn;
    private ImageView imgInvisible;
    Handler handler; 
    private Context context;
    private RelativeLayout cancelLayout;
    private TextView percentText;
    private Drawable progressDrawable;
    private double pixelsPerPercent;
    
    public ProgressDialogHelper(Context context,Handler handler){
      this.context = context;
      this.handler = handler;
    }
    
    public final Dialog createDialog(){
      Dialog progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
      // Touches outside the dialog do not dismiss it.
      progressDialog.setCanceledOnTouchOutside(false);
      
      View mView = LayoutInflater.from(context).inflate(R.layout.alertdialog_progress, null);
      
      percentText = (TextView) mView.findViewById(R.id.textNum);
      imgOut = (ImageView) mView.findViewById(R.id.imgOut);
      imgIn = (ImageView) mView.findViewById(R.id.imgIn);
      imgInvisible = (ImageView) mView.findViewById(R.id.imgInvisible);
      cancelLayout = (RelativeLayout) mView.findViewById(R.id.relateCancel);
      
      progressDrawable = context.getResources().getDrawable(R.drawable.progress_round_in);
      percentText.setText("0%");
      
      cancelLayout.setOnClickListener(new View.OnClickListener(){

        @Override
        public final void onClick(View v) {
          Tracker.onClick(v);
          // ImageUploadTask passes its cancelHandler here, which cancels the upload when it sees
          // what 10.
          handler.sendEmptyMessage(10);
        }
        
      });
      
      progressDialog.setContentView(mView);
      return progressDialog;
    }
    
    public final synchronized void setProgress(int percent){
      
      // The bar spans the outer image minus 10 px on each side; for example, a width of 220 gives
      // 2.0 px per percent, so 50 percent makes the inner image 100 px wide.
      pixelsPerPercent = (imgOut.getMeasuredWidth() -20) / (double) 100;
      
      percentText.setText(percent+"%");
      
      imgIn.setPadding(0,0,0,0);

      imgIn.setBackgroundDrawable(progressDrawable);
      
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(pixelsPerPercent*(double)percent), RelativeLayout.LayoutParams.WRAP_CONTENT);
      
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      // This matches the 20 px subtracted above and starts the bar 10 px in.
      params.leftMargin=10;

      imgIn.setLayoutParams(params);
    }
    
}
