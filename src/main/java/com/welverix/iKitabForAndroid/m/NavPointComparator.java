/*
 * Orders NavPoints by ascending play order, as used by TableOfContents.sortByPlayOrder.
 */
package com.welverix.iKitabForAndroid.m;

import java.util.Comparator;

public class NavPointComparator implements Comparator<NavPoint> {

    @Override
    public int compare(NavPoint first, NavPoint second) {
        return first.getPlayOrder().compareTo(second.getPlayOrder());
    }
}
