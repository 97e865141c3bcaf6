/*
 * Abstract BaseSource whose subclasses must report an integer type.
 */
package com.pelverix.x23lib.model;

public abstract class BaseFModel extends BaseSource {

    public abstract int getX23Type();

}
