/*
 * Pages through a given list of GridViews, one per page. Each GridView is both the page view and
 * the page key, so it is added to the container when instantiated, removed when destroyed, and
 * matched by identity.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter{

	private List<GridView> GridViewArry;

	public MyViewPagerAdapter(Context context, List<GridView> totalSmileList) {
		super();
		GridViewArry = totalSmileList;
	}

	@Override
	public int getCount() {
		return GridViewArry.size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(GridViewArry.get(position));
		return GridViewArry.get(position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(GridViewArry.get(position));
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the very GridView it added.
		return view == object;
	}	
	
}
