/* Stand-in for the Baidu map search SDK (vendor online search): a PoiDetailResult (see PoiSearch). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
