/*
 * Holds manifest items keyed by id, with an exact key lookup and a case-insensitive, URL-decoded
 * search by href.
 */
package com.welverix.iKitabForAndroid.m;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ManifestMap {
	
	private Map<String, ManifestItem> itemsByHref;
	
	public ManifestMap() {
		itemsByHref = new HashMap<String, ManifestItem>();
	}
	
	public void addItem(ManifestItem item) {
		itemsByHref.put(item.getId(), item);
	}

	/**
	 * Decodes the query, then scans every item, treating %20 as a space on both sides and ignoring
	 * case; for example, Text/Ch%201.xhtml matches a stored text/ch 1.XHTML. Returns null when
	 * nothing matches, and the first hit in HashMap order when several do.
	 */
	public ManifestItem findItemByHrefIgnoreCase(String href)
	{
        try {
            href = URLDecoder.decode(href, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Set<Map.Entry<String, ManifestItem>> rrr = itemsByHref.entrySet();
        Iterator<Map.Entry<String, ManifestItem>> iter = rrr.iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, ManifestItem> v = iter.next();
            ManifestItem oo = v.getValue();
            if (oo.getHref().replaceAll("%20", " ").equalsIgnoreCase(href.replaceAll("%20", " ")))
            {
                return oo;
            }
        }

        return null;

	}
	
	/**
	 * Exact, case-sensitive lookup on the map key, which addItem sets to the item id.
	 */
	public ManifestItem getItemByHref(String href)
	{
		return itemsByHref.get(href);
	}
}
