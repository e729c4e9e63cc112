/*
 * Single shared instance, created on the first getInstance call, that holds six public RoadNet
 * fields, roadlay12 to roadlay17.
 */
package com.dalravia.fangxun.element;

public final class RoadInfo {
	private static RoadInfo instance;
	public static RoadInfo getInstance(){
		if(instance==null){
			instance = new RoadInfo() ;
		}
		return instance ;
	}
	 public RoadNet roadlay12 = new RoadNet();
	 public RoadNet roadlay13 = new RoadNet();
	 public RoadNet roadlay14 = new RoadNet();
	 public RoadNet roadlay15 = new RoadNet();
	 public RoadNet roadlay16 = new RoadNet();
	 public RoadNet roadlay17 = new RoadNet();
	 
}
