package com.dalravia.realtimeroadstatus;

/**
 * Names of a road section: road, sub-road and direction.
 */
public class RoadSectionProperty {
	public String priname;
	public String subname;
	public String direct;
}
