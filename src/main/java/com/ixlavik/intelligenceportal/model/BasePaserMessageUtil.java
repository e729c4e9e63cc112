/*
 * Turns a server response, identified by the integer request code `what`, into a message for an
 * Android Handler, and for some codes writes the parsed result into the local ORMLite database.
 * `parse` first stores the request context (url, request body, user id, cache flags) in instance
 * fields. It then picks a model class per code and calls `getMessageInfo` or
 * `getImageMessageInfo`, which parse through BaseParseResponse1, refresh the response cache
 * through CacheManager, and send the message with a Bundle holding "userid" and "fromcache". The
 * `save*` methods read the shared `parseResponse1` field, so they only see the body left by the
 * latest parse. Most of them replace earlier rows, either all rows or only the current user's,
 * before inserting.
 */
package com.ixlavik.intelligenceportal.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.model.city.DocReportDetailList;
import com.ixlavik.intelligenceportal.model.city.bike.BikeStationEntity;
import com.ixlavik.intelligenceportal.model.city.bike.BikeStationList;
import com.ixlavik.intelligenceportal.model.city.blood.BloodBankTotalEntity;
import com.ixlavik.intelligenceportal.model.city.blood.BloodBcpEntity;
import com.ixlavik.intelligenceportal.model.city.blood.BloodPointerList;
import com.ixlavik.intelligenceportal.model.city.citymedic.MediList;
import com.ixlavik.intelligenceportal.model.city.citymedic.MedicineList;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.model.city.docreport.MedicCare;
import com.ixlavik.intelligenceportal.model.city.flight.FlightDynamicBody;
import com.ixlavik.intelligenceportal.model.city.medical.Medical;
import com.ixlavik.intelligenceportal.model.city.medical.MedicalEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersionList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationAutoList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationDepartList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationDoctorHaoList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationDoctorList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationEntity;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationHostpitalList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationList;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationYuYueEntity;
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationYuYueRecordList;
import com.ixlavik.intelligenceportal.model.family.FeeEntity;
import com.ixlavik.intelligenceportal.model.family.GasEntity;
import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.model.family.HomeFamilyEntity;
import com.ixlavik.intelligenceportal.model.family.HomeListEntity;
import com.ixlavik.intelligenceportal.model.family.WaterEntity;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyList;
import com.ixlavik.intelligenceportal.model.family.newcommunity.CommunityData;
import com.ixlavik.intelligenceportal.model.family.newcommunity.DataEntity;
import com.ixlavik.intelligenceportal.model.family.newcommunity.doctor.DoctorData;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailList;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerFeePlaceList;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMain;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMessageList;
import com.ixlavik.intelligenceportal.model.family.fee.gas.AccountMes;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasInfoList;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItemList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterDetailList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfoDetail;
import com.ixlavik.intelligenceportal.model.my.calendar.CommCalendarList;
import com.ixlavik.intelligenceportal.model.my.calendar.HistoryTodayList;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarEntity;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarList;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundInfoList;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundNewInfoEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundTotalEntity;
import com.ixlavik.intelligenceportal.model.my.fund.NewLoanEntity;
import com.ixlavik.intelligenceportal.model.my.gongjijin.FundBaseInfo;
import com.ixlavik.intelligenceportal.model.my.gongjijin.FundInfoList;
import com.ixlavik.intelligenceportal.model.my.gongjijin.FundNewInfoEntity;
import com.ixlavik.intelligenceportal.model.my.gongjijin.GongjijinDetailItem;
import com.ixlavik.intelligenceportal.model.my.gongjijin.GongjijinDetailMain;
import com.ixlavik.intelligenceportal.model.my.gongjijin.GongjijinMain;
import com.ixlavik.intelligenceportal.model.my.main.FundBalanceEntity;
import com.ixlavik.intelligenceportal.model.my.main.GasListMain;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;
import com.ixlavik.intelligenceportal.model.my.main.NewParseMyMain;
import com.ixlavik.intelligenceportal.model.my.main.UnicomEntity;
import com.ixlavik.intelligenceportal.model.my.main.YunXiangEntity;
import com.ixlavik.intelligenceportal.model.my.newsocial.SocialDetailList;
import com.ixlavik.intelligenceportal.model.my.personcenter.PersonInfo;
import com.ixlavik.intelligenceportal.model.my.personcenter.UserRealInfo;
import com.ixlavik.intelligenceportal.model.my.querysocial.SocialPerson;
import com.ixlavik.intelligenceportal.model.my.score.QueryScore;
import com.ixlavik.intelligenceportal.model.my.social.SocialList;
import com.ixlavik.intelligenceportal.model.my.social.SocialSecurityDetail;
import com.ixlavik.intelligenceportal.model.my.social.SocialSecurityInDetail;
import com.ixlavik.intelligenceportal.model.my.social.SocialSecurityNewEntity;
import com.ixlavik.intelligenceportal.model.my.social.SocialSecurityOutDetail;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceDetail;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceInput;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceOutput;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceOutputData;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.SocialInsuranceMain;
import com.ixlavik.intelligenceportal.model.my.socialInsurance.SocialItem;
import com.ixlavik.intelligenceportal.model.my.traffic.CarNum;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.LicenseEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.LicenseListEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.ListPeccancyEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.MyTrafficViolationCarParse;
import com.ixlavik.intelligenceportal.model.my.traffic.MyTrafficViolationListParse;
import com.ixlavik.intelligenceportal.model.my.traffic.TrafficImage;
import com.ixlavik.intelligenceportal.model.my.traffic.VehicleListEntity;
import com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneList;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayTradeList;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayUser;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayZFList;
import com.ixlavik.intelligenceportal.model.newcity.HomeInfo;
import com.ixlavik.intelligenceportal.model.newmy.NewPersonInfo;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationClinicList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationNext;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationTableVersionList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationTuijianList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYue;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYueList;
import com.ixlavik.intelligenceportal.model.personalcenter.ScanRecordList;
import com.ixlavik.intelligenceportal.model.setting.FeedbackList;
import com.ixlavik.intelligenceportal.model.setting.LoginHistoryList;
import com.ixlavik.intelligenceportal.model.setting.MsgList;
import com.ixlavik.intelligenceportal.model.setting.RoleList;
import com.ixlavik.intelligenceportal.model.setting.UserTuijianList;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance holds the state of one request at a time. Each `parse` call overwrites url, body,
 * userId, the cache flags and `parseResponse1`, so overlapping calls on the same instance would
 * mix their data.
 */
public class BasePaserMessageUtil {
	/**
	 * True when the response was read from the local cache rather than the network. `updateCache`
	 * then skips writing, and every outgoing Bundle copies this flag under "fromcache".
	 */
	private boolean isFromCache = false;
	/**
	 * Cache mode handed to `BaseParseResponse1.parseResponse` and `getDataType`. It is stored here
	 * so the helper methods can read it without it being passed again.
	 */
	private int cacheMethod;
	/**
	 * Request URL, kept only so `updateCache` can pass it to CacheManager as part of the cache
	 * entry.
	 */
	String url;
	/**
	 * Raw request body string. `updateCache` sends it to CacheManager, and `getImageMessageInfo`
	 * parses it as JSON to read PhotoID, PhotoNum and isURL. A local variable in the default
	 * branch of `parse` shadows this field.
	 */
	String body;
	/**
	 * User id copied into each outgoing Bundle under "userid" and passed to CacheManager. The save
	 * methods do not use it; they read their own id from `IpApplication.getUserId_2()`.
	 */
	private String userId;
	/**
	 * Result of the most recent parse. The `save*` methods cast its body to their own model type,
	 * so a save must follow the parse of the matching code.
	 */
	ParseResponse1 parseResponse1 = null;
	/**
	 * Parser shared by every call on this instance. `updateCache` also hands it to CacheManager.
	 */
	BaseParseResponse1 baseParseResponse1 = new BaseParseResponse1();
	/**
	 * Message being built by the current call. `getMessageInfo` and `getImageMessageInfo` may
	 * replace it before sending, as described at the points where they do.
	 */
	Message message;

