/*
 * Public-field record; nStatus has no initializer, so it starts at 0.
 */
package com.dalravia.fangxun.element;

public class RoadStatus
{
	public String name = ""; //路名
	public int nWidth = 0;
	public int nStatus;
}
