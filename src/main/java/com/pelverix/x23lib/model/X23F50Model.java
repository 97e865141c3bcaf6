package com.pelverix.x23lib.model;

import java.util.Map;

/**
 * Once-locate record, type 50: state s ("0" start, "1" success, "2" failure), fix values c and an
 * error code m.
 */
public class X23F50Model extends BaseFModel {
    public String s;
    public String m;
    public Map<String, ?> c;

    @Override
    public int getX23Type() {
        return 50;
    }
}
