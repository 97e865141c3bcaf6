package com.pelverix.x23lib.model;

/**
 * Fields every reported record carries: the id that links related records (sid), the time the
 * record was made (t, set by the facade) and free extra values (ext).
 */
public class BaseSource {
    public String sid;
    public long t;
    public Object ext;
}