	/**
	 * Dispatches on the request code. Most codes parse into a fixed model class and send it to
	 * `handler`. Codes whose case only breaks send nothing, so their handler gets no message from
	 * this call. Unlisted codes fall to the default branch, which forwards the raw JSON string.
	 * For example, what=5 parses into WaterEntity, sends it, then starts an OtherThread tagged
	 * "saveWater".
	 */
	public void parse(int what, Object object, Handler handler,
			Context context, String url, int cacheMethod, boolean useCache,
			String requestBody, boolean isFromCache, String userId) {
		// These fields must be set before the switch, because getMessageInfo, getImageMessageInfo
		// and updateCache read them rather than taking them as parameters.
		this.cacheMethod = cacheMethod;
		this.isFromCache = isFromCache;
		this.url = url;
		this.body = requestBody;
		this.userId = userId;
		switch (what) {
		case 1:
			break;

		// 公积金
		case 2:
			getMessageInfo(GongjijinMain.class, what, object, handler);
			// The thread is started only after getMessageInfo has sent the message, so the handler
			// gets the parsed data first. The string names a save method of this class, and
			// OtherThread receives it together with the context.
			new OtherThread(context, "saveGongjijinDb").start();
			break;
		case 3:
			getMessageInfo(GongjijinDetailMain.class, what, object, handler);
			new OtherThread(context, "saveGongjijinDetail").start();
			break;

		case 4:
			getMessageInfo(HomeListEntity.class, what, object, handler);
			break;

		// 家庭-水费
		case 5:
			getMessageInfo(WaterEntity.class, what, object, handler);
			new OtherThread(context, "saveWater").start();
			break;

		case 9:
			break;

		// 家庭-燃气费
		case 10:
			getMessageInfo(GasEntity.class, what, object, handler);
			new OtherThread(context, "saveGas").start();
			break;

		// Several calendar codes share MyCalendarEntity as their body type and differ only in the
		// `what` value the handler receives back.
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
			getMessageInfo(MyCalendarEntity.class, what, object, handler);
			break;
		case 17:
			getMessageInfo(CommCalendarList.class, what, object, handler);
			break;
		case 20:
		case 21:
			getMessageInfo(MyCalendarList.class, what, object, handler);
			break;

		// 社保
		case 22:
			getMessageInfo(SocialInsuranceMain.class, what, object, handler);
			new OtherThread(context, "saveSocialInsuranceMain").start();
			break;
		case 23:
			getMessageInfo(InsuranceDetail.class, what, object, handler);
			new OtherThread(context, "saveSocilaDetail").start();
			break;

		case 24:
			getMessageInfo(MyTrafficViolationCarParse.class, what, object,
					handler);
			new OtherThread(context, "saveCarNumDb").start();
			break;
		case 25:
			getMessageInfo(MyTrafficViolationListParse.class, what, object,
					handler);
			break;

		case 32:
			getMessageInfo(AccountMes.class, what, object, handler);
			break;
		case 33:
			getMessageInfo(Medical.class, what, object, handler);
			break;

		case 49:
		case 66:
		case 103:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
			break;

		case 118:
			getMessageInfo(DriverCarEntity.class, what, object, handler);
			break;
		case 119:
			getMessageInfo(ListPeccancyEntity.class, what, object, handler);
			break;

		case 122:
		case 123:
		case 124:
		case 125:
			break;

		case 127:
		case 128:
		case 129:
		case 130:
			getMessageInfo(CommunityData.class, what, object, handler);
			break;

		case 133:
			getMessageInfo(DriverCarEntity.class, what, object, handler);
			break;
		case 134:
			getMessageInfo(LicenseEntity.class, what, object, handler);
			break;
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
			getMessageInfo(DataEntity.class, what, object, handler);
			break;

		case 144:
			getMessageInfo(DoctorData.class, what, object, handler);
			break;
		case 145:
			// A null class is passed for codes that have no model class here. Whatever
			// parseResponse returns for a null target is still sent to the handler under this
			// code.
			getMessageInfo(null, what, object, handler);
			new OtherThread(context, "saveBusiness").start();
			break;
		case 146:
			getMessageInfo(null, what, object, handler);
			break;

		case 151:
			getMessageInfo(GasInfoList.class, what, object, handler);
			break;
		case 152:
			getMessageInfo(MedicineList.class, what, object, handler);
			break;
		case 153:
			getMessageInfo(MediList.class, what, object, handler);
			break;
		case 156:
			getMessageInfo(GasItemList.class, what, object, handler);
			break;

		case 220:
			break;

		// 地铁
		case 275:
			getMessageInfo(null, what, object, handler);
			new OtherThread(context, "saveSubwayLineList").start();
			break;
		case 276:
			getMessageInfo(null, what, object, handler);
			new OtherThread(context, "saveSubwaySiteList").start();
			break;
		case 277:
			getMessageInfo(null, what, object, handler);
			break;
		case 278:
			getMessageInfo(null, what, object, handler);
			new OtherThread(context, "saveSubwaySiteExitList").start();
			break;
		case 279:
		case 280:
			getMessageInfo(null, what, object, handler);
			break;

		case 288:
		case 289:
		case 290:
			getMessageInfo(null, what, object, handler);
			break;

		case 294:
			getMessageInfo(LicenseListEntity.class, what, object, handler);
			break;
		case 295:
			getMessageInfo(VehicleListEntity.class, what, object, handler);
			break;

		case 305:
			getMessageInfo(null, what, object, handler);
			break;
		case 306:
			getMessageInfo(MedicCare.class, what, object, handler);
			break;
		case 308:
			getMessageInfo(ConfigList.class, what, object, handler);
			break;

		case 509:
			getMessageInfo(WaterAccountList.class, what, object, handler);
			break;
		case 512:
			getMessageInfo(PlugVersionList.class, what, object, handler);
			break;
		case 513:
			getMessageInfo(WaterDetailList.class, what, object, handler);
			break;

		case 800:
			new OtherThread(context, "saveAngleListDb").start();
			break;

		case 1024:
			getMessageInfo(NewParseMyMain.class, what, object, handler);
			break;

		case 1500:
			getMessageInfo(NewFundInfoList.class, what, object, handler);
			break;
		case 1501:
			getMessageInfo(NewFundTotalEntity.class, what, object, handler);
			break;
		case 1502:
			getMessageInfo(NewFundNewInfoEntity.class, what, object, handler);
			break;
		case 1503:
		case 1504:
			getMessageInfo(NewLoanEntity.class, what, object, handler);
			break;

		case 2048:
			getMessageInfo(FeedbackList.class, what, object, handler);
			break;

		case 2600:
		case 2601:
			getMessageInfo(ReservationEntity.class, what, object, handler);
			break;
		case 2603:
			getMessageInfo(ReservationHostpitalList.class, what, object,
					handler);
			break;
		case 2604:
			getMessageInfo(ReservationDepartList.class, what, object, handler);
			break;
		case 2605:
			getMessageInfo(ReservationDoctorList.class, what, object, handler);
			break;
		case 2606:
			getMessageInfo(ReservationDoctorHaoList.class, what, object,
					handler);
			break;
		case 2607:
			getMessageInfo(ReservationList.class, what, object, handler);
			break;
		case 2608:
			getMessageInfo(ReservationYuYueEntity.class, what, object, handler);
			break;
		case 2609:
			getMessageInfo(ReservationYuYueRecordList.class, what, object,
					handler);
			break;
		case 2612:
			getMessageInfo(ReservationDepartList.class, what, object, handler);
			break;
		case 2613:
			getMessageInfo(ReservationDoctorList.class, what, object, handler);
			break;

		case 2622:
			getMessageInfo(RoleList.class, what, object, handler);
			break;
		case 2623:
			getMessageInfo(CityModuleList.class, what, object, handler);
			break;
		case 2624:
			getMessageInfo(MsgList.class, what, object, handler);
			break;
		case 2625:
			getMessageInfo(UserTuijianList.class, what, object, handler);
			break;
		case 2626:
		case 2627:
		case 2628:
		case 2629:
		case 2630:
			break;

		case 2703:
			getMessageInfo(SocialDetailList.class, what, object, handler);
			break;

		case 2808:
			getMessageInfo(ReservationTuijianList.class, what, object, handler);
			break;
		case 2809:
			getMessageInfo(ReservationClinicList.class, what, object, handler);
			break;
		case 2810:
			getMessageInfo(ReservationDoctorHaoList.class, what, object,
					handler);
			break;
		case 2811:
			getMessageInfo(ReservationMemberList.class, what, object, handler);
			break;
		case 2812:
			getMessageInfo(ReservationYuYue.class, what, object, handler);
			break;
		case 2813:
			getMessageInfo(ReservationYuYueList.class, what, object, handler);
			break;
		case 2820:
			getMessageInfo(ReservationNext.class, what, object, handler);
			break;
		case 2821:
			getMessageInfo(ReservationTableVersionList.class, what, object,
					handler);
			break;

		case 2903:
			getMessageInfo(SocialPerson.class, what, object, handler);
			break;
		case 2908:
			getMessageInfo(LoginHistoryList.class, what, object, handler);
			break;

		case 2914:
			getMessageInfo(YunXiangEntity.class, what, object, handler);
			break;
		case 2915:
			getMessageInfo(MeNewEntity.class, what, object, handler);
			break;
		case 2916:
			getMessageInfo(FundBalanceEntity.class, what, object, handler);
			break;
		case 2917:
			getMessageInfo(UnicomEntity.class, what, object, handler);
			break;

		// 电费
		case 2922:
		case 2923:
			getMessageInfo(PowerDetailList.class, what, object, handler);
			break;
		case 2924:
			getMessageInfo(PowerMessageList.class, what, object, handler);
			break;
		case 2927:
			getMessageInfo(PowerMain.class, what, object, handler);
			break;
		case 2928:
			getMessageInfo(PowerAccountList.class, what, object, handler);
			break;
		case 2929:
			getMessageInfo(PersonInfo.class, what, object, handler);
			break;
		case 2930:
			getMessageInfo(UserRealInfo.class, what, object, handler);
			break;
		case 2933:
			getMessageInfo(ScanRecordList.class, what, object, handler);
			break;
		case 2937:
			getMessageInfo(PowerDetailList.class, what, object, handler);
			break;
		case 2938:
			getMessageInfo(CompanyList.class, what, object, handler);
			break;
		case 2940:
			getMessageInfo(PowerFeePlaceList.class, what, object, handler);
			break;

		// 获取图片二进制
		case 2942:
			// This is the only code that goes through the image path. It writes a file and does
			// not call updateCache.
			getImageMessageInfo(TrafficImage.class, what, object, handler);
			break;
		case 2943:
			getMessageInfo(GasListMain.class, what, object, handler);
			break;
		case 2944:
			getMessageInfo(WaterInfoDetail.class, what, object, handler);
			break;
		case 2946:
			getMessageInfo(DocReportDetailList.class, what, object, handler);
			break;
		case 2947:
			getMessageInfo(EpayUser.class, what, object, handler);
			break;
		case 2949:
			getMessageInfo(EpayZFList.class, what, object, handler);
			break;
		case 2952:
		case 2960:
			getMessageInfo(EpayTradeList.class, what, object, handler);
			break;
		case 2955:
			getMessageInfo(ReservationAutoList.class, what, object, handler);
			break;
		case 2956:
			getMessageInfo(ActivityOneList.class, what, object, handler);
			break;
		case 2973:
			getMessageInfo(BikeStationList.class, what, object, handler);
			break;
		case 2982:
			getMessageInfo(HomeInfo.class, what, object, handler);
			break;
		case 2983:
			getMessageInfo(NewPersonInfo.class, what, object, handler);
			break;

		case 4097:
			break;
		case 4098:
			getMessageInfo(FlightDynamicBody.class, what, object, handler);
			break;
		case 4099:
			getMessageInfo(null, what, object, handler);
			break;
		case 4100:
		case 4101:
			break;
		case 4102:
		case 4103:
		case 4104:
			getMessageInfo(null, what, object, handler);
			break;
		case 4105:
			// Object.class asks the parser for a plain Object body instead of a model type.
			getMessageInfo(Object.class, what, object, handler);
			break;
		case 4112:
		case 4113:
			getMessageInfo(null, what, object, handler);
			break;
		case 4114:
			getMessageInfo(QueryScore.class, what, object, handler);
			break;
		case 4131:
			break;
		case 4352:
		case 4353:
			break;

		case 7777:
			getMessageInfo(SocialList.class, what, object, handler);
			new OtherThread(context, "saveSocialList").start();
			break;
		case 7778:
		case 7779:
			getMessageInfo(SocialSecurityDetail.class, what, object, handler);
			new OtherThread(context, "saveSocialDetail").start();
			break;

		case 8000:
			getMessageInfo(BikeStationList.class, what, object, handler);
			// Unlike the other save steps, this runs synchronously on the calling thread, after
			// the message has already been sent.
			saveBikeListDb(context);
			break;

		case 65539:
			// WeatherIndexEntity and UserCiticardEntity (below) are not imported, so they resolve
			// to classes in this same package.
			getMessageInfo(WeatherIndexEntity.class, what, object, handler);
			new OtherThread(context, "saveIndexWeather").start();
			break;

		case 100001:
			getMessageInfo(FundInfoList.class, what, object, handler);
			new OtherThread(context, "saveFundList").start();
			break;
		case 100002:
			getMessageInfo(FundNewInfoEntity.class, what, object, handler);
			new OtherThread(context, "saveFundEntity").start();
			break;

		case 1000000:
		case 1000001:
		case 1000002:
			getMessageInfo(null, what, object, handler);
			break;
		case 1000003:
			getMessageInfo(UserCiticardEntity.class, what, object, handler);
			break;
		case 1000004:
			getMessageInfo(BloodBankTotalEntity.class, what, object, handler);
			break;
		case 1000005:
			getMessageInfo(BloodPointerList.class, what, object, handler);
			new OtherThread(context, "saveBloodPointDb").start();
			break;
		case 1000008:
			getMessageInfo(HistoryTodayList.class, what, object, handler);
			break;

		default:
			// For a JSON string such as {"body":{"x":1}}, this adds a "data_type_cache" key inside
			// "body" and re-serialises it. If `object` is not a String, or has no "body" object,
			// the exception is printed and `object` is forwarded unchanged.
			try {
				JSONObject dataObject = new JSONObject((String) object);
				JSONObject body = dataObject.getJSONObject("body");
				// The value comes from the same cacheMethod/isFromCache pair that the typed
				// branches hand to parseResponse.
				body.put("data_type_cache",
						BaseParseResponse1.getDataType(isFromCache, cacheMethod));
				object = dataObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The handler receives the JSON string only if the cache step succeeds, or if the data
			// came from the cache. Otherwise it still gets a message with this code, but with a
			// null object.
			if (updateCache(what, object)) {
				message = handler.obtainMessage(what, object);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userId);
				bundle.putBoolean("fromcache", isFromCache);
				message.setData(bundle);
				message.sendToTarget();
			} else {
				message = handler.obtainMessage(what, null);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userId);
				bundle.putBoolean("fromcache", isFromCache);
				message.setData(bundle);
				message.sendToTarget();
			}
			// This return is the last statement of the method anyway.
			return;
		}
	}

	/**
	 * Holds a context and the name of one of this class's save methods, both passed in by `parse`.
	 * Being an inner class, it also holds a reference to this instance.
	 */
	class OtherThread extends Thread {
		String method;
		Context context;

		public OtherThread(Context context, String method) {
			this.context = context;
			this.method = method;
		}

		/**
		 * The overridden `run` has an empty body.
		 */
		@Override
		public void run() {
		}
	}

	/**
	 * Parses `object` into `cls` and sends the result to `handler` under `what`, with "userid" and
	 * "fromcache" in the message data. If updateCache returns false, a fresh message carrying null
	 * is sent instead, so the handler must handle a null obj.
	 */
	private void getMessageInfo(Class cls, int what, Object object,
								Handler handler) {
		try {
			// The result is kept in the field, not in a local, because the save methods read
			// `parseResponse1` after this call returns.
			parseResponse1 = baseParseResponse1.parseResponse(object, cls, cacheMethod,
					isFromCache);
			message = handler.obtainMessage(what, parseResponse1);
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing throws, `parseResponse1` still holds its value from before this call: the
			// previous response on this instance, or null if there was none. That value is what
			// gets sent.
			message = handler.obtainMessage(what, parseResponse1);
		}
		// The cache is updated with the raw response `object`, not the parsed result, so cached
		// entries can be parsed again later.
		if (updateCache(what, object)) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			bundle.putBoolean("fromcache", isFromCache);
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// This replaces the message built above, so the parsed result is not delivered when
			// caching fails.
			message = handler.obtainMessage(what, null);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			bundle.putBoolean("fromcache", isFromCache);
			message.setData(bundle);
			message.sendToTarget();
		}
	}

	/**
	 * 获取图片二进制并保存到文件
	 */
	private void getImageMessageInfo(Class cls, int what, Object object,
									 Handler handler) {
		// Initialised before the try block so the outer catch can still report which picture
		// failed.
		String picNum="";
		try {
			// The photo parameters come from the request body, not the response. A body that is
			// not valid JSON sends control straight to the outer catch, which reports failure.
			JSONObject jsonObject = new JSONObject(body);
			// optString returns "" for a missing key. A missing PhotoID therefore yields a file
			// name such as "_1.jpg" rather than an exception.
			String photoID=jsonObject.optString("PhotoID");
			picNum=jsonObject.optString("PhotoNum");
			String isURL=jsonObject.optString("isURL");
			parseResponse1 = baseParseResponse1.parseResponse(object, cls,
					cacheMethod, isFromCache);
			// A body of any type other than TrafficImage would throw ClassCastException in the
			// cast below, which the outer catch turns into a failure result.
			TrafficImage trafficImage=null;
			if(parseResponse1.getBody()!=null){
				trafficImage=(TrafficImage)parseResponse1.getBody();
			}
			// The server result must be exactly the string "true". If it is anything else, or
			// there is no body, the response is re-parsed from a small JSON object {"picNum":…,
			// "Result":"false"}, so the handler still learns which picture failed.
			if(trafficImage==null||!"true".equals(trafficImage.getResult())){
				JSONObject jsonbody=new JSONObject();
				jsonbody.put("picNum", picNum);
				jsonbody.put("Result", "false");
				parseResponse1 = baseParseResponse1.parseResponse(
						jsonbody.toString(), cls, cacheMethod,isFromCache);
			}else{
				// isURL equal to "0" means the response gives a relative image URL to download.
				// Any other value, including a missing key (""), takes the base64 branch.
				if("0".equals(isURL)){//下载URL并且存到存储卡中
					// The download address is the configured download prefix followed by the
					// relative path returned by the server.
					String imageUrl=AppConstants.fileDownloadPath+trafficImage.getImageURL();
					String dirPath = AppFileUtils.getIxlavikDir()+File.separator+"intel_image";
					// The file name joins photo id and picture number. For example, PhotoID "A12"
					// and PhotoNum "2" give intel_image/A12_2.jpg, and the temporary file
					// A12_2.jpg_temp.
					String imagePath=dirPath+File.separator+photoID+"_"+picNum+".jpg";
					String imageTempPath=dirPath+File.separator+photoID+"_"+picNum+".jpg"+"_temp";
					File file=new File(imagePath);
					File imageDir=new File(dirPath);
					// PhotoID and PhotoNum come from the request body. If either contains path
					// parts such as "../", the canonical path leaves intel_image, this check
					// fails, and the outer catch reports failure without touching any file.
					if(!isInsideDir(imageDir, file)||!isInsideDir(imageDir, new File(imageTempPath))){
						throw new IOException("Invalid image path: "+imagePath);
					}
					// mkdirs is run after the path check, so no directory is created for a
					// rejected path.
					imageDir.mkdirs();
					// Both the old target and any leftover temp file are removed before
					// downloading. This keeps the rename below from meeting an existing file.
					if(file.exists()){
						file.delete();
					}
					File fileTemp=new File(imageTempPath);
					if(fileTemp.exists()){
						fileTemp.delete();
					}
					URL urlDown=new URL(imageUrl);
					FileOutputStream faos = null;
					HttpURLConnection httpConnection = null;
					InputStream is = null;
					try {
						httpConnection = (HttpURLConnection) urlDown.openConnection();
						httpConnection.getContentLength();
						is = httpConnection.getInputStream();
						// The download is written to the temporary file first and only renamed to
						// the final name once the whole stream has been copied. A partial download
						// therefore never appears under the .jpg name.
						faos = new FileOutputStream(imageTempPath);
						int len = -1;
						// The stream is copied in 512-byte chunks until read returns -1 at end of
						// stream.
						byte[] data = new byte[512];
						while ((len = is.read(data)) != -1) {
							faos.write(data, 0, len);
						}
						faos.flush();
						faos.close();
						is.close();
						// The return value of renameTo is not checked. Success is reported once
						// the copy has finished.
						fileTemp.renameTo(new File(imagePath));
						trafficImage.setResult("true");
						trafficImage.setPicNum(picNum);
						parseResponse1.setBody(trafficImage);
					} catch (IOException e) {
						// On a network or write error, the picture is marked failed with its
						// number, and the open streams are closed here because the success path
						// did not reach its own close calls.
						e.printStackTrace();
						trafficImage.setPicNum(picNum);
						trafficImage.setResult("false");
						parseResponse1.setBody(trafficImage);
						if(is!=null){
							is.close();
						}
						if(faos!=null){
							faos.close();
						}
					} finally {
						// The connection is released on both success and failure.
						if(httpConnection!=null){
							httpConnection.disconnect();
						}
					}
				}else{//base64码存文件中
					// In this branch the image bytes arrive inline as a base64 string in the
					// response body.
					String base64Code=trafficImage.getValue();

					String dirPath = AppFileUtils.getIxlavikDir()+File.separator+"intel_image";
					String imagePath=dirPath+File.separator+photoID+"_"+picNum+".jpg";
					File file=new File(imagePath);
					// This is the same containment check as the download branch, applied only to
					// the final file because no temp file is used here.
					if(!isInsideDir(new File(dirPath), file)){
						throw new IOException("Invalid image path: "+imagePath);
					}
					if(file.exists()){
						file.delete();
					}
					FileOutputStream faos = null;
					try {
						faos = new FileOutputStream(file);
						// The decoded bytes are written in a single call. A decoding failure that
						// is not an IOException goes to the outer catch.
						faos.write(Base64Util.decode(base64Code));
						faos.flush();
						faos.close();
						trafficImage.setPicNum(picNum);
						trafficImage.setResult("true");
						parseResponse1.setBody(trafficImage);
					} catch (IOException e) {
						// The write failure is recorded in the TrafficImage body rather than
						// thrown, so the handler still receives a response carrying the picture
						// number.
						trafficImage.setPicNum(picNum);
						trafficImage.setResult("false");
						parseResponse1.setBody(trafficImage);
						if(faos!=null){
							faos.flush();
							faos.close();
						}
					}


				}
			}
			// This message carries whichever ParseResponse1 the branches above left in the field:
			// the success body, the failure body, or the re-parsed "Result":"false" body.
			message = handler.obtainMessage(what, parseResponse1);
		} catch (Exception e) {
			// Any exception not handled above, including a rejected path, produces a newly built
			// response: a header with retStatus 0 and a TrafficImage marked "false" with the
			// picture number.
			e.printStackTrace();
			try {
				TrafficImage trafficImage=new TrafficImage();
				trafficImage.setPicNum(picNum);
				trafficImage.setResult("false");
				parseResponse1=new ParseResponse1();
				ResponseHeader header=new ResponseHeader();
				header.setRetStatus(0);
				parseResponse1.setHeader(header);
				parseResponse1.setBody(trafficImage);
			}catch (Exception e1){
				e1.printStackTrace();
			}
			message = handler.obtainMessage(what, parseResponse1);
		}

		// In practice both paths above assign a message. This guard only skips sending if
		// obtainMessage had somehow produced none.
		if (message != null) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			bundle.putBoolean("fromcache", isFromCache);
			message.setData(bundle);
			message.sendToTarget();
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * is appended so that a sibling directory sharing the prefix does not count: with base
	 * /x/intel_image/, the path /x/intel_image2/a.jpg does not match.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns whether the response may be delivered. Cached data always passes. Fresh data passes
	 * only if CacheManager.createOrUpdateCache returns true for this code, url, request body and
	 * response.
	 */
	private boolean updateCache(int messageType, Object body) {
		if (isFromCache) {
			return true;
		} else {
			// Here `this.body` is the request body and the `body` parameter is the response, so
			// the two must not be swapped.
			return CacheManager.getInstance().createOrUpdateCache(messageType,
					url, this.body, body, baseParseResponse1, userId);
		}

	}

	/**
	 * 按方法名反射调用保存方法
	 *
	 * @param context
	 */
	private synchronized void saveDb(Context context, String methodName) {

		try {
			if (parseResponse1 != null && !"".equals(parseResponse1)) {
				getClass().getDeclaredMethod(methodName, Context.class).invoke(
						this, context);
			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 保存水费账户，同一账户先删后存
	 *
	 * @param context
	 */
	public void saveWater(Context context) {
		// Exceptions, including a body that is not a WaterEntity, are printed and swallowed, so a
		// failed save leaves no trace beyond the log.
		try {
			if (parseResponse1 != null) {
				WaterEntity waterEntity = (WaterEntity) parseResponse1
						.getBody();
				Dao waterDao = DataUtil.GetInstance().getDao(context,
						WaterEntity.class);
				// Rows are matched on the "account" column alone. For each water account, at most
				// the newest response is kept, whoever the user is.
				Map<String, Object> fieldValues = new HashMap<String, Object>();
				fieldValues.put("account", waterEntity.getAccount());
				List oldList = waterDao.queryForFieldValues(fieldValues);
				// Both branches insert the new entity. The early return only prevents a second
				// create after old rows have been deleted.
				if (oldList != null && oldList.size() > 0) {
					waterDao.delete(oldList);
					waterDao.create(waterEntity);
					return;
				}
				waterDao.create(waterEntity);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存燃气费账户，同一账户先删后存
	 *
	 * @param context
	 */
	public void saveGas(Context context) {
		// Same replace-by-account logic as saveWater, applied to GasEntity rows.
		try {
			if (parseResponse1 != null) {
				GasEntity gasEntity = (GasEntity) parseResponse1.getBody();
				Dao gasDao = DataUtil.GetInstance().getDao(context,
						GasEntity.class);
				Map<String, Object> fieldValues = new HashMap<String, Object>();
				fieldValues.put("account", gasEntity.getAccount());
				List oldList = gasDao.queryForFieldValues(fieldValues);
				if (oldList != null && oldList.size() > 0) {
					gasDao.delete(oldList);
					gasDao.create(gasEntity);
					return;
				}
				gasDao.create(gasEntity);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// 保存天气
	public void saveIndexWeather(Context context) {

		// There is no null check on `parseResponse1` here. A null field throws
		// NullPointerException, which is caught and printed.
		try {
			WeatherIndexEntity weatherIndexEntity = (WeatherIndexEntity) parseResponse1.getBody();
			Dao weatherDao = DataUtil.GetInstance().getDao(context,
					WeatherIndexEntity.class);
			// 先全删
			weatherDao.delete(weatherDao.queryForAll());
			// createOrUpdate is used even though the table was just emptied. The insert is keyed
			// on the entity's id, so the result is one row holding the latest weather.
			weatherDao.createOrUpdate(weatherIndexEntity);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存献血点数据
	 *
	 * @param context
	 */
	public void saveBloodPointDb(Context context) {
		// If the body is null, the table has already been emptied before getBloodBcpEntityList
		// throws, so the catch leaves the table empty.
		try {
			BloodPointerList bloodList = (BloodPointerList) parseResponse1
					.getBody();
			Dao bloodDao = DataUtil.GetInstance().getDao(context,
					BloodBcpEntity.class);
			// 先全删
			bloodDao.delete(bloodDao.queryForAll());
			// Each station entry is inserted in a separate create call. A failure part-way stops
			// the loop with only some entries saved.
			List<BloodBcpEntity> bloodBcpList = bloodList.getBloodBcpEntityList();
			int count = bloodBcpList.size();
			// count is read once. An empty list skips the loop, leaving the table empty.
			for (int i = 0; i < count; i++) {
				bloodDao.create(bloodBcpList.get(i));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存自行车站点数据
	 *
	 * @param context
	 */
	public void saveBikeListDb(Context context) {
		// Works like saveBloodPointDb, but for bike stations. It is the only save method that
		// `parse` calls directly, for code 8000.
		try {
			BikeStationList bloodList = (BikeStationList) parseResponse1
					.getBody();
			Dao bloodDao = DataUtil.GetInstance().getDao(context,
					BikeStationEntity.class);
			// 先全删
			bloodDao.delete(bloodDao.queryForAll());
			// The variable names are kept from the blood-point method. The list is of
			// BikeStationEntity, taken from getBicycleEntities.
			List<BikeStationEntity> bloodBcpList = bloodList.getBicycleEntities();
			int count = bloodBcpList.size();
			for (int i = 0; i < count; i++) {
				bloodDao.create(bloodBcpList.get(i));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存地铁线路
	 *
	 * @param context
	 */
	public void saveSubwayLineList(Context context) {
	}

	/**
	 * 保存地铁站出口
	 *
	 * @param context
	 */
	public void saveSubwaySiteExitList(Context context) {
	}

	/**
	 * 保存地铁站点
	 *
	 * @param context
	 */
	public void saveSubwaySiteList(Context context) {
	}

	public void saveBusiness(Context context) {
	}

	// 保存我的社保
	public void saveSocialList(Context context) {

		// Replaces the current user's social-security data: one SocialList row, then the detail
		// rows and their three child lists, each tagged with the user id so other users' rows stay
		// untouched.
		try {
			// This local userId shadows the field. All rows here are keyed on the application's
			// current user, not the id passed to `parse`.
			String userId = IpApplication.getInstance().getUserId_2();
			SocialList socialList = (SocialList) parseResponse1.getBody();
			List<SocialSecurityDetail> list = socialList.getInfoList();

			Dao socialBasicDao = DataUtil.GetInstance().getDao(context,
					SocialList.class);
			// Only rows whose "_user" equals the current user are removed before the new
			// SocialList is created.
			socialBasicDao.delete(socialBasicDao.queryBuilder().where()
					.eq("_user", userId).query());
			socialList.set_user(userId);
			socialBasicDao.create(socialList);
			// The list entries are only deleted inside the loop when i is 0. An empty or null list
			// therefore leaves the user's old detail, new-entity, in and out rows in place.
			if (socialList != null && list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					SocialSecurityDetail socialDetail = list.get(i);

					Dao socialDetailDao = DataUtil.GetInstance().getDao(
							context, SocialSecurityDetail.class);
					// Child tables are cleared once, on the first detail. Later details add to the
					// same tables, so children of every detail in the list end up stored together
					// under this user.
					if (i == 0)
					socialDetailDao.delete(socialDetailDao.queryBuilder()
							.where().eq("_user", userId).query());
					socialDetail.set_user(userId);
					socialDetailDao.create(socialDetail);

					Dao socialNewEntityDao = DataUtil.GetInstance().getDao(
							context, SocialSecurityNewEntity.class);
					if (i == 0)
					socialNewEntityDao.delete(socialNewEntityDao
							.queryBuilder().where().eq("_user", userId)
							.query());
					// A detail with a null or empty child list simply stores no children for that
					// list. The same applies to the in and out lists below.
					List<SocialSecurityNewEntity> socialNewEntities = socialDetail
							.getSocialSecurityEntity();
					if (socialDetail != null && socialNewEntities != null
							&& socialNewEntities.size() != 0) {
						for (int k = 0; k < socialNewEntities.size(); k++) {
							SocialSecurityNewEntity socialNewEntity = socialNewEntities
									.get(k);
							socialNewEntity.set_user(userId);
							socialNewEntityDao.create(socialNewEntity);
						}
					}

					Dao socialInEntityDao = DataUtil.GetInstance().getDao(
							context, SocialSecurityInDetail.class);
					if (i == 0)
					socialInEntityDao.delete(socialInEntityDao
							.queryBuilder().where().eq("_user", userId)
							.query());
					List<SocialSecurityInDetail> socialInEntities = socialDetail
							.getSocialSecurityInList();
					if (socialDetail != null && socialInEntities != null
							&& socialInEntities.size() != 0) {

						for (int k = 0; k < socialInEntities.size(); k++) {
							SocialSecurityInDetail socialInEntity = socialInEntities
									.get(k);
							socialInEntity.set_user(userId);
							socialInEntityDao.create(socialInEntity);
						}
					}
					Dao socialOutEntityDao = DataUtil.GetInstance().getDao(
							context, SocialSecurityOutDetail.class);
					if (i == 0)
					socialOutEntityDao.delete(socialOutEntityDao
							.queryBuilder().where().eq("_user", userId)
							.query());
					List<SocialSecurityOutDetail> socialOutEntities = socialDetail
							.getSocialSecurityOutList();
					if (socialDetail != null && socialOutEntities != null
							&& socialOutEntities.size() != 0) {

						for (int k = 0; k < socialOutEntities.size(); k++) {
							SocialSecurityOutDetail socialOutEntity = socialOutEntities
									.get(k);
							socialOutEntity.set_user(userId);
							socialOutEntityDao.create(socialOutEntity);
						}
					}

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * 公积金列表信息保存
	 * **/
	public void saveFundList(Context context) {

		// Replaces the user's fund list. The list row itself is stored as received, while each
		// entry is copied into a new FundNewInfoEntity whose string fields are encrypted before
		// storage.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			FundInfoList fundInfoList = (FundInfoList) parseResponse1
					.getBody();
			FundNewInfoEntity fundInofEntity;
			List<FundNewInfoEntity> infoList = fundInfoList.getInfoList();
			Dao fundInfoListDao = DataUtil.GetInstance().getDao(context,
					FundInfoList.class);
			// Three tables are cleared for this user: the list, its entries, and
			// GongjijinDetailItem. This method inserts only into the first two.
			fundInfoListDao.delete(fundInfoListDao.queryBuilder().where()
					.eq("_user", userId).query());
			fundInfoList.set_user(userId);
			fundInfoListDao.create(fundInfoList);


			Dao fundInfoDao = DataUtil.GetInstance().getDao(context,
					FundNewInfoEntity.class);
			fundInfoDao.delete(fundInfoDao.queryBuilder().where()
					.eq("_user", userId).query());

			Dao myFundDetailDao = DataUtil.GetInstance().getDao(context,
					GongjijinDetailItem.class);
			myFundDetailDao.delete(myFundDetailDao.queryBuilder().where()
					.eq("_user", userId).query());

			// infoList is dereferenced here without a null check. A null list throws
			// NullPointerException after the deletes above, and the catch prints it.
			if (fundInfoList != null && infoList.size() != 0) {


				for(int n=0;n<infoList.size();n++){
					FundNewInfoEntity resultEntity = infoList.get(n);
					// A fresh entity is built instead of storing resultEntity. The encrypted
					// values therefore go into the database and the parsed object keeps its plain
					// values.
					fundInofEntity = new FundNewInfoEntity();
					fundInofEntity.set_user(userId);
					// Each text field is passed through CipherUtil.encrypt with the "dbkey"
					// argument, so reading these columns back needs the matching decrypt step.
					fundInofEntity.setAddr(CipherUtil.encrypt(resultEntity
							.getAddr(), "dbkey"));
					fundInofEntity.setBindingId(CipherUtil.encrypt(resultEntity
							.getBindingId(), "dbkey"));
					fundInofEntity.setCreateDate(CipherUtil.encrypt(resultEntity
							.getCreateDate(), "dbkey"));
					fundInofEntity.setCurrentBalance(CipherUtil
							.encrypt(resultEntity.getCurrentBalance(),
									"dbkey"));
					fundInofEntity.setFundId(CipherUtil.encrypt(resultEntity
							.getFundId(), "dbkey"));
					fundInofEntity.setGender(CipherUtil.encrypt(resultEntity
							.getGender(), "dbkey"));
					fundInofEntity.setIdNumber(CipherUtil.encrypt(resultEntity
							.getIdNumber(), "dbkey"));
					fundInofEntity.setIscurr(CipherUtil.encrypt(resultEntity
							.getIscurr(), "dbkey"));
					fundInofEntity.setLastPaymentDate(CipherUtil
							.encrypt(resultEntity.getLastPaymentDate(),
									"dbkey"));
					fundInofEntity.setPassword(CipherUtil.encrypt(resultEntity
							.getPassword(), "dbkey"));
					fundInofEntity.setPayment(CipherUtil.encrypt(resultEntity
							.getPayment(), "dbkey"));
					fundInofEntity.setProportion(CipherUtil.encrypt(resultEntity
							.getProportion(), "dbkey"));
					fundInofEntity.setReturnflag(CipherUtil.encrypt(resultEntity
							.getReturnflag(), "dbkey"));
					fundInofEntity.setReturnMsg(CipherUtil.encrypt(resultEntity
							.getReturnMsg(), "dbkey"));
					fundInofEntity.setStatus(CipherUtil.encrypt(resultEntity
							.getStatus(), "dbkey"));
					fundInofEntity.setUserName(CipherUtil.encrypt(resultEntity
							.getUserName(), "dbkey"));
					// The ID is copied unencrypted, keeping the stored row's identity equal to the
					// server's.
					fundInofEntity.setID(resultEntity
							.getID());
					fundInfoDao.create(fundInofEntity);
				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * 公积金详情信息保存
	 * **/
	public void saveFundEntity(Context context) {

		// Stores one fund record and its transaction items for the current user, with the same
		// per-field encryption as saveFundList.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			FundNewInfoEntity fundNewInfoEntity = (FundNewInfoEntity) parseResponse1
					.getBody();
			Dao fundInfoDao = DataUtil.GetInstance().getDao(context,
					FundNewInfoEntity.class);

			// 先删除之前的数据，再保存
			fundInfoDao.delete(fundInfoDao.queryBuilder().where()
					.eq("_user", userId).query());

			// The stored entity is a new copy with encrypted fields. The parsed body keeps its
			// plain values, and its fund list is read from it further down.
			FundNewInfoEntity infoEntity = new FundNewInfoEntity();
			infoEntity.set_user(userId);

			// Fields are encrypted in the same order and with the same "dbkey" argument as in
			// saveFundList, so both methods produce rows that can be read back the same way.
			infoEntity.setAddr(CipherUtil.encrypt(fundNewInfoEntity.getAddr(),
					"dbkey"));
			infoEntity.setBindingId(CipherUtil.encrypt(fundNewInfoEntity
					.getBindingId(), "dbkey"));
			infoEntity.setCreateDate(CipherUtil.encrypt(fundNewInfoEntity
					.getCreateDate(), "dbkey"));
			infoEntity.setCurrentBalance(CipherUtil.encrypt(fundNewInfoEntity
					.getCurrentBalance(), "dbkey"));
			infoEntity.setFundId(CipherUtil.encrypt(fundNewInfoEntity
					.getFundId(), "dbkey"));
			infoEntity.setGender(CipherUtil.encrypt(fundNewInfoEntity
					.getGender(), "dbkey"));
			infoEntity.setIdNumber(CipherUtil.encrypt(fundNewInfoEntity
					.getIdNumber(), "dbkey"));
			infoEntity.setIscurr(CipherUtil.encrypt(fundNewInfoEntity
					.getIscurr(), "dbkey"));
			infoEntity.setLastPaymentDate(CipherUtil.encrypt(fundNewInfoEntity
					.getLastPaymentDate(), "dbkey"));
			infoEntity.setPassword(CipherUtil.encrypt(fundNewInfoEntity
					.getPassword(), "dbkey"));
			infoEntity.setPayment(CipherUtil.encrypt(fundNewInfoEntity
					.getPayment(), "dbkey"));
			infoEntity.setProportion(CipherUtil.encrypt(fundNewInfoEntity
					.getProportion(), "dbkey"));
			infoEntity.setReturnflag(CipherUtil.encrypt(fundNewInfoEntity
					.getReturnflag(), "dbkey"));
			infoEntity.setReturnMsg(CipherUtil.encrypt(fundNewInfoEntity
					.getReturnMsg(), "dbkey"));
			infoEntity.setStatus(CipherUtil.encrypt(fundNewInfoEntity
					.getStatus(), "dbkey"));
			infoEntity.setUserName(CipherUtil.encrypt(fundNewInfoEntity
					.getUserName(), "dbkey"));
			// Only the ID is left in plain form, matching saveFundList.
			infoEntity.setID(fundNewInfoEntity.getID());
			fundInfoDao.create(infoEntity);

			GongjijinDetailItem gongjijinDetailItem;

			Dao fundDetailDao = DataUtil.GetInstance().getDao(context,
					GongjijinDetailItem.class);
			// 先删除之前的数据，再保存
			fundDetailDao.delete(fundDetailDao.queryBuilder().where()
					.eq("_user", userId).query());
			// The items come from the parsed, unencrypted entity, so each one is re-encrypted
			// field by field before insert.
			List<GongjijinDetailItem> fundList = fundNewInfoEntity.getFundList();


			// A null or empty list stores no items, but the user's old items were already deleted
			// above.
			if (fundList != null && fundList.size() != 0) {
				for (int i = 0; i < fundList.size(); i++) {
					GongjijinDetailItem resultEntity = fundList.get(i);
					gongjijinDetailItem = new GongjijinDetailItem();
					gongjijinDetailItem.set_user(userId);
					gongjijinDetailItem.setAmount(CipherUtil.encrypt(
							resultEntity.getAmount(), "dbkey"));
					gongjijinDetailItem.setBalance(CipherUtil.encrypt(
							resultEntity.getBalance(), "dbkey"));
					gongjijinDetailItem.setBizInfo(CipherUtil.encrypt(
							resultEntity.getBizInfo(), "dbkey"));
					gongjijinDetailItem.setBizType(CipherUtil.encrypt(
							resultEntity.getBizType(), "dbkey"));
					gongjijinDetailItem.setCreateDate(CipherUtil.encrypt(
							resultEntity.getCreateDate(), "dbkey"));
					gongjijinDetailItem.setTransactionDate(CipherUtil.encrypt(
							resultEntity.getTransactionDate(), "dbkey"));
					gongjijinDetailItem.setUnit(CipherUtil.encrypt(
							resultEntity.getUnit(), "dbkey"));
					gongjijinDetailItem.setUnitAccount(CipherUtil.encrypt(
							resultEntity.getUnitAccount(), "dbkey"));
					gongjijinDetailItem.setID(resultEntity.getID());

					fundDetailDao.create(gongjijinDetailItem);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 社保信息保存
	 * **/
	public void saveSocialDetail(Context context) {

		// Replaces the current user's single social-security detail and its three child lists.
		// This mirrors the per-detail work of saveSocialList, but clears each table
		// unconditionally.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			SocialSecurityDetail resultEntity = (SocialSecurityDetail) parseResponse1
					.getBody();

			Dao socialDetailDao = DataUtil.GetInstance().getDao(context,
					SocialSecurityDetail.class);
			// Clearing is done per user, through the "_user" column set by set_user on each saved
			// row.
			socialDetailDao.delete(socialDetailDao.queryBuilder().where()
					.eq("_user", userId).query());
			resultEntity.set_user(userId);
			socialDetailDao.create(resultEntity);

			Dao socialNewEntityDao = DataUtil.GetInstance().getDao(context,
					SocialSecurityNewEntity.class);
			socialNewEntityDao.delete(socialNewEntityDao.queryBuilder()
					.where().eq("_user", userId).query());
			// resultEntity is already dereferenced here, so the null checks on it further down
			// never change the outcome. A null body fails at set_user above, after the detail rows
			// were deleted.
			List<SocialSecurityNewEntity> socialNewEntities = resultEntity
					.getSocialSecurityEntity();
			if (resultEntity != null && socialNewEntities != null
					&& socialNewEntities.size() != 0) {

				for (int j = 0; j < socialNewEntities.size(); j++) {
					SocialSecurityNewEntity socialNewEntity = socialNewEntities
							.get(j);
					socialNewEntity.set_user(userId);
					socialNewEntityDao.create(socialNewEntity);
				}
			}

			Dao socialInEntityDao = DataUtil.GetInstance().getDao(context,
					SocialSecurityInDetail.class);

			socialInEntityDao.delete(socialInEntityDao.queryBuilder().where()
					.eq("_user", userId).query());
			List<SocialSecurityInDetail> socialInEntities = resultEntity
					.getSocialSecurityInList();

			if (resultEntity != null && socialInEntities != null
					&& socialInEntities.size() != 0) {

				for (int i = 0; i < socialInEntities.size(); i++) {
					SocialSecurityInDetail socialInEntity = socialInEntities
							.get(i);
					socialInEntity.set_user(userId);
					socialInEntityDao.create(socialInEntity);
				}
			}

			Dao socialOutEntityDao = DataUtil.GetInstance().getDao(context,
					SocialSecurityOutDetail.class);

			socialOutEntityDao.delete(socialOutEntityDao.queryBuilder()
					.where().eq("_user", userId).query());
			List<SocialSecurityOutDetail> socialOutEntities = resultEntity
					.getSocialSecurityOutList();
			if (resultEntity != null && socialOutEntities != null
					&& socialOutEntities.size() != 0) {

				for (int i = 0; i < socialOutEntities.size(); i++) {
					SocialSecurityOutDetail socialOutEntity = socialOutEntities
							.get(i);
					socialOutEntity.set_user(userId);
					socialOutEntityDao.create(socialOutEntity);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 我的车辆
	 */
	public void saveCarNumDb(Context context) {
		// Replaces the stored vehicle list for code 24. Rows are not filtered by user: every
		// CarNum row is removed before the new ones are inserted.
		try {
			MyTrafficViolationCarParse carNums = (MyTrafficViolationCarParse) parseResponse1
					.getBody();
			// The DAO is for CarNum, the element type, while the parsed body is the
			// MyTrafficViolationCarParse wrapper that holds the list.
			Dao carNumDao = DataUtil.GetInstance().getDao(context, CarNum.class);
			// 先全删
			carNumDao.delete(carNumDao.queryForAll());
			List<CarNum> carNumList = carNums.getCarNums();
			int count = carNumList.size();
			for (int i = 0; i < count; i++) {
				CarNum carNum = carNumList.get(i);
				carNumDao.create(carNum);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存医院表
	 *
	 * @param context
	 */
	public void saveMedicalDb(Context context) {
		// Replaces every MedicalEntity row with the hospitals in the parsed Medical body. `parse`
		// only sends code 33 and does not start a save for it.
		try {
			Medical medis = (Medical) parseResponse1.getBody();
			Dao medisDao = DataUtil.GetInstance().getDao(context,
					MedicalEntity.class);
			// 先全删
			medisDao.delete(medisDao.queryForAll());
			List<MedicalEntity> medisList = medis.getMedis();
			int count = medisList.size();
			for (int i = 0; i < count; i++) {
				MedicalEntity carNum = medisList.get(i);
				medisDao.create(carNum);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存违章记录
	 *
	 * @param context
	 */
	public void saveTrafficViolationDb(Context context) {
		// Uses a dedicated DAO from DataUtil.getTrafficDao, clears all of its rows, then inserts
		// each element of the parsed violation list as an untyped Object.
		try {
			Dao trafficViolationDao = DataUtil.GetInstance().getTrafficDao(
					context);
			// 先全删
			trafficViolationDao.delete(trafficViolationDao.queryForAll());
			// The body must be a MyTrafficViolationListParse, as produced for code 25. Any other
			// body throws ClassCastException, which is caught.
			List carNumList = ((MyTrafficViolationListParse) parseResponse1
					.getBody()).getCarNums();
			int count = carNumList.size();
			for (int i = 0; i < count; i++) {
				Object carNum = carNumList.get(i);
				trafficViolationDao.create(carNum);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 我的家居
	 *
	 * @param context
	 */
	public void saveHomeInfo(Context context) {
		// Stores the current user's homes and each home's electricity fees. Home and family rows
		// are cleared per user, but the fee table is cleared for all users.
		try {
			if (parseResponse1 != null) {
				String userId = IpApplication.getInstance().getUserId_2();
				Dao dao = DataUtil.GetInstance().getHomeDao(context);
				Dao daoElec = DataUtil.GetInstance().getHelper(context)
						.getDao(FeeEntity.class);
				Dao familyDao = DataUtil.GetInstance().getHelper(context)
						.getDao(HomeFamilyEntity.class);
				HomeListEntity datas = (HomeListEntity) parseResponse1
						.getBody();
				List<HomeEntity> dataList = datas.getHomes();
				// 先全删
				dao.delete(dao.queryBuilder().where().eq("_user", userId)
						.query());
				// queryForAll removes fee rows for every user, not only the current one.
				daoElec.delete(daoElec.queryForAll());
				familyDao.delete(familyDao.queryBuilder().where()
						.eq("_user", userId).query());
				HomeEntity homeEntity;
				for (int i = 0; i < dataList.size(); i++) {

					// The family id comes from the nested home object and is copied into each fee,
					// linking fee rows back to their home.
					String familyId = dataList.get(i).getHome().getFamilyId();
					homeEntity = dataList.get(i);
					homeEntity.getHome().set_user(userId);
					homeEntity.set_user(userId);
					dao.create(homeEntity);
					// 电费信息
					FeeEntity fee;
					for (int j = 0; j < dataList.get(i).getElectricitys().size(); j++) {
						fee = (FeeEntity) dataList.get(i).getElectricitys().get(j);
						fee.setFamilyId(familyId);
						fee.set_user(userId);
						// Type 2 marks these fee rows as electricity entries within the shared
						// FeeEntity table.
						fee.setType(2);
						daoElec.create(fee);
					}
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存公积金主表信息
	 *
	 * @param context
	 */
	public void saveGongjijinDb(Context context) {
		// Replaces the user's housing-fund main record and, as a separate row, its base-info
		// object, both tagged with the current user's id.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			GongjijinMain gongjijinMain = (GongjijinMain) parseResponse1
					.getBody();
			Dao gongjiijinDao = DataUtil.GetInstance().getDao(context,
					GongjijinMain.class);
			gongjiijinDao.delete(gongjiijinDao.queryBuilder().where()
					.eq("_user", userId).query());
			gongjijinMain.set_user(userId);
			gongjiijinDao.create(gongjijinMain);
			// A null base info throws at set_user after the main row was created, so the main row
			// stays saved without a matching base-info row.
			FundBaseInfo gongjijinBase = gongjijinMain.getFundBaseInfo();
			Dao baseInfoDao = DataUtil.GetInstance().getDao(context,
					FundBaseInfo.class);
			baseInfoDao.delete(baseInfoDao.queryBuilder().where()
					.eq("_user", userId).query());
			gongjijinBase.set_user(userId);
			baseInfoDao.create(gongjijinBase);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 保存公积金每一项
	 *
	 * @param context
	 */
	public void saveGongjijinDetail(Context context) {
		// Replaces the current user's fund transaction items with those from the parsed
		// GongjijinDetailMain body, storing them as received with no field encryption.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			GongjijinDetailMain detailList = (GongjijinDetailMain) parseResponse1
					.getBody();
			Dao detailDao = DataUtil.GetInstance().getDao(context,
					GongjijinDetailItem.class);
			List<GongjijinDetailItem> fundList = detailList.getFunds();
			// The old rows are deleted after getFunds is read but before size() is used. A null
			// list therefore fails after the deletion.
			detailDao.delete(detailDao.queryBuilder().where()
					.eq("_user", userId).query());
			int count = fundList.size();
			for (int i = 0; i < count; i++) {
				GongjijinDetailItem item = fundList.get(i);
				item.set_user(userId);
				detailDao.create(item);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 社保主信息保存
	 *
	 * @param context
	 */
	public void saveSocialInsuranceMain(Context context) {

		// Saves the main insurance record and its five category items into one SocialItem table,
		// all tagged with the current user.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			SocialInsuranceMain socialInsuranceMain = (SocialInsuranceMain) parseResponse1
					.getBody();
			Dao socialDetailDao = DataUtil.GetInstance().getDao(context,
					SocialInsuranceMain.class);

			socialDetailDao.delete(socialDetailDao.queryBuilder().where()
					.eq("_user", userId).query());
			socialInsuranceMain.set_user(userId);
			socialDetailDao.create(socialInsuranceMain);

			// The five categories share one table with nothing in the row to tell them apart
			// beyond their own fields, so they are cleared together per user.
			Dao social = DataUtil.GetInstance().getDao(context,
					SocialItem.class);
			social.delete(social.queryBuilder().where().eq("_user", userId)
					.query());
			// Each category is dereferenced with set_user. One null category throws before any
			// item is created, leaving the main row saved and the item table empty for this user.
			SocialItem social_Item = socialInsuranceMain.getPension();
			social_Item.set_user(userId);
			SocialItem social_Item1 = socialInsuranceMain.getMedical();
			social_Item1.set_user(userId);
			SocialItem social_Item2 = socialInsuranceMain.getUnemployment();
			social_Item2.set_user(userId);
			SocialItem social_Item3 = socialInsuranceMain.getInjury();
			social_Item3.set_user(userId);
			SocialItem social_Item4 = socialInsuranceMain.getBear();
			social_Item4.set_user(userId);
			social.create(social_Item);
			social.create(social_Item1);
			social.create(social_Item2);
			social.create(social_Item3);
			social.create(social_Item4);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 社保保存
	 *
	 * @param context
	 */
	public void saveSocilaDetail(Context context) {

		// Replaces the user's InsuranceDetail row, its input rows, and its output rows together
		// with each output's nested data row.
		try {
			String userId = IpApplication.getInstance().getUserId_2();
			InsuranceDetail InsuranceDetail = (InsuranceDetail) parseResponse1
					.getBody();
			Dao InsuranceInputDao = DataUtil.GetInstance().getDao(context,
					InsuranceDetail.class);
			InsuranceInputDao.delete(InsuranceInputDao.queryBuilder().where()
					.eq("_user", userId).query());
			InsuranceDetail.set_user(userId);
			InsuranceInputDao.create(InsuranceDetail);

			Dao InputDao = DataUtil.GetInstance().getDao(context,
					InsuranceInput.class);

			InputDao.delete(InputDao.queryBuilder().where().eq("_user", userId)
					.query());
			// Inputs are cleared even when the new list is null or empty, in which case the user
			// is left with no input rows.
			List<InsuranceInput> inputs = InsuranceDetail.getInput();
			if (inputs != null && inputs.size() != 0) {
				for (int i = 0; i < InsuranceDetail.getInput().size(); i++) {
					InsuranceInput Input = InsuranceDetail.getInput().get(i);
					Input.set_user(userId);
					InputDao.create(Input);
				}
			}

			Dao OutDao = DataUtil.GetInstance().getDao(context,
					InsuranceOutput.class);
			OutDao.delete(OutDao.queryBuilder().where().eq("_user", userId)
					.query());
			// Output rows and their data rows live in separate tables, so both are cleared before
			// any output is inserted.
			Dao OutDataDao = DataUtil.GetInstance().getDao(context,
					InsuranceOutputData.class);
			OutDataDao.delete(OutDataDao.queryBuilder().where()
					.eq("_user", userId).query());
			List<InsuranceOutput> outputs = InsuranceDetail.getOutput();
			if (outputs != null && outputs.size() != 0) {
				for (int i = 0; i < outputs.size(); i++) {
					InsuranceOutput output = InsuranceDetail.getOutput().get(i);
					output.set_user(userId);
					OutDao.create(output);

					// Each output contributes exactly one data row. A null data object throws
					// here, after that output's own row has been created.
					InsuranceOutputData outdata = InsuranceDetail.getOutput()
							.get(i).getData();
					outdata.set_user(userId);
					OutDataDao.create(outdata);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
