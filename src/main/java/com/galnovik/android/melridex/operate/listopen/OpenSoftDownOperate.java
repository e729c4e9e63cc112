/*
 * Chooses how a listed file gets opened based on its name. An office-editable file goes to the
 * edit-tracking operate when the editor package is installed; otherwise the user is offered a
 * download. A PDF that no installed app can open also gets a download offer. The offer is a
 * PopupDialog listing OpenSoft entries through an OpenSoftAdapter. Tapping a download button or a
 * row fires an ACTION_VIEW intent on that entry's URL and closes the dialog. isNeedDown records
 * whether the last open() call showed the offer.
 */
package com.galnovik.android.melridex.operate.listopen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.OpenSoftAdapter;
import com.galnovik.android.melridex.bean.OpenSoft;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class OpenSoftDownOperate extends AbstractListOperate implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	PopupDialog popupDialog;
	OpenSoftAdapter openSoftAdapter;
	boolean isNeedDown = false;
	ListParamsCallback listParamsCallback;
	Details currentDetails;
	Handler handler;

	public OpenSoftDownOperate(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * Wraps the single item so both overloads share one path.
	 */
	public void open(Details details) {
		List<Details> detailsList = new ArrayList<Details>();
		detailsList.add(details);
		open(detailsList);

	}

	/**
	 * Only the first entry decides the outcome and the rest are ignored. A null or empty list
	 * returns before isNeedDown is reset.
	 */
	public void open(List<Details> detailsList) {
		if (detailsList == null || detailsList.size() == 0) {
			return;
		}
		isNeedDown = false;
		// The old adapter is emptied here, and a new one is created only on the branches that show
		// an offer.
		if (openSoftAdapter != null) {
			openSoftAdapter.clear();
		}
		// The office check runs before the PDF check. Names that match neither leave isNeedDown
		// false, and nothing is shown or opened.
		if (FileTypeUtils.checkCanOfficeEdit(detailsList.get(0).getName())) {
			// 如果没有安装wps打开软件那么就展示下载
			CallOtherOpeanFile openOtherUtil = new CallOtherOpeanFile();
			// A null package means the editor is not installed, so the editor's download entry is
			// offered instead.
			if (openOtherUtil.getWpsPackage(cxt) == null) {
				isNeedDown = true;
				openSoftAdapter = new OpenSoftAdapter(cxt);
				openSoftAdapter.setDatas(officeOpenSot());
			} else {
				// 直接用wps打开软件打开office文件
				openWpsSoft(detailsList.get(0));
			}
		} else if (FileTypeUtils.checkIsPdf(detailsList.get(0).getName())) {
			// When an installed app can open the PDF, this method shows nothing, and isNeedDown
			// stays false for the caller to check.
			if (!new CallOtherOpeanFile().canOpenFile(cxt, detailsList.get(0)
					.getName())) {
				isNeedDown = true;
				openSoftAdapter = new OpenSoftAdapter(cxt);
				openSoftAdapter.setDatas(pdfOpenSot());
			}
		}
		if (isNeedDown) {
			openSoftAdapter.setOnClickListener(this);
			popupDialog = new PopupDialog(cxt,
					R.layout.ls_popup_download_tip);
			popupDialog.setAutoHide();
			// The dialog layout must contain a ListView with id openList, because the adapter is
			// attached to it here.
			ListView view = (ListView) popupDialog.findViewById(R.id.openList);
			view.setAdapter(openSoftAdapter);
			openSoftAdapter.notifyDataSetChanged();
			// 显示提示
			popupDialog.show();
		}
	}

	/**
	 * Hands the file to the shared edit-tracking operate so the receivers compare broadcasts
	 * against it. The receivers are registered only once per operate instance.
	 */
	public void openWpsSoft(Details details) {
		if (FileTypeUtils.checkCanOfficeEdit(details.getName())) {

			DialogFactory.getInstance().getWpsOpenOfficeOperate()
					.setWpsDetail(details);
			DialogFactory.getInstance().getWpsOpenOfficeOperate()
					.registerReceiver();
		}
	}

	/**
	 * Returns a one-entry list used as the data for the download offer.
	 */
	public List<OpenSoft> officeOpenSot() {
		List<OpenSoft> opList = new ArrayList<OpenSoft>();
		OpenSoft wpsSot = new OpenSoft();
		wpsSot.setName("WPS Office");
		wpsSot.setImage(R.drawable.ls_wps);
		wpsSot.setDownUrl("http://wdl.cache.ijinshan.com/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk");
		opList.add(wpsSot);
		return opList;
	}

	public List<OpenSoft> pdfOpenSot() {
		List<OpenSoft> opList = new ArrayList<OpenSoft>();
		OpenSoft adobeSot = new OpenSoft();
		adobeSot.setName("Adobe reader");
		adobeSot.setImage(R.drawable.ls_adobe_acrobat_reader);
		adobeSot.setDownUrl("http://m.shouji.360tpcdn.com/131221/13257eea426e50cc27c659b7781f2861/com.adobe.reader_86198.apk");
		opList.add(adobeSot);
		return opList;
	}

	public boolean isNeedDown() {
		return isNeedDown;
	}

	public void setNeedDown(boolean isNeedDown) {
		this.isNeedDown = isNeedDown;
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// Only soft_down views start a download. Their tag must hold the row position as an
		// Integer, or the cast fails. The dialog is closed after any click.
		if (v.getId() == R.id.soft_down) {
			int position = (Integer) v.getTag();
			OpenSoft open = openSoftAdapter.getItem(position);
			Uri uri = Uri.parse(open.getDownUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			cxt.startActivity(intent);
		}
		if (popupDialog != null) {
			popupDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		// Positions at or beyond the adapter's count are ignored, for example a header or footer
		// row.
		if (position >= openSoftAdapter.getCount()) {
			return;
		}
		OpenSoft open = openSoftAdapter.getItem(position);
		Uri uri = Uri.parse(open.getDownUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		cxt.startActivity(intent);
		if (popupDialog != null) {
			popupDialog.dismiss();
		}
	}

	@Override
	public void onResponse(int requestType, Bundle bundle, boolean isSuccess,
			String message, Object result, MelridexServerException exception) {

	}
}
