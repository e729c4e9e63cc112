package com.dalravia.realtimeroadstatus;

/**
 * A map point (x longitude, y latitude), with the road section it was anchored to, if any.
 */
public class Position {
	public double x;
	public double y;
	public String roadname;
	public String subname;
	public String direct;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
