/*
 * Runs local database work for the reservation module, picked by a negative request id, and
 * returns the result as an Object. Location ids go to SQLiteUtils; hospital, department,
 * table-version and bulk-insert ids go to a ReservationDataService built once in the constructor.
 * Inputs come as typed values under fixed keys of the parameters map. Any exception thrown out of
 * a case makes dispatch return null.
 */
package com.ixlavik.intelligenceportal.net;

import android.app.Application;
import android.content.Context;

import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.db.ReservationDataService;
import com.ixlavik.intelligenceportal.db.SQLiteUtils;
import com.ixlavik.intelligenceportal.utils.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约模块请求的分发处理类
 */
public final class ReservationRequestDispatcher {
	private Context context;
	private ReservationDataService dataService;

	public ReservationRequestDispatcher(final Context context) {
		// Keeps the application-wide context whatever kind of context the caller passed, and the
		// data service is built on that same context.
		if (context instanceof Application) {
			this.context = context;
		} else {
			this.context = context.getApplicationContext();
		}
		dataService = new ReservationDataService(this.context);
	}

	/**
	 * Most cases return their result directly; the location cases set responsePkg, and the
	 * bulk-insert and cache cases return null.
	 */
	public Object dispatch(final int requestId,
			final Map<String, Object> parameters) {
		Object responsePkg = null;
		try {
			switch (requestId) {
			case -1014: {
				String latitude = (String)parameters.get("latitude");
				String longitude = (String)parameters.get("longitude");
				String userid = (String)parameters.get("userid");
				// The parameter key is "moudlekey", spelled as it stands; callers must use the
				// same spelling.
				String module = (String)parameters.get("moudlekey");
				String uploadtype = (String)parameters.get("uploadtype");
				responsePkg = SQLiteUtils.GetInstance().addLocation(this.context, latitude, longitude, userid, module, uploadtype);
				break;
			}
			case -1015:{
				responsePkg = SQLiteUtils.GetInstance().queryAllLocation(this.context);
				break;
			}
			case -1016: {
				responsePkg = SQLiteUtils.GetInstance().clearAllLocation(this.context);
				break;
			}
			// 查询所有的医院
			case -1001: {
				// The hospital list passes through ReservationUtil.fillDisntance before it is
				// returned.
				List list = dataService.getAllHospital();

				return ReservationUtil.fillDisntance(list);
			}

			case -1003: {
				String hosCode = (String) parameters.get("hosCode");
				String depType = (String) parameters.get("depType");
				List es = dataService
						.getDepartByHosCodeAndDepType(hosCode, depType);
				return es;
			}
			// 查询所有科室
			case -1002: {
				String hosCodeString = (String) parameters.get("hosCode");
				List list = dataService
						.getDepartByHospitalCodeDistinctDepartType(hosCodeString);

				return list;
			}
			// 根据科室ID查询所属任务
			case -1004: {
				String departId = (String) parameters.get("depId");
				return dataService.getDepartByDepId(departId);
			}
			// 根据科室名字查询当前科室所对应的医院名字
			case -1005: {
				String departname = (String) parameters.get("depName");
				List list = dataService
						.getHospitalByDepartName(departname);
				return list;
			}
			// 更新用户本地版本之后用来接受服务端的版本，已经便于，下载相应的变动较大的TABLE
			case -1006: {
			    // Expects a List under "versions"; a wrong type throws ClassCastException, which
			    // makes dispatch return null.
			    List versions = (List) parameters.get("versions");
				return dataService.updateVersionFromNet(versions);
			}
			// 每个表的名字
			case -1007: {
				String tableName = (String) parameters.get("tableName");
				return dataService.isTableHasNewVersion(tableName);
			}
			// 某个表更新完成之后调用
			case -1008: {
				String tableName = (String) parameters.get("tableName");
				return dataService.finishUpdateTable(tableName);
			}
			// 执行从网络接来的SQL string插入相应的table
			case -1010: {
				String tableName = (String) parameters.get("tableName");
				String sql = (String) parameters.get("sql");
				return dataService.insertDataFromSqlString(tableName, sql);
			}
			// 判断各个Table是否是要更新
			case -1012: {
				// Checks the three tables in a fixed order and returns the names of those with a
				// newer version; an empty list means none need updating.
				List<String> listed = new ArrayList<String>();
				if (dataService.isTableHasNewVersion("depart")) {
					listed.add("depart");
				}
				if (dataService.isTableHasNewVersion("departType")) {
					listed.add("departType");
				}
				if (dataService.isTableHasNewVersion("hospital")) {
					listed.add("hospital");
				}
				return listed;
			}
			case -1013: {
				ReservationUtil.log("insertDataStart");
				JSONObject sqlJSONObject = (JSONObject) parameters
						.get("sqlJson");
				// Each table is loaded only if its key is present in the JSON; a missing "sqlJson"
				// throws here and dispatch returns null.
				if (sqlJSONObject.has("depart")) {
					dataService.insertDataFromDataList("depart",
							sqlJSONObject.optString("depart"));
				}
				if (sqlJSONObject.has("departType")) {
					dataService.insertDataFromDataList("departType",
							sqlJSONObject.optString("departType"));
				}
				if (sqlJSONObject.has("hospital")) {
					dataService.insertDataFromDataList("hospital",
							sqlJSONObject.optString("hospital"));
				}
				ReservationUtil.log("insertDatafinished");
				ReservationUtil.log("--updatedatafinished--", true);
				break;
			}
			case -1011: {
				JSONObject sqlJSONObject = (JSONObject) parameters
						.get("sqlJson");
				// Same three tables as -1013, but each value is run as an SQL string rather than
				// loaded as a data list.
				if (sqlJSONObject.has("depart")) {
					dataService.insertDataFromSqlString("depart",
							sqlJSONObject.optString("depart"));
				}
				if (sqlJSONObject.has("departType")) {
					dataService.insertDataFromSqlString("departType",
							sqlJSONObject.optString("departType"));
				}
				if (sqlJSONObject.has("hospital")) {
					dataService.insertDataFromSqlString("hospital",
							sqlJSONObject.optString("hospital"));
				}
				System.out.println("--updatedatafinished--");
				break;
			}
			// Unpacks the map that CacheManager's handler sends under "map"; a storage error is
			// logged here, so it never reaches the outer catch, and the result is null.
			case -2001: {
				HashMap<String, Object> ma = (HashMap<String, Object>) parameters
						.get("map");
				String key = (String) ma.get("key");
				String responseResult = (String) ma.get("responseResult");
				try {
					dataService.createOrUpdateCache(key, responseResult);
				} catch (Exception e) {
					CrashLogger.saveExceptionToFile(e, CacheManager.class,
							"create or update cache error");
					e.printStackTrace();
				}

			}

			default:
				break;
			}
		} catch (Exception e) {
			responsePkg = null;
		}

		return responsePkg;
	}

}
