/*
 * Fetches web resources for the cache over HttpURLConnection and supplies the parsing and
 * formatting helpers that the fetch and its logging rely on. getDataFromNet screens the URL suffix
 * against the Accept header, then sends a GET carrying WebView cookies, the caller's headers and
 * an optional If-Modified-Since, and fills the passed CachedResource in place. getMimeType,
 * getCharset, verifyContentType, joinValues and parseHttpDate feed that fill. A lastModified of -1
 * on the resource is the "do not cache" signal, set on every rejection and failure path. The
 * remaining helpers format sizes, speeds and durations and delete cache files together with the
 * directories they leave empty.
 */
package com.gardetia.webcache;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebCacheUtils{

	/**
	 * Uses two decimals with the default locale's separator, e.g. 3.5f gives "3.50 kpbs".
	 */
	public static String formatSpeed(float ttSpeed) {
		return String.format("%.2f", ttSpeed)+" kpbs";
	}
	
	
	/**
	 * dataTimeUsed:给定耗时ms
	 */
	public static String formatDuration(long dataTimeUsed){
		
		// Splits the milliseconds into hour, minute, second and millisecond parts, and the largest
		// nonzero unit picks the layout. For example, 3723004 gives l_s=3723, l_m=62, l_h=1, s=3,
		// m=2 and l_i=4, so the result is "01h02m3s004ms". An input of 65005 gives "01m05s005ms",
		// and 1234 gives "01s234ms".
		long l = dataTimeUsed;
		long l_i = l % 1000;
		long l_s = l / 1000;
		long l_m = l_s / 60;
		long l_h = l_m / 60;
		long s = l_s % 60;
		long m = l_m % 60;
		String timeusedStr = "";
		if (l_h > 0) {
			String h_str = String.format("%02d", l_h);
			String m_str = String.format("%02d", m);
			String i_str = String.format("%03d", l_i);
			timeusedStr = h_str + "h" + m_str + "m" + s + "s" + i_str + "ms";
		} else if (l_m > 0) {
			String m_str = String.format("%02d", l_m);
			String s_str = String.format("%02d", s);
			String i_str = String.format("%03d", l_i);
			timeusedStr = m_str + "m" + s_str + "s" + i_str + "ms";
		} else {
			// Below one minute l_s is the whole second count, and the milliseconds are padded to
			// only two digits, so 5 gives "00s05ms".
			String s_str = String.format("%02d", l_s);
			String i_str = String.format("%02d", l_i);

			timeusedStr = s_str + "s" + i_str + "ms";
		}
		return timeusedStr;
	}
    public static String formatSize(long size) {
        // Uses binary megabytes, e.g. 1572864 bytes gives "1.50M".
        double sizeMB = (double)size / (1024*1024);
        return String.format("%.2f", sizeMB) + "M";
    }
	
	public static String digest(byte[] bytes) {
		return Md5Utils.md5Hex(bytes);
	}

    /**
     * Mutates and returns the same resource object. Callers read lastModified afterwards: -1 means
     * nothing cacheable came back, and any other value is the local time the fetch or revalidation
     * succeeded. A getModifiedSince() of -1 means the request is sent without If-Modified-Since.
     */
    public static CachedResource getDataFromNet(CachedResource resource) {
        String url = resource.getUrl();
        Map<String, String> requestHeaders = resource.getRequestHeaders();
        String acceptType = requestHeaders != null ? requestHeaders.get("Accept") : null;
        // 其他后缀不在这里拦截，后面的内容类型校验会拒绝缓存
        boolean isAccept = true;
        // Image URLs (.jpg, .png) are only fetched when the request's Accept header starts with
        // "image", so a non-image request for such a URL returns before any network work. .js and
        // .css always pass this check.
        if (url.endsWith(".js")) {
            isAccept = true;
        } else if (url.endsWith(".jpg")) {
            if(acceptType == null || !acceptType.startsWith("image")){
            	isAccept = false;
            }
        } else if (url.endsWith(".css")) {
            isAccept = true;
        } else if (url.endsWith(".png")) {
        	if(acceptType == null || !acceptType.startsWith("image")){
        		isAccept = false;
        	}
        }

        if (!isAccept) {

            resource.setLastModified(-1);
            WebCacheLog.logDebug(WebCacheUtils.class.getSimpleName(), "notAccept:getDataFromNet:" + url);
            return resource;

        }
        URL uurl = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        // Despite its name, this holds the caller's If-Modified-Since time, not the current time.
        long currentTimeMillis = resource.getModifiedSince();
        try {
            long beginTime = System.currentTimeMillis();
            uurl = new URL(url);
            connection = (HttpURLConnection) uurl
                    .openConnection();
            connection.setRequestMethod("GET");
            // Attaches the WebView CookieManager cookies so that the fetch sends the same cookies
            // the WebView would.
            String cookies = getCookie2(url);
            if (cookies != null && !"".equals(cookies)) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // Caller headers are applied after Cookie, and setRequestProperty replaces an existing
            // value, so a "Cookie" entry in requestHeaders overrides the CookieManager value.
            if (requestHeaders != null && !requestHeaders.isEmpty()) {
                for (String key : requestHeaders.keySet()) {
                    connection.setRequestProperty(key, requestHeaders.get(key));
                }
            }
            if (currentTimeMillis != -1) {
                connection.setIfModifiedSince(currentTimeMillis);
            }
            // 读取和连接超时均为4分钟
            connection.setReadTimeout(240000);
            connection.setConnectTimeout(240000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            resource.setResponseCode(responseCode);
            long timeUsed = System.currentTimeMillis() - beginTime;
            if (WebCache.isInited()) {
                WebCacheLog.logDebug(WebCacheUtils.class.getSimpleName(),
                        "getDataFromNet responseCode:" + connection.getResponseCode() + " timeUsed:"
                                + timeUsed + " url:" + url);
            }
            // On 304 no body is read and the existing data is kept. The stored mime type is
            // rechecked against the suffix, and when there is no Set-Cookie, lastModified is
            // refreshed to now and the response headers are replaced.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                timeUsed = System.currentTimeMillis() - beginTime;
                // 验证一下
                if (!verifyContentType(url, resource.getMimeType())) {
                    resource.setLastModified(-1);
                    return resource;
                } else {
                    String setcookies = connection.getHeaderField("Set-Cookie");
                    // A response that sets cookies is never marked cacheable, on either the 304 or
                    // the 200 path.
                    if (setcookies == null || "".equals(setcookies)) {

                        resource.setLastModified(System.currentTimeMillis());
                        resource.setAccessControlAllowOrigin(connection.getHeaderField("Access-Control-Allow-Origin"));
                        resource.setResponseHeaders(connection.getHeaderFields());

                        if (WebCache.isInited()) {
                            WebCacheLog.logDebug(WebCacheUtils.class.getSimpleName(),
                                    "getDataFromNet responseCode:" + connection.getResponseCode()
                                            + " timeused:" + timeUsed
                                            + " modifiedDateLong:" + currentTimeMillis
                                            + " url:" + url
                                            + " requestHeader:" + requestHeaders
                                            + " responseHeader:"
                                            + connection.getHeaderFields());
                        }

                        return resource;
                    } else {
                        resource.setLastModified(-1);
                        return resource;

                    }
                }

            }
            //请求资源是否已被更新
            else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String modifiedDate = connection.getHeaderField("Last-Modified");
                inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                String contentType = connection.getContentType();
                // A missing Content-Type makes getMimeType return "", which fails
                // verifyContentType for every suffix, so the resource gets -1.
                String mime = getMimeType(contentType);
                if (!verifyContentType(url, mime)) {
                    resource.setLastModified(-1);
                    return resource;
                } else {
                    String setcookies = connection.getHeaderField("Set-Cookie");
                    // 如果cookie不为空，并且responseCode=200，不用缓存
                    if (setcookies == null || "".equals(setcookies)) {
                        // Charset and Cache-Control are taken before the body is read.
                        // Cache-Control values are joined only for the debug log, while the raw
                        // list is stored.
                        String charset = getCharset(contentType);
                        Map<String, List<String>> headerFields = connection
                                .getHeaderFields();
                        String cachePolicyStr = "";
                        List<String> cachePolicyList = null;
                        if (headerFields.containsKey("Cache-Control")) {
                            cachePolicyList = headerFields.get("Cache-Control");
                            cachePolicyStr = joinValues(cachePolicyList);
                        }

                        // The whole body is buffered in memory in 4 KB reads before any field is
                        // set, so an IOException partway through leaves the data unset and the
                        // catch marks the resource -1.
                        byte[] buffer = new byte[1024 * 4];
                        int n = 0;
                        while ((n = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, n);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();

                        byte[] data = outputStream.toByteArray();

                        resource.setData(data);
                        // The Last-Modified header string is stored as sent, separately from
                        // lastModified, which records the local fetch time.
                        resource
                                .setLastModifiedHeader(modifiedDate);
                        resource.setLastModified(System.currentTimeMillis());
                        resource.setMimeType(mime);
                        resource.setCharset(charset);
                        resource.setCachePolicyList(cachePolicyList);

                        resource.setAccessControlAllowOrigin(connection
                                .getHeaderField("Access-Control-Allow-Origin"));

                        Map<String, List<String>> header_fields = connection
                                .getHeaderFields();
                        resource.setResponseHeaders(header_fields);

                        if (WebCache.isInited()) {
                            timeUsed = System.currentTimeMillis() - beginTime;
                            WebCacheLog.logDebug(WebCacheUtils.class.getName(),
                                    "getDataFromNet responseCode:" + connection.getResponseCode()
                                            + " timeUsed:" + timeUsed
                                            + " modifiedDateLong:" + currentTimeMillis
                                            + " modifiedDatenew:"
                                            + parseHttpDate(modifiedDate)
                                            + " url:" + url + " Cache-Control:"
                                            + cachePolicyStr + " requestHeader:"
                                            + requestHeaders + " responseHeader:"
                                            + connection.getHeaderFields());


                        }

                        return resource;
                    } else {
                        resource.setLastModified(-1);
                        return resource;
                    }
                }
            } else {
                // Any status other than 200 or 304 stores nothing and marks the resource -1.
                resource.setLastModified(-1);
                return resource;
            }
        } catch (MalformedURLException e) {

            resource.setLastModified(-1);
            WebCacheLog.logError(WebCacheUtils.class.getSimpleName(), "getDataFromNet" + url, e);
            e.printStackTrace();

        } catch (IOException e) {
            resource.setLastModified(-1);
            WebCacheLog.logError(WebCacheUtils.class.getSimpleName(), "getDataFromNet" + url, e);
            e.printStackTrace();
        } catch (Exception e) {
            resource.setLastModified(-1);
            WebCacheLog.logError(WebCacheUtils.class.getSimpleName(), "getDataFromNet:" + url, e);
            e.printStackTrace();

        } finally {
            // Runs on every early return as well, so the stream is closed and the connection
            // released whatever the outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resource;

    }

    /**
     * Joins each header's values with commas, e.g. ["a","b"] becomes "a,b". Keys whose list is
     * null or empty are dropped, and a null map yields an empty map.
     */
    public static Map<String, String> flattenHeaders(
            Map<String, List<String>> cachedResourceResponseHeaders) {
        Map<String, String> flatHeaders = new HashMap<String, String>();
        if (cachedResourceResponseHeaders != null) {
            Set<String> cachedHeaderKeys = cachedResourceResponseHeaders.keySet();
            Iterator<String> cachedHeaderKeysIterator = cachedHeaderKeys.iterator();
            while (cachedHeaderKeysIterator.hasNext()) {
                String cachedHeaderKey = cachedHeaderKeysIterator.next();
                List<String> cachedHeaderValueList = cachedResourceResponseHeaders.get(cachedHeaderKey);
                String flatHeaderValue = "";
                if (cachedHeaderValueList != null && cachedHeaderValueList.size() > 0) {
                    for (int i = 0; i < cachedHeaderValueList.size(); i++) {
                        flatHeaderValue += cachedHeaderValueList.get(i);
                        if (i != (cachedHeaderValueList.size() - 1)) {
                            flatHeaderValue += ",";
                        }
                    }
                    flatHeaders.put(cachedHeaderKey, flatHeaderValue);
                }
            }
        }
        return flatHeaders;
    }
    /**
     * Keeps the part before the first ';', trimmed, e.g. "text/html; charset=UTF-8" gives
     * "text/html". A null input throws inside the try, so the result is "".
     */
    public static String getMimeType(String contentType) {
        String mime = "";
        try {
            if (contentType.contains(";")) {
                mime = contentType.substring(0, contentType.indexOf(";"))
                        .trim();
            } else {
                mime = contentType.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mime;
    }
    /**
     * Returns "" if CookieManager throws. getCookie itself can return null, which the caller
     * checks for.
     */
    private static String getCookie2(String url){
        String cookieStr = "";
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieStr = cookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookieStr;
    }
    /**
     * Each supported suffix needs a mime type with a matching prefix, e.g.
     * "application/javascript" passes for .js but "text/javascript" does not. The suffix is tested
     * on the whole URL, so "a.js?v=1" matches none of the cases and falls through to false, as
     * does any other extension.
     */
    private static boolean verifyContentType(String url, String mine) {
        if (url.endsWith(".js")) {
            if (mine == null || !mine.startsWith("application")) {
                return false;
            } else {
                return true;
            }
        } else if (url.endsWith(".jpg")) {
            if (mine == null || !mine.startsWith("image")) {
                return false;
            } else {
                return true;
            }
        } else if (url.endsWith(".css")) {
            if (mine == null || !mine.startsWith("text/css")) {
                return false;
            } else {
                return true;
            }
        } else if (url.endsWith(".png")) {
            if (mine == null || !mine.startsWith("image")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * Takes the value of the first ';'-separated segment that contains "charset=" and has
     * something after it. For example, "text/html; charset=UTF-8" gives "UTF-8". Quotes are kept,
     * and a null input returns "".
     */
    public static String getCharset(String contentType) {
        String encoding = "";
        try {
            String[] contentTypes = contentType.split(";");
            for (int i = 0; i < contentTypes.length; i++) {
                String c = contentTypes[i].trim();
                // The substring starts at the length of "charset=", so it assumes the trimmed
                // segment begins with that text.
                if (c.contains("charset=") && c.length() > "charset=".length()) {
                    encoding = c.substring("charset=".length(), c.length())
                            .trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoding;
    }
    /**
     * Parses the RFC 1123 form used by HTTP dates. The English locale lets day and month names
     * parse whatever the device locale is. Null or unparseable input returns -1.
     */
    public static long parseHttpDate(String dateStr) {
        long parsedLastModified = -1;
        if (dateStr != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            try {
                parsedLastModified = dateFormat.parse(dateStr).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedLastModified;
    }
    /**
     * Has the same comma joining as flattenHeaders but works on a single list. Null or empty input
     * gives "".
     */
    public static String joinValues(List<String> valueList) {
        String value = "";
        if (valueList == null) {
            return "";
        }
        int size = valueList.size();
        if (size == 0) {
            return "";
        }
        for (int i = 0; i < size; i++) {
            if(i != 0){
                value += ",";
            }
            value += valueList.get(i);
        }
        return value;
    }
    /**
     * Reverses joinValues without trimming, so "a, b" gives "a" and " b". String.split drops
     * trailing empties, so "a," gives ["a"], while "" gives [""] and null gives an empty list.
     */
    public static List<String> splitToList(String values){
        List<String> valueList = new ArrayList<String>();
        if(values == null){
            return valueList;
        }
        if(values.contains(",")){
            String [] valueArray = values.split(",");
            for(int i = 0;i<valueArray.length;i++){
                valueList.add(valueArray[i]);
            }
        }else{
            valueList.add(values);
        }

        return valueList;
    }
    /**
     * No time zone is set on the formatter, so the output uses the device's default zone and the z
     * field prints that zone's name.
     */
    public static String formatHttpDate(long dateTime) {
        String dateStr = "";
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTime);
            dateStr = dateFormat.format(cal.getTime());
        } catch (Exception e){
            e.printStackTrace();
        }
        return dateStr;
    }
    /**
     * Deletes the children first, then hands the directory to deleteEmptyParents, which removes it
     * and keeps climbing. For a file, it deletes the file and then climbs from its parent.
     * Removing the last entry of a folder therefore also removes every empty ancestor above the
     * starting point.
     */
    public static void deleteRecursively(File dir){
        if(dir.isDirectory()){
            File [] dirFiles = dir.listFiles();
            for(File dirFile:dirFiles) {
                deleteRecursively(dirFile);
            }
            deleteEmptyParents(dir);
        }else{
            File dirParentFile = dir.getParentFile();
            dir.delete();
            deleteEmptyParents(dirParentFile);
        }
    }

    // 自下而上删除空目录，遇到非空目录或文件即停止
    private static void deleteEmptyParents(File dir){
        // Stops at the first path that is missing, is not a directory, or still has entries.
        // getParentFile returns null at the filesystem root, which also ends the loop.
        while(dir != null && dir.exists()){
            if(!dir.isDirectory() || dir.listFiles().length != 0){
                return;
            }
            File dirParentFile = dir.getParentFile();
            dir.delete();
            dir = dirParentFile;
        }
    }

}
