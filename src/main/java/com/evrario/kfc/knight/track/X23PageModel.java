/*
 * Pairs an int s with a content map c that set fills, and reports a fixed type code through
 * getX23Type.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.HashMap;
import java.util.Map;

public class X23PageModel extends BaseFModel {

    public int s;
    public Map<String, Object> c = new HashMap<>();

    /**
     * Null keys and null values are dropped, and an existing key is overwritten.
     */
    public void set(String key, Object value) {
        if (key != null && value != null) {
            c.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "X23PageModel{s=" + s +
                ", c=" + c +
                '}';
    }

    @Override
    public int getX23Type() {
        return 17;
    }
}
