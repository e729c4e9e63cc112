/*
 * Styles the ShareSDK authorization page title bar. It sets the header background and colours the
 * right button and the title with one color state list, which is read through MelridexContext.cxt.
 */
package com.galnovik.android.melridex.adapter.link;

import android.content.res.ColorStateList;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;

import java.io.PrintStream;

public class LinkAdapter extends AuthorizeAdapter {
	public void onCreate() {
		getTitleLayout().setBackgroundResource(R.drawable.ls_bg_head);
		// MelridexContext.cxt must already hold a context when this page is created.
		getTitleLayout().getBtnRight().setTextColor(MelridexContext.cxt.getResources().getColorStateList(R.color.ls_lw_headbar_title));
        getTitleLayout().getTvTitle().setTextColor(MelridexContext.cxt.getResources().getColorStateList(R.color.ls_lw_headbar_title));

    }

	public void onDestroy() {
		PrintStream out = System.out;
	}

}
