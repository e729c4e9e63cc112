/*
 * Expands a share's text on click and starts a GetContent task that fetches its full content for
 * shareText and allContent.
 */
package cn.velnonia.custom.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.velnonia.data.infos.SharesData;
import cn.velnonia.workgroup.R;

import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

class ExpandContentListener implements View.OnClickListener {
	final SharesAdapter adapter;
	final TextView shareText;
	final SharesData sharesData;
	final TextView allContent;

	ExpandContentListener(SharesAdapter adapter, TextView shareText,
			SharesData sharesData, TextView allContent) {
		this.adapter = adapter;
		this.shareText = shareText;
		this.sharesData = sharesData;
		this.allContent = allContent;
	}

	public void onClick(View v) {
		// 0x7fffffff is Integer.MAX_VALUE, which lifts any line limit.
		shareText.setMaxLines(0x7fffffff);
		// The query is built from the text id, so an id of 42 gives
		// "content_id=42&content_type=SHARE".
		String params = (new StringBuilder("content_id=")).append(
				sharesData.getShareTextId()).append("&content_type=SHARE")
				.toString();
		SharesAdapter.GetContent getContent = adapter.new GetContent(
				shareText, allContent);
		// The task receives two strings: the endpoint URL formed from the gp_boc_base resource
		// plus "/BOC/GetContent", then the query.
		String as[] = {
				adapter.activity.getString(R.string.gp_boc_base) + "/BOC/GetContent", params
		};
		if (!(getContent instanceof AsyncTask))
			getContent.execute(as);
		else
			AsyncTaskInstrumentation.execute(
					(AsyncTask) getContent, as);
	}
}
