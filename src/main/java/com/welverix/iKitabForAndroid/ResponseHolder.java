/*
 * Bundles a ServiceRequest, a ManifestMap and a text label into one value so they travel together.
 * The fields are public and are also exposed through getters.
 */
package com.welverix.iKitabForAndroid;

import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.ManifestMap;

public class ResponseHolder {

    public ManifestMap target;
    public ServiceRequest source;
    public String label;

    public ResponseHolder(ServiceRequest s, ManifestMap tr, String l) {
        source = s;
        target = tr;
        label = l;
    }

    public ServiceRequest getSource() {
        return this.source;
    }

    public String getLabel() {
        return this.label;
    }

    public ManifestMap getTarget() {
        return this.target;
    }
}
