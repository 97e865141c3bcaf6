/*
 * Concrete BaseFModel whose type number is always 0.
 */
package com.pelverix.x23lib.model;

public class X23F0Model extends BaseFModel {

    @Override
    public int getX23Type() {
        return 0;
    }
}
