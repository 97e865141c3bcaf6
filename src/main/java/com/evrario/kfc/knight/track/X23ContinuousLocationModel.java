/*
 * Collects success and error counts for each section into a list kept in the content map c under
 * the key "section", and reports a fixed type code through getX23Type.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class X23ContinuousLocationModel extends BaseFModel {

    public int s;
    public Map<String, Object> c = new HashMap<>();

    /**
     * Creates the "section" list on the first call and appends one map per call, with both counts
     * stored as decimal strings; addSection(3, 1) adds {successCount="3", errorCount="1"}. Any
     * existing "section" value must be a List for the cast to succeed.
     */
    public void addSection(int successCount, int errorCount) {
        Object o = c.get("section");
        List<Map> list = null;
        if (o != null) {
            list = (List<Map>) o;
        } else {
            list = new ArrayList<>();
            c.put("section", list);
        }

        Map<String, String> item = new HashMap<>();
        item.put("successCount", String.valueOf(successCount));
        item.put("errorCount", String.valueOf(errorCount));

        list.add(item);
    }

    @Override
    public String toString() {
        return "X23ContinuousLocationModel{" +
                "s=" + s +
                ", c=" + c +
                '}';
    }

    @Override
    public int getX23Type() {
        return 51;
    }
}
