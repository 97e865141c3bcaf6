/*
 * Pairs a BaseDeviceInfo in field u with a BaseSource in field i, both settable and initially
 * null.
 */
package com.pelverix.x23lib.model;

public class BaseX23Model{
    private BaseDeviceInfo u;

    public BaseDeviceInfo getU() {
        return u;
    }

    public void setU(BaseDeviceInfo u) {
        this.u = u;
    }

    private BaseSource i;

    public BaseSource getI() {
        return i;
    }

    public void setI(BaseSource i) {
        this.i = i;
    }
}
