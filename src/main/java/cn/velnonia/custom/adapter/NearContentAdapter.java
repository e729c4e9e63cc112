/*
 * Lists UserInfo rows, each showing a name and a head image loaded by ImageLoader. Tapping the
 * head starts RtxPersonCardsActivity for that user's ID with request code 1, so the result comes
 * back to the hosting activity's onActivityResult. update swaps the data without notifying the
 * list, so callers refresh it themselves.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxPersonCardsActivity;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearContentAdapter  extends BaseAdapter  {
	 protected Context context;  
     protected List<UserInfo> list;  
     protected LayoutInflater inflater;  
     protected Activity activity;
	public NearContentAdapter(Activity activity,Context context, List<UserInfo> list) {  
		// The inflater comes from the passed context; the activity is kept separately, to launch
		// the person card.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
         this.list = list; 
         this.activity = activity;
     }  
  
     @Override  
     public int getCount() {  
         return list.size();  
     }  
  
     @Override  
     public Object getItem(int i) {  
         return list.get(i);  
     }  
  
     /**
      * Only replaces the reference; rows change once notifyDataSetChanged is called on this
      * adapter.
      */
     public void update(List<UserInfo> list){  
         this.list = list;  
     }  
     
     public List<UserInfo> getData(){
   	  return list;
     }
  
     @Override  
     public long getItemId(int i) {  
         // Every row reports the same ID of 0.
         return 0;  
     }  
  
     @Override  
     public View getView(int i, View view, ViewGroup viewGroup) {  
         if(null == view){  
             // Recycled rows are reused, but their child views are looked up again on each bind.
             view = inflater.inflate(R.layout.gp_contact_list_item_for_troop, null);  
         }  
          
         TextView text1 = (TextView) view.findViewById(R.id.text1);  
         TextView name = (TextView) view.findViewById(R.id.text2);  
         TextView group = (TextView) view.findViewById(R.id.group_type); 
         ImageView icon = (ImageView) view.findViewById(R.id.icon); 
         final UserInfo user = (UserInfo) getItem(i); 
         String headID = user.getHeadID();
 		 ImageLoader.getInstance().displayImage(headID, icon,
 				CommonUtil.Groupoptions);
         text1.setText(user.getName());  
         
         // A new listener is set on every bind and captures this row's user, so a recycled row
         // opens the person it now shows.
         icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clicked) {
				Tracker.onClick(clicked);
				Intent intent =new Intent(activity, RtxPersonCardsActivity.class);
				intent.putExtra("userId",user.getId());
				activity.startActivityForResult(intent, 1);
			}
       	  
         });
         return view;  
     }  
}
