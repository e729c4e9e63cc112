/*
 * Stores successful JSON responses as cache rows keyed by an MD5 of URL, store id and request
 * parameters, and deletes cache rows by URL or by age. createOrUpdateCache filters a response
 * first: the header retStatus must be "0", and some request ids add their own rules. It then posts
 * a map holding the key and the response text to mHandler, and the handler forwards that map as
 * request -2001 through RequestSender, so the database write is not done in this class. The DAO is
 * a static field set by the constructor, so the static clean methods need an instance to have been
 * built first. The class also hands out a shared BitmapCache or fresh ones.
 */
package com.ixlavik.intelligenceportal.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.model.BaseParseResponse1;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheManager {
    private RequestSender requestSender;
    private Context mContext;
    /**
     * Shared by every instance and by the static clean methods; each constructor call reassigns
     * it, and it stays null until the first instance is built.
     */
    static Dao<Cache, String> cacheDao;
    static CacheManager cacheManager;
    static BitmapCache bitmaCache = new BitmapCache();

    /**
     * Message code that mHandler matches; as an int field with no initializer it starts at 0.
     */
    public static int CREATE_OR_UPDATECACHE;

    public CacheManager(Context context) {

        try {
            mContext = context;
            // Instance field initializers run before the constructor body, so mHandler already
            // exists when it is handed to RequestSender here.
            requestSender = new RequestSender(mContext, mHandler);
            cacheDao = DataUtil.GetInstance().getDao(
                    IpApplication.getContext(), Cache.class);

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a new instance on every call and replaces the stored one, even if one already exists.
     */
    public static CacheManager initInstace(Context context) {
        cacheManager = new CacheManager(context);
        return cacheManager;
    }

    /**
     * Builds an instance with the application object as context only when none has been stored
     * yet.
     */
    public static CacheManager getInstance() {
        if (cacheManager == null)
            cacheManager = new CacheManager(IpApplication.getInstance());
        return cacheManager;
    }

    /**
     * 获取图片cache
     */
    public static BitmapCache getBitmapCacheInstance() {
        // init is run on the shared instance on every call, not just the first.
        bitmaCache.init();
        return bitmaCache;
    }

    /**
     * 创建新的BitmapCache对象
     */
    public static BitmapCache newBitmapCache() {
        BitmapCache bitmapCache2 = new BitmapCache();
        bitmapCache2.init();
        return bitmapCache2;
    }

    /**
     * 通过url清除cache
     *
     * @param url
     */
    public static void cleanCache(String url) {
        // This key is the MD5 of the URL alone, while createOrUpdateCache hashes URL, store id and
        // parameters together, so only rows stored under a bare-URL key match.
        String key = Md5Util.md5(url);
        String where = "key";
        try {
            // "key" is the column name queried; the delete only runs when at least one row
            // matched.
            List<Cache> caches = cacheDao.queryForEq(where, key);
            if (caches.size() > 0) {
                cacheDao.delete(caches);
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * 通过天数清除cache
     *
     * @param day
     */
    public static void cleanByTime(Integer day) {
        String where = "time";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // For day = 7 this moves the calendar back seven days from now; a null day throws when it
        // is unboxed for the negation.
        calendar.add(Calendar.DATE, -day);
        Date dateBefore = calendar.getTime();
        System.out.println("time" + dateBefore);
        try {
            DeleteBuilder<Cache, String> deleteBuilder = cacheDao.deleteBuilder();
            // Strict less-than on the stored millisecond time, so a row stamped exactly at the
            // cutoff is kept.
            deleteBuilder.where().lt(where, dateBefore.getTime());
            System.out.println("time.getTime()" + dateBefore.getTime());
            cacheDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true on every path, including skipped responses and caught errors, so the result
     * says nothing about whether anything was stored.
     */
    public boolean createOrUpdateCache(int requestId, String url, String requestParam,
                                       Object responseResult, BaseParseResponse1 parser, String storeId) {

        try {
            // For url "u", storeId "s" and requestParam "{}", the hashed string is "us{}"; a null
            // storeId is appended as the text "null".
            String r = url + storeId + requestParam;
            String key = Md5Util.md5(r);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", key);
            map.put("responseResult", responseResult.toString());
            JSONObject obj = new JSONObject(responseResult.toString());
            JSONObject vers = obj.optJSONObject("header");
            // Only a retStatus of exactly "0" goes on to caching; a response with no header object
            // throws here and ends in the catch below.
            if (!vers.optString("retStatus").equals("0")) {// 返回结果有误，不存缓存
                System.out.println("--cache-retStatus--" + vers.optString("retStatus"));
                return true;
            } else {
                System.out.println("--cache-retStatus--" + vers.optString("retStatus"));
            }
            // Ids not listed here fall through to the common post of the primary entry after the
            // switch.
            switch(requestId){
                case 2942:
                    // this request is never cached
                    return true;
                case 2922:
                    // This id stores the primary entry only when body status is "1", and returns
                    // before the common post so it is never sent twice.
                    JSONObject bodysplash = obj.optJSONObject("body");
                    String status = bodysplash.optString("status");
                    if(!"1".equals(status)){
                        return true;
                    }else{
                        System.out.println("--updatecache");
                        Message msg = mHandler.obtainMessage(CacheManager.CREATE_OR_UPDATECACHE, map);
                        msg.sendToTarget();
                        return true;
                    }
                case 2623:
                    // menu list: only cached when a menu version and a module list are present
                    JSONObject body = obj.optJSONObject("body");
                    String str = "";
                    // Without a non-empty menuVersion and a moduleList key, neither the versioned
                    // entry nor the primary entry is stored.
                    if (!body.has("menuVersion") || body.optString("menuVersion") == null || "".equals(body.optString("menuVersion")) || !body.has("moduleList") || body.optString("moduleList") == null) {
                        return true;
                    }
                    JSONArray array = body.optJSONArray("moduleList");
                    if (array != null && array.length() > 0) {//缓存menuversion的缓存，
                        // requestParam must parse as JSON; if it doesn't, the exception skips the
                        // primary entry too, because that is only posted after the switch.
                        JSONObject jsonObj = new JSONObject(requestParam);
                        jsonObj.put("menuVersion", body.optString("menuVersion"));
                        str = url + storeId + jsonObj.toString();
                        String versionKey = Md5Util.md5(str);
                        System.out.println("---menulist-updatecache" + body.optString("menuVersion"));
                        // Copies the shared map so that changing the key here leaves the primary
                        // entry's key unchanged; both entries carry the same response text.
                        HashMap<String, Object> versionMap = new HashMap<String, Object>(map);
                        versionMap.put("key", versionKey);
                        Message msg1 = mHandler.obtainMessage(CacheManager.CREATE_OR_UPDATECACHE, versionMap);
                        msg1.sendToTarget();
                    }
                    // moduleArray is optional and is only passed to the application as a string,
                    // never cached.
                    if (body.has("moduleArray") && body.optString("moduleArray") != null) {
                        JSONArray moduleArray = body.optJSONArray("moduleArray");
                        if (moduleArray != null) {
                            IpApplication.getInstance().setMenuTypes(moduleArray.toString());
                        }
                    }
                    break;
            }
            // Reached for unlisted ids and, after the break, for the menu-list id, which then
            // posts a second message besides the versioned one.
            Message msg = mHandler.obtainMessage(CacheManager.CREATE_OR_UPDATECACHE, map);
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * 更新数据数据库
     */
    private Handler mHandler = new Handler() {
        // Created without a Looper argument, so it is bound to the Looper of the thread that
        // builds the CacheManager, and messages are handled there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CacheManager.CREATE_OR_UPDATECACHE) {
                // msg.obj must be the HashMap built in createOrUpdateCache, with String values
                // under "key" and "responseResult".
                HashMap<String, Object> ma = (HashMap<String, Object>) msg.obj;
                String key = (String) ma.get("key");
                String responseResult = (String) ma.get("responseResult");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("map", ma);

                // Wraps the map under "map", which is the shape the -2001 case in
                // ReservationRequestDispatcher.dispatch unpacks.
                requestSender.sendRequestWithParams(-2001, map);
                System.out.println("----createorupdatecache---l:" + responseResult.length() + "|"+ key);
            }
            super.handleMessage(msg);
        }

        ;
    };

}
