/*
 * Dispatches negative request codes to local database work and returns the result as a plain
 * Object. Code -2001 stores a response cache entry. Codes -1016 to -1014 clear, list and add
 * location records through SQLiteUtils. Codes -1013 to -1006 load data and check versions for the
 * depart, departType and hospital tables. Codes -1005 to -1001 query departments and hospitals.
 * Each code reads its own keys from params, and a missing or wrongly typed value fails inside that
 * code's try block.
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

public final class LocalDataDispatcher {

    private Context context;

    private ReservationDataService reservationService;


    public LocalDataDispatcher(Context context) {
        // Only the application context is kept, so a dispatcher does not hold an Activity beyond
        // its lifetime.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        reservationService = new ReservationDataService(this.context);
    }

    /**
     * Returns null for unknown codes, for write-only cases, and whenever an operation throws,
     * because every exception is caught (a failed -1013 update is logged). A caller cannot tell a
     * failure from a null result.
     */
    public final Object dispatch(int requestcode, Map<String, Object> params) {

        switch (requestcode) {

            case -2001: {
                try {
                    // The value under "map" must be a HashMap of strings with "key" and
                    // "responseResult". A cast or lookup failure is swallowed silently by the
                    // outer catch, and only failures of the write itself are logged.
                    HashMap<String, String> map = (HashMap<String, String>) params.get("map");
                    String key = map.get("key");
                    String responsestr = map.get("responseResult");
                    try {
                        reservationService.createOrUpdateCache(key, responsestr);
                    } catch (Exception e) {
                        CrashLogger.saveExceptionToFile(e, CacheManager.class, "create or update cache error");
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
                break;
            }

            case -1016:
                try {

                    return SQLiteUtils.GetInstance().clearAllLocation(context);
                } catch (Exception e) {

                }
                break;
            case -1015:
                try {

                    return SQLiteUtils.GetInstance().queryAllLocation(context);
                } catch (Exception e) {
                }
                break;
            case -1014:
                try {
                    // All five values are cast to String, so a non-String value raises
                    // ClassCastException and the call returns null.
                    String latitude = (String) params.get("latitude");
                    String longitude = (String) params.get("longitude");
                    String userid = (String) params.get("userid");
                    String moudlekey = (String) params.get("moudlekey");
                    String uploadtype = (String) params.get("uploadtype");
                    return SQLiteUtils.GetInstance().addLocation(context, latitude, longitude, userid, moudlekey, uploadtype);
                } catch (Exception e) {
                }
                break;

            case -1013:
                try {
                    ReservationUtil.log("insertDataStart");
                    // A missing "sqlJson" entry makes jsonObject null, and the has call then
                    // throws into the logging catch.
                    JSONObject jsonObject = (JSONObject) params.get("sqlJson");
                    // Each table present is inserted independently, so one payload can update all
                    // three.
                    if (jsonObject.has("depart")) {
                        reservationService.insertDataFromDataList("depart",
                                jsonObject.optString("depart"));
                    }
                    // All three tables share one try block, so if the depart insert throws,
                    // departType and hospital are skipped.
                    if (jsonObject.has("departType")) {
                        reservationService.insertDataFromDataList("departType",
                                jsonObject.optString("departType"));
                    }

                    if (jsonObject.has("hospital")) {
                        reservationService.insertDataFromDataList("hospital",
                                jsonObject.optString("hospital"));
                    }

                    ReservationUtil.log("insertDatafinished");


                    ReservationUtil.log("--updatedatafinished--", true);
                } catch (Exception e) {
                    CrashLogger.saveExceptionToFile(e, LocalDataDispatcher.class, "insert data error");
                    e.printStackTrace();
                }
                break;

            case -1012:
                try {
                    // Tables are listed in the order depart, departType, hospital. The list is
                    // empty when none has a new version, and a failure part-way returns null
                    // rather than a partial list.
                    List<String> tableNames = new ArrayList<String>();


                    if (reservationService.isTableHasNewVersion("depart")) {
                        tableNames.add("depart");
                    }

                    if (reservationService.isTableHasNewVersion("departType")) {
                        tableNames.add("departType");
                    }
                    if (reservationService.isTableHasNewVersion("hospital")) {
                        tableNames.add("hospital");
                    }


                    return tableNames;
                } catch (Exception e) {
                }
                break;


            case -1011:
                try {
                    // Unlike -1013, this applies each table's string through
                    // insertDataFromSqlString. A failure is swallowed without logging, and nothing
                    // is returned on success either.
                    JSONObject jsonObject = (JSONObject) params.get("sqlJson");
                    // Each table present is applied, in the order depart, departType, hospital.
                    if (jsonObject.has("depart")) {
                        reservationService.insertDataFromSqlString("depart",
                                jsonObject.optString("depart"));
                    }
                    if (jsonObject.has("departType")) {
                        reservationService.insertDataFromSqlString("departType",
                                jsonObject.optString("departType"));
                    }
                    if (jsonObject.has("hospital")) {
                        reservationService.insertDataFromSqlString("hospital",
                                jsonObject.optString("hospital"));
                    }
                    System.out.println("--updateFinished-");
                } catch (Exception e) {
                }
                break;


            case -1010:
                try {

                    // Expects "tableName" and "sql" as strings and returns whatever
                    // insertDataFromSqlString reports.
                    String tablename = (String) params.get("tableName");
                    String sql = (String) params.get("sql");
                    return reservationService.insertDataFromSqlString(tablename, sql);
                } catch (Exception e) {
                }
                break;

            case -1008:
                try {

                    String tablename = (String) params.get("tableName");

                    // The table named by "tableName" is passed through and the service's result is
                    // returned.
                    return reservationService.finishUpdateTable(tablename);
                } catch (Exception e) {
                }
                break;

            case -1007:
                try {

                    String tablename = (String) params.get("tableName");

                    return reservationService.isTableHasNewVersion(tablename);
                } catch (Exception e) {
                }
                break;
            case -1006:
                try {

                    // The "versions" list is passed to the service unchecked, and its element type
                    // is not checked here.
                    List versions = (List) params.get("versions");

                    return reservationService.updateVersionFromNet(versions);
                } catch (Exception e) {
                }
                break;


            case -1005:
                try {

                    String depName = (String) params.get("depName");
                    return reservationService.getHospitalByDepartName(depName);
                } catch (Exception e) {
                }
                break;
            case -1004:
                try {

                    String depId = (String) params.get("depId");
                    return reservationService.getDepartByDepId(depId);
                } catch (Exception e) {
                }
                break;

            case -1003:
                try {

                    String hosCode = (String) params.get("hosCode");
                    // The department type is read from the "depType" key, not "departType".
                    String departType = (String) params.get("depType");


                    return reservationService.getDepartByHosCodeAndDepType(hosCode, departType);
                } catch (Exception e) {
                }
                break;
            case -1002:
                try {

                    String hosCode = (String) params.get("hosCode");

                    return reservationService.getDepartByHospitalCodeDistinctDepartType(hosCode);
                } catch (Exception e) {
                }
                break;
            case -1001:
                try {

                    // All hospitals are passed through ReservationUtil.fillDisntance before they
                    // are returned.
                    return ReservationUtil.fillDisntance(reservationService.getAllHospital());
                } catch (Exception e) {
                }
                break;

        }

        return null;
    }


}
