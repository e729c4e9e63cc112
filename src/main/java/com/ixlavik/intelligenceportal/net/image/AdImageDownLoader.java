/*
 * Chooses and caches advertisement images described by a JSON array of objects with startTime,
 * endTime and picName. The static helpers parse that array and keep entries whose date window
 * holds today, either only the first match or every match. Run as a thread, the class downloads
 * each listed picture into the ad image directory, skipping files already present, writing to a
 * temporary file and keeping it only when it is larger than 128 bytes. The JSON is given to the
 * constructor, which also passes it to AppConstants before run() is started.
 */
package com.ixlavik.intelligenceportal.net.image;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告图片下载器
 */
public class AdImageDownLoader extends Thread {
    
    /**
     * JSON array text naming the pictures to download; an empty or null value makes run() return
     * at once.
     */
    private String ad_picdownloadPic;
    
    /**
     * Plain string ordering: it matches date order only for equal-length "yyyyMMdd" strings, the
     * format used for today's date below.
     */
    public static int compareDate(String s1,String s2){  
        return s1.compareTo(s2);  
    } 
 
    public AdImageDownLoader(Context context,String ad_picdownloadPic){
        // Hands the array to AppConstants.setAdPicDownload with the context, on the constructing
        // thread before any download starts.
        this.ad_picdownloadPic=ad_picdownloadPic;
        AppConstants.setAdPicDownload(context, ad_picdownloadPic);
    }
    
