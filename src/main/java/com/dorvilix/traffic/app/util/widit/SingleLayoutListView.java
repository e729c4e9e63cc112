package com.dorvilix.traffic.app.util.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The bus screens' list view.
 */
public class SingleLayoutListView extends ListView {
	public SingleLayoutListView(Context context) {
		super(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
