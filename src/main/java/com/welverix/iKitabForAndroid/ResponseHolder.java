package com.welverix.iKitabForAndroid;

import com.welverix.iKitabForAndroid.model.SourceItem;
import com.welverix.iKitabForAndroid.model.TargetItem;

/**
 * Pairs a source item with a target item under a label. All three fields are public and are
 * assigned in the constructor.
 */
public class ResponseHolder {

    public TargetItem target;
    public SourceItem source;
    public String label;

    public ResponseHolder(SourceItem s, TargetItem tr, String l) {
        source = s;
        target = tr;
        label = l;
    }

    public SourceItem getSource() {
        return this.source;
    }

    public String getLabel() {
        return this.label;
    }

    public TargetItem getTarget() {
        return this.target;
    }
}
