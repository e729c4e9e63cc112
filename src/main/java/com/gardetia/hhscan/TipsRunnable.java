/*
 * Posted by the detection worker so the current tip text is shown or updated on the main thread.
 */
package com.gardetia.hhscan;

final class TipsRunnable implements Runnable
{
	
	final BankcardPreviewActivity activity;
	
	TipsRunnable(BankcardPreviewActivity bankcardpreviewactivity)
    {
        super();
        activity = bankcardpreviewactivity;
    }
	
	public final void run()
    {
        activity.addTipsView(activity.commentTipsString);
    }
}
