/* Stand-in for the Baidu map search SDK (vendor online search): a PoiDetailSearchResult (see PoiSearch). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
