/*
 * Shows one child view per adapter item in a horizontal row, building every view up front instead
 * of recycling them. setListMore wraps a module list in a MoreTopAdapter and passes it to
 * setAdapter. setAdapter swaps the data observer, clears the row, asks the adapter for each item's
 * view and attaches a click handler. That handler logs the click and opens the module named by the
 * item's string. The row is rebuilt only when setAdapter is called again, because the observer's
 * callbacks do nothing.
 */
package com.ixlavik.more.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.more.MoreTopAdapter;

import java.util.List;

public class MoreTopView extends LinearLayout
{

	private BaseAdapter adapter;

	private DataSetObserver dataObserver;

	public MoreTopView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MoreTopView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	public MoreTopView(Context context, @Nullable AttributeSet attrs, int i)
	{
		super(context, attrs, i);
		setOrientation(HORIZONTAL);
	}
	public void setListMore(List<CityMainName> listmore)
	{
		MoreTopAdapter moreadapter =  new MoreTopAdapter(getContext(), listmore);
		// Runs while this.adapter still holds the old adapter, so the old observer is detached
		// from the adapter it was registered on.
		unregisterDataObserver();
		this.adapter = moreadapter;
		for (int i = 0; i < listmore.size(); i++)
		{
			listmore.get(i).getKey();
		}
		setAdapter(adapter);
	}

	public void setAdapter(BaseAdapter adapter)
	{
		unregisterDataObserver();
		// Registered so that the adapter has an observer, but both callbacks are empty and never
		// rebuild the row.
		dataObserver = new DataChangeObserver()
		{
			@Override
			public void onChanged()
			{
			}
			
			@Override
			public void onInvalidated()
			{
			}
		};
		if (adapter != null)
		{
			adapter.registerDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.removeAllViews();
		if (this.adapter != null)
		{
			int totalsize = adapter.getCount(); // 获取适配器里对象数量
			// An empty adapter leaves the row with no children.
			if (totalsize == 0)
			{
				LayoutParams layoutParams = new LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				
			}
			else
			{
				for (int id = 0; id < totalsize; id++)
				{
					
					// No convertView is passed, so every item gets a newly built view.
					final View child = adapter.getView(id, null, this);
					
					// getItem has to return a String or null. That string is the module key passed
					// to the navigator when the view is clicked.
					final String item = (String) adapter.getItem(id);
					child.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Tracker.onClick(v);
							// A null key still logs the click but opens nothing.
							if(item!=null){
								BytedanceInterface.appClick(item);
								// The context is cast to BaseActivity, so this row has to be
								// inside a BaseActivity.
								ModuleNavigator.getInstance().openModule((BaseActivity)getContext(),item,R.id.actionbarLayoutId);
							}
							
						}
					});
					LayoutParams layoutParams= new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every item gets the same left and right margin, so the gap between two
					// neighbouring items is twice this dimension.
					layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.moretop_itempadding);
					layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.moretop_itempadding);
					
					this.addView(child, layoutParams);
					
				}
			}
		}
		this.requestLayout();
	}

	/**
	 * Reads the current adapter field, so it must run before that field is replaced; it always
	 * clears dataObserver afterwards.
	 */
	private void unregisterDataObserver()
	{
		if (this.adapter != null && dataObserver != null)
		{
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		dataObserver = null;
	}
	public class DataChangeObserver extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
		}
		
		@Override
		public void onInvalidated()
		{
			super.onInvalidated();
		}
	}
}
