/*
 * Builds and sends the app's POST requests. A caller passes a numeric request type and a parameter
 * map; getUrlForType turns the type into an endpoint under a prefix read from string resources,
 * and buildCommonParams supplies a header map read from IpApplication. sendRequestWithMode and
 * sendEncryptedRequest hold back non-login types while a token refresh runs, then wrap the header
 * and the encrypted parameters in a JSON envelope for RestClient; sendRequestWithMode does this on
 * the handler's thread and may first parse a cached response from ReservationDataService.
 * sendRequestWithParams and sendDownloadRequest skip the token gate, and all senders share the
 * restClient and listener fields of one instance.
 */
package com.ixlavik.intelligenceportal.net;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.db.ReservationDataService;
import com.ixlavik.intelligenceportal.callback.RequestCallback;
import com.ixlavik.intelligenceportal.model.BaseParseResponse1;
import com.ixlavik.intelligenceportal.model.BasePaserMessageUtil;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 网络请求发送者
 * <p>
 */
public final class RequestSender {
	/**
	 * 负责HTTP/HTTPS连接的restClient
	 * */
	public RestClient restClient;
	/**
	 * 客户端模式
	 */
	public int clientMode = 4;
	/**
	 * 解析后获得的响应bean
	 */
	ParseResponse1 parseResponse = null;
	/**
	 * 解析后获得的响应bean
	 */
	BaseParseResponse1 baseParseResponse = new BaseParseResponse1();
	/**
	 * 中断解析
	 */
	boolean parsingStopped = false;
	/**
	 * url前缀
	 * */
	String baseUrl = buildBaseUrl();
	/**
	 * context
	 * */
	public final Context context;

	/**
	 * handler
	 * */
	public final Handler handler;
	/**
	 * 客户端请求回调
	 */
	public RequestCallback listener;

