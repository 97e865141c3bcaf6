/*
 * Carries a string m and a map c of extra values, which set fills, and reports a fixed type code
 * through getX23Type.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.HashMap;
import java.util.Map;

public class X23CrashModel extends BaseFModel {

    public String m;
    public Map<String, Object> c = new HashMap<>();

    /**
     * Nothing is stored when the key or the value is null, and a repeated key replaces the earlier
     * value.
     */
    public void set(String key, Object value) {
        if (key != null && value != null) {
            c.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "X23CrashModel{" +
                "m='" + m + '\'' +
                ", c=" + c +
                '}';
    }

    @Override
    public int getX23Type() {
        return 7;
    }
}
