package com.ixlavik.intelligenceportal.model;

import java.io.Serializable;

/**
 * A reply body that may come from the cache: BaseParseResponse1 sets its cache data type
 * (1 from cache, 0 fresh for cache type 4, 2 fresh otherwise) and the screens read it.
 */
public class CacheableEntity implements Serializable {

    private transient int cacheDataType;

    public int getCacheDataType() {
        return cacheDataType;
    }

    public void setCacheDataType(int cacheDataType) {
        this.cacheDataType = cacheDataType;
    }
}
