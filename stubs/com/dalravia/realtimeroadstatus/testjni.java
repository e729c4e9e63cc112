// Stand-in for the module's native road-section library (JNI, no source or binary here), in Java:
// it keeps the road sections added per zoom level and anchors a point to the nearest of them.
package com.dalravia.realtimeroadstatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class testjni {
	private static final Map<Integer, List<Object[]>> sections = new HashMap<Integer, List<Object[]>>();

	/** Adds the section sp-ep with its names at zoom level nZoom. */
	public static synchronized void addRoadSection(int nZoom, Position sp, Position ep, RoadSectionProperty property) {
		if (!sections.containsKey(nZoom)) {
			sections.put(nZoom, new ArrayList<Object[]>());
		}
		RoadSectionProperty copy = new RoadSectionProperty();
		copy.priname = property.priname;
		copy.subname = property.subname;
		copy.direct = property.direct;
		sections.get(nZoom).add(new Object[] { sp, ep, copy });
	}

	/**
	 * The point of the nearest section of level nZoom closest to pt, with that section's names;
	 * pt itself, without names, when the level has no sections.
	 */
	public static synchronized Position anchor(int nZoom, Position pt) {
		Position best = new Position(pt.x, pt.y);
		double bestDist = Double.MAX_VALUE;
		List<Object[]> list = sections.get(nZoom);
		if (list == null) {
			return best;
		}
		for (Object[] s : list) {
			Position a = (Position) s[0], b = (Position) s[1];
			double dx = b.x - a.x, dy = b.y - a.y;
			double len2 = dx * dx + dy * dy;
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((pt.x - a.x) * dx + (pt.y - a.y) * dy) / len2));
			double px = a.x + t * dx, py = a.y + t * dy;
			double d = (pt.x - px) * (pt.x - px) + (pt.y - py) * (pt.y - py);
			if (d < bestDist) {
				bestDist = d;
				RoadSectionProperty p = (RoadSectionProperty) s[2];
				best = new Position(px, py);
				best.roadname = p.priname;
				best.subname = p.subname;
				best.direct = p.direct;
			}
		}
		return best;
	}
}