    /**
     * 从返回的广告数组中找出满足条件的一条
     * 
     * @param jsonData
     * @return
     */
    public static AdImage getShowPic(String jsonData) {
        
    	try{
	    	// Null or empty input yields null rather than throwing.
	    	if (jsonData == null || "".equals(jsonData)) {
	            return null;
	        }
	    	
	        Gson gson = new Gson();
	        AdImage adImage = null;
	        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	        
	        JSONArray jsonArray = null;
	        try {
	            jsonArray = new JSONArray(jsonData);
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	        
	        // Today in "yyyyMMdd" form, compared as text with each entry's dates.
	        String date = df.format(Calendar.getInstance().getTime());
	        
	        // An entry is shown when startTime <= today < endTime: the start day is included, the
	        // end day is not. A null date or a non-object element throws and lands in the outer
	        // catch, giving null.
	        for (int i = 0; i < jsonArray.length(); i++) {
	            JSONObject jsonObject = jsonArray.optJSONObject(i);
	            
	            adImage = gson.fromJson(jsonObject.toString(), AdImage.class);
	            
	            // 比较开始日期
	            if (compareDate(date, adImage.getStartTime()) < 0) {
	                continue;
	            }
	            // 比较结束日期
	            if (compareDate(date, adImage.getEndTime()) >= 0) {
	                continue;
	            }
	            // Returns the first entry in array order whose window holds today; later matches
	            // are ignored.
	            return adImage;
	        }
	    	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        
        return null;
    }
    

    /**
     * 从返回的广告数组中找出满足条件的N条
     * 
     * @param jsonData
     * @return
     */
    public static List<AdImage> getShowPics(String jsonData) {
    	// Returns an empty list for null, empty or unparsable input; an exception during the loop
    	// keeps the entries matched before it.
    	List<AdImage> list = new ArrayList<AdImage>();
    	try{
	    	if (jsonData == null || "".equals(jsonData)) {
	            return list;
	        }
	    	
	        Gson gson = new Gson();
	        AdImage adImage = null;
	        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	        
	        JSONArray jsonArray = null;
	        try {
	            jsonArray = new JSONArray(jsonData);
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return list;
	        }
	        
	        String date = df.format(Calendar.getInstance().getTime());
	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	            JSONObject jsonObject = jsonArray.optJSONObject(i);
	            
	            adImage = gson.fromJson(jsonObject.toString(), AdImage.class);
	            
	            // 比较开始日期
	            if (compareDate(date, adImage.getStartTime()) < 0) {
	                continue;
	            }
	            // 比较结束日期
	            if (compareDate(date, adImage.getEndTime()) >= 0) {
	                continue;
	            }
	            
	            // Uses the same window rule as getShowPic, keeping all matches in array order.
	            list.add(adImage);
	            
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        
        return list;
    }
    

    @Override
    public void run() {
    	
        if (ad_picdownloadPic == null || "".equals(ad_picdownloadPic)) {
            return;
        }
        
        List<AdImage> downloadList = new ArrayList<AdImage>();
        Gson gson = new Gson();
        try {
            // Invalid JSON leaves downloadList empty or partly filled, and run() downloads only
            // what was parsed.
            JSONArray jsonArray = new JSONArray(ad_picdownloadPic);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                downloadList.add(gson.fromJson(jsonObject.toString(), AdImage.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        for (int i = 0; i < downloadList.size(); i++) {
            // Each picture is handled on its own; an exception is caught per entry, so one failure
            // does not stop the rest.
            String pic = downloadList.get(i).getPicName();
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            
            File des = null;
            File tmp = null;
            String downloadurl = AppConstants.fileDownloadPath 
                    + "loadpic.jsp?path=/znmh_files/moudlepic/ad_pic/"
                    + pic;
            
            try {
                
                // Both the target file and its ".tmp" twin must resolve inside the ad image
                // directory; otherwise the entry is skipped, so a name containing ".." cannot
                // write elsewhere.
                String desName = AppConstants.getFilePath(pic);
                File adDir = new File(AppFileUtils.adImageDir);
                if (!isInsideDir(adDir, new File(desName))
                        || !isInsideDir(adDir, new File(AppConstants.getFilePath(pic + ".tmp")))) {
                    continue;
                }
                des = new File(desName);
                // An existing target acts as a cache hit, so a picture is downloaded at most once.
                if (des.exists()) {
                    continue;
                }
                
                // use connection stream
                HttpURLConnection connection = (HttpURLConnection) (new java.net.URL(downloadurl)).openConnection();
                // A POST with no body is sent; all parameters are in the URL query.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-type", "text/html;charset=" + HTTP.UTF_8);
                connection.connect();
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferCount = 0;
                
                String tmpName = AppConstants.getFilePath(pic + ".tmp");
                File path = new File(AppFileUtils.adImageDir);
                // The directory is created only now, after the path checks, since getCanonicalPath
                // also works on paths that do not exist yet.
                if (!path.exists()) {
                    path.mkdirs();
                }
                tmp = new File(tmpName);
                // A leftover temporary file from an earlier attempt is removed so the new download
                // starts empty.
                if (tmp.exists()) {
                    tmp.delete();
                }
                fileOutputStream = new FileOutputStream(tmp);
                while ((bufferCount = inputStream.read(buffer, 0, 1024)) != -1) {
                    fileOutputStream.write(buffer, 0, bufferCount);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                
                // 小于等于128字节的文件视为下载失败
                if (tmp.length() > 128) {
                    // A download of 128 bytes or fewer is treated as failed and never becomes the
                    // target, so a later run tries again.
                    tmp.renameTo(des);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception le) {
                        le.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception le) {
                        le.printStackTrace();
                    }
                }
                // Deletes the temporary file on every path; after a successful rename it no longer
                // exists, so only failed or rejected downloads are removed.
                if (tmp != null && tmp.exists()) {
                    tmp.delete();
                }
            }
        }
    }
    
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before comparing, and an IOException
        // here skips the entry through run()'s catch.
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/x/adpic2/a" from passing for base
        // "/x/adpic", since the prefix becomes "/x/adpic/".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    public static class AdImage {
        /** 开始日期 */
        private String startTime;
        /** 结束日期 */
        private String endTime;
        /** 图片名 */
        private String picName;
        
        public String getStartTime() {
            return startTime;
        }
        
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
        
        public String getEndTime() {
            return endTime;
        }
        
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
        
        public String getPicName() {
            return picName;
        }
        
        public void setPicName(String picName) {
            this.picName = picName;
        }
        
        /**
         * 获取广告模块key
         * @return
         */
        public String getModuleKey() {
        	String key = "";
        	// Splits on a literal '$' and keeps trailing empties: "a$b$c.png" gives "b", "a$b$"
        	// gives "b", "a$b" has two parts and gives "".
        	String[] arrays = picName.split("\\$", -1);
        	if (arrays.length >= 3) {
        		key = arrays[1];
        	}
        	
        	return key;
        }
    }
}
