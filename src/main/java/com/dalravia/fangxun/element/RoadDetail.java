/*
 * Public-field record; strings start empty and jamflag starts at 1.
 */
package com.dalravia.fangxun.element;

public class RoadDetail
{
	public String name = "";
	public String subname = "";
	public String direct = "";
	public int jamflag = 1;
	
	public String url = "";
}
