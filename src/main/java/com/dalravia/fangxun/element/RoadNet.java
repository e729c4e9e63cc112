/*
 * Maps strings to Road objects in a HashMap created empty.
 */
package com.dalravia.fangxun.element;

import java.util.HashMap;
import java.util.Map;

public class RoadNet //道路网数据结构
{ 
	public Map<String, Road> roads = new HashMap<String, Road>();
}
