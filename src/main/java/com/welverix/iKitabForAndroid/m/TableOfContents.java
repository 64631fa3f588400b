/*
 * Collects NavPoints in a list that keeps insertion order until sortByPlayOrder reorders it, and
 * also indexes them by play order.
 */
package com.welverix.iKitabForAndroid.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TableOfContents {

	private ArrayList<NavPoint> navPoints;
	private Map<Integer, NavPoint> navPointsById;

	public TableOfContents() {
		navPointsById = new HashMap<Integer, NavPoint>();
		navPoints = new ArrayList<NavPoint>();
	}

	public void addNavPoint(NavPoint np) {
		// Entries with equal play order replace each other in the map, but all of them stay in the
		// list.
		navPointsById.put(np.getPlayOrder(), np);
		navPoints.add(np);
	}

	public ArrayList<NavPoint> getNavPoints() {
		return navPoints;
	}

	public void sortByPlayOrder() {
		NavPointComparator comparator = new NavPointComparator();
		Collections.sort(navPoints, comparator);
	}

}
