/*
 * Starts the app's data requests. Each public request method first checks connectivity; when
 * offline it shows a toast and returns without sending anything to the Handler. Otherwise it
 * builds a URL under THGlobal.SERVER and starts an asynchronous GET through HttpClientUtils. The
 * DataHandler for that GET is tagged with a KEY_ constant and given the class to parse the reply
 * into. Results arrive later on the Handler passed to the constructor, with the fields described
 * in DataService. Most methods also pass the URL to showURL.
 */
package com.dalravia.net;

import com.dalravia.utils.THGlobal;
import android.content.Context;
import android.os.Handler;

import com.dalravia.fangxun.R;
import com.dalravia.fangxun.element.CommonListInfo;
import com.dalravia.fangxun.element.DefensiveAreaInfo;
import com.dalravia.fangxun.element.FloodListInfo;
import com.dalravia.fangxun.element.HazardousSectionInfo;
import com.dalravia.fangxun.element.HomeListInfo;
import com.dalravia.fangxun.element.KeyProjectListInfo;
import com.dalravia.fangxun.element.MaterialListInfo;
import com.dalravia.fangxun.element.RainListInfo;
import com.dalravia.fangxun.element.StorageInfo;
import com.dalravia.fangxun.element.WaterListInfo;
import com.dalravia.fangxun.element.WaterOutListInfo;
import com.dalravia.utils.SystemUtils;
import com.dalravia.utils.TispToastFactory;

public class MyDataService extends DataService {

    /**
     * Base for most endpoints; paths such as "Api/GetAllXGXD" are appended to it.
     */
    public static final String SERVIC_URL = THGlobal.SERVER + "/NJSWAPI/";
    
    /**
     * Used only by getLoginCommonInfo.
     */
    public static final String SERVIC_COMMON_URL = THGlobal.SERVER + "/SSLKTest//DataInterface/";
    
    /**
     * Request keys start at 65537 (65536 + 1), above the 256 and 257 status codes, and are placed
     * in Message.what so a receiver can tell which request a reply answers. 65550 and 65551 are
     * not used, and every key must stay distinct.
     */
    public static final int KEY_FLOODINFO = 65537;
    public static final int KEY_RAININFO = 65538;
    public static final int KEY_WATERINFO = 65539;
    public static final int KEY_MATERIALINFO = 65540;
    public static final int KEY_RAININFO_INSIDE = 65541;
    public static final int KEY_WATERINFO_INSIDE = 65542;
    public static final int KEY_HAZARDOUS_SECTION_INFO = 65543;
    public static final int KEY_DEFENSIVE_AREA_INFO = 65544;
    public static final int KEY_KEY_PROJECT_INFO = 65545;
    public static final int KEY_KEY_STORAGE_INFO = 65546;
    public static final int KEY_KEY_HOME_INFO = 65547;
    public static final int KEY_KEY_ALL_RAIN_INFO = 65548;
    public static final int KEY_ALL_WATERINFO_INSIDE = 65549;
    public static final int KEY_KEY_COMMON_INFO = 65552;
    
    public MyDataService(Context context, Handler handler) {
        super(context, handler);
    }
    
    /**
     * The toast text comes from the err_msg_not_network string resource.
     */
    private void showNoNetBox(Context context) {
        TispToastFactory.getToast(context, context.getResources().getString(R.string.err_msg_not_network)).show();
    }
    
    public void getFloodInfo() {
        // The offline check comes first. When it fails no DataHandler is created, so the Handler
        // never gets a message for this call.
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllWaterPoint";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_FLOODINFO, FloodListInfo.class));
    }
    
    public void getRainInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllYuQinZhanInfo";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_RAININFO, RainListInfo.class));
    }
    
    public void getRainInsideInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllCityYuQinZhanInfo";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_RAININFO_INSIDE, RainListInfo.class));
    }
    
    public void getAllRainInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        // Parses into the same RainListInfo class as getRainInfo and getRainInsideInfo; only the
        // endpoint and key differ, so receivers tell them apart by the key.
        String url = SERVIC_URL + "Api/GetAllYuQinZhanInfo_New";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_KEY_ALL_RAIN_INFO, RainListInfo.class));
    }

    public void getWaterInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllShuiWeiZhanInfo";
        showURL(mContext, url);
        // This reply is parsed into WaterOutListInfo, while getAllWaterInfo and getWaterInsideInfo
        // use WaterListInfo.
        HttpClientUtils.get(url, new DataHandler(KEY_WATERINFO, WaterOutListInfo.class));
    }
    
    public void getMaterialInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllWuZi";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_MATERIALINFO, MaterialListInfo.class));
    }

    public void getHazardousSectionInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllXGXD";
        showURL(mContext, url);
        // The reply is parsed into HazardousSectionInfo, whose items turn their Points text into
        // map coordinates.
        HttpClientUtils.get(url, new DataHandler(KEY_HAZARDOUS_SECTION_INFO, HazardousSectionInfo.class));
    	
    	
    }
    
    public void getDefensiveAreaInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllFXZeRen";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_DEFENSIVE_AREA_INFO, DefensiveAreaInfo.class));
    }
    
    public void getKeyProject() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        // Uses its own service path under THGlobal.SERVER instead of SERVIC_URL.
        String url = THGlobal.SERVER + "/NJSWSSLK/DataInterface/GetZDGC_CameraAddress";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_KEY_PROJECT_INFO, KeyProjectListInfo.class));
    }
    
    public void getStorage(String stcd) {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        // stcd is appended as-is to the query string, so a null stcd appears as the text "null".
        // This URL is not passed to showURL.
        String url = THGlobal.SERVER + "/WaterMonitorAp/pc/skKuRong/getKuRongByStcd?stcd=" + stcd;
        HttpClientUtils.get(url, new DataHandler(KEY_KEY_STORAGE_INFO, StorageInfo.class));
    }
    
    public void getAllWaterInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllShuiWeiZhanInfo_New";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_ALL_WATERINFO_INSIDE, WaterListInfo.class));
    }
    
    public void getWaterInsideInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_URL + "Api/GetAllCityShuiWeiZhanInfo";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_WATERINFO_INSIDE, WaterListInfo.class));
    }
    
    
    public void getLoginHomeInfo() {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        // The path sits under SERVIC_URL but outside its Api/ folder.
        String url = SERVIC_URL + "fangxun/getshuiwudata";
        showURL(mContext, url);
        HttpClientUtils.get(url, new DataHandler(KEY_KEY_HOME_INFO, HomeListInfo.class));
    }
    public void getLoginCommonInfo(String userID) {
        if (!SystemUtils.checkNetWorkStatus(mContext)) {
            showNoNetBox(mContext);
            return;
        }
        String url = SERVIC_COMMON_URL + "YC_collectCameraName";
        // The userId goes into RequestParams, which AsyncHttpClient appends to the GET query
        // string. This call also skips showURL.
        HttpClientUtils.get(url, Params.getParams_common(userID), new DataHandler(KEY_KEY_COMMON_INFO, CommonListInfo.class));
    }

    // Intentionally does nothing.
    public static void showURL(Context context, String url) {
    }
}
