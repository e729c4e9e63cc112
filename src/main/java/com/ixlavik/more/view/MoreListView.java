/*
 * A ListView subclass that adds no behaviour; each constructor only forwards to the matching
 * ListView constructor.
 */
package com.ixlavik.more.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MoreListView extends ListView
{

	public MoreListView(Context context)
	{
		super(context);
	}

	public MoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
