package com.pelverix.x23lib.model;

/**
 * Fields every reported record carries: the id that links related records (sid), the time the
 * record was made (t, set by the facade) and free extra values (ext).
 */
public class BaseSource {
    private String sid;
    /**
     * Milliseconds since the epoch. X23Facade.logModel overwrites it with the time of logging.
     */
    private long t;
    /**
     * Serialised by Gson with the record, whatever its type.
     */
    private Object ext;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }
}
