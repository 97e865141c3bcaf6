/*
 * Holds positionId, id and abVersion strings plus a content map c. Four setters fill c with names
 * under the same fixed keys the event model uses, and getX23Type returns its own fixed code.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.HashMap;
import java.util.Map;

public class X23ExposureModel extends BaseFModel {

    public String positionId;
    public String id;
    public String abVersion;
    public Map<String, Object> c = new HashMap<>();

    /**
     * Stores the element name under "e_name". As with the page, class and block name setters, a
     * null argument is skipped rather than clearing an earlier entry.
     */
    public void setElementName(String value) {
        if (value != null) {
            c.put("e_name", value);
        }
    }


    public void setPageName(String value) {
        if (value != null) {
            c.put("page_name", value);
        }
    }

    public void setClassName(String value) {
        if (value != null) {
            c.put("class_name", value);
        }
    }


    public void setBlockName(String value) {
        if (value != null) {
            c.put("block_name", value);
        }
    }

    @Override
    public String toString() {
        return "X23ExposureModel{" +
                ", positionId='" + positionId + '\'' +
                ", id='" + id + '\'' +
                ", abVersion='" + abVersion + '\'' +
                ", c=" + c +
                '}';
    }

    @Override
    public int getX23Type() {
        return 110;
    }
}
