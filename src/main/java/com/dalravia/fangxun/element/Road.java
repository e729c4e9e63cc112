/*
 * Named road; the constructor creates an empty keyPoints list, while strPoints starts null.
 */
package com.dalravia.fangxun.element;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Road
{
	//路名
	public String name = "";

	public List<LatLng> keyPoints = null;
	public String strPoints = null;
	
	public Road()
	{
		keyPoints = new ArrayList<LatLng>();
	}
}
