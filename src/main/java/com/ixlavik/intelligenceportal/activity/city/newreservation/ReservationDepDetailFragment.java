/*
 * Loads and shows the clinic schedule for the hospital and department chosen in the hosting
 * ReservationSelectActivity. initView borrows that activity's loading dialog and sends request
 * 2809 at once; onPostHandle dismisses the dialog and, on success, stores isSeg, the doctor list
 * and the slot list before calling setData. setData fills the doctor list, then picks one of two
 * slot layouts: when isSeg is "1" the slots are grouped by date and one date's time sections are
 * listed with a date picker, otherwise slots are laid out two per row. Tapping a doctor or an
 * enabled slot opens a detail screen for that choice.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationDoctorAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationHaoScetionAdapter;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationClinicList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * selectedDateIndex lives across reloads, while doctorList and haoList are replaced by each
 * successful response.
 */
public class ReservationDepDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private View rootView;
	/**
	 * Built in initView with the host activity and mHandler, so responses arrive in onPostHandle.
	 */
	private RequestSender http;
	private ListView listDoctors;
	private LinearLayout layoutClinicContent;
	private RelativeLayout layoutClinicTitle;
	private ImageView imgClinicArrow;
	private Dialog datePickDialog;
	private LinearLayout layoutNoDepClinic;
	private LinearLayout layoutNoDocClinic;
	private RelativeLayout layoutGeneralClinics;
	private RelativeLayout layoutDoctorClinics;
	private ReservationDoctorAdapter doctordapter;
	/**
	 * Click listeners read this field when clicked, so positions always index the latest
	 * response's list.
	 */
	private List<ReservationDoctor> doctorList;
	/**
	 * Either the raw slot list or, when isSeg is "1", the list grouped by date, where each entry
	 * holds its time sections in getReservtionDetailEntity.
	 */
	private List<ReservationDoctorHao> haoList;

	private RelativeLayout layoutClinicAllContent;
	private LinearLayout layoutClinicNoSection;
	private RelativeLayout layoutClinicSection;
	/** 是否分时段 0不分时段，1分时段 */
	private String isSeg;
	/** 选中的号的日期 */
	private int selectedDateIndex = -1;
	/** 分时段号源Adapter */
	private ReservationHaoScetionAdapter mSectionAdapter;
	private ReservationHospital hospital;
	private ReservationDepart depart;
	/** 请求查看的起始页 */
	private int curIndex = 1;
	/** 请求查看该页显示多少条信息 */
	private int pageSize = 100;

	/**
	 * Taken from ReservationSelectActivity.getInstance rather than getActivity; its selected
	 * hospital and department drive the request.
	 */
	private ReservationSelectActivity activity;

	public static ReservationDepDetailFragment newInstance() {
		ReservationDepDetailFragment fragment = new ReservationDepDetailFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reservation_clinics, null);
		initView();
		return rootView;
	}

	private void initView() {
		activity = ReservationSelectActivity.getInstance();
		// The fragment shows and dismisses the host activity's dialog instead of its own.
		mPopupDialog = activity.mPopupDialog;
		listDoctors = (ListView) rootView.findViewById(R.id.doclist);
		layoutClinicContent = (LinearLayout) rootView
				.findViewById(R.id.clinic_content);
		layoutClinicTitle = (RelativeLayout) rootView
				.findViewById(R.id.general_clinic_title);
		imgClinicArrow = (ImageView) rootView
				.findViewById(R.id.general_clinic_arraw);
		layoutNoDepClinic = (LinearLayout) rootView
				.findViewById(R.id.no_depclinic);
		layoutNoDocClinic = (LinearLayout) rootView
				.findViewById(R.id.no_docclinic);
		layoutGeneralClinics = (RelativeLayout) rootView
				.findViewById(R.id.general_clinics);
		layoutDoctorClinics = (RelativeLayout) rootView
				.findViewById(R.id.specialist_clinics);

		layoutClinicAllContent = (RelativeLayout) rootView.findViewById(R.id.general_clinic_all_layout);
		layoutClinicNoSection = (LinearLayout) rootView.findViewById(R.id.general_clinic_nosection);
		layoutClinicSection = (RelativeLayout)rootView.findViewById(R.id.general_clinic_section);

		layoutClinicTitle.setOnClickListener(this);

		http = new RequestSender(activity, mHandler);
		// Loading starts as soon as the view is built, so each onCreateView sends a new request.
		requestGetClinics();
	}

	/**
	 * 请求根据科室id查询出诊信息
	 */
	private void requestGetClinics() {
		Map<String, String> params = new HashMap<String, String>();
		// Both must already be chosen in the host, since their codes are read here without null
		// checks.
		hospital = activity.getSelectedHospital();
		depart = activity.getSelectedDepart();

		String hosCode = hospital.getHosCode();
		String depCode = depart.getDepId();
		String depName = depart.getDepName();
		params.put("hosCode", hosCode);
		params.put("depId", depCode);
		// curIndex 1 and pageSize 100 ask for the first page of up to 100 entries; this class
		// never changes either value, so only that one page is fetched.
		params.put("index", curIndex + "");
		params.put("depName",depName);
		params.put("pageSize", pageSize + "");
		params.put("yuyueAccount", "123");

		// The dialog is shown right after sending; onPostHandle dismisses it for any tag and on
		// failure.
		http.sendRequest(2809, params,true);
		if(null!=mPopupDialog){
			if(!mPopupDialog.isShowing()){
				mPopupDialog.show();
			}
		}

	}

	/**
	 * Sets the list height to count times the row height, e.g. 3 rows at 80 px give 240 px, so
	 * every row is laid out at full height; the views returned by getView are discarded and do not
	 * affect the result.
	 */
	private void setListViewHeight(ListView list , BaseAdapter adapter , int count ,int height){
		int len = 0;
		for (int i = 0; i < count; i++) {
			adapter.getView(i, null, list);
			len += height;
		}
		ViewGroup.LayoutParams par = list.getLayoutParams();
		par.height = len;
		list.setLayoutParams(par);
	}
	
	private void setData() {
		// The doctor section is hidden when the response has no doctors.
		if (doctorList == null || doctorList.size() == 0) {
			layoutDoctorClinics.setVisibility(View.GONE);
		} else {
			layoutDoctorClinics.setVisibility(View.VISIBLE);
		}

		// The adapter is created once and reused across reloads; later responses only swap in the
		// new list.
		if (doctordapter == null) {
			doctordapter = new ReservationDoctorAdapter(getActivity(),
					doctorList);
			listDoctors.setAdapter(doctordapter);
		} else {
			doctordapter.setDocList(doctorList);
			doctordapter.notifyDataSetChanged();
		}
		
		// A null or empty doctorList gives the list a height of 0.
		setListViewHeight(listDoctors, doctordapter, doctorList == null ? 0 : doctorList.size(), getResources()
				.getDimensionPixelSize(
						R.dimen.reservation_docitemheight));

		// Clears the two-per-row slot rows; setDataDoctHao clears them again before rebuilding.
		layoutClinicContent.removeAllViews();

		listDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// The chosen doctor is handed over through ReservationUtil's shared state, not the
				// intent; only isSeg travels as an extra.
				ReservationUtil.setCurDoctor(doctorList.get(position));
				Intent intent = new Intent(getActivity(),
						ReservationDoctorDetailActivity.class);
				intent.putExtra("isSeg", isSeg);
				startActivity(intent);
			}
		});

		// Any isSeg other than "1", including null, uses the two-per-row layout.
		if ("1".equals(isSeg)) {
			setDataDoctorHaoSection();
		} else {
			setDataDoctHao();
		}
	}

	private View.OnClickListener docHaoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Tracker.onClick(view);
			// The tag is the slot's index in haoList, set in bindDoctorHao.
			int index = (Integer) view.getTag();
			// 医生的号源对象
			ReservationDoctorHao hao = haoList.get(index);

			Intent intent = new Intent(getActivity(),
					ReservationReservationDetailActivity.class);
			// Department slots are sent with an empty docName and type 1; the segmented click path
			// sends the same extras.
			intent.putExtra("hao", hao);
			intent.putExtra("docName", "");
			intent.putExtra("hosName", hospital.getHosName());
			intent.putExtra("depName", depart.getDepName());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	};

	// 绑定号源控件
	private void bindDoctorHao(int index, RelativeLayout layout,
			ReservationDoctorHao hao) {
		// Maps schState to the cell's look: "0" hides the badge and leaves the cell enabled, while
		// "1", "2" and "3" each show their own badge, grey both texts and disable the cell. Any
		// other value keeps the layout's default look and leaves the cell enabled.
		String workDateOri = hao.getWorkDate();
		String workDate = ReservationUtil.getFormatDate(workDateOri);
		String workTime = hao.getWorkTime();
		String status = hao.getSchState();
		TextView textDate = (TextView) layout.findViewById(R.id.date);
		TextView textTime = (TextView) layout.findViewById(R.id.time);
		ImageView imgStatus = (ImageView) layout.findViewById(R.id.status);
		LinearLayout itemLayout = (LinearLayout) layout
				.findViewById(R.id.layout);
		itemLayout.setTag(index);

		textDate.setText(workDate);
		textTime.setText(workTime);
		if ("0".equals(status)) {
			imgStatus.setVisibility(View.INVISIBLE);

		} else if ("1".equals(status)) {
			imgStatus.setBackgroundResource(R.drawable.reservation_hao_guoqi);
			itemLayout.setEnabled(false);
			textTime.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
			textDate.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
		} else if ("2".equals(status)) {
			imgStatus.setBackgroundResource(R.drawable.reservation_hao_tingzheng);
			itemLayout.setEnabled(false);
			textTime.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
			textDate.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
		} else if ("3".equals(status)) {
			imgStatus.setBackgroundResource(R.drawable.reservation_hao_yiman);
			itemLayout.setEnabled(false);
			textTime.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
			textDate.setTextColor(getResources().getColor(
					R.color.reservation_textunenable));
		}
		// The listener is set in every state, but cells disabled above do not fire clicks.
		itemLayout.setOnClickListener(docHaoOnClickListener);
	}

	private void setDataDoctorHaoSection(){
		layoutClinicNoSection.setVisibility(View.GONE);
		layoutClinicSection.setVisibility(View.VISIBLE);
		// The section view is rebuilt from scratch on every call.
		layoutClinicSection.removeAllViews();

		// With no slots, the general clinic block is hidden and the "no clinic" notice is shown
		// instead.
		if (haoList == null || haoList.size() == 0) {
			layoutGeneralClinics.setVisibility(View.GONE);
			layoutNoDepClinic.setVisibility(View.VISIBLE);

		} else {
			layoutGeneralClinics.setVisibility(View.VISIBLE);
			layoutNoDepClinic.setVisibility(View.GONE);
			final View viewSection = LayoutInflater.from(getActivity()).inflate(
					R.layout.reservation_hao_detail, null);
			final RelativeLayout layoutSectionTitle = (RelativeLayout) viewSection.findViewById(R.id.reservation_hao_sectiontitle);
			final TextView textSectionDate = (TextView) viewSection.findViewById(R.id.reservation_hao_sectiondate);
			final ImageView moreBlueImg =(ImageView)viewSection.findViewById(R.id.reservation_hao_sectiondropdown_blue);
			final ImageView moreGreenImg = (ImageView)viewSection.findViewById(R.id.reservation_hao_sectiondropdown_green);
			final ListView sectionList = (ListView) viewSection.findViewById(R.id.reservation_hao_sectionlist);

			moreBlueImg.setVisibility(View.GONE);
			moreGreenImg.setVisibility(View.VISIBLE);
			textSectionDate.setTextColor(getResources().getColor(R.color.reservation_lightgreen));
			// Default to the first date on first load. A previous choice survives reloads unless
			// it is outside haoList's range.
			if(selectedDateIndex == -1 || selectedDateIndex >= haoList.size()){
				selectedDateIndex = 0;
			}
			// Lists the time sections of the chosen date, e.g. with 3 dates and selectedDateIndex
			// 1, the second date's sections.
			mSectionAdapter = new ReservationHaoScetionAdapter(getActivity(), haoList.get(selectedDateIndex).getReservtionDetailEntity());
			sectionList.setAdapter(mSectionAdapter);
			sectionList.setVisibility(View.VISIBLE);
			
			setListViewHeight(sectionList, mSectionAdapter, haoList.get(selectedDateIndex).getReservtionDetailEntity().size(), getResources()
					.getDimensionPixelSize(
							R.dimen.reservation_hao_itemheight));

			// The header shows the date followed by its weekday string from ReservationUtil.
			textSectionDate.setText(haoList.get(selectedDateIndex).getWorkDate() + " " + ReservationUtil.getWeekString(haoList.get(selectedDateIndex).getWorkDate()));

			sectionList
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Tracker.onItemClick(parent, view, position, id);
					// Copies the chosen section's code, state, date and time onto the date-level
					// entry before sending it, so that entry in haoList keeps the last section
					// picked.
					ReservationDetailEntity detailhao = haoList.get(selectedDateIndex).getReservtionDetailEntity().get(position);
					ReservationDoctorHao hao = haoList.get(selectedDateIndex);
					hao.setSchCode(detailhao.getSchCode());
					hao.setSchState(detailhao.getSchState());
					hao.setWorkDate(detailhao.getWorkDate());
					hao.setWorkTime(detailhao.getWorkTime());

					Intent intent = new Intent(getActivity(),
							ReservationReservationDetailActivity.class);
					// The entry carries isSeg and the section object itself, while the two-per-row
					// path sends its slot unchanged.
					hao.setIsSeg(isSeg);
					hao.setReservationDetail(detailhao);
					intent.putExtra("hao", hao);
					intent.putExtra("docName", "");
					intent.putExtra("hosName", hospital.getHosName());
					intent.putExtra("depName", depart.getDepName());
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			layoutSectionTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Tracker.onClick(view);
					AdapterView.OnItemClickListener popupOnItemClick = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
							Tracker.onItemClick(parent, view, position, id);
							// The popup position is used as an index into haoList, so the popup
							// has to list dates in haoList's order; storing it in the field keeps
							// the choice for the next reload.
							selectedDateIndex=position;
							mSectionAdapter = new ReservationHaoScetionAdapter(getActivity(), haoList.get(selectedDateIndex).getReservtionDetailEntity());
							sectionList.setAdapter(mSectionAdapter);
							textSectionDate.setText(haoList.get(selectedDateIndex).getWorkDate() + " " + ReservationUtil.getWeekString(haoList.get(selectedDateIndex).getWorkDate()));

							// Height is recomputed because the new date may have a different
							// number of sections.
							setListViewHeight(sectionList, mSectionAdapter, haoList.get(selectedDateIndex).getReservtionDetailEntity().size(), getResources()
									.getDimensionPixelSize(
											R.dimen.reservation_hao_itemheight));
							datePickDialog.dismiss();
						}
					};
					// A new popup is created on every header tap and kept in datePickDialog so the
					// item listener above can dismiss it.
					datePickDialog = ReservationUtil
							.showReservationHaoPopupDialog(getActivity(),
									haoList, popupOnItemClick, selectedDateIndex);
				}
			});

			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutClinicSection.addView(viewSection, par);
		}
	}
	
	// 设置号源(不分时段)
	private void setDataDoctHao() {
		// Shows the two-per-row slot area and hides the segmented one before rebuilding the rows.
		layoutClinicNoSection.setVisibility(View.VISIBLE);
		layoutClinicSection.setVisibility(View.GONE);
		layoutClinicContent.removeAllViews();
		if (haoList == null || haoList.size() == 0) {
			layoutGeneralClinics.setVisibility(View.GONE);
			layoutNoDepClinic.setVisibility(View.VISIBLE);

		} else {
			layoutGeneralClinics.setVisibility(View.VISIBLE);
			layoutNoDepClinic.setVisibility(View.GONE);
		}
		// Steps through haoList two at a time with one inflated row per pair; the null check in
		// the condition skips the loop when there is no data. E.g. 5 slots give rows for indexes
		// 0-1, 2-3 and 4, with the right cell of the last row hidden.
		for (int i = 0; haoList != null && i < haoList.size(); i = i + 2) {

			// 创建两个item控件的选项卡
			View viewItem = LayoutInflater.from(getActivity()).inflate(
					R.layout.reservation_clinicitem_green, null);
			// 绑定第一位控件
			RelativeLayout layoutLeft = (RelativeLayout) viewItem
					.findViewById(R.id.layout_left);
			bindDoctorHao(i, layoutLeft, haoList.get(i));
			RelativeLayout layoutRight = (RelativeLayout) viewItem
					.findViewById(R.id.layout_right);
			// 判断第二位控件是否存在
			int index = i + 1;
			if (index < haoList.size()) {
				bindDoctorHao(index, layoutRight, haoList.get(index));
			} else {
				// INVISIBLE keeps the empty cell's space in the row.
				layoutRight.setVisibility(View.INVISIBLE);
			}
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutClinicContent.addView(viewItem, par);
		}
	}


	// 网络请求回调
	@Override
	public void onPostHandle(int tag, Object obj, boolean isSuccess,
			int errorCode) {

		// The dialog is dismissed before anything else, for every tag and for failures.
		if(null!=mPopupDialog){
			if(mPopupDialog.isShowing()){
				mPopupDialog.dismiss();
			}
		}
		super.onPostHandle(tag, obj, isSuccess, errorCode);
		if (isSuccess) {
			if (tag == 2809) {
				ReservationClinicList list = (ReservationClinicList) obj;
				
				isSeg = list.getIsSeg();
				doctorList = list.getDoctorList();
				
				// With isSeg "1", the flat slot list is grouped by date into the entries
				// setDataDoctorHaoSection expects.
				if("1".equals(isSeg)){
					haoList = ReservationUtil.groupReservationHaoByDate(list.getDepartZkList());
				}else{
					haoList = list.getDepartZkList();
				}
				setData();
			}
		} else {
			if (tag == 2809) {
				// Only this request's failures are reported, with errorCode passed on to build the
				// message.
				ReservationUtil.showNetWorkError(getActivity(),errorCode);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		Tracker.onClick(arg0);
		switch (arg0.getId()) {

		case R.id.general_clinic_title:
			// Toggles the two-per-row slot area and switches the arrow image to match: up while
			// shown, down while hidden.
			if (layoutClinicContent.getVisibility() != View.VISIBLE) {
				layoutClinicContent.setVisibility(View.VISIBLE);
				imgClinicArrow
						.setBackgroundResource(R.drawable.reservation_up);
			} else {
				layoutClinicContent.setVisibility(View.GONE);
				imgClinicArrow
						.setBackgroundResource(R.drawable.reservation_down);
			}
			break;

		default:
			break;
		}
	}
}
