/*
 * Shows a two-pane department picker for the hospital chosen in ReservationSelectActivity: the
 * left list holds department types and the right list holds the departments under the highlighted
 * type. Building the view requests the type list for the selected hospital. Results come back by
 * tag to onPostHandle, which fills the left pane and then requests departments for the preselected
 * or first type to fill the right pane. Tapping a type re-requests the right list, and tapping a
 * department reports it to the activity. The activity's popup dialog is shown while a request is
 * pending and dismissed when any response arrives.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationDepartLeftAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationDepartRightAdapter;
import com.ixlavik.intelligenceportal.db.ReservationDataService;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约科室列表
 */
public class ReservationDepListFragment extends BaseFragment {
	private View rootView;
	/**
	 * Sends the tagged requests, built with the base class handler, whose results are dispatched
	 * in onPostHandle.
	 */
	private RequestSender dbManager;
	private List<ReservationDepart> departTypeList;// 科室类型
	private List<ReservationDepart> departList;// 某科室类型下面的科室
	private String hospitalCode;// 选中的医院code
	private ListView listDepType;
	private ListView listDep;
	private ReservationDepartLeftAdapter leftAdapter;
	private ReservationDepartRightAdapter rightAdapter;
	/**
	 * The hosting activity, reached as a singleton; it holds the selected hospital and department
	 * that this fragment reads and overwrites.
	 */
	private ReservationSelectActivity activity;
	private ReservationDataService service;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reservation_departlist, null);
		service = new ReservationDataService(getActivity());
		// initView looks up both lists from rootView, so the inflate must come first.
		initView();
		return rootView;
	}

	public static ReservationDepListFragment newInstance() {
		ReservationDepListFragment fragment = new ReservationDepListFragment();
		return fragment;
	}

	/**
	 * init页面
	 */
	private void initView() {

		listDepType = (ListView) rootView.findViewById(R.id.departtypelist);
		listDep = (ListView) rootView.findViewById(R.id.departlist);
		// Reset so that the first department list after the view is rebuilt creates a new adapter
		// for the new ListView in setDataRight.
		rightAdapter = null;

		// 获取单例实例
		activity = ReservationSelectActivity.getInstance();
		// The fragment reuses the activity's dialog instead of creating its own, so both share a
		// single progress indicator.
		mPopupDialog = activity.mPopupDialog;
		dbManager = new RequestSender(getActivity(), mHandler);
		listDepType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// 用于选中状态显示
				leftAdapter.setCurrentDepart(departTypeList.get(position));
				leftAdapter.notifyDataSetChanged();
				// 获取科室类型，然后请求此科室类型列表
				requestDepListByDepType(hospitalCode,
						departTypeList.get(position).getDepType());
			}
		});

		listDep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				activity.selectDepart(departList.get(position));
				rightAdapter.setCurrentDepart(departList.get(position));
			}
		});

		// 请求科室类型列表
		requestDepTypeList();
	}

	/**
	 * 请求科室类型列表
	 */
	private void requestDepTypeList() {
		// 获取选中医院
		ReservationHospital hospital = activity.getSelectedHospital();
		// With no hospital selected, nothing is requested, and the check below also keeps the
		// dialog hidden.
		if (hospital != null) {
			hospitalCode = hospital.getHosCode();
			// 请求科室类型列表
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("hosCode", hospitalCode);
			// 请求科室类型
			dbManager.sendRequestWithParams(-1002, params);
		} else {
			Toast.makeText(getActivity(), "请先选医院", Toast.LENGTH_SHORT).show();
		}

		if (hospital != null && mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

	}

	/**
	 * 根据科室id请求科室
	 * 
	 * @param depId
	 */
	private void requestDepByDepId(String depId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("depId", depId);
		// 请求科室
		dbManager.sendRequestWithParams(-1004, params);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * 请求科室类型对应科室
	 * 
	 * @param hosPitalCode
	 * @param depType
	 */
	private void requestDepListByDepType(String hosPitalCode, String depType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hosCode", hosPitalCode);
		params.put("depType", depType);
		// 请求科室列表
		dbManager.sendRequestWithParams(-1003, params);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * 设置数据
	 */
	private void setDataLeft() {
		// An empty type list leaves the left pane without an adapter and sends no department
		// request, so the right pane stays empty too.
		if (departTypeList.size() == 0) {
			return;
		}
		leftAdapter = new ReservationDepartLeftAdapter(getActivity(),
				departTypeList);
		// 该页面进入之前有没有选中的科室
		ReservationDepart currentDepart = activity.getSelectedDepart();
		// A department the user already chose in the activity takes priority over the first type,
		// so returning to this page keeps that choice highlighted.
		if (currentDepart != null) {
			leftAdapter.setCurrentDepart(activity.getSelectedDepart());
		} else {
			leftAdapter.setCurrentDepart(departTypeList.get(0));
		}
		listDepType.setAdapter(leftAdapter);
		// 根据选中的科室类型请求他的科室列表
		if (activity.getSelectedDepart() != null) {
			String depType = activity.getSelectedDepart().getDepType();
			// A selected department without a type is first resolved by id through -1004. For
			// example, a department that has only an id returns as a full record, and its type
			// then drives the -1003 list request.
			if (depType == null) {
				requestDepByDepId(activity.getSelectedDepart().getDepId());
			} else {
				requestDepListByDepType(hospitalCode, depType);
			}
		} else {
			// 默认请求科室类型列表首个类型
			String depType = departTypeList.get(0).getDepType();
			requestDepListByDepType(hospitalCode, depType);
		}
	}

	/**
	 * 设置数据
	 */
	private void setDataRight() {
		// 获取选中的科室
		ReservationDepart currentDep = activity.getSelectedDepart();
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		// The first list creates the adapter. Later lists update that same adapter and call
		// notifyDataSetChanged, so the ListView keeps one adapter.
		if (rightAdapter == null) {
			rightAdapter = new ReservationDepartRightAdapter(getActivity(),
					departList);
			rightAdapter.setCurrentDepart(currentDep);
			listDep.setAdapter(rightAdapter);
		} else {
			rightAdapter.setCurrentDepart(currentDep);
			rightAdapter.setDepartList(departList);
			rightAdapter.notifyDataSetChanged();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostHandle(int tag, Object object, boolean status, int error) {
		// The dialog is dismissed before dispatch, for failed and successful responses alike.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		super.onPostHandle(tag, object, status, error);
		// On failure neither pane is touched, so both lists keep their previous contents.
		if (status) {
			// Each tag matches the request code sent through dbManager. -1002 answers
			// requestDepTypeList with a type list, -1003 answers requestDepListByDepType with a
			// department list, and -1004 answers requestDepByDepId with a single department.
			switch (tag) {
			case -1002:
				departTypeList = (List<ReservationDepart>) object;
				setDataLeft();
				break;
			case -1003:
				departList = (List<ReservationDepart>) object;
				setDataRight();
				break;
			case -1004:
				ReservationDepart departSuper = (ReservationDepart) object;
				if (departSuper != null) {
					activity.setSelectedDepart(departSuper);
					// -1004 is only requested from setDataLeft after leftAdapter exists. The full
					// record becomes the activity's selection and the left highlight before its
					// type's department list is requested.
					leftAdapter.setCurrentDepart(departSuper);
					leftAdapter.notifyDataSetChanged();
					requestDepListByDepType(activity.getSelectedHospital()
							.getHosCode(), departSuper.getDepType());
				}
				break;
			default:
				break;
			}

		}

	}
}
