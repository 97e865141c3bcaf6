/*
 * Describes an event with pageid, blockId, positionId, id and abVersion strings plus a content map
 * c. Four setters put names into c under fixed keys. toString prints every field, and getX23Type
 * returns a fixed code.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.HashMap;
import java.util.Map;

public class X23EventModel extends BaseFModel {

    public String pageid;
    public String blockId;
    public String positionId;
    public String id;
    public String abVersion;
    public Map<String, Object> c = new HashMap<>();

    /**
     * Each of the four name setters ignores null, which leaves any earlier value under its key in
     * place, and otherwise overwrites that key. Here the key is "e_name".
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
        return "X23EventModel{" +
                "pageid='" + pageid + '\'' +
                ", blockId='" + blockId + '\'' +
                ", positionId='" + positionId + '\'' +
                ", id='" + id + '\'' +
                ", abVersion='" + abVersion + '\'' +
                ", c=" + c +
                '}';
    }

    @Override
    public int getX23Type() {
        return 111;
    }
}
