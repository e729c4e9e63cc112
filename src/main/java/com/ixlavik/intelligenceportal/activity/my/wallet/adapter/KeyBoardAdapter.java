/*
 * Supplies the cells of a keypad grid, one per entry of the given KeyUtils list, inflating each
 * from wallet_keyview and styling it by the entry's id. Ids 10 and 11 each get their own
 * background with the text hidden, and only id 10 shows the imgDel icon. Every other id shows its
 * getStr text on the normal key background. WalletPayPopupWindow.showKey installs this adapter on
 * its GridView.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.KeyUtils;
import com.ixlavik.intelligenceportal.utils.ViewFinder;

import java.util.List;

public class KeyBoardAdapter extends BaseAdapter {

	private Context mContext;
	private List<KeyUtils> listKey;

	public KeyBoardAdapter(Context context, List<KeyUtils> list) {
		this.mContext = context;
		this.listKey = list;
	}
	@Override
	public int getCount() {
		return listKey.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		
		// A view is inflated only when the grid has none to recycle; a recycled cell keeps
		// whatever a previous position set on it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wallet_keyview, null);
		}
		// Each branch below sets the background and the visibility of both textKey and imgDel, so
		// a recycled cell that showed the delete icon does not keep it when it is bound to a
		// digit.
		RelativeLayout relate = (RelativeLayout) ViewFinder.findViewCached(convertView,
				R.id.relate);
		TextView textKey = (TextView) ViewFinder.findViewCached(convertView,
				R.id.textKey);
		ImageView imgDel = (ImageView) ViewFinder.findViewCached(convertView, R.id.imgDel);
		
		// id 10 is the delete key, id 11 an empty cell
		if (listKey.get(arg0).getId() == 10) {
			
			relate.setBackgroundResource(R.drawable.selector_keyboard1);
			textKey.setVisibility(View.GONE);
			imgDel.setVisibility(View.VISIBLE);
			
		}else if (listKey.get(arg0).getId() == 11) {
			
			relate.setBackgroundResource(R.drawable.wallet_pay_fang1);
			textKey.setVisibility(View.GONE);
			imgDel.setVisibility(View.GONE);
			
        }else {
        	
        	relate.setBackgroundResource(R.drawable.selector_keyboard);
        	textKey.setText(listKey.get(arg0).getStr());
        	textKey.setVisibility(View.VISIBLE);
    		imgDel.setVisibility(View.GONE);
        }
 		
		return convertView;
	}
    class HoldView{
    	private TextView textKey;
    }
}
