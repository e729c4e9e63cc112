package com.gardetia.webcache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache core behind WebCache: the engine keeps cached resources in memory and on disk
 * (cache/webcache/&lt;md5 of url&gt; plus an index file), serves fresh copies, revalidates stale ones
 * with If-Modified-Since and fetches the rest through WebCacheUtils.getDataFromNet.
 */
public class WebCacheCore {

    Context appContext;
    WebCacheManager infoManager;
    CacheEngine engine;
    boolean inited;
    volatile boolean ready;
    private boolean coreEnabled;

    final void setManagerEnabled(boolean enabled) {
        if (infoManager != null) {
            infoManager.enabled = enabled;
        }
    }

    final void setCoreEnabled(boolean enabled) {
        coreEnabled = enabled;
    }

    /** The data to answer the WebView with; data stays null when nothing can be served. */
    final NetResource loadResource(String url, Map<String, String> headers) {
        if (!coreEnabled || engine == null) {
            return new NetResource();
        }
        return engine.load(url, headers);
    }

    static final class NetResource {
        byte[] data;
        String mimeType;
        String encoding;
        Map<String, String> headers;
    }

    /** Saves the index file on the disk thread. */
    static final class CoreWorker {
        private final File indexFile;

        CoreWorker(File indexFile) {
            this.indexFile = indexFile;
        }

        void saveIndex(String json) {
            try {
                DiskCache.getInstance().writeBytesAsync(indexFile.getPath(), json.getBytes("UTF-8"),
                        new IndexSaveCallback(this));
            } catch (Exception e) {
                WebCacheLog.logError(getClass().getSimpleName(), "saveIndex", e);
            }
        }
    }

    final class CacheEngine {
        private final File dir;
        private final CoreWorker worker;
        private final Map<String, CachedResource> index = new HashMap<String, CachedResource>();

        CacheEngine() {
            dir = new File(appContext.getCacheDir(), "webcache");
            dir.mkdirs();
            worker = new CoreWorker(new File(dir, "index"));
            loadIndex();
        }

        synchronized NetResource load(String url, Map<String, String> headers) {
            long begin = System.currentTimeMillis();
            CachedResource cached = index.get(url);
            byte[] cachedData = cached == null ? null : DiskCache.getInstance().getCachedBytes(fileOf(url).getPath());
            if (cachedData != null && isFresh(cached)) {
                cached.setData(cachedData);
                report(9, begin, cachedData.length, true);
                return toNet(cached);
            }
            CachedResource res = cachedData != null ? cached : new CachedResource(url, headers);
            res.setRequestHeaders(headers);
            res.setModifiedSince(cachedData == null ? -1
                    : cached.getLastModifiedHeader() != null ? WebCacheUtils.parseHttpDate(cached.getLastModifiedHeader())
                    : cached.getLastModified());
            res.setData(cachedData);
            WebCacheUtils.getDataFromNet(res);
            if (res.getLastModified() == -1 || res.getData() == null) {
                index.remove(url);
                saveIndex();
                return new NetResource();
            }
            report(18, begin, res.getData().length, false);
            if (!isNoStore(res)) {
                if (res.getData() != cachedData) {
                    DiskCache.getInstance().writeBytesAsync(fileOf(url).getPath(), res.getData(), null);
                }
                index.put(url, res);
                saveIndex();
            }
            return toNet(res);
        }

        private File fileOf(String url) {
            return new File(dir, Md5Utils.md5Hex(url.getBytes()));
        }

        /** Fresh while younger than Cache-Control max-age; without max-age every use revalidates. */
        private boolean isFresh(CachedResource res) {
            String policy = WebCacheUtils.joinValues(res.getCachePolicyList());
            if (policy.contains("no-cache")) {
                return false;
            }
            int i = policy.indexOf("max-age=");
            if (i < 0) {
                return false;
            }
            String v = policy.substring(i + 8).split("[,;\\s]")[0];
            try {
                return System.currentTimeMillis() - res.getLastModified() < Long.parseLong(v) * 1000;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private boolean isNoStore(CachedResource res) {
            return WebCacheUtils.joinValues(res.getCachePolicyList()).contains("no-store");
        }

        private NetResource toNet(CachedResource res) {
            NetResource net = new NetResource();
            net.data = res.getData();
            net.mimeType = res.getMimeType();
            net.encoding = res.getCharset();
            net.headers = WebCacheUtils.flattenHeaders(res.getResponseHeaders());
            net.headers.remove(null);
            if (res.getAccessControlAllowOrigin() != null) {
                net.headers.put("Access-Control-Allow-Origin", res.getAccessControlAllowOrigin());
            }
            res.setData(null);
            return net;
        }

        private void report(int msgType, long begin, long size, boolean founded) {
            if (infoManager == null || infoManager.worker == null) {
                return;
            }
            try {
                JSONObject data = new JSONObject();
                data.put("timeUsed", System.currentTimeMillis() - begin);
                data.put("size", size);
                data.put("maxSize", dir.getUsableSpace());
                data.put("count", index.size());
                data.put("founded", founded);
                infoManager.worker.sendMessage(msgType, data);
            } catch (JSONException e) {
                WebCacheLog.logError(getClass().getSimpleName(), "report", e);
            }
        }

        private void saveIndex() {
            JSONObject json = new JSONObject();
            try {
                for (CachedResource r : index.values()) {
                    JSONObject o = new JSONObject();
                    o.put("mimeType", r.getMimeType());
                    o.put("charset", r.getCharset());
                    o.put("lastModified", r.getLastModified());
                    o.put("lastModifiedHeader", r.getLastModifiedHeader());
                    o.put("accessControlAllowOrigin", r.getAccessControlAllowOrigin());
                    if (r.getCachePolicyList() != null) {
                        o.put("cachePolicy", new JSONArray(r.getCachePolicyList()));
                    }
                    json.put(r.getUrl(), o);
                }
            } catch (JSONException e) {
                WebCacheLog.logError(getClass().getSimpleName(), "saveIndex", e);
                return;
            }
            worker.saveIndex(json.toString());
        }

        private void loadIndex() {
            byte[] bytes = DiskCache.getInstance().getCachedBytes(new File(dir, "index").getPath());
            if (bytes == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String url = it.next();
                    JSONObject o = json.getJSONObject(url);
                    CachedResource r = new CachedResource(url, null);
                    r.setMimeType(o.optString("mimeType", null));
                    r.setCharset(o.optString("charset", null));
                    r.setLastModified(o.optLong("lastModified", -1));
                    r.setLastModifiedHeader(o.optString("lastModifiedHeader", null));
                    r.setAccessControlAllowOrigin(o.optString("accessControlAllowOrigin", null));
                    JSONArray policy = o.optJSONArray("cachePolicy");
                    if (policy != null) {
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < policy.length(); i++) {
                            list.add(policy.getString(i));
                        }
                        r.setCachePolicyList(list);
                    }
                    index.put(url, r);
                }
            } catch (Exception e) {
                WebCacheLog.logError(getClass().getSimpleName(), "loadIndex", e);
            }
        }
    }
}
