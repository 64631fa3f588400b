/*
 * Pairs a manifest item's id with its href; the media type passed to the constructor is not kept.
 */
package com.welverix.iKitabForAndroid.m;

public class ManifestItem {
    private String id;
    private String href;

    public ManifestItem(String id, String href, String mediaType) {
        this.id = id;
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }
}
