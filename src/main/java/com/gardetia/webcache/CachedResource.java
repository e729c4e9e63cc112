package com.gardetia.webcache;

import java.util.List;
import java.util.Map;

/**
 * One cached web resource: the request that fetched it, the body and the response data that
 * WebCacheUtils.getDataFromNet fills in. lastModified is the local time of the last good fetch or
 * revalidation; -1 marks a result that must not be cached.
 */
public class CachedResource {

    private String url;
    private Map<String, String> requestHeaders;
    private long modifiedSince = -1;
    private int responseCode;
    private byte[] data;
    private String mimeType;
    private String charset;
    private long lastModified = -1;
    private String lastModifiedHeader;
    private List<String> cachePolicyList;
    private String accessControlAllowOrigin;
    private Map<String, List<String>> responseHeaders;

    public CachedResource(String url, Map<String, String> requestHeaders) {
        this.url = url;
        this.requestHeaders = requestHeaders;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /** If-Modified-Since time for the next fetch, -1 for none */
    public long getModifiedSince() {
        return modifiedSince;
    }

    public void setModifiedSince(long modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastModifiedHeader() {
        return lastModifiedHeader;
    }

    public void setLastModifiedHeader(String lastModifiedHeader) {
        this.lastModifiedHeader = lastModifiedHeader;
    }

    public List<String> getCachePolicyList() {
        return cachePolicyList;
    }

    public void setCachePolicyList(List<String> cachePolicyList) {
        this.cachePolicyList = cachePolicyList;
    }

    public String getAccessControlAllowOrigin() {
        return accessControlAllowOrigin;
    }

    public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
        this.accessControlAllowOrigin = accessControlAllowOrigin;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
