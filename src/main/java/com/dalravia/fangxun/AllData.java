package com.dalravia.fangxun;

/**
 * Data the road-status screens share: the portal user they were started for.
 */
public class AllData {
	public static String userId;
}
