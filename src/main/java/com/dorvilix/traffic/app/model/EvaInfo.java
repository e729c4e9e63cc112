package com.dorvilix.traffic.app.model;

/**
 * Evaluation data of one bus, with where the bus is.
 */
public class EvaInfo {
	private Location location;

	public Location getLocation() {
		return location;
	}

	public static class Location {
		private double lat;
		private double lon;

		public double getLat() {
			return lat;
		}

		public double getLon() {
			return lon;
		}
	}
}
