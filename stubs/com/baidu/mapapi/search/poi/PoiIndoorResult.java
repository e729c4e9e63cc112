/* Stand-in for the Baidu map search SDK (vendor online search): a PoiIndoorResult (see PoiSearch). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
