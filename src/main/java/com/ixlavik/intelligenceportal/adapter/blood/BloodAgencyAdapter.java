/*
 * Lists blood stations, filling one row per BloodBankEntity with its name, phone and address. Each
 * row has three tap areas: the phone area requests the call permission and then places a direct
 * call, the location area opens a map-pointer screen with the station's coordinates, and the third
 * opens a matters screen. Rows are recycled through a holder kept in the view tag. The listeners
 * are set again on every bind so that they capture the entity at the current position.
 */
package com.ixlavik.intelligenceportal.adapter.blood;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodAgencyPointerActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodMattersActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.blood.BloodBankEntity;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 功能：血站
 */
public final class BloodAgencyAdapter extends BaseAdapter {

	private final List<BloodBankEntity> entities;
	private final Context context;

	final class AgencyViewHolder {
		TextView agencyNameText;
		TextView telText;
		TextView nameText;
		TextView locationText;
		RelativeLayout telLayout;
		RelativeLayout locationLayout;
		RelativeLayout mattersLayout;
	}

	public BloodAgencyAdapter(Context context, List<BloodBankEntity> list) {
		this.context = context;
		this.entities = list;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers cannot fetch entities through the adapter; getView reads
		// the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AgencyViewHolder holder = null;
		if (convertView == null) {
			holder = new AgencyViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.blood_lack_agency_item, null);
			holder.agencyNameText = (TextView) convertView
					.findViewById(R.id.text_agency_name);
			holder.telText = (TextView) convertView.findViewById(R.id.text_tel);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.text_location);
			holder.telLayout = (RelativeLayout) convertView
					.findViewById(R.id.relate_tel);
			holder.locationLayout = (RelativeLayout) convertView
					.findViewById(R.id.relate_location);
			holder.mattersLayout = (RelativeLayout) convertView
					.findViewById(R.id.relate_matters);
			convertView.setTag(holder);
		} else {
			holder = (AgencyViewHolder) convertView.getTag();
		}

		// Captured as final by the click listeners below; because the listeners are replaced on
		// every bind, a recycled row never acts on a previous position's station.
		final BloodBankEntity entity = entities.get(position);
		holder.agencyNameText.setText(entity.getBloodName());
		holder.telText.setText(entity.getPhone());
		holder.locationText.setText(entity.getLocation());

		holder.telLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click is first handed to Tracker.onClick before the adapter's own handling
				// runs.
				Tracker.onClick(v);
				// 拨打电话前申请拨号权限
				AndPermission.with(context)
						.permission("android.permission.CALL_PHONE")
						.rationale(new Rationale() {
							// The rationale callback shows nothing and lets the request continue
							// at once.
							@Override
							public void showRationale(Context context,
									List<String> permissions,
									final RequestExecutor executor) {
								executor.execute();
							}
						})
						.onGranted(new Action() {
							@Override
							public void onAction(List<String> permissions) {

								// Once the outer request is granted, the same permission is
								// requested a second time, and the call is placed only from this
								// inner grant callback.
								AndPermission.with(context)
										.permission("android.permission.CALL_PHONE")
										.rationale(new Rationale() {
											@Override
											public void showRationale(
													Context context,
													List<String> permissions,
													final RequestExecutor executor) {
												executor.execute();
											}
										})
										.onGranted(new Action() {
											@Override
											public void onAction(
													List<String> permissions) {
												// isCalling is set before the call starts. If
												// starting it throws, the flag is cleared and the
												// user is told.
												try {
													RegisterPrefs.flagB = true;
													// ACTION_CALL starts the call directly instead of
													// opening the dialer, which is why the CALL_PHONE
													// grant is needed; the number is the entity's phone
													// string prefixed with "tel:".
													Intent it = new Intent(
															"android.intent.action.CALL",
															Uri.parse("tel:"
																	+ entity.getPhone()));
													context.startActivity(it);
												} catch (Exception e) {
													e.printStackTrace();
													RegisterPrefs.flagB = false;
													Toast.makeText(context, "无法拨打电话",
															Toast.LENGTH_SHORT).show();
												}
											}
										})
										.onDenied(new Action() {
											@Override
											public void onAction(
													List<String> permissions) {
												AndPermission.hasAlwaysDeniedPermission(context,
														permissions);
												// A denial of the inner request is reported through
												// PermissionHelper with the denied list, while a
												// denial of the outer request only shows a short
												// toast.
												PermissionHelper
														.showDeniedPermissions(
																context,
																permissions);
											}
										}).start();

							}
						}).onDenied(new Action() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(context, "拒绝授权",
										Toast.LENGTH_SHORT).show();
							}
						}).start();
			}
		});
		holder.locationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The pointer screen receives latitude, longitude, address and phone as extras
				// under these exact keys, so the receiving activity must read the same names.
				Intent it = new Intent(context, BloodAgencyPointerActivity.class);
				it.putExtra("latitude", entity.getLatitude());
				it.putExtra("longitude", entity.getLongitude());
				it.putExtra("location", entity.getLocation());
				it.putExtra("phone", entity.getPhone());
				context.startActivity(it);
			}
		});
		holder.mattersLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The matters screen is opened with no extras, so it gets the same input from
				// every row.
				Intent it = new Intent(context, BloodMattersActivity.class);
				context.startActivity(it);
			}
		});

		return convertView;
	}
}
