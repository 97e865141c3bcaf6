/*
 * Holds the ids and an attribute map for one exposure or click event; the setters store non-null
 * values under fixed keys, and the tracking calls pass all four fields on to the logged record.
 */
package com.evrario.kfc.knight.track

class ExposureEventTrackingModel {

    var positionId: String? = null
    var id: String? = null
    var abVersion: String? = null
    var c: MutableMap<String, Any> = HashMap()

    /**
     * A null argument is skipped instead of removing the key, so setElementName("a") then
     * setElementName(null) still leaves "a"; the other setters work the same way.
     */
    fun setElementName(eName: String?) {
        if (eName != null) {
            c["e_name"] = eName
        }
    }

    fun setPageName(pageName: String?) {
        if (pageName != null) {
            c["page_name"] = pageName
        }
    }

    fun setClassName(className: String?) {
        if (className != null) {
            c["class_name"] = className
        }
    }

    fun setBlockName(blockName: String?) {
        if (blockName != null) {
            c["block_name"] = blockName
        }
    }

    override fun toString(): String {
        return "X23EventModel{" +
                ", positionId='" + positionId + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", abVersion='" + abVersion + '\''.toString() +
                ", c=" + c +
                '}'.toString()
    }
}