	/**
	 * RequestSender的构造方法(需要重写Handler)
	 * 
	 * @param context
	 * @param handler
	 */
	public RequestSender(final Context context, final Handler handler) {
		// listener stays null with this constructor. The send methods pass the field to RestClient
		// as it stands, so assign the public field before sending if a callback is needed.
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * RequestSender的构造方法(需要重写Handler)
	 * 
	 * @param context
	 * @param handler
	 * @param listener
	 *            异步请求时的回调
	 */
	public RequestSender(final Context context, final Handler handler,
			RequestCallback listener) {
		// Same as the two-argument form but also sets listener, which sendRequestWithMode,
		// sendEncryptedRequest and sendDownloadRequest hand to RestClient. The handler given here
		// is where sendRequestWithMode posts its work, and it is also what RestClient and the
		// cache parser receive.
		super();
		this.context = context;
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * 加密请求发送（请求body部分加密传输）
	 *
	 * @param requestType
	 * @param parameters
	 * @param isHttpsModel
	 */
	public final void sendRequest(final int requestType,
			final Map parameters,boolean isHttpsModel) {
		// This method only chooses the mode. true maps to mode 2, which goes through the cache
		// lookup in sendRequestWithMode; false maps to mode 4, which skips the cache and goes
		// straight to the network. The request type and user id are logged here and again in
		// sendRequestWithMode.
		LogUtil.debug("", "httpRequest");
		LogUtil.debug("requestType", requestType + "   "
				+ IpApplication.getInstance().getUserId_2());
		if (isHttpsModel) {
			sendRequestWithMode(requestType, parameters, 2);
		} else {
			sendRequestWithMode(requestType, parameters, 4);
		}
		
	}
	
	/**
	 * 使用指定的Client模式发送请求
	 *
	 * @param requestType
	 * @param parameters
	 * @param mode
	 *            客户端模式
	 */
	public final void sendRequestWithMode(final int requestType,
			final Map parameters, final int mode) {
		// 登录类请求不经过token处理
		if (requestType != 37 && requestType != 2990 && requestType != 2356) {
			// Types 37, 2990 and 2356 resolve in getUrlForType to user/userLogin,
			// user/guestUserLogin and user/faceLogin. Every other type is first handed with its
			// parameters to setTokenMap, and only then is isRefreshToken consulted. While a
			// refresh is in progress the call returns here, with nothing posted, logged or sent by
			// this class.
			IpApplication.getInstance().setTokenMap(requestType,parameters);
			//请求token，如果是正在刷新token的过程中则需等到刷新token完成再接着发请求
			if (IpApplication.getInstance().isRefreshToken()) return;
		}

		LogUtil.debug("", "httpRequest");
		LogUtil.debug("requestType",
				requestType + "   " + IpApplication.getInstance().getUserId_2());
		// All remaining work runs as a Runnable on the handler's thread, so this method returns
		// before any cache read or network send. The parameters map is only read when the Runnable
		// runs, so a caller that changes the map after this call changes what is hashed and sent.
		handler.post(new Runnable() {
			public void run() {
				final Gson gson = new Gson();
				// restClient is an instance field, so each posted Runnable overwrites it. For mode
				// 4 this client is replaced again below by the one-argument RestClient.
				restClient = new RestClient(context, mode);
				/**
				 * 检查请求数据库缓存
				 */
				if (mode != 4) {
					String userId = IpApplication.getInstance().getUserId_2();

					// 拼接完整接口
					String requrl = getUrlForType(requestType);
					// The cache key is the MD5 of endpoint URL, then user id, then the parameters
					// as JSON. For example, type 37 with a map holding a=1 hashes baseUrl +
					// "user/userLogin.action" + userId + "{\"a\":\"1\"}". The same type and
					// parameters under another user id therefore give another key, and a different
					// entry order in the map gives different JSON and a miss.
					String baseURL = requrl + userId
							+ gson.toJson(parameters);

					// md5一下
					String srtMD5 = Md5Util.md5(baseURL);

					Cache c;
					try {
						// A failure while opening the cache or reading the entry is printed and
						// swallowed, so the request still falls through to the network send below.
						ReservationDataService getcache = new ReservationDataService(
								IpApplication.getInstance());
						c = getcache.getCache(srtMD5);
						if (c != null ) {
							try {
								String body = c.getResult();
								// On a hit, the cached body is handed to BasePaserMessageUtil
								// along with the handler, URL, mode, serialized parameters and
								// user id, so it is parsed before any network reply for this call
								// exists. Any exception thrown while reading or parsing the cached
								// body is ignored, and the flow continues.
								new BasePaserMessageUtil().parse(requestType,
										body, handler, context, getUrlForType(requestType),
										mode, false, gson.toJson(parameters),
										true, userId);
							// A cache hit does not by itself stop the network send. Only when
							// parsingStopped is true at this point is the flag cleared and the
							// Runnable left early, so the next request starts with the flag false
							// again.
							if (parsingStopped) {
								parsingStopped = false;
							return;
							}
							} catch (Exception e) {
							}
						}

					} catch (Exception e1) {
						e1.printStackTrace();

					}
				} else {
					// Mode 4 skips the cache entirely and swaps the client built above for one
					// from the one-argument RestClient constructor.
					restClient = new RestClient(context);
				}

				// 模式为1时不发送网络请求
				if (mode != 1) {
					// The envelope is a JSON object with two string members. header holds
					// buildCommonParams serialized to JSON text, so it arrives double-encoded, as
					// in {"header":"{\"devType\":\"1\",...}","body":"..."}. body holds the
					// parameters' JSON passed through NetEncryptUtil.encrypt.
					Map<String, String> param = new HashMap<String, String>();
					param.put("header",
							gson.toJson(buildCommonParams()));
					param.put("body",
							NetEncryptUtil.encrypt(gson.toJson(parameters)));
					String jsonString = gson.toJson(param);
					// The listener passed is the field's value when the Runnable runs, so a
					// listener assigned after this method returns but before the Runnable runs is
					// the one RestClient receives. The method is always POST to the URL for
					// requestType.
					restClient.sendRequest(requestType, handler,
							getUrlForType(requestType), "POST", jsonString,
							listener);
				}

			
			}
		});
	}

	/**
	 * 最简加密请求发送方法
	 *
	 * @param requestType
	 * @param parameters
	 */
	public final void sendEncryptedRequest(final int requestType,
			final Map parameters) {
		//请求token，如果是正在刷新token的过程中则需等到刷新token完成再接着发请求
		if (requestType != 37 && requestType != 2990 && requestType != 2356) {
			IpApplication.getInstance().setTokenMap(requestType,parameters);
			if (IpApplication.getInstance().isRefreshToken()) return;
		}
		// From here the request is built and handed to RestClient on the caller's thread, with no
		// handler post and no cache lookup. The client is a local built with clientMode rather
		// than the shared restClient field.
		LogUtil.debug("requestType",
				requestType + "   " + IpApplication.getInstance().getUserId_2());
		final Gson gson = new Gson();
		// clientMode defaults to 4 but is public, so changing it changes the mode used by this
		// method and by sendRequestWithParams for later calls on the same instance.
		final RestClient client = new RestClient(context, clientMode);
		Map<String, String> param = new HashMap<String, String>();
		/*
		 * 构建请求消息头
		 */
		Map<String, String> commonParams = buildCommonParams();
		//这些接口的funcId需要放在header中
		if (requestType == 2321 || requestType == 2312
				|| requestType == 2358 || requestType == 2360
				|| requestType == 2363) {
			// For these five types funcId moves from the body to the header. Its value is
			// stringified with + "", so a missing key becomes the text "null". The key is then
			// removed from the caller's own map, and the caller sees that change afterwards. Other
			// types keep the empty funcId set by buildCommonParams.
			commonParams.put("funcId", parameters.get("funcId") + "");
			parameters.remove("funcId");
		}
		// The header is serialized only after the funcId step, so the JSON text carries the moved
		// value.
		param.put("header", gson.toJson(commonParams));

		// 这些接口的body使用Map的toString结果加密
		if (requestType != 2804 && requestType != 2902
				&& requestType != 2713 && requestType != 2977) {
			param.put("body",
					NetEncryptUtil.encrypt(gson.toJson(parameters)));
		}else{
			// Types 2804, 2902, 2713 and 2977 encrypt Map.toString output instead of JSON. A map
			// with a=1 and b=x is encrypted as the text {a=1, b=x}, not {"a":1,"b":"x"}, with
			// entries in the map's iteration order. All other types take the Gson branch above.
			param.put("body",
					NetEncryptUtil.encrypt(parameters.toString()));
		}
		String jsonString = gson.toJson(param);
		// getUrlForType also rewrites AppConstants.uploadUrl and uploadPicUrl as a side effect of
		// resolving this URL.
		client.sendRequest(requestType, handler,
				getUrlForType(requestType), "POST", jsonString, listener);
	}

	/** The short form callers use: the same as sendEncryptedRequest. */
	public final void sendRequest(final int requestType, final Map parameters) {
		// Delegates directly, so this overload gets the funcId and toString handling for the
		// listed types, runs on the caller's thread and never consults the request cache, unlike
		// the three-argument sendRequest.
		sendEncryptedRequest(requestType, parameters);
	}

	/**
	 * 使用clientMode发送带参数的请求
	 *
	 * @param requestType
	 * @param parameters
	 */
	public final void sendRequestWithParams(final int requestType,
			final Map<String, Object> parameters) {
		// There is no token gate, header, envelope or encryption here. The raw parameters map goes
		// to RestClient.sendDbOperation with the URL for requestType, no listener is passed, and
		// the shared restClient field is replaced by a clientMode client.
		restClient = new RestClient(context, clientMode);
		restClient.sendDbOperation(requestType, handler,
				getUrlForType(requestType), parameters);
	}

	/**
	 * <p>
	 * 下载请求
	 * </p>
	 * 
	 * @param parameters
	 */
	public final void sendDownloadRequest(Map parameters) {

		LogUtil.debug("", "httpRequest");

		// This replaces the shared restClient field with a one-argument client and skips the token
		// gate. The parameters still get the same header and encrypted body envelope as the other
		// senders.
		restClient = new RestClient(context);

		Map<String, String> param = new HashMap<String, String>();

		final Gson gson = new Gson();
		param.put("header", gson.toJson(buildCommonParams()));
		param.put("body", NetEncryptUtil.encrypt(gson.toJson(parameters)));

		String jsonString = gson.toJson(param);

		// The URL is always the one for type 508, which resolves to commons/download, whatever the
		// parameters hold.
		restClient.sendDownloadRequest(handler,
				getUrlForType(508), "POST", jsonString, listener);
	}

	/*
	 * **************************以下为工具方法******************************************
	 */

	/**
	 * url前缀由协议、地址和端口构成
	 */
	private static String buildBaseUrl() {
		// Reads three string resources through IpApplication.getInstance(), so the application
		// instance must exist. Because the baseUrl field initializer calls this, constructing a
		// RequestSender needs it too. The result has the shape
		// <protocol>://<host>:<port>/znmh_FEP/ with a trailing slash, and getUrlForType appends
		// paths such as "me/me.action" directly, so that slash is their separator.
		return IpApplication.getInstance().getResources()
				.getString(R.string.znmh_urlpre_protol)
				+ "://"
				+ IpApplication.getInstance().getResources()
				.getString(R.string.znmh_urlpre_url)
				+ ":"
				+ IpApplication.getInstance().getResources()
				.getString(R.string.znmh_urlpre_port)
				+ "/znmh_FEP/";
	}

	/**
	 * 使用requestType来获取对应的url地址
	 *
	 * @param urlType
	 * @return
	 */
	public final String getUrlForType(int urlType) {
		// baseUrl is normally set at construction and rebuilt here only when null or empty. Once
		// set it is not re-read, so this instance keeps the prefix it first built.
		if (baseUrl == null || "".equals(baseUrl)) {
			baseUrl = buildBaseUrl();
		}
		// Every call, whatever the type, rewrites these two static AppConstants fields. Code that
		// reads uploadUrl or uploadPicUrl sees them only after some RequestSender has resolved a
		// URL.
		AppConstants.uploadUrl = baseUrl + "commons/upload.action";
		AppConstants.uploadPicUrl = baseUrl + "commons/uploadPicXianXia.action";

		// A plain lookup from type to path: for example, 37 gives baseUrl +
		// "user/userLogin.action", and 2601 and 2802 share one case, so both give
		// reservation/createReservationBind.action. Case order carries no meaning, and many types
		// share a path (135 through 148 all give home/community/sendReqToEpoint.action). Each
		// label must still be unique, because Java rejects a duplicate case value at compile time,
		// so search for a number before adding it.
		switch (urlType) {
			case 1:
				return baseUrl + "me/me.action";
			case 2:
				return baseUrl + "fund/fund.action";
			case 3:
				return baseUrl + "fund/fundDetail.action";
			case 4:
				return baseUrl + "home/home.action";
			case 5:
				return baseUrl + "water/water.action";
			case 6:
				return baseUrl + "water/waterDetail.action";
			case 7:
				return baseUrl + "power/power.action";
			case 8:
				return baseUrl + "power/powerDetail.action";
			case 9:
				return baseUrl + "tax/personTaxDetPerMon.action";
			case 10:
				return baseUrl + "gas/gas.action";
			case 11:
				return baseUrl + "gas/gasDetail.action";
			case 12:
				return baseUrl + "calendar/addCalendarTask.action";
			case 13:
				return baseUrl + "calendar/queryTaskDetail.action";
			case 14:
				return baseUrl + "calendar/updateCalendarTask.action";
			case 15:
				return baseUrl + "calendar/deleteCalendarTask.action";
			case 16:
				return baseUrl + "calendar/queryCommonTaskDetail.action";
			case 17:
				return baseUrl + "calendar/queryCommCalTaskByDay.action";
			case 18:
				return baseUrl + "calendar/changeCommToMyCal.action";
			case 19:
				return baseUrl + "calendar/setMyRemindCalendarTask.action";
			case 20:
				return baseUrl + "calendar/queryMyCalendarByMonth.action";
			case 21:
				return baseUrl + "calendar/queryMyCalendarByDay.action";
			case 22:
				return baseUrl + "me/socialSecurity/queryAll.action";
			case 23:
				return baseUrl + "me/socialSecurity/query.action";
			case 24:
				return baseUrl + "me/peccancy/queryCarInfo.action";
			case 25:
				return baseUrl + "me/peccancy/queryPeccancyInfo.action";
			case 26:
				return baseUrl + "community/service.action";
			case 27:
				return baseUrl + "community/station.action";
			case 28:
				return baseUrl + "community/property.action";
			case 29:
				return baseUrl + "community/social.action";
			case 30:
				return baseUrl + "community/volunteer.action";
			case 31:
				return baseUrl + "speechContent/parse.action";
			case 32:
				return baseUrl + "home/getNotBandBizs.action";
			case 33:
				return baseUrl + "city/mediprice/queryMediPrice.action";
			case 34:
				return baseUrl + "city/agritainment/query.action";
			case 35:
				return baseUrl + "city/weather/queryWeaAndAqi.action";
			case 36:
				return baseUrl + "user/registerUser.action";
			case 37:
				return baseUrl + "user/userLogin.action";
			case 38:
				return baseUrl + "user/sendSms.action";
			case 39:
				return baseUrl + "user/createUserRealname.action";
			case 40:
				return baseUrl + "user/queryRegUserForModify.action";
			case 41:
				return baseUrl + "user/modifyUserPassword.action";
			case 42:
				return baseUrl + "home/guard/deleteAlarmScope.action";
			case 57:
				return baseUrl + "home/guard/getPath2.action";
			case 58:
				return baseUrl + "home/guard/insertAlarmScope.action";
			case 59:
				return baseUrl + "home/guard/getLocate.action";
			case 61:
				return baseUrl + "home/move.action";
			case 62:
				return baseUrl + "home/addFamily.action";
			case 63:
				return baseUrl + "home/modifyFamily.action";
			case 64:
				return baseUrl + "home/deleteFamily.action";
			case 65:
				return baseUrl + "home/addBandBiz.action";
			case 66:
				return baseUrl + "city/agritainment/queryDetail.action";
			case 67:
				return baseUrl + "home/deleteBandBiz.action";
			case 80:
				// Types 80, 99, 100, 121, 330, 508, 660 and 8002 all resolve to commons/download,
				// which carries no .action suffix; sendDownloadRequest always uses the 508 entry.
				return baseUrl + "commons/download";
			case 81:
				return baseUrl + "me/peccancy/queryPeccancyPics.action";
			case 99:
				return baseUrl + "commons/download";
			case 100:
				return baseUrl + "commons/download";
			case 103:
				return baseUrl + "home/health/queryMember.action";
			case 104:
				return baseUrl + "home/health/deleteMember.action";
			case 105:
				return baseUrl + "home/health/createMember.action";
			case 106:
				return baseUrl + "home/health/queryHealthInfo.action";
			case 107:
				return baseUrl + "home/health/queryHealthInfo.action";
			case 108:
				return baseUrl + "home/health/queryHealthInfo.action";
			case 109:
				return baseUrl + "home/health/queryHealthInfo.action";
			case 110:
				return baseUrl + "city/wharf/queryAllWharf.action";
			case 111:
				return baseUrl + "home/health/queryHealthInfo.action";
			case 112:
				return baseUrl + "home/health/modifyMember.action";
			case 118:
				return baseUrl + "dLicense/queryDriverCarByUserId.action";
			case 119:
				return baseUrl + "dLicense/queryPeccancyList.action";
			case 121:
				return baseUrl + "commons/download";
			case 122:
				return baseUrl + "school/districts.action";
			case 123:
				return baseUrl + "school/queryDistrict.action";
			case 124:
				return baseUrl + "school/queryDistrict.action";
			case 125:
				return baseUrl + "school/queryDistrict.action";
			case 126:
				return baseUrl + "home/addFamily.action";
			case 127:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 128:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 129:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 130:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 131:
				return baseUrl + "user/createUserRealname.action";
			case 132:
				return baseUrl + "user/unbindUserRealname.action";
			case 133:
				return baseUrl + "dLicense/queryDriverCarByUserId.action";
			case 134:
				return baseUrl + "dLicense/queryDLicenseById.action";
			case 135:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 136:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 137:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 138:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 139:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 140:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 141:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 142:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 143:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 144:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 145:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 146:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 147:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 148:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 149:
				return baseUrl + "speechContent/parse.action";
			case 150:
				return baseUrl + "speechContent/queryCatagory.action";
			case 151:
				return baseUrl + "gas/gasDetail.action";
			case 152:
				return baseUrl + "city/mediprice/queryMedi.action";
			case 153:
				return baseUrl + "city/mediprice/queryMediHot.action";
			case 154:
				return baseUrl + "commons/queryPicList.action";
			case 155:
				return baseUrl + "score/inserVoiceUserScore.action";
			case 156:
				return baseUrl + "gas/gasList.action";
			case 157:
				return baseUrl + "log/addLogByClient.action";
			case 263:
				return baseUrl + "hotspot/queryHotspotList.action";
			case 264:
				return baseUrl + "hotspot/queryHotspotDetail.action";
			case 272:
				return baseUrl + "home/guard/createProtected.action";
			case 273:
				return baseUrl + "home/guard/deleteProtected.action";
			case 274:
				return baseUrl + "home/guard/updateProtected.action";
			case 275:
				return baseUrl + "subway/queryAllSubwayLine.action";
			case 276:
				return baseUrl + "subway/querySubwayLineById.action";
			case 277:
				return baseUrl + "subway/querySubwaySiteById.action";
			case 278:
				return baseUrl + "subway/querySubwayExportById.action";
			case 279:
				return baseUrl + "subway/queryAllSubwayLineBySiteid.action";
			case 280:
				return baseUrl + "subway/querySubwaySiteByName.action";
			case 288:
				return baseUrl + "home/queryAllWeather.action";
			case 289:
				return baseUrl + "home/queryHomeWeather.action";
			case 290:
				return baseUrl + "home/queryWeatherMes.action";
			case 291:
				return baseUrl + "user/modifyUserPwd.action";
			case 292:
				return baseUrl + "user/createFeedback.action";
			case 293:
				return baseUrl + "home/deleteWeatherBiz.action";
			case 294:
				return baseUrl + "dLicense/queryDLicenseList.action";
			case 295:
				return baseUrl + "dLicense/queryDriverCarList.action";
			case 296:
				return baseUrl + "home/modifyHomeWeather.action";
			case 297:
				return baseUrl + "user/modifyUserNickName.action";
			case 304:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 305:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 306:
				return baseUrl + "medicare/queryMedicareByName.action";
			case 307:
				return baseUrl + "medicare/uploadMedicare.action";
			case 308:
				return baseUrl + "config/queryConfig.action";
			case 309:
				return baseUrl + "city/weather/getAqiForYear.action";
			case 310:
				return baseUrl + "city/weather/getAqiFor24.action";
			case 500:
				return baseUrl + "user/checkRealname.action";
			case 501:
				return baseUrl + "user/registerUserNew.action";
			case 502:
				return baseUrl + "user/checkRandom.action";
			case 503:
				return baseUrl + "user/sendSmsNew.action";
			case 504:
				return baseUrl + "user/userLoginForsmk.action";
			case 505:
				return baseUrl + "user/checkQuickAccount.action";
			case 506:
				return baseUrl + "user/checkSmsAndLogin.action";
			case 507:
				return baseUrl + "user/checkSmsAndRealname.action";
			case 508:
				return baseUrl + "commons/download";
			case 509:
				// 509 and 513 reuse the paths of types 5 and 6, so their URLs are identical; only
				// the type number, which the senders pass to RestClient separately, tells them
				// apart.
				return baseUrl + "water/water.action";
			case 510:
				// Types 510 and 511 return an empty string, with neither the prefix nor the
				// default login path.
				return "";
			case 511:
				return "";
			case 512:
				return baseUrl + "version/getPlugVersion.action";
			case 513:
				return baseUrl + "water/waterDetail.action";
			case 544:
				return baseUrl + "/version/getCurVersionByType.action";
			case 545:
				return baseUrl + "home/queryFamilyIsBand.action";
			case 546:
				return baseUrl + "me/bandMeMap.action";
			case 1500:
				return baseUrl + "fund/fundList.action";
			case 1501:
				return baseUrl + "fund/queryFundBypas.action";
			case 1502:
				return baseUrl + "fund/findFundDetail.action";
			case 1503:
				return baseUrl + "fund/queryFundLoan.action";
			case 1504:
				return baseUrl + "fund/queryFundLoanList.action";
			case 2300:
				return baseUrl + "user/userLogout.action";
			case 2301:
				return baseUrl + "barcode/queryBarcode.action";
			case 2302:
				return baseUrl + "barcode/queryPayResult.action";
			case 2303:
				return baseUrl + "barcode/queryCitizenCard.action";
			case 2305:
				return baseUrl + "ewallet/queryPayoutUrl.action";
			case 2306:
				return baseUrl + "safe/sendSmsForSafeCheck.action";
			case 2307:
				return baseUrl + "safe/checkSmsCodeForSafeCheck.action";
			case 2308:
				return baseUrl + "safe/alipayAuthentication.action";
			case 2309:
				return baseUrl + "safe/checkUserInfoForAlipay.action";
			case 2310:
				return baseUrl + "safe/getZmxyUrlAPP.action";
			case 2311:
				return baseUrl + "safe/getZmxyResult.action";
			case 2312:
				return baseUrl + "faceRecognition/checkFaceResult.action";
			case 2313:
				return baseUrl + "template/queryAllLayoutAndMoudle.action";
			case 2314:
				return baseUrl + "template/modifyTemplate.action";
			case 2315:
				return baseUrl + "data/getSocialInfo.action";
			case 2316:
				return baseUrl + "auth/getAccessTokenNew.action";
			case 2317:
				return baseUrl + "auth/setRenewal.action";
			case 2318:
				return baseUrl + "auth/checkAccessToken.action";
			case 2319:
				return baseUrl + "auth/checkUserIsReliable.action";
			case 2320:
				return baseUrl + "auth/getUserInfoByToken.action";
			case 2321:
				return baseUrl + "faceRecognition/saveBase64.action";
			case 2323:
				return baseUrl + "user/queryBankRecordNew.action";
			case 2324:
				return baseUrl + "user/checkBankRecordNew.action";
			case 2325:
				return baseUrl + "user/queryInfoForFace.action";
			case 2326:
				return baseUrl + "rz/getCertToken.action";
			case 2327:
				return baseUrl + "rz/rzResult.action";
			case 2328:
				return baseUrl + "template/reSetHomeTemplate.action";
			case 2329:
				return baseUrl + "search/searchBykeyWord.action";
			case 2330:
				return baseUrl + "barcode/getBarcodeNew.action";
			case 2331:
				return baseUrl + "search/visitMoudleHis.action";
			case 2332:
				return baseUrl + "search/menuTop.action";
			case 2333:
				return baseUrl + "realName/list.action";
			case 2334:
				return baseUrl + "realName/mobileAuth.action";
			case 2335:
				return baseUrl + "realName/unionAuth.action";
			case 2336:
				return baseUrl + "realName/alipayAuth.action";
			case 2337:
				return baseUrl + "realName/alipayResult.action";
			case 2338:
				return baseUrl + "realName/populationFaceAuth.action";
			case 2339:
				return baseUrl + "realName/zmxyFaceAuth.action";
			case 2340:
				return baseUrl + "realName/zmxyFaceResult.action";
			case 2341:
				return baseUrl + "realName/ctidAuth.action";
			case 2342:
				return baseUrl + "realName/ctidResult.action";
			case 2343:
				return baseUrl + "realName/idCardScan.action";
			case 2344:
				return baseUrl + "reservation/registerDevice.action";
			case 2345:
				return baseUrl + "zmxyNew/getZmxyUrlAPP.action";
			case 2346:
				return baseUrl + "zmxyNew/getZmxyUrlThirdparty.action";
			case 2347:
				return baseUrl + "zmxyNew/getZmxyResult.action";
			case 2348:
				return baseUrl + "safe/getZmxyUrlAPPNew.action";
			case 2349:
				return baseUrl + "safe/getZmxyResultNew.action";
			case 2350:
				return baseUrl + "rz/getCertTokenForUnusedPhone.action";
			case 2351:
				return baseUrl + "user/modifyUserPwdForUnusedPhone.action";
			case 2352:
				return baseUrl + "thirdPayment/queryForAlipyNew.action";
			case 2353:
				return baseUrl + "user/queryInfoForFaceLogin.action";
			case 2354:
				return baseUrl + "user/getZmxyResultForLogin.action";
			case 2355:
				return baseUrl + "user/checkFaceResultForLogin.action";
			case 2356:
				return baseUrl + "user/faceLogin.action";
			case 2357:
				return baseUrl + "rz/getCertTokenForId.action";
			case 2358:
				return baseUrl + "rz/rzResultForId.action";
			case 2359:
				return baseUrl + "realName/ctidAuthForId.action";
			case 2360:
				return baseUrl + "realName/ctidResultForId.action";
			case 2361:
				return baseUrl + "rz/getCertTokenForUnusedPhoneForId.action";
			case 2362:
				return baseUrl + "redirectAuth/queryForAuth.action";
			case 2363:
				return baseUrl + "redirectAuth/resultForAuth.action";
			case 2364:
				return baseUrl + "redirectAuth/queryForTencent.action";
			case 2365:
				return baseUrl + "auth/getAccessTokenNew.action";
			case 2366:
				return baseUrl + "configure/uploadPrivacyAgreement.action";
			case 2367:
				return baseUrl + "metro/queryUserBind.action";
			case 2368:
				return baseUrl + "metro/appSignature.action";
			case 2600:
				return baseUrl + "reservation/queryReservationBind.action";
			case 2601:
			case 2802:
				return baseUrl + "reservation/createReservationBind.action";
			case 2602:
				return baseUrl + "reservation/callReservationForAdd.action";
			case 2603:
				return baseUrl + "reservation/queryAllHospital.action";
			case 2604:
				return baseUrl + "reservation/queryHospitalDepart.action";
			case 2605:
				return baseUrl + "reservation/queryHospitalDoctor.action";
			case 2606:
				return baseUrl + "reservation/callReservationForDoctor.action";
			case 2607:
				return baseUrl + "reservation/queryAllReservationBind.action";
			case 2608:
				return baseUrl + "reservation/callReservationForYuYue.action";
			case 2609:
				return baseUrl + "reservation/callReservationForYuYueRecord.action";
			case 2610:
				return baseUrl + "reservation/callReservationForcancle.action";
			case 2611:
				return baseUrl + "reservation/callReservationForaddPrice.action";
			case 2612:
				return baseUrl + "reservation/queryKeepDepart.action";
			case 2613:
				return baseUrl + "reservation/queryKeepDoctor.action";
			case 2614:
				return baseUrl + "reservation/createHospitalKeep.action";
			case 2615:
				return baseUrl + "reservation/modifyHospitalKeep.action";
			case 2616:
				return baseUrl + "log/modifyLogStatus.action";
			case 2617:
				return baseUrl + "user/underLineSms.action";
			case 2618:
				return baseUrl + "me/yungui.action";
			case 2619:
				return baseUrl + "user/registerUserForActivation.action";
			case 2620:
				return baseUrl + "user/activeUser.action";
			case 2621:
				return baseUrl + "user/validateActive.action";
			case 2622:
				return baseUrl + "user/queryRoleList.action";
			case 2623:
				return baseUrl + "menu/queryMenuList.action";
			case 2624:
				return baseUrl + "user/queryUserMsg.action";
			case 2625:
				return baseUrl + "user/queryUserTuijian.action";
			case 2626:
				return baseUrl + "city/comunication/getCatalogue.action";
			case 2627:
				return baseUrl + "city/comunication/getSiteList.action";
			case 2628:
				return baseUrl + "city/comunication/getPersonList.action";
			case 2629:
				return baseUrl + "city/comunication/getContactList.action";
			case 2630:
				return baseUrl + "city/comunication/searchPerson.action";
			case 2700:
				return baseUrl + "spjk/queryAllSpjk.action";
			case 2701:
				return baseUrl + "spjk/queryAllSpjkDetail.action";
			case 2702:
				return baseUrl + "me/socialSecurity/querySocialInfo.action";
			case 2703:
				return baseUrl + "me/socialSecurity/querySocialDetailNew.action";
			case 2704:
				return baseUrl + "reservation/modifyReservationBind.action";
			case 2705:
				return baseUrl + "gynj/createGyPic.action";
			case 2706:
				return baseUrl + "gynj/createGyShare.action";
			case 2707:
				return baseUrl + "config/queryFundConfig.action";
			case 2708:
				return baseUrl + "infoUpload/createInfoUpload.action";
			case 2709:
				return baseUrl + "user/modifyUserMobile.action";
			case 2710:
				return baseUrl + "user/queryBankRecord.action";
			case 2711:
				return baseUrl + "user/mobileAuthentication.action";
			case 2712:
				return baseUrl + "user/sendSmsUpdateMobile.action";
			case 2713:
				return baseUrl + "infoUpload/createInfoUploads.action";
			case 2803:
				return baseUrl + "reservation/callReservationForAdd.action";
			case 2804:
				return baseUrl + "reservation/queryUpdateDate.action";
			case 2808:
				return baseUrl + "reservation/queryDocTuijian.action";
			case 2809:
				return baseUrl + "reservation/queryDepartDoctor.action";
			case 2810:
				return baseUrl + "reservation/callReservationForDoctor.action";
			case 2811:
				return baseUrl + "reservation/queryAllReservationBind.action";
			case 2812:
				return baseUrl + "reservation/callReservationForYuYue.action";
			case 2813:
				return baseUrl + "/reservation/callReservationForYuYueRecord.action";
			case 2814:
				return baseUrl + "reservation/callReservationForcancle.action";
			case 2818:
				return baseUrl + "reservation/queryHosByName.action";
			case 2819:
				return baseUrl + "reservation/createAutoYuyue.action";
			case 2820:
				return baseUrl + "reservation/yuueDoctorNext.action";
			case 2821:
				return baseUrl + "reservation/queryNewTabVersion.action";
			case 2822:
				return baseUrl + "reservation/callReservationForModify.action";
			case 2823:
				return baseUrl + "reservation/createReservationCheck.action";
			case 2824:
				return baseUrl + "reservation/queryTotalYuYueCount.action";
			case 2825:
				return baseUrl + "reservation/queryYuYueCountById.action";
			case 2901:
				return baseUrl + "commons/uploadPicXianXia.action";
			case 2902:
				return baseUrl + "dLicense/insertTrafficFee.action";
			case 2903:
				return baseUrl + "me/socialSecurity/querySocialRycbxz.action";
			case 2904:
				return baseUrl + "me/socialSecurity/querySocialNewPay.action";
			case 2905:
				return baseUrl + "me/socialSecurity/querySocialShow.action";
			case 2906:
				return baseUrl + "user/querySsoRecord.action";
			case 2907:
				return baseUrl + "config/queryShareConfig.action";
			case 2908:
				return baseUrl + "log/queryLoginHistory.action";
			case 2909:
				return baseUrl + "user/modifyUserMsg.action";
			case 2910:
				return baseUrl + "user/queryUserNotReadMsg.action";
			case 2911:
				return baseUrl + "/version/getCurVersionByType.action";
			case 2912:
				return baseUrl + "config/getShareScore.action";
			case 2913:
				return baseUrl + "config/addShareRecord.action";
			case 2914:
				return baseUrl + "me/yuxiang.action";
			case 2915:
				return baseUrl + "me/meNew.action";
			case 2916:
				return baseUrl + "fund/queryFundBanlance.action";
			case 2917:
				return baseUrl + "me/lianTong.action";
			case 2918:
				return baseUrl + "user/updateSquaredSwitch.action";
			case 2919:
				return baseUrl + "dimension/updateQR.action";
			case 2920:
				return baseUrl + "power/bindingPowerCard.action";
			case 2921:
				return baseUrl + "power/unBundlingPowerCard.action";
			case 2922:
				return baseUrl + "power/showPowerDetail.action";
			case 2923:
				return baseUrl + "power/payPowerHistory.action";
			case 2924:
				return baseUrl + "power/receiveMessageList.action";
			case 2925:
				return baseUrl + "power/receiveMessageDetail.action";
			case 2926:
				return baseUrl + "power/setDefaultPowerCard.action";
			case 2927:
				return baseUrl + "power/getDefaultPower.action";
			case 2928:
				return baseUrl + "power/listBindingPowerCard.action";
			case 2929:
				return baseUrl + "me/queryPersonalInfo.action";
			case 2930:
				return baseUrl + "me/queryUserRealInfo.action";
			case 2931:
				return baseUrl + "me/updateUserRealInfo.action";
			case 2932:
				return baseUrl + "dimension/createQR.action";
			case 2933:
				return baseUrl + "dimension/queryQrUse.action";
			case 2934:
				return baseUrl + "power/getReceiveMessageCount.action";
			case 2935:
				return baseUrl + "push/bindUser.action";
			case 2936:
				return baseUrl + "power/querytPowerStatus.action";
			case 2937:
				return baseUrl + "power/querytPowerDetailStatus.action";
			case 2938:
				return baseUrl + "config/queryDictionaryConfig.action";
			case 2939:
				return baseUrl + "setting/setUserSettings.action";
			case 2940:
				return baseUrl + "power/queryPlaceList.action";
			case 2941:
				return baseUrl + "log/queryLoginHistoryCount.action";
			case 2942:
				return baseUrl + "dLicense/queryDLicensePic.action";
			case 2943:
				return baseUrl + "gas/gasFeeList.action";
			case 2944:
				return baseUrl + "water/waterInfo.action";
			case 2945:
				return baseUrl + "bloodRec/queryBloodRecNew.action";
			case 2946:
				return baseUrl + "medicare/queryMedicareByNameNew.action";
			case 2947:
				return baseUrl + "tuxedo/queryEpayBindRealName.action";
			case 2948:
				return baseUrl + "tuxedo/addBandEpay.action";
			case 2949:
				return baseUrl + "tuxedo/queryFeeResult.action";
			case 2950:
				return baseUrl + "tuxedo/createFeeResult.action";
			case 2951:
				return baseUrl + "epay/recharge.action";
			case 2952:
				return baseUrl + "tuxedo/queryEpayHistoricalRecords.action";
			case 2953:
				return baseUrl + "tuxedo/epayPasswordReset.action";
			case 2954:
				return baseUrl + "reservation/querydjzCount.action";
			case 2955:
				return baseUrl + "reservation/queryAutoList.action";
			case 2956:
				return baseUrl + "tuxedo/queryEpayUserActivityList.action";
			case 2957:
				return baseUrl + "tuxedo/epayAccnbrPayment.action";
			case 2958:
				return baseUrl + "tuxedo/queryEpayUserIsPayment.action";
			case 2959:
				return baseUrl + "dfunctip/queryTip.action";
			case 2960:
				return baseUrl + "tuxedo/queryEpayTodayRecords.action";
			case 2961:
				return baseUrl + "tuxedo/addBandEpayFormyNj.action";
			case 2962:
				return baseUrl + "fund/loanableFundCalculator.action";
			case 2963:
				return baseUrl + "fund/providentFundCalculator.action";
			case 2964:
				return baseUrl + "user/alipayAuthentication.action";
			case 2965:
				return baseUrl + "user/checkUserInfoForAlipay.action";
			case 2966:
				return baseUrl + "alipay/queryAlipayzmxy.action";
			case 2967:
				return baseUrl + "chinaums/queryMyCredit.action";
			case 2968:
				return baseUrl + "chinaums/openMyCredit.action";
			case 2969:
				return baseUrl + "chinaums/queryJptInfo.action";
			case 2971:
				return baseUrl + "thirdPayment/querykeyAndSavePayRecords.action";
			case 2972:
				return baseUrl + "thirdPayment/userAuthorization.action";
			case 2973:
				return baseUrl + "bicycle/queryBicyleCount.action";
			case 2974:
				return baseUrl + "score/queryUserRank.action";
			case 2975:
				return baseUrl + "score/queryUserRankV2.action";
			case 2976:
				return baseUrl + "config/queryHomeData.action";
			case 2977:
				return baseUrl + "log/uploadClientLog.action";
			case 2981:
			case 2984:
				return baseUrl + "configure/getAllConfig.action";
			case 2982:
			case 2985:
				return baseUrl + "data/getHomeInfo.action";
			case 2983:
			case 2986:
				return baseUrl + "data/getPersonInfo.action";
			case 2987:
				return baseUrl + "template/getHomeTemplate.action";
			case 2988:
				return baseUrl + "template/getPersonTemplate.action";
			case 2989:
				return baseUrl + "dimension/scanQR.action";
			case 2990:
				return baseUrl + "user/guestUserLogin.action";
			case 2991:
				return baseUrl + "menu/queryUserApp.action";
			case 2992:
				return baseUrl + "menu/uploadUserApp.action";
			case 2993:
				return baseUrl + "message/getUnreadMsgNumber.action";
			case 2994:
				return baseUrl + "message/getDecryptedData.action";
			case 2995:
				return baseUrl + "zmxy/getZmxyUrlAPP.action";
			case 2996:
				return baseUrl + "zmxy/getZmxyUrlThirdparty.action";
			case 2997:
				return baseUrl + "zmxy/getZmxyResult.action";
			case 2998:
				return baseUrl + "user/zmxyAuthentication.action";
			case 4097:
				return baseUrl + "commonPhone/queryCommonPhone.action";
			case 4098:
				return baseUrl + "city/flight/queryLeftArrive.action";
			case 4099:
				return baseUrl + "home/addBandBizRemote.action";
			case 4100:
				return baseUrl + "tax/personTaxDetPerMon2.action";
			case 4101:
				return baseUrl + "tax/findTaxList.action";
			case 4102:
				return baseUrl + "smart/querySTBCode.action";
			case 4103:
				return baseUrl + "remote/channels.action";
			case 4104:
				return baseUrl + "remote/programsForDay.action";
			case 4105:
				return baseUrl + "smart/smartController.action";
			case 4112:
				return baseUrl + "remote/modifyChannelByUserId.action";
			case 4113:
				return baseUrl + "home/deleteBandBiz.action";
			case 4114:
				return baseUrl + "score/queryUserScore.action";
			case 4115:
				return baseUrl + "score/inserUserScore.action";
			case 4129:
				return baseUrl + "user/squaredUpdate.action";
			case 4130:
				return baseUrl + "city/agritainment/queryCode.action";
			case 4131:
				return baseUrl + "city/agritainment/queryComments.action";
			case 4132:
				return baseUrl + "city/agritainment/addGoodlv.action";
			case 4352:
				return baseUrl + "videoSurv/devAdapter.action";
			case 4353:
				return baseUrl + "videoSurv/userLogin.action";
			case 4354:
				return baseUrl + "videoSurv/getDevUrl.action";
			case 7777:
				return baseUrl + "me/socialSecurity/querySocialList.action";
			case 7778:
				return baseUrl + "me/socialSecurity/querySocialDetail.action";
			case 7779:
				return baseUrl + "me/socialSecurity/querySingleSocial.action";
			case 8000:
				return baseUrl + "bicycle/queryPublicStations.action";
			case 8001:
				return baseUrl + "bicycle/queryPublicStationById.action";
			case 8002:
				return baseUrl + "commons/download";
			case 65537:
				return baseUrl + "city/flight/query.action";
			case 65538:
				return baseUrl + "city/flight/queryCity.action";
			case 65539:
				return baseUrl + "city/weather/queryWeaAndAqi2.action";
			case 65540:
				return baseUrl + "city/module/list.action";
			case 77756:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77757:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77758:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77759:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77760:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77761:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77762:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77763:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77764:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77765:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77766:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77767:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77768:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77769:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77770:
				return baseUrl + "home/community/sendReqToEpoint.action";
			case 77771:
				return baseUrl + "identity/queryName.action";
			case 77772:
				return baseUrl + "city/tip/queryTipDetail.action";
			case 77773:
				return baseUrl + "city/tip/queryTip.action";
			case 77774:
				return baseUrl + "city/tip/queryColumn.action";
			case 1000000:
				return baseUrl + "school/districts.action";
			case 1000001:
				return baseUrl + "school/schools.action";
			case 1000002:
				return baseUrl + "school/queryDetailBySchoolId.action";
			case 1000003:
				return baseUrl + "user/queryUserCiticardEntity.action";
			case 1000004:
				return baseUrl + "bloodRec/queryBloodBankTotalEntity.action";
			case 1000005:
				return baseUrl + "bloodRec/queryBloodBcpEntity.action";
			case 1000006:
				return baseUrl + "bloodRec/queryBloodRecPhone.action";
			case 1000007:
				return baseUrl + "bloodRec/queryBloodRec.action";
			case 1000008:
				return baseUrl + "calendar/queryHistiryTodayByDay.action";
			case 49:
				return baseUrl + "home/guard/getAlarmScope.action";
			case 88:
				return baseUrl + "city/agritainment/addFaver.action";
			case 220:
				return baseUrl + "city/wharf/queryWharfDetailById.action";
			case 330:
				return baseUrl + "commons/download";
			case 660:
				return baseUrl + "commons/download";
			case 800:
				return baseUrl + "home/guard/getProtected.action";
			case 1024:
				return baseUrl + "me/meIOS.action";
			case 2048:
				return baseUrl + "user/queryFeedback.action";
			case 2801:
				return baseUrl + "reservation/queryReservationBind.action";
			case 2816:
				return baseUrl + "reservation/modifyReservationBind.action";
			case 2841:
				return baseUrl + "reservation/queryAllReservationBind.action";
			case 7775:
				return baseUrl + "user/checkRandomAndBind.action";
			case 8885:
				return baseUrl + "identity/queryIdentity.action";
			// 百度地图逆地理编码
			case 8888:
				// This case builds its URL on an external geocoding host rather than baseUrl. It
				// reads AppConstants.latitude and longitude at call time, so they must be set
				// first. They are joined as latitude,longitude into the location parameter, with
				// JSON output and pois=0 requested.
				return "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
						+ AppConstants.latitude
						+ ","
						+ AppConstants.longitude
						+ "&output=json&pois=0";
			case 88885:
				return baseUrl + "home/guard/updateAlarmScope.action";
			case 88888:
				return baseUrl + "me/socialSecurity/querySocial.action";
			default:
				// Any type not listed (the guide's guest login 514) falls back to the login action,
				// under the prefix configured in resources.
				return baseUrl + "login/login.action";
		}
	}

	/**
	 * <p>
	 * 构造通用请求参数(请求消息头)
	 * <p>
	 */
	public static Map<String, String> buildCommonParams() {
		// A new HashMap is built on every call, so callers such as sendEncryptedRequest may add or
		// overwrite entries like funcId without affecting other requests.
		Map<String, String> header = new HashMap<String, String>();
		IpApplication ia = IpApplication.getInstance();

		// retStatus, retMessage, appId and funcId start as empty strings and devType as the fixed
		// text "1"; only a caller that edits the returned map changes them.
		header.put("retStatus","");
		header.put("retMessage","");
		// Device id, real-name state, app version, OS version and device model are read from
		// IpApplication on every call, so a value changed there shows up in the next request's
		// header.
		header.put("devId", ia.getDeviceId_2());
		header.put("devType",  "1");
		header.put("userType",  ia.getRealNameState());
		header.put("appId","");
		header.put("funcId","");
		// Only userId is encrypted inside the header; the other values travel as plain text in the
		// header JSON, which the envelope does not pass through NetEncryptUtil.
		header.put("userId", NetEncryptUtil.encrypt(ia.getUserId_2()));
		String appCode = "";
		// isGaoChun is checked first, so if both flags were true the name would be gaochun; with
		// neither, appName stays empty.
		if (IpApplication.getInstance().isGaoChun()) {
			appCode = "gaochun";
		} else if(IpApplication.getInstance().isPuKou()) {
			appCode = "pukou";
		}
		header.put("appName", appCode);
		header.put("appVersion",  ia.getAppVersion());
		header.put("osVersion", ia.getOsVersion());
		header.put("deviceModel", ia.getDeviceModel());
		// Both values come from getSPData by key. encryptToken is used only to decide whether
		// verifyToken is sent; it never goes into the header itself.
		String verifyToken = ia.getSPData("verifyToken");
		String encryptToken = ia.getSPData("encryptToken");
		boolean dynamicKeyEnabled = IpApplication.getInstance().getResources().getBoolean(R.bool.dynamic_key_enabled);
		// With the dynamic_key_enabled resource true, accessToken carries verifyToken only when
		// both stored values are non-empty. For example, verifyToken "v" with an empty
		// encryptToken sends an empty accessToken.
		if(dynamicKeyEnabled){
			if (verifyToken.equals("") ||encryptToken.equals("")){//token和key有一个为空时不带token
				header.put("accessToken", "");
			}else{
				header.put("accessToken", ia.getSPData("verifyToken"));
			}
		}else{
			// With the flag false, verifyToken is sent as stored, even if encryptToken is empty.
			header.put("accessToken", ia.getSPData("verifyToken"));
		}
		return header;
	}

}
